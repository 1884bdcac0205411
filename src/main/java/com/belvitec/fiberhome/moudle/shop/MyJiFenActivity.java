/*
 * Shows the user's points on a two-page screen: the title carries the points count from the
 * launching intent, and a ViewPager holds two JiFenFragment pages with the arguments "jin" and
 * "chu". Tapping a tab label or swiping changes the page, and the page-change listener then moves
 * the blue text colour and the visible underline to the chosen tab. An intent extra "type" set to
 * false opens the second page first. On destroy the pager's views are removed and bitmaps under
 * the root layout are recycled.
 */
package com.belvitec.fiberhome.moudle.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */
public class MyJiFenActivity extends BaseActivity implements
        View.OnClickListener {

    private ViewPager pager;

    /**
     * Filled in initView in a fixed order: index 0 is the "jin" page and index 1 the "chu" page.
     * The adapter reads it by position, so this order must match the tab order used in
     * onPageSelected and onClick.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private RelativeLayout rootView;
    private View family_line, box_line;
    private TextView tv_family, tv_box;

    /**
     * Only "jifen" is put here, so a screen started this way finds no "type" extra, takes the
     * default true, and opens on the first page.
     */
    public static void startAtivity(Context context, int jifen) {
        Intent intent = new Intent(context, MyJiFenActivity.class);
        intent.putExtra("jifen", jifen);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_jifen;
    }

    @Override
    protected void initView() {
        // A missing extra gives 0, so the title then reads "我的积分(0)".
        int jifen = getIntent().getIntExtra("jifen", 0);
        titleView.setTitle("我的积分("+jifen+")");
        boolean messageType = getIntent().getBooleanExtra("type", true);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        addLeftReturnMenu();
        String txpic = MyApplication.getApplication().getUserInfo().txpic;
        family_line = findViewById(R.id.family_line);
        box_line = findViewById(R.id.box_line);
        tv_family = (TextView) findViewById(R.id.tv_family);
        tv_box = (TextView) findViewById(R.id.tv_box);
        tv_family.setOnClickListener(this);
        tv_box.setOnClickListener(this);
        Fragment fragment = new JiFenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", "jin");
        fragment.setArguments(bundle);
        fragments.add(fragment);
        Fragment fragment2 = new JiFenFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("key", "chu");
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        // The listener is set before the setCurrentItem(1) call below, so that jump also recolours
        // the tabs and shows the second underline.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    family_line.setVisibility(View.VISIBLE);
                    box_line.setVisibility(View.INVISIBLE);
                    tv_family.setTextColor(0xff007aff);
                    tv_box.setTextColor(0xff888888);
                } else if (position == 1) {
                    box_line.setVisibility(View.VISIBLE);
                    family_line.setVisibility(View.INVISIBLE);
                    tv_box.setTextColor(0xff007aff);
                    tv_family.setTextColor(0xff888888);
                }
            }
        });
        if (!messageType) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy() runs first, and then the pager's child views are dropped before the
        // layout tree is walked for bitmap recycling.
        pager.removeAllViews();
        RecycleBitmapInLayout recycle = new RecycleBitmapInLayout();
        recycle.recycle(rootView);
    }

    /**
     * This is an inner class so that it can read the activity's fragments list directly.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // This is fixed at 2 to match the two fragments added in initView. A third fragment
            // would not be shown unless this number changes.
            return 2;
        }
    }

    /**
     * The tab labels only change the page. Colours and underlines are updated by the page-change
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_box) {
            pager.setCurrentItem(1);
        } else if (v.getId() == R.id.tv_family) {
            pager.setCurrentItem(0);
        }
    }
}
