/*
 * Builds a Section and its Attributes from one section JSON object. id and each attributeId are
 * required, and a missing one throws JSONException; every other key falls back to a default.
 */
package com.velviza.apputil;

import android.content.Context;

import com.velviza.expensereports.data.Attribute;
import com.velviza.expensereports.data.Section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the section JSON of a form into its Section and Attribute objects.
 */
public class JsonToView {

	private Context context;

	public JsonToView(Context context) {
		this.context = context;
	}

	public Section jsonToSectionObject(JSONObject sectionObject) throws JSONException {
		Section section = new Section();
		section.setId(sectionObject.getString("id"));
		section.setLabel(sectionObject.optString("label"));
		section.setSectionType(sectionObject.optString("type"));
		JSONArray attributes = sectionObject.optJSONArray("attributes");
		// A missing attributes array leaves the section with no attributes.
		for (int index = 0; attributes != null && index < attributes.length(); index++) {
			JSONObject attributeObject = attributes.getJSONObject(index);
			Attribute attribute = new Attribute();
			attribute.setAttributeId(attributeObject.getString("attributeId"));
			JSONObject label = attributeObject.optJSONObject("label");
			attribute.setModifiedLabel(label == null ? "" : label.optString("modifiedLabel"));
			attribute.setIsMandatory(attributeObject.optString("isMandatory", "false"));
			// isEnabled defaults to true, so a field is disabled only when the JSON says false.
			attribute.setDisabledField(!attributeObject.optBoolean("isEnabled", true));
			JSONArray right = attributeObject.optJSONArray("right");
			for (int rightIndex = 0; right != null && rightIndex < right.length(); rightIndex++) {
				Attribute.Right rightData = new Attribute.Right();
				// ExpenseReportCreate looks up the view of an itemized value by the first entry's
				// tagName.
				rightData.setTagName(right.getJSONObject(rightIndex).optString("tagName"));
				attribute.getRightData().add(rightData);
			}
			section.getAttributes().add(attribute);
		}
		return section;
	}
}
