/*
 * Returns the number of days in a month, with leap years counted; for example, month 1 of 2024
 * gives 29.
 */
package com.belvitec.fiberhome.moudle.quanzi.searchChats;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarUtils {

    /**
     * @param month 0 起始的月份（Calendar.JANUARY = 0）
     */
    public static int getDaysInMonth(int month, int year) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
