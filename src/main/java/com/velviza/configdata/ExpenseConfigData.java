package com.velviza.configdata;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Expense categories by category id, each with its trackingMode, currencyCode and
 * expenseCategoryItems. Filled by whoever loads the categories.
 */
public class ExpenseConfigData {

	public static Map<String, JSONObject> categoryIdToExpenseCategoryItems = new HashMap<>();
}
