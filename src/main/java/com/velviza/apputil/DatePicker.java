/*
 * Shows a date picker dialog for a TextView and writes the chosen date back into it. The starting
 * date comes from the view's text, from a fallback string when that text is empty, or from today.
 * Both parsing and output use the date format stored in the shared user data, so the text
 * round-trips through the same pattern. The constructors can block future dates and, with four
 * arguments, past dates too. A fragment recreated through the no-argument constructor has no view
 * and dismisses itself.
 */
package com.velviza.apputil;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.velviza.expensereports.data.DefaultConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * This is class to provide date picker conversion.
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	/**
	 * Both read for the starting date and overwritten with the picked one; it is null only when
	 * the framework has used the no-argument constructor.
	 */
	TextView dateText;

	/**
	 * Both limits default to open; the three-argument constructor leaves past dates allowed.
	 */
	boolean isFutureDateEnabled = true;
	boolean isPreviousDateEnabled = true;
	/**
	 * Fallback text used only when the view is empty; it must match the user's date format, or the
	 * picker opens on today.
	 */
	String currentDate;
	DefaultConstants defaultConstants = DefaultConstants.getDefaultConstantsInstance();
	MessageLogger logger = MessageLogger.getLoggerInstance();

	/**
	 * Used by the framework when it recreates the picker after rotation or process restore.
	 */
	public DatePicker() {
	}

	public DatePicker(TextView dateText, boolean isFutureDateEnabled,
			String currentDate) {
		this.dateText = dateText;
		this.isFutureDateEnabled = isFutureDateEnabled;
		this.currentDate = currentDate;
	}

	public DatePicker(TextView dateText, boolean isFutureDateEnabled,
			String currentDate, boolean isPreviousDateEnabled) {
		this.dateText = dateText;
		this.isFutureDateEnabled = isFutureDateEnabled;
		this.currentDate = currentDate;

		this.isPreviousDateEnabled = isPreviousDateEnabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated picker has no field to read or write, so it closes instead of showing.
		if (dateText == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String date = dateText.getText().toString();
		int year = 0;
		int month = 0;
		int day = 0;
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		// Three cases: empty text with no fallback opens on today, empty text with a fallback
		// parses the fallback, and any other text is parsed as it stands.
		if (("").equals(date) && currentDate == null) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {

			if (("").equals(date) && currentDate != null) {
				date = currentDate;
			}

			SimpleDateFormat df = new SimpleDateFormat(defaultConstants
					.getUserData().getDateFormat());
			try {

				Date localDate = df.parse(date);
				SimpleDateFormat postFormater = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Reformatting to yyyy-MM-dd and splitting on "-" gives three numeric fields in a
				// fixed order, whatever the user's pattern.
				String newDateStr = postFormater.format(localDate);
				String splitDays[] = newDateStr.split("-");
				year = Integer.parseInt(splitDays[0]);
				// Calendar and DatePickerDialog count months from 0, so January's "01" becomes 0.
				month = Integer.parseInt(splitDays[1]) - 1;
				day = Integer.parseInt(splitDays[2]);
			} catch (ParseException e) {
				logger.log("DatePicker", "onCreateDialog", e.getMessage());
				// Text in another format opens the picker on today.
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

		}
		DatePickerDialog datepicker = new DatePickerDialog(getActivity(), this,
				year, month, day);
		if (!isFutureDateEnabled) {
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		if (!isPreviousDateEnabled) {
			// c still holds the moment it was created, because get() does not change it, so the
			// earliest selectable day is today.
			datepicker.getDatePicker().setMinDate(c.getTimeInMillis());
		}

		return datepicker;

	}


	@Override
	public void onDateSet(android.widget.DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		String dateFormat = defaultConstants.getUserData().getDateFormat();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// monthOfYear is 0-based, so 1 is added back; SimpleDateFormat parses the unpadded
			// numbers against yyyy-MM-dd before they are formatted in the user's pattern.
			date = df.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		} catch (ParseException e) {
			logger.log("DatePicker", "onDateSet", e.getMessage());
		}
		SimpleDateFormat postFormater = new SimpleDateFormat(dateFormat);
		String newDateStr = postFormater.format(date);

		// The next opening parses this text, so the picker starts on the last chosen date.
		dateText.setText(newDateStr);

	}
}
