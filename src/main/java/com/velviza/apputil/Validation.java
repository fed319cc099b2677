/*
 * Each check returns false and sets an error on the given field when the text is refused.
 */
package com.velviza.apputil;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.velviza.expensereports.R;

/**
 * Checks form fields; a refused value shows its message on the field.
 */
public class Validation {

	private Context context;

	public Validation(Context context) {
		this.context = context;
	}

	public boolean isValidEmail(String text, EditText field, String message) {
		// A null text, or one that does not match Android's email pattern, is refused.
		if (text == null || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
			field.setError(message);
			return false;
		}
		return true;
	}

	public boolean isValidPassword(String text, EditText field) {
		// Only null or empty is refused; spaces pass.
		if (text == null || text.isEmpty()) {
			field.setError(context.getString(R.string.enter_password));
			return false;
		}
		return true;
	}
}
