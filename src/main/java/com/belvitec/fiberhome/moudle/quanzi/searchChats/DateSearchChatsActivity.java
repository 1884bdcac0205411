/*
 * Shows a calendar of the days on which a circle group has chat messages and opens the chat
 * history for a picked day. After the group is looked up from the id extra, a background task
 * walks every day from the group's first message date to the current month. For each day it asks
 * QuanZiController whether messages exist, then groups the hits into ChatDaysOfMonth entries.
 * These entries go to DayPickerView, together with this activity as its DatePickerController.
 * Selecting a day checks the local store again: a day with messages launches HistoryChatActivity
 * at that date's midnight, while a day without any is dropped from the cached list before the
 * picker is reset.
 */
package com.belvitec.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DateSearchChatsActivity extends BaseActivity implements DatePickerController {

    private String mGroupId;

    private DayPickerView dayPickerRecyleView;

    private QuanZiGroup mQuanZiGroup;

    /**
     * Months that have chats. Filled once by the background load and trimmed by
     * onDayOfMonthSelected when a listed day turns out to be empty.
     */
    List<ChatDaysOfMonth> mAllChatsCreateDate = new ArrayList<>();

    public static void startActivity(Context context, String groupId) {
        Intent intent = new Intent(context, DateSearchChatsActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_date_search_chats;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        dayPickerRecyleView = (DayPickerView) this.findViewById(R.id.pickerView);
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        // mQuanZiGroup must be set before the background scan, which reads its id. parseLong
        // throws if the extra is missing or not numeric.
        mQuanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(mGroupId));
        //数据初始化比较久，等待所有月份的聊天数据初始化后再展示
        initAllChatsCreateDate();

    }

    /*
        通过循环本地数据库查找每天的聊天消息是否存在 来获取所有的聊天月份和天数（时间比较多）
    */
    private void initAllChatsCreateDate() {
        // The loading dialog stays up until the per-day scan returns.
        showLoadingDialog();
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ChatDaysOfMonth>>() {
            @Override
            public void postForeground(List<ChatDaysOfMonth> result) {
                dismissLoadingDialog();
                // Appended in the foreground callback, so the picker only receives the list once
                // the scan is complete.
                mAllChatsCreateDate.addAll(result);
                dayPickerRecyleView.setController(DateSearchChatsActivity.this, mAllChatsCreateDate);
            }

            @Override
            public List<ChatDaysOfMonth> run() {
                return getAllChatsDateByQueryEveryDay();
            }

        });
    }

    private void initAllChatsCreateDate2() {
        showLoadingDialog();
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ChatDaysOfMonth>>() {
            @Override
            public void postForeground(List<ChatDaysOfMonth> result) {
                dismissLoadingDialog();
                mAllChatsCreateDate.addAll(result);
                dayPickerRecyleView.setController(DateSearchChatsActivity.this, mAllChatsCreateDate);
            }

            @Override
            public List<ChatDaysOfMonth> run() {
                List<String> chatsDateStrs = QuanZiController.getAllQuanziChatsCreateDate(mQuanZiGroup.getId());
                parseAllChatsCreateStr(chatsDateStrs);
                return getAllChatsDateByQueryEveryDay();
            }

        });
    }

    /*
     通过循环本地数据库查找每天的聊天消息是否存在 来获取所有的聊天月份和天数（时间比较多）
    */
    private List<ChatDaysOfMonth> getAllChatsDateByQueryEveryDay() {
        // Returns an empty list when the group has no first message date.
        List<ChatDaysOfMonth> retAllDates = new ArrayList<>();
        String firstDateStr = QuanZiController.getFirstChatCreateDate(mQuanZiGroup.getId());
        if (!TextUtils.isEmpty(firstDateStr)) {
            // Only the first three dash-separated parts are used, as year, month and day. The
            // month is shifted to 0-based to match Calendar.
            String[] strs = firstDateStr.split("-");
            int year = Integer.valueOf(strs[0]);
            int month = Integer.valueOf(strs[1]) - 1;
            int day = Integer.valueOf(strs[2]);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Months run from the first chat's month to the current month, inclusive. A first chat
            // in 2020-11 with today in 2021-02 scans months 10 and 11 of 2020, then months 0 and 1
            // of 2021. Every day of each scanned month costs one query, including days before the
            // first chat and after today.
            for (int tmpYear = year; tmpYear <= currentYear; tmpYear++) {
                for (int tmpMonth = (tmpYear == year ? month : 0); tmpMonth <= (tmpYear == currentYear ? currentMonth : 11); tmpMonth++) {
                    int daysCnt = CalendarUtils.getDaysInMonth(tmpMonth, tmpYear);
                    List<Integer> chatDaysList = new ArrayList<>();
                    for (int tmpDay = 1; tmpDay <= daysCnt; tmpDay++) {
                        boolean hasChats = hasChatOnSearchedCalendarDay(tmpYear, tmpMonth, tmpDay);
                        if (hasChats) {
                            chatDaysList.add(tmpDay);
                        }
                    }
                    // Months without any chat day are left out, so every entry holds at least one
                    // day.
                    if (chatDaysList.size() != 0){
                        ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(tmpYear, tmpMonth, chatDaysList);
                        retAllDates.add(tmpDate);
                    }

                }
            }
        }
        return retAllDates;
    }

    /*
        通过获取所有的聊天时间戳来获取所有的聊天月份和天数
    */
    private List<ChatDaysOfMonth> parseAllChatsCreateStr(List<String> dateStr) {
        // Builds one entry per month, but it only merges correctly if the input is sorted by date.
        // For example, [2021-07-01, 2021-07-05, 2021-08-02] gives (2021, 6, [1, 5]) and (2021, 7,
        // [2]).
        List<ChatDaysOfMonth> retAllDates = new ArrayList<>();

        int lastYear = 0;
        int lastMonth = 0;
        List<Integer> lastMonthDays = new ArrayList<>();
        for (String s : dateStr) {
            String[] strs = s.split("-");
            int year = Integer.valueOf(strs[0]);
            int month = Integer.valueOf(strs[1]) - 1;
            int day = Integer.valueOf(strs[2]);

            // A lastYear of 0 marks that no date has been read yet, so the first date never
            // flushes an empty month.
            if ((lastYear != year || lastMonth != month) && lastYear != 0) {
                ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(lastYear, lastMonth, lastMonthDays);
                retAllDates.add(tmpDate);
                // Clearing and reusing the list works because the ChatDaysOfMonth constructor
                // copies the days.
                lastMonthDays.clear();
            }
            lastMonthDays.add(day);
            lastYear = year;
            lastMonth = month;
        }
        // Flushes the final month, which the loop only emits once a later month begins.
        if (lastYear != 0) {
            if (lastMonthDays.size() > 0) {
                ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(lastYear, lastMonth, lastMonthDays);
                retAllDates.add(tmpDate);
            }
        }

        return retAllDates;
    }

    private boolean hasChatOnSearchedCalendarDay(int calendarYear, int calendarMonth, int calendarDay) {
        //日历的选择的月是从0开始计数 0-11
        //要把传入的日期拼接成 2021-07-01 这种格式
        String searchStr = calendarYear + "-" + String.format("%02d",calendarMonth + 1) + "-" + String.format("%02d",calendarDay);

        // The zero-padded string is matched against the group's messages by
        // QuanZiController.hasChatOnSearchData.
        boolean hasChats = QuanZiController.hasChatOnSearchData(mQuanZiGroup.getId(), searchStr);
        return hasChats;

    }

    @Override
    public void onDayOfMonthSelected(int calendarYear, int calendarMonth, int calendarDay) {
        Log.e("zzzzzz", calendarDay + " / " + (calendarMonth + 1) + " / " + calendarYear);

        // Each pick is checked again against the local store instead of relying on the cached
        // list.
        boolean hasChats = hasChatOnSearchedCalendarDay(calendarYear, calendarMonth, calendarDay);

        if (!hasChats) {

            Iterator<ChatDaysOfMonth> iterator = mAllChatsCreateDate.iterator();
            while (iterator.hasNext()) {
                ChatDaysOfMonth chatDates = iterator.next();
                // 执行一些条件判断,如果匹配成功、则调用结束当前循环
                if (chatDates.chatMonth == calendarMonth && chatDates.chatYear == calendarYear) {
                    // The Integer cast makes remove drop the day by value; a plain int would
                    // remove by index instead. Only the first entry matching the year and month is
                    // touched, and an entry left with no days is removed.
                    chatDates.chatDays.remove((Integer) calendarDay);
                    if (chatDates.chatDays.size() == 0) {
                        iterator.remove();
                    }
                    break;
                }
            }
            // The trimmed list is passed back to the picker.
            dayPickerRecyleView.resetAllOrderedSelectedDays(mAllChatsCreateDate);

            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The month stays 0-based here, as Calendar expects, and the time of day is set to
        // midnight before DateUtil.dateToString converts it.
        calendar.set(calendarYear, calendarMonth, calendarDay, 0, 0, 0);

        long time = calendar.getTimeInMillis();
        String selectDateStr = DateUtil.dateToString(time);
        Log.e("zzzzzz", "onDayOfMonthSelected  date str: " + selectDateStr);
        // Long.valueOf parses the same id string that initData already parsed, so it holds a valid
        // number here.
        HistoryChatActivity.startActivity(context, Long.valueOf(mGroupId), selectDateStr, true);
    }


    /**
     * One month that has chats: the year, the 0-based month as used by Calendar (so 11 means
     * December), and the days of that month that have messages.
     */
    static class ChatDaysOfMonth implements Serializable {
        public int chatYear;            //2021
        public int chatMonth;           //11
        public List<Integer> chatDays = new ArrayList<>();  //< 10 20 30 >

        public ChatDaysOfMonth(int year, int month, List<Integer> days){
            chatYear = year;
            chatMonth = month;
            // Days are copied into this object's own list, so the caller may clear or reuse the
            // list it passed in. A null argument leaves the list empty.
            if (days != null){
                chatDays.addAll(days);
            }
        }
    }
}
