/*
 * ViewPager that lays all page sets end to end and turns an absolute page position into a set plus
 * a page inside it, by walking each set's page count. A move within one set is reported as playBy.
 * Entering another set is reported as playTo followed by emoticonSetChanged. currentPagePosition
 * holds the previously selected page, which this comparison relies on. To get the first-page
 * callbacks, set the listener before setEmotionAdapter.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情面板的 ViewPager：各组表情的页首尾相接，翻页时告诉监听者当前在哪组的第几页
 */
public class EmotionViewPager extends ViewPager {

    private EmotionsViewPagerAdapter emotionAdapter;
    private OnEmotionsPageViewListener onEmotionsPageViewListener;
    /**
     * Absolute position of the last selected page. checkPageChange reads it as the page moved away
     * from.
     */
    private int currentPagePosition;

    public EmotionViewPager(Context context) {
        this(context, null);
    }

    public EmotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkPageChange(position);
                // This is updated after checkPageChange, which still needs the old value to choose
                // between playBy and playTo.
                currentPagePosition = position;
            }
        });
    }

    public interface OnEmotionsPageViewListener {
        /** 切换到了另一组表情 */
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        /** 跳到组内第 position 页 */
        void playTo(int position, PageSetEntity pageSetEntity);

        /** 组内从 oldPosition 页翻到 newPosition 页 */
        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }

    public void setOnIndicatorListener(OnEmotionsPageViewListener listener) {
        this.onEmotionsPageViewListener = listener;
    }

    public void setEmotionAdapter(EmotionsViewPagerAdapter adapter) {
        this.emotionAdapter = adapter;
        setAdapter(adapter);
        // Reset because a new adapter starts at page 0. With no sets or no listener, no initial
        // callback is sent.
        currentPagePosition = 0;
        if (adapter == null || adapter.getPageSetEntityList().isEmpty() || onEmotionsPageViewListener == null) {
            return;
        }
        PageSetEntity first = adapter.getPageSetEntityList().get(0);
        onEmotionsPageViewListener.playTo(0, first);
        onEmotionsPageViewListener.emoticonSetChanged(first);
    }

    /** 跳到某组表情的第一页 */
    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (emotionAdapter == null || emotionAdapter.getCount() <= 0) {
            return;
        }
        int position = emotionAdapter.getPageSetStartPosition(pageSetEntity);
        // Selecting the page that is already current fires no onPageSelected, so the listener is
        // notified here instead.
        if (position == getCurrentItem()) {
            checkPageChange(position);
            currentPagePosition = position;
        }
        setCurrentItem(position);
    }

    private void checkPageChange(int position) {
        if (emotionAdapter == null || onEmotionsPageViewListener == null) {
            return;
        }
        int start = 0;
        for (PageSetEntity pageSetEntity : emotionAdapter.getPageSetEntityList()) {
            int size = pageSetEntity.getPageCount();
            // Example: sets of 3 and 2 pages, and position 4. The first set covers 0–2, so it is
            // skipped. The second starts at 3, so the result is page 1 of that set. Positions
            // beyond every set produce no callback.
            if (start + size > position) {
                // If the old page lies in the same set, this is a move within the set. Otherwise
                // it is a jump into a new set.
                if (currentPagePosition >= start && currentPagePosition < start + size) {
                    onEmotionsPageViewListener.playBy(currentPagePosition - start, position - start, pageSetEntity);
                } else {
                    onEmotionsPageViewListener.playTo(position - start, pageSetEntity);
                    onEmotionsPageViewListener.emoticonSetChanged(pageSetEntity);
                }
                return;
            }
            start += size;
        }
    }
}
