/*
 * Drives APIService for expense reports against the server the base class starts, signing in first
 * so each call carries a session key. List fetches are checked through the content provider, where
 * rows land under a list id in the server's order. Searches are checked in the reply alone.
 * Create, update, approval and delete calls run asynchronously and are awaited until their
 * callback fires on the main looper. A final test exercises the provider's own insert, update,
 * query and delete on each table it serves.
 */
package com.velviza.apiservicelayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;

import com.velviza.StandInTest;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.contentproviders.ListHelper;
import com.velviza.contentproviders.SortColumnsHelper;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.VelvizaNameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExpenseReportsServiceTest extends StandInTest {

	private static final Long REPORTS = AppConstants.OBJECT_EXPENSE_REPORT;

	private Context context;
	private APIService service;
	private ContentResolver resolver;

	@Before
	public void signIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		service = APIService.getAPIService(context, REPORTS);
		signInAs("ann@acme.example", "ann-pass");
	}

	/** The stored rows of listId through the provider's join, in sort order: object_id each. */
	private List<String> stored(String listId) {
		List<String> ids = new ArrayList<>();
		// No selection string is given and listId is the only argument, so the provider's own
		// where clause decides which rows match; the sort column is qualified by the list table
		// name.
		Cursor cursor = resolver.query(ListHelper.getContentListUri(REPORTS), null, null, new String[]{listId},
				ListHelper.getListTableName(REPORTS) + "." + ListHelper.AppList.SORT_FIELD_VALUE);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndexOrThrow(ListHelper.AppList.OBJECT_ID)));
		}
		cursor.close();
		return ids;
	}

	private static List<String> ids(Bundle reply, String key) throws Exception {
		// Throws JSONException when the body has no data array or an element lacks key.
		JSONArray data = new JSONObject(reply.getString("response")).getJSONArray("data");
		List<String> ids = new ArrayList<>();
		for (int index = 0; index < data.length(); index++) {
			ids.add(data.getJSONObject(index).getString(key));
		}
		return ids;
	}

	@Test
	public void theDefaultListIsStoredWithItsDetailsInTheServersOrder() throws Exception {
		// Offset 0 with no filter keys or values fetches the first page of the show-all list.
		Bundle reply = service.getListObjects(context, REPORTS, "show-all", 0, null, null);

		assertEquals(200, reply.getInt("response_code"));
		// The three seeded reports come back in the order the server sent them.
		assertEquals(Arrays.asList("501", "502", "503"), stored("show-all"));
		Cursor details = resolver.query(ListHelper.getContentDetailUri(REPORTS), null, null, null, null);
		assertEquals(3, details.getCount());
		details.close();
		// USD is also the UserData default, so this holds whether or not the reply set it.
		assertEquals("USD", com.velviza.expensereports.data.DefaultConstants.getDefaultConstantsInstance().getUserData().getCurrencyCode());
	}

	@Test
	public void aSecondPageLandsAfterTheFirstAndPageZeroReplacesTheList() throws Exception {
		// Fifty saved reports plus the three seeded make 53. The first fetch stores one page of
		// 50, and offset 50 appends the remaining 3, so the seeded ones stay first and the last
		// row is 1049.
		for (int report = 0; report < 50; report++) {
			post("https://api2.velviza.com/app/dao/v6/expensereports?a=save",
					"sessionKey", VelvizaGlobalConfigData.getSessionKey(), "name", "Trip " + report);
		}
		service.getListObjects(context, REPORTS, "show-all", 0, null, null);
		assertEquals(50, stored("show-all").size());
		service.getListObjects(context, REPORTS, "show-all", 50, null, null);
		List<String> both = stored("show-all");
		assertEquals(53, both.size());
		assertEquals(Arrays.asList("501", "502", "503"), both.subList(0, 3));
		assertEquals("1049", both.get(52));

		// Refetching offset 0 replaces the stored list with the first page rather than adding to
		// it, leaving the same 50 rows.
		service.getListObjects(context, REPORTS, "show-all", 0, null, null);
		assertEquals(both.subList(0, 50), stored("show-all"));
	}

	@Test
	public void filteredSortedAndSavedViewListsStoreWhatTheServerSelects() throws Exception {
		// Filters arrive as parallel key and value lists; objectStatus Draft keeps only report
		// 502.
		service.getListObjects(context, REPORTS, "drafts", 0, Collections.singletonList("objectStatus"), Collections.singletonList("Draft"));
		assertEquals(Collections.singletonList("502"), stored("drafts"));

		// iSortCol_0 of 3 asks the server to sort by column 3, which reorders the reports to 502,
		// 501, 503.
		service.getListObjects(context, REPORTS, "newest", 0, Collections.singletonList("iSortCol_0"), Collections.singletonList("3"));
		assertEquals(Arrays.asList("502", "501", "503"), stored("newest"));

		// Saved views pass the view id as reportId and the tab as selectedTab; view 31 selects
		// only report 501.
		List<String> viewKeys = Arrays.asList("reportId", "selectedTab");
		service.getListObjects(context, REPORTS, "submitted", 0, viewKeys, Arrays.asList("31", "show-all"));
		assertEquals(Collections.singletonList("501"), stored("submitted"));

		// the saved view sorts by the column kept for the object, else by the report number
		service.getListObjects(context, REPORTS, "view", 0, viewKeys, Arrays.asList("32", "show-all"));
		assertEquals(Arrays.asList("501", "502", "503"), stored("view"));
		// A sort column row stored for REPORTS makes the same view come back sorted by name: 501,
		// 503, 502.
		ContentValues sortColumn = new ContentValues();
		sortColumn.put(SortColumnsHelper.OBJECT_ID, REPORTS);
		sortColumn.put(SortColumnsHelper.SORT_COLUMN, "name");
		resolver.insert(SortColumnsHelper.SORT_COLUMN_URI, sortColumn);
		service.getListObjects(context, REPORTS, "view", 0, viewKeys, Arrays.asList("32", "show-all"));
		assertEquals(Arrays.asList("501", "503", "502"), stored("view"));
	}

	@Test
	public void myCreditCardsAreStoredByTheirAccountId() {
		// Credit card rows store the account id in object_id, not a report id.
		service.getListObjects(context, REPORTS, "My Credit Cards", 0, null, null);
		assertEquals(Arrays.asList("701", "702"), stored("My Credit Cards"));
	}

	@Test
	public void searchesReturnMatchesWithoutStoringThem() throws Exception {
		assertEquals(Collections.singletonList("ER-0002"), ids(service.getObjectListBySearchText(context, 0, "offsite"), "expenseReportNumber"));

		ConnectionList criteria = new ConnectionList();
		criteria.add(new VelvizaNameValuePair("status", "approved"));
		// A status criterion selects report 503, and null criteria select all three.
		assertEquals(Collections.singletonList("503"), ids(service.getObjectListByAdvancedSearch(context, 0, criteria), "id"));
		assertEquals(3, ids(service.getObjectListByAdvancedSearch(context, 0, null), "id").size());

		// The list table has no rows at all, so neither search wrote to it.
		Cursor rows = resolver.query(ListHelper.getContentListUri(REPORTS), null, null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void aRefusedOrUnreachableServerStoresNothing() throws Exception {
		service.getListObjects(context, REPORTS, "show-all", 0, null, null);
		// An expired key gets 401 and a stopped server gets 0; both leave the three rows from the
		// first fetch in place.
		VelvizaGlobalConfigData.sessionKey = "expired";
		assertEquals(401, service.getListObjects(context, REPORTS, "show-all", 0, null, null).getInt("response_code"));
		standIn.stop();
		assertEquals(0, service.getListObjects(context, REPORTS, "show-all", 0, null, null).getInt("response_code"));
		assertEquals(Arrays.asList("501", "502", "503"), stored("show-all"));
	}

	/** Hears each callback: tag, then the reply. */
	private final List<String> heard = new ArrayList<>();
	/**
	 * Adds the tag before the body, so call reads index 0 as the tag and index 1 as the body.
	 */
	private final OnHttpResponse callBack = (response, tag) -> {
		heard.add(tag);
		heard.add(response);
	};

	/**
	 * Async calls post their reply to the main looper, so await must pump it until one callback
	 * has added its two entries. Clearing first keeps an earlier reply from satisfying the wait.
	 */
	private JSONObject call(Runnable request, String expectedTag) throws Exception {
		heard.clear();
		request.run();
		await(() -> heard.size() == 2);
		assertEquals(expectedTag, heard.get(0));
		return new JSONObject(heard.get(1));
	}

	private String status(String id) throws Exception {
		// Posts synchronously and returns the status of the first matching report.
		return post("https://api2.velviza.com/app/dao/v6/expensereports?a=getAllByAdvancedSearch",
				"sessionKey", VelvizaGlobalConfigData.getSessionKey(), "id", id)
				.getJSONArray("data").getJSONObject(0).getString("status");
	}

	@Test
	public void createUpdateApprovalAndDeleteReachTheServerAndCallBackUnderTheirTags() throws Exception {
		// Tag New_Expense_Report calls back as ObjectCreate, and the reply's id feeds the later
		// calls.
		final String id = call(() -> service.createObject(context, params("name", "Denver"), callBack, "New_Expense_Report"),
				"ObjectCreate").getString("id");
		call(() -> service.updateObject(context, params("id", id, "name", "Denver summit"), callBack, "New_Expense_Report"), "ObjectUpdate");
		assertEquals(Collections.singletonList(id), ids(service.getObjectListBySearchText(context, 0, "summit"), "id"));

		// Tag New_Expense calls back as ObjectCreate_New_Expense with an expenseId, while both
		// updates call back as ObjectUpdate.
		final String expenseId = call(() -> service.createObject(context, params("reportId", id, "amount", "12.50"), callBack, "New_Expense"),
				"ObjectCreate_New_Expense").getString("expenseId");
		call(() -> service.updateObject(context, params("expenseId", expenseId, "amount", "14.00"), callBack, "New_Expense"), "ObjectUpdate");
		call(() -> service.updateFollowUpStatus(context, params("id", id, "status", "Draft"), callBack), "updateFollowUpStatus");

		// Side menu actions one, two and three submit, reject and approve. A report can be
		// resubmitted after rejection, but rejecting an approved one returns responseCode 409 in
		// the body.
		call(() -> service.sideMenuActionOne(context, params("id", id), callBack), "Submit");
		assertEquals("Submitted", status(id));
		call(() -> service.sideMenuActionTwo(context, params("id", id), callBack), "Reject");
		assertEquals("Rejected", status(id));
		call(() -> service.sideMenuActionOne(context, params("id", id), callBack), "Submit");
		call(() -> service.sideMenuActionThree(context, params("id", id), callBack), "Approve");
		assertEquals("Approved", status(id));
		assertEquals("409", call(() -> service.sideMenuActionTwo(context, params("id", id), callBack), "Reject").getString("responseCode"));

		// The fourth argument names the id parameter; deleting the same expense twice gives 404
		// the second time.
		call(() -> service.deleteObject(context, params("expenseId", expenseId), callBack, "expenseId"), "deleteObject");
		assertEquals("404", call(() -> service.deleteObject(context, params("expenseId", expenseId), callBack, "expenseId"),
				"deleteObject").getString("responseCode"));
		call(() -> service.deleteObject(context, params("id", id), callBack, "id"), "deleteObject");
		assertEquals(0, ids(service.getObjectListBySearchText(context, 0, "summit"), "id").size());
	}

	@Test
	public void createTagsPickTheirCall() throws Exception {
		// createandSubmit calls back as ObjectCreateAndSubmit, and a line_ prefix adds
		// _createExpenseReport to either tag.
		call(() -> service.createObject(context, params("name", "A"), callBack, "createandSubmit"), "ObjectCreateAndSubmit");
		call(() -> service.createObject(context, params("name", "B"), callBack, "line_New_Expense_Report"), "ObjectCreate_createExpenseReport");
		call(() -> service.createObject(context, params("name", "C"), callBack, "line_createandSubmit"), "ObjectCreateAndSubmit_createExpenseReport");
		// Three seeded plus three created reports make 6, and empty search text matches them all.
		assertEquals(6, ids(service.getObjectListBySearchText(context, 0, ""), "id").size());
		// APIService has no service for contacts and returns null.
		assertNull(APIService.getAPIService(context, AppConstants.OBJECT_CONTACTS));
	}

	@Test
	public void theProviderServesEveryTableItRegistersAndRefusesABadSortOrder() {
		List<Uri> uris = new ArrayList<>();
		for (Long object : new Long[]{2L, 3L, 4L, 11L, 177L, 59L, 16L, 33L, 155L, 57L, 121L}) {
			uris.add(ListHelper.getContentListUri(object));
		}
		uris.addAll(Arrays.asList(ListHelper.CALLLOG_LIST_URI, ListHelper.EVENT_LIST_URI, ListHelper.TASK_LIST_URI,
				ListHelper.FOLLOWUPS_LIST_URI, ListHelper.NOTES_LIST_URI, ListHelper.DOCUMENT_LIST_URI, ListHelper.MY_AGENDA_LIST_URI));
		// Each table must start empty in every test, since the update, query and delete counts
		// expect exactly the one inserted row.
		for (Uri uri : uris) {
			ContentValues row = new ContentValues();
			row.put(ListHelper.AppList.LIST_IDENTIFIER, "mine");
			row.put(ListHelper.AppList.SORT_FIELD_VALUE, 0);
			resolver.insert(uri, row);
			row.put(ListHelper.AppList.SORT_FIELD_VALUE, 1);
			assertEquals(uri.toString(), 1, resolver.update(uri, row, null, null));
			assertEquals(uri.toString(), 1, resolver.query(uri, null, ListHelper.AppList.LIST_IDENTIFIER + " = ?",
					new String[]{"mine"}, null).getCount());
			assertEquals(uri.toString(), 1, resolver.delete(uri, null, null));
		}
		ContentValues territory = new ContentValues();
		territory.put(ListHelper.TerritoryHelper.TERRITORY_NAME, "East");
		resolver.insert(ListHelper.TERRITORY_LIST_URI, territory);
		ContentValues detail = new ContentValues();
		detail.put(ListHelper.ViewHelper.OBJECT_REF_ID, 5);
		// A detail insert returns a URI whose id is the row's OBJECT_REF_ID, 5 here.
		assertEquals(5, android.content.ContentUris.parseId(resolver.insert(ListHelper.getContentDetailUri(AppConstants.OBJECT_CASES), detail)));

		try {
			// A sort order with extra SQL after the column is refused with
			// IllegalArgumentException.
			resolver.query(ListHelper.getContentListUri(REPORTS), null, null, new String[]{"show-all"}, "sort_field_value; DROP TABLE x");
			fail("a bad sort order was accepted");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("Invalid sort order"));
		}
		try {
			// An unregistered path fails on insert with SQLException and on query with a null
			// cursor.
			resolver.insert(Uri.parse("content://" + ListHelper.AUTHORITIES + "/unknown"), new ContentValues());
			fail("an unknown table was written");
		} catch (SQLException expected) {
			assertNull(resolver.query(Uri.parse("content://" + ListHelper.AUTHORITIES + "/unknown"), null, null, null, null));
		}
	}
}
