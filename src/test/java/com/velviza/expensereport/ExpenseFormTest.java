/*
 * Checks DatePicker and CategorizedExpenses inside a Robolectric activity. setUp registers three
 * expense categories by id: 12 itemized, 14 quantity tracked in EUR, and 15 with a blank mode. The
 * tests render forms from them: page builds the quantity and amount containers a form would hold,
 * optionally for a table row, and field finds each container's text box by its tag.
 */
package com.velviza.expensereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velviza.apputil.DatePicker;
import com.velviza.apputil.JsonToView;
import com.velviza.configdata.ExpenseConfigData;
import com.velviza.expensereports.R;
import com.velviza.expensereports.data.DefaultConstants;
import com.velviza.expensereports.data.Section;
import com.velviza.layoutgeneration.LayoutGeneration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExpenseFormTest {

	private AppCompatActivity activity;
	private LinearLayout page;
	private LinearLayout itemized;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Pins the format each time, because the date picker test changes it on the shared
		// instance.
		DefaultConstants.getDefaultConstantsInstance().getUserData().setDateFormat("MM/dd/yyyy");
		// Room Rate is mandatory, Car Rental optional and Tips disabled by its no; the plain
		// string is not an item, so conversion yields three attributes.
		ExpenseConfigData.categoryIdToExpenseCategoryItems.put("12", new JSONObject().put("trackingMode", "Itemized Expenses")
				.put("currencyCode", "USD").put("expenseCategoryItems", new JSONArray()
						.put(new JSONObject().put("name", "Room Rate").put("isMandatory", "Yes").put("isEnabled", "Y"))
						.put(new JSONObject().put("name", "Car Rental").put("isEnabled", "true"))
						.put("not an object")
						.put(new JSONObject().put("name", "Tips").put("isEnabled", "no"))));
		ExpenseConfigData.categoryIdToExpenseCategoryItems.put("14", new JSONObject().put("trackingMode", "Quantity Tracked Expense")
				.put("currencyCode", "EUR").put("expenseCategoryItems", new JSONArray()));
		// This category has an empty tracking mode and no item list.
		ExpenseConfigData.categoryIdToExpenseCategoryItems.put("15", new JSONObject().put("trackingMode", "")
				.put("currencyCode", "CAD"));
	}

	/**
	 * Idling the main looper lets the fragment create its dialog before it is fetched.
	 */
	private DatePickerDialog showPicker(DatePicker picker) {
		picker.show(activity.getSupportFragmentManager(), "date");
		shadowOf(Looper.getMainLooper()).idle();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Months are zero-based as in Calendar, so March is 2.
	 */
	private static void assertOpensOn(DatePickerDialog dialog, int year, int month, int day) {
		assertEquals(year, dialog.getDatePicker().getYear());
		assertEquals(month, dialog.getDatePicker().getMonth());
		assertEquals(day, dialog.getDatePicker().getDayOfMonth());
	}

	@Test
	public void theDatePickerOpensOnTheFieldsDateAndWritesTheChosenOneInTheUsersFormat() {
		TextView field = new TextView(activity);
		field.setText("03/15/2026");
		// The field's own date wins over the fallback 12/25/2025.
		DatePickerDialog dialog = showPicker(new DatePicker(field, true, "12/25/2025"));
		assertOpensOn(dialog, 2026, 2, 15);

		// The format is read when the date is written, not when the dialog opened: April 2 picked
		// after the switch becomes 02.04.2026.
		DefaultConstants.getDefaultConstantsInstance().getUserData().setDateFormat("dd.MM.yyyy");
		dialog.updateDate(2026, 3, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("02.04.2026", field.getText().toString());

		// After the activity is recreated no fragment is found under the date tag, so an open
		// picker does not come back.
		ActivityController<AppCompatActivity> rotated = Robolectric.buildActivity(AppCompatActivity.class).setup();
		new DatePicker(field, true, null).show(rotated.get().getSupportFragmentManager(), "date");
		shadowOf(Looper.getMainLooper()).idle();
		rotated.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(rotated.get().getSupportFragmentManager().findFragmentByTag("date"));
	}

	@Test
	public void theDatePickerFallsBackAndKeepsItsLimits() {
		TextView field = new TextView(activity);
		// With the field empty the picker opens on the fallback, December being month 11, and its
		// maximum lies more than a day ahead.
		DatePickerDialog fallback = showPicker(new DatePicker(field, true, "12/25/2025"));
		assertOpensOn(fallback, 2025, 11, 25);
		assertTrue(fallback.getDatePicker().getMaxDate() > System.currentTimeMillis() + 86_400_000L);

		Calendar today = Calendar.getInstance();
		// With false and no fallback it opens on today, and both limits sit within a minute of
		// now, leaving only today selectable.
		DatePickerDialog limited = showPicker(new DatePicker(field, false, null, false));
		assertOpensOn(limited, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertTrue(Math.abs(limited.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60_000L);
		assertTrue(Math.abs(limited.getDatePicker().getMinDate() - System.currentTimeMillis()) < 60_000L);
	}

	@Test
	public void itemizedItemsBecomeOneCurrencyAttributeEachAndOtherEntriesAreSkipped() throws Exception {
		CategorizedExpenses expenses = new CategorizedExpenses(activity);
		JSONObject section = expenses.itemizedCategoriesToSectionData("12",
				ExpenseConfigData.categoryIdToExpenseCategoryItems.get("12").getJSONArray("expenseCategoryItems"));

		// Ids come from the category id and the item name with its space removed: Car Rental gives
		// itemized_expenseCarRental_attr_12 and the value tag itemized_expenseCarRental_value_12.
		assertEquals("itemized_expense_line_12", section.getString("id"));
		JSONArray attributes = section.getJSONArray("attributes");
		assertEquals(3, attributes.length());
		assertEquals("itemized_expenseCarRental_attr_12", attributes.getJSONObject(1).getString("attributeId"));
		assertEquals("Car Rental", attributes.getJSONObject(1).getJSONObject("label").getString("modifiedLabel"));
		assertEquals("itemized_expenseCarRental_value_12", attributes.getJSONObject(1).getJSONArray("right").getJSONObject(0).getString("tagName"));
		// Yes on isMandatory counts as mandatory, and a missing key as not.
		assertTrue(attributes.getJSONObject(0).getBoolean("isMandatory"));
		assertFalse(attributes.getJSONObject(1).getBoolean("isMandatory"));
		assertFalse(attributes.getJSONObject(2).getBoolean("isEnabled"));
		// A null category id returns an empty object.
		assertEquals(0, expenses.itemizedCategoriesToSectionData(null, attributes).length());
	}

	/** A form page with the quantity and amount fields (of row rowId, if any) and the itemized container. */
	private CategorizedExpenses page(String rowId, String sectionType) {
		page = new LinearLayout(activity);
		// Table-row tags end in ~rowId, matching the suffix field expects.
		String suffix = rowId == null ? "" : "~" + rowId;
		for (String field : new String[]{"expenseQuantity", "expenseAmount"}) {
			View container = LayoutInflater.from(activity).inflate(R.layout.create_currency_code, page, false);
			container.setTag(field + "~container" + suffix);
			((Spinner) container.findViewById(R.id.sp_currency)).setAdapter(
					new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"USD", "EUR", "CAD"}));
			page.addView(container);
		}
		itemized = new LinearLayout(activity);
		page.addView(itemized);
		activity.setContentView(page);
		// The fifth argument tells CategorizedExpenses the section is a table, and rowId names the
		// row.
		return new CategorizedExpenses(activity, new LinearLayout(activity), page, itemized, "table".equals(sectionType), rowId);
	}

	private EditText field(String container, String suffix) {
		return (EditText) page.findViewWithTag(container + "~container" + suffix).findViewById(R.id.et_value);
	}

	private Section section(String type) throws Exception {
		return new JsonToView(activity).jsonToSectionObject(new JSONObject().put("id", "expense_detail_section").put("type", type));
	}

	@Test
	public void itemizedModeLocksTheAmountAndSumsTheItemizedValuesIntoIt() throws Exception {
		// Runs once as a Custom section and once as table row 3 to check both tag schemes.
		for (String rowId : new String[]{null, "3"}) {
			String type = rowId == null ? "Custom" : "table";
			String suffix = rowId == null ? "" : "~" + rowId;
			page(rowId, type).renderTrackingModeAttributes("12", section(type), true);

			// Itemized mode locks quantity and amount but leaves the currency spinner usable.
			assertFalse(field("expenseQuantity", suffix).isEnabled());
			assertFalse(field("expenseAmount", suffix).isEnabled());
			assertTrue(page.findViewWithTag("expenseAmount~container" + suffix).findViewById(R.id.sp_currency).isEnabled());
			// One section label plus the three items Room Rate, Car Rental and Tips.
			assertEquals(4, itemized.getChildCount());
			assertEquals("Itemized Expenses", ((TextView) itemized.findViewWithTag("itemized_expense_line_12~sectionLabel")).getText().toString());
			assertEquals(View.VISIBLE, itemized.getChildAt(1).findViewById(R.id.view_mandatory).getVisibility());
			assertEquals(View.GONE, itemized.getChildAt(2).findViewById(R.id.view_mandatory).getVisibility());
			// Tips renders, but its box is disabled.
			assertFalse(field("itemized_expenseTips_value_12", suffix).isEnabled());
			// Only the table row registers its value view under rowId_attributeId.
			assertEquals(rowId != null, LayoutGeneration.attributeToView.containsKey("3_itemized_expenseRoomRate_attr_12"));

			// 40 plus 12.5 is summed into the locked amount as 52.50, with two decimals.
			field("itemized_expenseRoomRate_value_12", suffix).setText("40");
			field("itemized_expenseCarRental_value_12", suffix).setText("12.5");
			assertEquals("52.50", field("expenseAmount", suffix).getText().toString());
		}
	}

	@Test
	public void quantityModeEnablesTheQuantityAndLocksTheCategorysCurrency() throws Exception {
		// Quantity mode starts quantity at 0 and editable, locks the amount, and fixes the
		// currency to the category's EUR.
		page(null, "Custom").renderTrackingModeAttributes("14", section("Custom"), true);
		Spinner currency = (Spinner) page.findViewWithTag("expenseAmount~container").findViewById(R.id.sp_currency);
		assertEquals("0", field("expenseQuantity", "").getText().toString());
		assertTrue(field("expenseQuantity", "").isEnabled());
		assertFalse(field("expenseAmount", "").isEnabled());
		assertEquals("EUR", currency.getSelectedItem());
		assertFalse(currency.isEnabled());

		CategorizedExpenses existingLine = page(null, "Custom");
		field("expenseQuantity", "").setText("7");
		// Passing false keeps an existing line's quantity of 7 instead of resetting it to 0.
		existingLine.renderTrackingModeAttributes("14", section("Custom"), false);
		assertEquals("7", field("expenseQuantity", "").getText().toString());

		// A blank mode locks quantity, leaves the amount editable and renders no itemized rows.
		page(null, "Custom").renderTrackingModeAttributes("15", section("Custom"), true);
		assertFalse(field("expenseQuantity", "").isEnabled());
		assertTrue(field("expenseAmount", "").isEnabled());
		assertEquals(0, itemized.getChildCount());
	}
}
