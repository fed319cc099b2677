/*
 * Builds and sends the expense report requests for the screens that use this APIService subclass:
 * list fetches, searches, creation, updates, deletion and approval actions. List and search
 * methods run synchronously through HTTPHandler, pass the result through
 * AppUtil.checkForSettingUpdate and return the Bundle. List fetches that come back with
 * RESULT_SUCCESS are also written to the local table for the package through ObjectDBHelper. Write
 * and approval methods instead hand a relative path and a result tag to
 * AppCommonUtil.executeHttpCall, and the answer arrives through the OnHttpResponse callback. Each
 * list and search request adds the session key, read from VelvizaGlobalConfigData at call time.
 */
package com.velviza.apiservicelayer;

import android.content.Context;
import android.os.Bundle;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.AppUtil;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.contentproviders.ListHelper;
import com.velviza.dbhelper.ObjectDBHelper;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;

import java.util.List;

class ExpenseReportsAPISevice extends APIService {
	/**
	 * Default filter set for the general report list. Keys such as teamId, objectStatus,
	 * employeeId and labelId are added with null values so that they are present in the list
	 * handed to AppUtil.updateParmsList in the default branch of getListObjects.
	 */
	private ConnectionList getDefaultListParams() {
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
		params.add(new VelvizaNameValuePair("objectId",String.valueOf(AppConstants.OBJECT_EXPENSE_REPORT)));
		params.add(new VelvizaNameValuePair("teamId",null));
		params.add(new VelvizaNameValuePair("isMyFollowups","false"));
		params.add(new VelvizaNameValuePair("isMyEmployeesFollowups","false"));
		params.add(new VelvizaNameValuePair("objectStatus", null));
		params.add(new VelvizaNameValuePair("employeeId", null));
		params.add(new VelvizaNameValuePair("sSortDir_0","asc"));
		params.add(new VelvizaNameValuePair("selectedTab","show-all"));
		params.add(new VelvizaNameValuePair("expenseReportStatusId", null));
		params.add(new VelvizaNameValuePair("labelId",null));
		return params;
	}


