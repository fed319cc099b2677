package com.velviza.expensereport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velviza.expensereports.R;
import com.velviza.expensereports.data.Attribute;
import com.velviza.expensereports.data.Section;

import java.util.Locale;

/**
 * Calculations of the expense form.
 */
public class ExpenseReportCreate {

	/**
	 * Sets the expense amount of the page (of row rowId in a table) to the sum of the itemized
	 * values of itemizedSection. An empty or unreadable value counts as 0.
	 */
	public void expenseAmountCalculations(Context context, ViewGroup pageContainer, String rowId, Section section,
										  String calculationType, Section itemizedSection) {
		String rowSuffix = rowId == null || "".equals(rowId) ? "" : "~" + rowId;
		View amountContainer = pageContainer.findViewWithTag("expenseAmount~container" + rowSuffix);
		if (amountContainer == null) {
			return;
		}
		double sum = 0;
		for (Attribute attribute : itemizedSection.getAttributes()) {
			if (attribute.getRightData().isEmpty()) {
				continue;
			}
			String tagName = attribute.getRightData().get(0).getTagName();
			View itemContainer = pageContainer.findViewWithTag(tagName + "~container" + rowSuffix);
			EditText value = itemContainer == null ? null : itemContainer.findViewWithTag(tagName);
			if (value != null) {
				try {
					sum += Double.parseDouble(value.getText().toString().trim());
				} catch (NumberFormatException e) {
					// An empty or unreadable value adds nothing.
				}
			}
		}
		((EditText) amountContainer.findViewById(R.id.et_value)).setText(String.format(Locale.US, "%.2f", sum));
	}
}
