/*
 * Emoji picker that splits the default emoji list into pages of twenty, shows each page as a grid
 * inside a ViewPager, and keeps a row of radio-button dots in step with the current page. Each
 * grid gets a delete key appended as its last cell. A tap on the last cell is reported as
 * backspace, and any other tap reports the chosen emoji through OnEmojiconClickedListener. All
 * pages are built once in init(), in the order emotion grids, pager, then indicator, because the
 * pager and the dots are sized from the finished grid list.
 */
package com.belvitec.fiberhome.moudle.mainpage.comment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiIconDatas.EmojiIcon;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item click listener of every page grid.
 */
public class EmjCollectionView extends FrameLayout implements AdapterView.OnItemClickListener {
    private List<GridView> mEmojiGridViews = new ArrayList<>();
    private ViewPager mGridViewPager;
    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    private EmojiViewPagerAdapter mViewPagerAdapter;
    private LinearLayout mIndicatorContainer;
    private RadioGroup mIndicatorGroup;

    public EmjCollectionView(Context context) {
        super(context);
        init();
    }

    public EmjCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmjCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        mOnEmojiconClickedListener = listener;
    }

    /**
     * Order matters: initViewPager and initIndicator both read mEmojiGridViews, which initEmotion
     * fills.
     */
    private void init() {
        inflate(getContext(), R.layout.fragment_emoji_icon_default_grid, this);
        initEmotion();
        initViewPager();
        initIndicator();
    }

    private void initEmotion() {
        List<EmojiIcon> emojiSection = new ArrayList<>();
        List<EmojiIcon> allEmojiDatas = EmojiIconDatas.getDefaultEmojiData();

        for (EmojiIcon item : allEmojiDatas) {
            emojiSection.add(item);

            // Twenty emojis plus the delete key fill a 7 by 3 grid of 21 cells. With 45 emojis,
            // for example, this yields pages of 20, 20 and a last page of 5.
            if (emojiSection.size() == 20) {
                // A copy is passed because emojiSection is cleared next, and createEmotionGridView
                // adds the delete item to the list it receives.
                GridView gv = createEmotionGridView(new ArrayList<>(emojiSection));
                mEmojiGridViews.add(gv);

                emojiSection.clear();
            }
        }

        // The remainder is passed without copying because the list is not reused after the loop.
        // An empty emoji list gives no pages at all.
        if (emojiSection.size() > 0) {
            GridView gv = createEmotionGridView(emojiSection);
            mEmojiGridViews.add(gv);
        }
    }

    private void initViewPager() {
        mGridViewPager = (ViewPager) findViewById(R.id.emoji_viewpager);
        mViewPagerAdapter = new EmojiViewPagerAdapter(mEmojiGridViews);
        mGridViewPager.setAdapter(mViewPagerAdapter);
        mGridViewPager.setCurrentItem(0);
        mGridViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indicator buttons use their page index as view id, so the page number finds the
                // matching dot.
                RadioButton btn = (RadioButton) mIndicatorGroup.findViewById(position);
                btn.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A PagerAdapter for EmojiView's ViewPager
     */
    private static class EmojiViewPagerAdapter extends PagerAdapter {

        private List<GridView> gridviews;

        public EmojiViewPagerAdapter(List<GridView> views) {
            gridviews = views;
        }

        /**
         * Pages are the prebuilt grids, added to the container when needed and removed in
         * destroyItem. Nothing is inflated here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView view = gridviews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bound check skips positions beyond the current list.
            if (position < gridviews.size()) {
                View view = gridviews.get(position);
                if (view != null) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public int getCount() {
            return gridviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the grid views themselves, so an identity comparison is enough.
            return view == o;
        }

    }

    private void initIndicator() {
        mIndicatorGroup = (RadioGroup) findViewById(R.id.indicator_group);

        int size = mEmojiGridViews.size();
        // Creates one dot per page. The first dot is checked to match the pager's starting page.
        for (int i = 0; i < size; i++) {
            RadioButton btn = new RadioButton(getContext());
            btn.setButtonDrawable(R.drawable.btn_emoji_indicator_selector);

            // Each dot is 7 dp square, with a 9 dp gap on its right.
            int imgSideLength = DensityUtils.dip2px(getContext(), 7);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(imgSideLength, imgSideLength);
            int horizontalPadding = DensityUtils.dip2px(getContext(), 9);
            params.setMargins(0, 0, horizontalPadding, 0);
            btn.setLayoutParams(params);
            btn.setId(i);

            if (i == 0) {
                btn.setChecked(true);
            }
            mIndicatorGroup.addView(btn);
        }
    }

    private GridView createEmotionGridView(List<EmojiIcon> datas) {
        GridView gv = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.grid_emoji_icon, null);

        int gridImgWidth = DensityUtils.dip2px(getContext(), 28);
        int screenWidth = BaseUtils.getScreenWidth(getContext());
        // Spreads seven 28 dp columns over the screen width, with six gaps between them. For
        // example, on a 1080 px screen at density 3 with no padding, 28 dp is about 84 px, 1080 -
        // 588 = 492, and 492 / 6 = 82 px per gap.
        int horizontalSpacing = ((screenWidth - gridImgWidth * 7) - gv.getPaddingLeft() - gv.getPaddingRight()) / 6;
        gv.setHorizontalSpacing(horizontalSpacing);

        // Does the same for height: three rows fit into 213 dp, with two gaps between them.
        int verticalSpacing = ((DensityUtils.dip2px(getContext(), 213) - gridImgWidth * 3) - gv.getPaddingTop() - gv.getPaddingBottom()) / 2;
        gv.setVerticalSpacing(verticalSpacing);

        // Appended after the emojis, so it is always the last cell, which onItemClick relies on.
        EmojiIcon delItem = new EmojiIcon("删除", R.drawable.btn_delete_emoji_selector);
        datas.add(delItem);
        EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(getContext(), datas);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        return gv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when no listener is set.
        if (mOnEmojiconClickedListener != null) {
            EmojiGridViewAdapter adapter = (EmojiGridViewAdapter) parent.getAdapter();
            if (position == adapter.getCount() - 1) {
                //last one is delete button
                mOnEmojiconClickedListener.onEmojiconBackspaceClicked();
            } else {
                EmojiIcon item = (EmojiIcon) parent.getItemAtPosition(position);
                mOnEmojiconClickedListener.onEmojiconClicked(item);
            }
        }
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(EmojiIcon emojiIcon);

        void onEmojiconBackspaceClicked();
    }

    /**
     * Caches the cell's TextView so reused cells skip findViewById.
     */
    static class ViewHolder {
        TextView icon;
    }

    class EmojiGridViewAdapter extends ArrayAdapter<EmojiIcon> {

        public EmojiGridViewAdapter(Context context, List<EmojiIcon> datas) {
            super(context, R.layout.grid_emoji_icon_item, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(getContext(), R.layout.grid_emoji_icon_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (TextView) v.findViewById(R.id.emoji_item);
                v.setTag(holder);
            }

            EmojiIcon emoji = getItem(position);
            ViewHolder holder = (ViewHolder) v.getTag();
            // The emoji is drawn as the cell's background resource, not as text.
            holder.icon.setBackgroundResource(emoji.emojiIconId);
            return v;
        }

    }


}
