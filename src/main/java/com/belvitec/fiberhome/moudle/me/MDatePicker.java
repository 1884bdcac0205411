/*
 * Adapts a java.util.Date to the base picker's setTime(year, month, day). It formats the date as
 * yyyy-MM-dd and parses the three parts, so month is 1-based, as in MM.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.belvitec.opensource.view.datedialog.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MDatePicker extends DatePicker {

	public MDatePicker(Context context) {
		this(context, null);
	}

	public MDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void setDate(Date date) {

		// If any part fails to parse, the fixed fallback date is shown instead of leaving the
		// picker unset.
		try {
			String[] times = sdf.format(date).split("-");
			int year = Integer.parseInt(times[0]);
			int month = Integer.parseInt(times[1]);
			int day = Integer.parseInt(times[2]);

			Log.e("Test", "mdatepicker setDate -  year:" + year + ",month:"
					+ month + ",day:" + day);

			setTime(year, month, day);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			setTime(2015, 1, 1);
		}
	}
}
