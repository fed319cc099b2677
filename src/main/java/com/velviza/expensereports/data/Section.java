/*
 * Holds one form section: its id, label, section type and attributes.
 */
package com.velviza.expensereports.data;

import java.util.ArrayList;
import java.util.List;

public class Section {

	private String id;

	private String label;

	private String sectionType;

	/**
	 * Final and handed out live by getAttributes, so callers fill it in place; it is never null.
	 */
	private final List<Attribute> attributes = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSectionType() {
		return sectionType;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}
}
