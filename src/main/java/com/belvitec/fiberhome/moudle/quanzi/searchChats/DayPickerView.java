/*
 * A vertically scrolling RecyclerView of month calendars, with one item per ChatDaysOfMonth in the
 * list it is given, in that order. setController stores the selection listener, loads the months
 * and scrolls to the last one; resetAllOrderedSelectedDays can refresh the months later. Each item
 * is a MonthView that draws its own title, weekday header and day grid, and fills each day listed
 * in chatDays with a colored circle. A tap on one of those highlighted days reports the year, the
 * zero-based month and the day to the controller; taps elsewhere are ignored.
 */
package com.belvitec.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 按月排列的日历列表，只列出有聊天记录的月份，有记录的日期高亮可点，点击后通知 DatePickerController
 */
public class DayPickerView extends RecyclerView {

    private DatePickerController controller;
    /**
     * The adapter reads this list directly. It is changed in place and never reassigned.
     */
    private final List<DateSearchChatsActivity.ChatDaysOfMonth> months = new ArrayList<>();
    private final MonthAdapter adapter = new MonthAdapter();

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setController(DatePickerController controller, List<DateSearchChatsActivity.ChatDaysOfMonth> chatDays) {
        this.controller = controller;
        resetAllOrderedSelectedDays(chatDays);
        // 最近的月份在最下面，先显示它
        if (!months.isEmpty()) {
            scrollToPosition(months.size() - 1);
        }
    }

    /** 用新的“有聊天的日期”刷新日历 */
    public void resetAllOrderedSelectedDays(List<DateSearchChatsActivity.ChatDaysOfMonth> chatDays) {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // have no effect. A null list clears the calendar.
        months.clear();
        if (chatDays != null) {
            months.addAll(chatDays);
        }
        adapter.notifyDataSetChanged();
    }

    private class MonthAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Views are created in code. A wrap-content height lets MonthView's onMeasure set the
            // height from its row count.
            MonthView view = new MonthView(parent.getContext());
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((MonthView) holder.itemView).setMonth(months.get(position));
        }

        @Override
        public int getItemCount() {
            return months.size();
        }
    }

    /**
     * 一个月：标题“yyyy年M月”，星期表头，日期格子
     */
    private class MonthView extends View {

        private static final int ROW_HEIGHT_DP = 44;
        private static final int TITLE_HEIGHT_DP = 48;
        private final String[] weekNames = {"日", "一", "二", "三", "四", "五", "六"};
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private DateSearchChatsActivity.ChatDaysOfMonth month;
        /**
         * firstWeekDay is the column of day 1, from 0 for Sunday to 6 for Saturday; a month
         * starting on a Wednesday gives 4 - 1 = 3.
         */
        private int firstWeekDay;
        private int daysInMonth;

        MonthView(Context context) {
            super(context);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
            circlePaint.setColor(0xFF1BB5EF);
        }

        void setMonth(DateSearchChatsActivity.ChatDaysOfMonth month) {
            this.month = month;
            Calendar c = Calendar.getInstance();
            // clear() resets the time fields, so only the year, the month and day 1 set below
            // decide the date.
            c.clear();
            c.set(month.chatYear, month.chatMonth, 1);
            firstWeekDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            // A new month can need a different number of rows, so both layout and drawing are
            // redone.
            requestLayout();
            invalidate();
        }

        private int rows() {
            // The number of rows in the day grid, rounded up; a 31-day month starting in column 5
            // needs (5 + 31 + 6) / 7 = 6 rows.
            return (firstWeekDay + daysInMonth + 6) / 7;
        }

        private float dip(float dp) {
            return dp * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is the title band, plus one weekday header row, plus the day rows. Width is
            // taken from the spec as given.
            int height = (int) (dip(TITLE_HEIGHT_DP) + dip(ROW_HEIGHT_DP) * (rows() + 1));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (month == null) {
                return;
            }
            float cell = getWidth() / 7f;
            float rowH = dip(ROW_HEIGHT_DP);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // drawText positions the text's baseline, so this offset moves the text's vertical
            // center onto the given y.
            float textOffset = -(fm.ascent + fm.descent) / 2;
            textPaint.setColor(0xFF333333);
            canvas.drawText(month.chatYear + "年" + (month.chatMonth + 1) + "月", getWidth() / 2f, dip(TITLE_HEIGHT_DP) / 2 + textOffset, textPaint);
            float top = dip(TITLE_HEIGHT_DP);
            textPaint.setColor(0xFF787878);
            for (int i = 0; i < 7; i++) {
                canvas.drawText(weekNames[i], cell * i + cell / 2, top + rowH / 2 + textOffset, textPaint);
            }
            top += rowH;
            for (int day = 1; day <= daysInMonth; day++) {
                // index counts cells from the first grid cell. With firstWeekDay 3, day 5 is index
                // 7, drawn in column 0 of row 1.
                int index = firstWeekDay + day - 1;
                float cx = cell * (index % 7) + cell / 2;
                float cy = top + rowH * (index / 7) + rowH / 2;
                if (month.chatDays.contains(day)) {
                    // The circle's radius is half the smaller of cell width and row height, minus
                    // a 4dp margin.
                    canvas.drawCircle(cx, cy, Math.min(cell, rowH) / 2 - dip(4), circlePaint);
                    textPaint.setColor(0xFFFFFFFF);
                } else {
                    textPaint.setColor(0xFFBBBBBB);
                }
                canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consuming ACTION_DOWN is needed for this view to receive the matching ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && month != null) {
                float top = dip(TITLE_HEIGHT_DP) + dip(ROW_HEIGHT_DP);
                // Taps in the title or the weekday header do nothing.
                if (event.getY() < top) {
                    return true;
                }
                int row = (int) ((event.getY() - top) / dip(ROW_HEIGHT_DP));
                int col = (int) (event.getX() / (getWidth() / 7f));
                // Reverses the drawing formula: with firstWeekDay 3, a tap in row 1, column 0
                // gives 7 + 0 - 3 + 1 = 5. Cells before day 1 or after the last day give
                // out-of-range values, which the check below ignores.
                int day = row * 7 + col - firstWeekDay + 1;
                // Only highlighted days can be selected, and the month stays zero-based, as in
                // Calendar.
                if (day >= 1 && day <= daysInMonth && month.chatDays.contains(day) && controller != null) {
                    controller.onDayOfMonthSelected(month.chatYear, month.chatMonth, day);
                }
            }
            return true;
        }
    }
}
