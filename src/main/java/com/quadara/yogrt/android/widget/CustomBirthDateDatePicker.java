/*
 * Opens a date picker dialog for a birth date and returns the shown dialog. It starts at the given
 * day, month and year unless they fall before a cut-off built from age_max_limit, and
 * TimestampUtils supplies its min and max dates. A picked date whose age is under age_min_limit
 * shows a toast and never reaches the callback.
 */
package com.quadara.yogrt.android.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.TimestampUtils;
import com.quadara.yogrt.android.utils.Tools;

import java.util.Calendar;

public class CustomBirthDateDatePicker {

	public static DatePickerDialog showDialog(Context context, final int day,
			final int month, final int year, final Callback callback) {

		Calendar calendar = Calendar.getInstance();
		// The cut-off year is the current year minus age_max_limit. With today's month and day it
		// forms the cut-off date that the checks below compare against.
		int maxDate = calendar.get(Calendar.YEAR)
				- context.getResources().getInteger(R.integer.age_max_limit);

		int minMonth = calendar.get(Calendar.MONTH);
		int minDay = calendar.get(Calendar.DAY_OF_MONTH);

		// patch for samsung devices
		if (Tools.isBrokenSamsungDevice()) {
			context = new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Light_Dialog);
		}

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view,
					int year_, int month, int day) {
				if (callback != null) {
					String birthDateString = day + "/" + month + "/" + year_;
					if (TimestampUtils.birthdateToActualAge(birthDateString) < view
							.getContext().getResources()
							.getInteger(R.integer.age_min_limit)) {
						Tools.showToast(view.getContext(),
								R.string.birth_date_limit);
						return;
					}
					callback.onDateSelected(day, month, year_);
				}
			}

		};

		DatePickerDialog picker;

		try {
			// A given date earlier than the cut-off is replaced by today's month and day in the
			// year age_min_limit years back.
			if ((year < maxDate)
					|| ((year == maxDate) && (month < minMonth))
					|| ((year == maxDate) && (month == minMonth) && (day < minDay))) {
				picker = new DatePickerDialog(context, listener,
						calendar.get(Calendar.YEAR)
								- context.getResources().getInteger(
										R.integer.age_min_limit), minMonth,
						minDay);
			} else
				picker = new DatePickerDialog(context, listener, year, month,
						day);
		} catch (Exception e) {
			// If building the dialog throws any exception, it falls back to today's month and day,
			// twenty years before the cut-off year.
			picker = new DatePickerDialog(context, listener, maxDate - 20,
					minMonth, minDay);
		}

		picker.getDatePicker().setMinDate(
				TimestampUtils.getCalendarMinDate(context));
		picker.getDatePicker().setMaxDate(
				TimestampUtils.getCalendarMaxDate(context));
		picker.show();
		return picker;
	}

	public interface Callback {
		public void onDateSelected(int day, int month, int year);
	}
}
