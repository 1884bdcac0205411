/*
 * Horizontal layout of three equal-width NumberPickers for year, month and day. Changing the year
 * or month works out how many days that month has and caps the day picker to match. The
 * constructor shows today's date, subclasses implement setDate, and the getters return the
 * selected values as zero-padded strings.
 */
package com.belvitec.opensource.view.datedialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年、月、日三列滚轮的日期选择器（1900 年至今年），日数随年月变化。
 * 子类决定如何把 Date 转成 setTime(年, 月 1-12, 日)。
 */
public abstract class DatePicker extends LinearLayout {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        // The year range is fixed when the view is created: 1900 through the current year.
        yearPicker = addPicker(context, 1900, now.get(Calendar.YEAR));
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        setTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the picker's text field from taking focus, so no
        // keyboard opens.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public abstract void setDate(Date date);

    /** @param month 1-12 */
    public void setTime(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        // The day range is updated before the day is set, so a day such as 31 is checked against
        // the chosen month and not against a stale maximum.
        updateDayRange();
        dayPicker.setValue(day);
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        // clear resets every field so that only the year and month, with day 1, decide the result;
        // February 2024 gives 29 days and February 2023 gives 28.
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // When the maximum drops below the current day, the picker moves the day down into range.
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 四位年份 */
    public String getYear() {
        return String.valueOf(yearPicker.getValue());
    }

    /** 两位月份 01-12 */
    public String getMonth() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d", monthPicker.getValue());
    }

    /** 两位日期 01-31 */
    public String getDay() {
        return String.format(Locale.US, "%02d", dayPicker.getValue());
    }
}
