/*
 * Feeds a ViewPager with the pages of every emoji set laid end to end, so one global position
 * spans all sets in the order they were added. getCount, getPageEntity and getPageSetStartPosition
 * all walk mPageSetEntityList summing getPageCount, so each set's count must match its page list.
 * Each page builds its own view through PageEntity.instantiateItem.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情面板 ViewPager 的适配器：各组表情的所有页首尾相接
 */
public class EmotionsViewPagerAdapter extends PagerAdapter {

    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public ArrayList<PageSetEntity> getPageSetEntityList() {
        return mPageSetEntityList;
    }

    public void add(PageSetEntity pageSetEntity) {
        mPageSetEntityList.add(pageSetEntity);
    }

    public PageSetEntity get(int position) {
        return mPageSetEntityList.get(position);
    }

    /**
     * 某组表情第一页在 ViewPager 中的位置
     */
    public int getPageSetStartPosition(PageSetEntity pageSetEntity) {
        // Running sum of the page counts before the current set. With sets of 3 and 2 pages, the
        // second starts at 3. A set that is not in the list also gives 0.
        int startPosition = 0;
        for (PageSetEntity entity : mPageSetEntityList) {
            if (entity.getUuid().equals(pageSetEntity.getUuid())) {
                return startPosition;
            }
            startPosition += entity.getPageCount();
        }
        return 0;
    }

    /**
     * Subtracts each set's page count until the position falls inside one set. With sets of 3 and
     * 2 pages, position 4 becomes index 1 of the second set. Positions past the total give null.
     */
    public PageEntity getPageEntity(int position) {
        for (PageSetEntity entity : mPageSetEntityList) {
            if (position < entity.getPageCount()) {
                return (PageEntity) entity.getPageEntityList().get(position);
            }
            position -= entity.getPageCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity entity : mPageSetEntityList) {
            count += entity.getPageCount();
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageEntity(position).instantiateItem(container, position, null);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the pager follows sets
        // added after the first layout.
        return POSITION_NONE;
    }
}
