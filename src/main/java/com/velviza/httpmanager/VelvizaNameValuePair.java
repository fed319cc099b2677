package com.velviza.httpmanager;

/**
 * One request parameter. A null value is sent as an empty value.
 */
public class VelvizaNameValuePair {

	private final String name;

	private final String value;

	public VelvizaNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