	/**
	 * The branch is chosen by listId and then by processedKeys. The "My Credit Cards" list calls
	 * getAllMyAccounts with its own small set. A reportId key delegates to getViews and returns
	 * early. The presence of an iSortCol_0 key swaps in a fixed set sorted by creationDate
	 * descending for getAllExpense. Any other keys are merged into the defaults for getAll. A null
	 * list sends the defaults unchanged.
	 */
	@Override
	public Bundle getListObjects(Context context, long packageId,
								 String listId, int startIndex, List<String> processedKeys,
								 List<String> processedKeyValues) {
		ConnectionList params ;
		String url;
		Bundle bundle;
		if("My Credit Cards".equals(listId)) {
			params = new ConnectionList();
			params.add(new VelvizaNameValuePair("sessionKey",VelvizaGlobalConfigData.getSessionKey()));
			params.add(new VelvizaNameValuePair("sortColumn", ""));
			params.add(new VelvizaNameValuePair("sortDir", "asc"));
			url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAllMyAccounts";
		}else {
				params = getDefaultListParams();
			if (processedKeys != null) {
				if (processedKeys.contains("reportId")) {

					// processedKeyValues must line up index by index with processedKeys.
					// selectedTab must also be present, since a missing key gives indexOf -1 and
					// get(-1) throws.
					int position = processedKeys.indexOf("reportId");
					int positiontype = processedKeys.indexOf("selectedTab");
					 bundle = getViews(context,packageId,startIndex,processedKeyValues.get(position),listId, processedKeyValues.get(positiontype));
					return bundle;
				}else if (processedKeys.contains("iSortCol_0")) {
					// Only the presence of iSortCol_0 matters here. The caller's values and the
					// defaults built above are both discarded.
					params = new ConnectionList();
					params.add(new VelvizaNameValuePair("sortColumn", "creationDate"));
					params.add(new VelvizaNameValuePair("sortDir", "desc"));
					params.add(new VelvizaNameValuePair("iDisplayLength", String.valueOf(AppConstants.NUM_RECORDS_APP)));
					params.add(new VelvizaNameValuePair("iDisplayStart", "0"));
					params.add(new VelvizaNameValuePair("sSortDir_0", "desc"));
					params.add(new VelvizaNameValuePair("iSortCol_0", ""));
					params.add(new VelvizaNameValuePair("sortColumnType", ""));
					params.add(new VelvizaNameValuePair("sortFieldType", ""));
					params.add(new VelvizaNameValuePair("objectId", String.valueOf(AppConstants.OBJECT_EXPENSE_REPORT)));
					params.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
					url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAllExpense";
				} else {

					// The caller's processed keys and values are merged into the default filter
					// set before the getAll call.
					params = AppUtil.updateParmsList(params, processedKeys,
							processedKeyValues);
					url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAll";
				}

			} else {
				url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAll";

			}
		}

		// Paging is appended after the branch, so every path that reaches here sends it. For
		// example, startIndex 20 sends startIndex=20 with numRecords set to NUM_RECORDS_APP.
		params.add(new VelvizaNameValuePair("startIndex",String.valueOf(startIndex)));
		params.add(new VelvizaNameValuePair("numRecords",String.valueOf(AppConstants.NUM_RECORDS_APP)));
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setContext(context);
		httpRequest.setUrl(url);
		httpRequest.setParam(params);
		httpRequest.setHttpRequestType(HttpRequestType.POST);
		 bundle = HTTPHandler.execute(httpRequest);
		// The response goes through checkForSettingUpdate before its status is read. Bundle.getInt
		// gives 0 when response_code is absent, so a Bundle without that key is treated as not
		// successful unless RESULT_SUCCESS is 0.
		bundle = AppUtil.checkForSettingUpdate(bundle, httpRequest);
		if (bundle != null && bundle.getInt("response_code") == AppConstants.RESULT_SUCCESS) {
			ObjectDBHelper objectDBHelper = new ObjectDBHelper(context);

			String objectRefIdKey;
			// Credit card rows are keyed by expenseAccountId. All other lists use id.
			if(listId != null && "My Credit Cards".equals(listId)) {
				objectRefIdKey = "expenseAccountId";
			}else {
				objectRefIdKey = "id";
			}
			// The rows under the "data" key are stored for this packageId and listId at offset
			// startIndex, using that package's list URI, detail URI and table name.
			objectDBHelper.saveObjectData(bundle, startIndex, "data", packageId,objectRefIdKey,listId,
					ListHelper.getContentListUri(packageId),ListHelper.getContentDetailUri(packageId),ListHelper.getListTableName(packageId));
		}
		return bundle;
	}

