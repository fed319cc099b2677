package com.velviza.layoutgeneration;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class LayoutGeneration {

	/**
	 * The value view of each rendered attribute, by attribute id (rowId_attributeId in table rows).
	 */
	public static Map<String, View> attributeToView = new HashMap<>();
}
