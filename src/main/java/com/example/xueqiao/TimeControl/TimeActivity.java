/*
 * Chains two dialogs to fill one EditText. A date picker opens first, and only when a date is set
 * does a 24-hour time picker open. Cancelling either dialog leaves the field unchanged.
 */
package com.example.xueqiao.TimeControl;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：先选日期再选时间，结果以"yyyy年MM月dd日 HH:mm"写入EditText
 */
public class TimeActivity {
	private Activity activity;

	public TimeActivity(Activity activity) {
		this.activity = activity;
	}

	public void showDateTimePicker(final EditText editText) {
		// One Calendar snapshot seeds both dialogs, so the time picker starts at the hour and
		// minute when the date picker opened, not when the date was chosen.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month,
					final int day) {
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// DatePicker months run 0 to 11, hence month + 1: a month index of 2
						// prints as 03, and 9:07 prints as 09:07.
						editText.setText(String.format(Locale.CHINA,
								"%04d年%02d月%02d日 %02d:%02d", year, month + 1, day, hour, minute));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
