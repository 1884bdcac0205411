/*
 * Hosts an emoji picker whose ViewPager holds one EmojiIconGridFragment, loading the default emoji
 * data before it inflates the layout. initView collects the two bottom buttons in a fixed order,
 * and initData maps each button's list index to a pager page. Static helpers let callers insert an
 * emoji into an EmojiEditText or delete backwards. The grid's click listener can be set only after
 * onCreateView has created gridFragment.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvitec.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiFragment extends Fragment {
    public View rootView;
    private ViewPager mViewPager;
    private List<View> btn_bottom = new ArrayList<>();
    private PagerAdapter mEmojisAdapter;
    private EmojiIconGridFragment gridFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default emoji data is initialized with the activity before the layout and grid
        // fragment are built.
        EmojiIconDatas.initDefaultEmojiDatas(getActivity());
        rootView = inflater.inflate(R.layout.fragment_emoji, container, false);
        initView();
        return rootView;
    }

    /**
     * The order of btn_bottom matters because initData and onPageSelected use a button's list
     * index as its page number.
     */
    private void initView() {
        View emoji = rootView.findViewById(R.id.btn_facemark_icon);
        btn_bottom.add(emoji);
        emoji = rootView.findViewById(R.id.btn_my_collector);
        btn_bottom.add(emoji);

        mViewPager = (ViewPager) rootView.findViewById(R.id.emoji_fragment_container);
        // Kept in a field so setEmotionClickListener can reach it. That call fails with a null
        // field if made before onCreateView.
        gridFragment = new EmojiIconGridFragment();
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mEmojisAdapter = new EmojisPagerAdapter(
                getChildFragmentManager(),
                Arrays.asList(gridFragment)
        );
        mViewPager.setAdapter(mEmojisAdapter);
    }

    private void initData() {
        int i = 0;
        for (View item : btn_bottom) {
            // Each listener captures its own copy of the index. For example, the second button
            // moves the pager to page 1.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            i++;
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the button for the newly selected page is painted. The other buttons are
                // not changed.
                btn_bottom.get(position).setBackgroundColor(Color.parseColor("#f6f6f6"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Does nothing if either argument is null. Otherwise it builds the span text for the emoji's
     * name and appends it at the end of the text, not at the cursor.
     */
    public static void input(EmojiEditText editText, EmojiIconDatas.EmojiIcon emojicon) {
        if (editText == null || emojicon == null) return;
        SpannableStringBuilder builder = EmojiUtils.getEmotionContent(editText.getContext(), editText, emojicon.emojiName);
        editText.append(builder);
    }

    /**
     * Dispatches only a soft-keyboard DEL key-down event, so the edit text deletes as if the key
     * were pressed. Unlike input, it does not guard against null.
     */
    public static void backspace(EmojiEditText editText) {
        KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    public void setEmotionClickListener(EmojiIconGridFragment.OnEmojiconClickedListener listener) {
        gridFragment.setOnEmojiconClickedListener(listener);
    }

    /**
     * The page count is the length of the list passed in, so this pager has one page.
     */
    private static class EmojisPagerAdapter extends FragmentStatePagerAdapter {

        private List<EmojiIconGridFragment> fragments;

        public EmojisPagerAdapter(FragmentManager fm, List<EmojiIconGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
