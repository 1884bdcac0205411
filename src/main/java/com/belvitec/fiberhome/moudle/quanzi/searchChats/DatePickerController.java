package com.belvitec.fiberhome.moudle.quanzi.searchChats;

/**
 * Receives a tapped day. Month is zero-based, as in Calendar.MONTH.
 */
public interface DatePickerController {
    /**
     * Interface used by the DayPickerView to notify the container Activity that a day has been
     * selected.
     * The implementing Activity can store or do whatever it likes with this date.
     */
    void onDayOfMonthSelected(int year, int month, int day);
}