	/**
	 * Fetches the entries of one report through getAllBySearchId. Unlike getListObjects, it adds
	 * the paging values itself. Successful results are cached the same way, keyed by id.
	 */
	private Bundle getViews(Context context, long packageId,int startIndex,String reportId, String listId,String selectedTab) {
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("startIndex",String.valueOf(startIndex)));
		params.add(new VelvizaNameValuePair("numRecords",String.valueOf(AppConstants.NUM_RECORDS_APP)));
		// Passes the default sort column and direction to the inherited updateSortColumn before
		// the fixed fields are added.
		updateSortColumn(AppConstants.OBJECT_EXPENSE_REPORT, params,"expenseReportNumber.sortable","asc");
		params.add(new VelvizaNameValuePair("sessionKey",VelvizaGlobalConfigData.getSessionKey()));
		params.add(new VelvizaNameValuePair("objectId",String.valueOf(AppConstants.OBJECT_EXPENSE_REPORT)));
		params.add(new VelvizaNameValuePair("iSortCol_0",null));
		params.add(new VelvizaNameValuePair("reportId",reportId));
		params.add(new VelvizaNameValuePair("sSortDir_0","asc"));
		params.add(new VelvizaNameValuePair("selectedTab",selectedTab));
		String url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAllBySearchId";
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setContext(context);
		httpRequest.setUrl(url);
		httpRequest.setParam(params);
		httpRequest.setHttpRequestType(HttpRequestType.POST);
		Bundle bundle = HTTPHandler.execute(httpRequest);
		bundle = AppUtil.checkForSettingUpdate(bundle, httpRequest);
		if (bundle != null && bundle.getInt("response_code") == AppConstants.RESULT_SUCCESS) {
			ObjectDBHelper objectDBHelper = new ObjectDBHelper(context);
			objectDBHelper.saveObjectData(bundle, startIndex, "data", packageId,"id",listId,
					ListHelper.getContentListUri(packageId),ListHelper.getContentDetailUri(packageId),ListHelper.getListTableName(packageId));
		}
		return bundle;
	}

	/**
	 * Free-text search. The result is returned only and is not saved to the local table.
	 */
	@Override
	public Bundle getObjectListBySearchText(Context context, int startIndex,
											String searchText) {
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("startIndex",String.valueOf(startIndex)));
		params.add(new VelvizaNameValuePair("numRecords",String.valueOf(AppConstants.NUM_RECORDS_APP)));
		params.add(new VelvizaNameValuePair("searchText",searchText));
		params.add(new VelvizaNameValuePair("sessionKey",VelvizaGlobalConfigData.getSessionKey()));
		String url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAllBySearchText";
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setContext(context);
		httpRequest.setUrl(url);
		httpRequest.setParam(params);
		httpRequest.setHttpRequestType(HttpRequestType.POST);
		Bundle bundle = HTTPHandler.execute(httpRequest);
		bundle = AppUtil.checkForSettingUpdate(bundle, httpRequest);
		return bundle;
	}

	private ConnectionList getAdvancedSearchDefaultParams() {

		ConnectionList params = new ConnectionList();

		params.add(new VelvizaNameValuePair("sessionKey",VelvizaGlobalConfigData.getSessionKey()));
		params.add(new VelvizaNameValuePair("numRecords",String.valueOf(AppConstants.NUM_RECORDS_APP)));
		params.add(new VelvizaNameValuePair("sortDir","desc"));
		params.add(new VelvizaNameValuePair("objectId", AppConstants.OBJECT_EXPENSE_REPORT.toString()));
		return params;
	}

	/**
	 * The parameter order is fixed: the defaults come first, then the caller's criteria, then
	 * startIndex. Caller entries are appended rather than merged, so a key already in the defaults
	 * can be sent twice. A null criteria list sends only the defaults and paging.
	 */
	@Override
	public Bundle getObjectListByAdvancedSearch(
			Context context, int startIndex, ConnectionList advancedSearchParams) {
		ConnectionList params = getAdvancedSearchDefaultParams();

		if (advancedSearchParams != null) {
			params.addAll(advancedSearchParams);
		}
		params.add(new VelvizaNameValuePair("startIndex",String.valueOf(startIndex)));
		String url = "https://api2.velviza.com/app/dao/v6/expensereports?a=getAllByAdvancedSearch";
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setContext(context);
		httpRequest.setUrl(url);
		httpRequest.setParam(params);
		httpRequest.setHttpRequestType(HttpRequestType.POST);
		Bundle bundle = HTTPHandler.execute(httpRequest);
		bundle = AppUtil.checkForSettingUpdate(bundle, httpRequest);
		return bundle;
	}

	/**
	 * tagName selects both the endpoint and the result tag given to executeHttpCall. The exact
	 * matches are tested before the contains checks. So "New_Expense_Report" alone yields
	 * "ObjectCreate", while a longer tag containing it yields "ObjectCreate_createExpenseReport".
	 * A tag matching no branch sends nothing. A null tag throws at the first contains call.
	 */
	@Override
	public void createObject(Context context, ConnectionList params,
							 OnHttpResponse callBack, String tagName) {
		AppCommonUtil commonUtil = new AppCommonUtil(context);
		if("New_Expense".equals(tagName)) {
			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=createExpense", params, callBack, "POST", "ObjectCreate_New_Expense",false,true);

		}else if("New_Expense_Report".equals(tagName)) {

			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=save", params, callBack, "POST", "ObjectCreate",false,true);
		}else if("createandSubmit".equals(tagName)) {

			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=save", params, callBack, "POST", "ObjectCreateAndSubmit",false,true);
		}else if(tagName.contains("New_Expense_Report")) {
			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=save", params, callBack, "POST", "ObjectCreate_createExpenseReport",false,true);
		}else if(tagName.contains("createandSubmit")) {
			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=save", params, callBack, "POST", "ObjectCreateAndSubmit_createExpenseReport",false,true);
		}

	}

	/**
	 * Only the exact tags "New_Expense" and "New_Expense_Report" send a request, and both report
	 * back under "ObjectUpdate". Any other tag sends nothing.
	 */
	@Override
	public void updateObject(Context context, ConnectionList params,
							 OnHttpResponse callBack, String tagName) {
		AppCommonUtil commonUtil = new AppCommonUtil(context);
		if("New_Expense".equals(tagName)) {
			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=updateExpense", params, callBack, "POST", "ObjectUpdate",false,true);
		}else if("New_Expense_Report".equals(tagName)) {
			commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=update", params, callBack, "POST", "ObjectUpdate",false,true);
		}

	}
	@Override
	public void updateFollowUpStatus(Context context, ConnectionList params,
									 OnHttpResponse callBack) {

		AppCommonUtil commonUtil = new AppCommonUtil(context);
		// Uses the executeHttpCall overload without the trailing boolean that the create and
		// update calls pass.
		commonUtil.executeHttpCall(context, "dao/v6/expensereports?a=update", params, callBack, "post", "updateFollowUpStatus",false);

	}
	@Override
	public void deleteObject(Context context, ConnectionList params,
							 OnHttpResponse callBack, String ObjectRefIdKey) {
		AppCommonUtil commonUtil = new AppCommonUtil(context);
		// The key "expenseId" deletes a single expense. Any other key deletes through the report
		// endpoint. A null key throws here.
		if( ObjectRefIdKey.equals("expenseId")) {
			commonUtil.executeHttpCall(context,"dao/v6/expensereports?a=deleteExpense", params, callBack, "post", "deleteObject",false);
		}else {
			commonUtil.executeHttpCall(context,"dao/v6/expensereports?a=delete", params, callBack, "post", "deleteObject",false);
		}
	}
	/**
	 * Has an empty body, so no request is sent and the callback is not called.
	 */
	@Override
	public void deleteObjectsForever(Context context, ConnectionList params,
									 String calledFrom, OnHttpResponse callBack) {

	}

	/**
	 * Has an empty body, so no request is sent and the callback is not called.
	 */
	@Override
	public void restoreEnableObjects(Context context, ConnectionList params,
									 String calledFrom, String ObjectRefIdKey, OnHttpResponse callBack) {

	}

	/**
	 * Submits the report for approval through the approval flow endpoint, tagged "Submit".
	 */
	@Override
	public void sideMenuActionOne(Context context,ConnectionList params,
								  OnHttpResponse callBack) {

		AppCommonUtil commonUtil = new AppCommonUtil(context);
		commonUtil.executeHttpCall(context, "dao/v6/approvalflows?a=submitForApproval", params, callBack, "POST", "Submit",false,true);

	}

	/**
	 * Approves through the approval flow endpoint, tagged "Approve". Action three is approval and
	 * action two is rejection.
	 */
	@Override
	public void sideMenuActionThree(Context context,ConnectionList params,
									OnHttpResponse callBack) {
		AppCommonUtil commonUtil = new AppCommonUtil(context);
		commonUtil.executeHttpCall(context, "dao/v6/approvalflows?a=approve", params, callBack, "POST", "Approve",false,true);

	}

	/**
	 * Rejects through the approval flow endpoint, tagged "Reject".
	 */
	@Override
	public void sideMenuActionTwo(Context context,ConnectionList params,
								  OnHttpResponse callBack) {

		AppCommonUtil commonUtil = new AppCommonUtil(context);
		commonUtil.executeHttpCall(context, "dao/v6/approvalflows?a=reject", params, callBack, "POST", "Reject",false,true);

	}
}
