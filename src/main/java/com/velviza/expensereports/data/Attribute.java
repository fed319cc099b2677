/*
 * Holds one form field as JsonToView reads it: its attribute id, shown label, mandatory flag kept
 * as a string, disabled flag and right entries, plus the view later bound to it.
 * ExpenseReportCreate reads the first right entry's tagName.
 */
package com.velviza.expensereports.data;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Attribute {

	private String id;

	private String attributeId;

	private String modifiedLabel;

	/**
	 * Kept as text; JsonToView defaults it to "false".
	 */
	private String isMandatory;

	private boolean disabledField;

	/**
	 * getRightData returns this list itself, and JsonToView adds entries through it; it is final,
	 * so it is never null.
	 */
	private final List<Right> rightData = new ArrayList<>();

	private View attributeView;

	public void setId(String id) {
		this.id = id;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}

	public String getModifiedLabel() {
		return modifiedLabel;
	}

	public void setModifiedLabel(String modifiedLabel) {
		this.modifiedLabel = modifiedLabel;
	}

	public String getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}

	public boolean isDisabledField() {
		return disabledField;
	}

	public void setDisabledField(boolean disabledField) {
		this.disabledField = disabledField;
	}

	public List<Right> getRightData() {
		return rightData;
	}

	public View getAttributeView() {
		return attributeView;
	}

	public void setAttributeView(View attributeView) {
		this.attributeView = attributeView;
	}

	/**
	 * One entry of an attribute's "right" array.
	 */
	public static class Right {

		private String tagName;

		public String getTagName() {
			return tagName;
		}

		public void setTagName(String tagName) {
			this.tagName = tagName;
		}
	}
}
