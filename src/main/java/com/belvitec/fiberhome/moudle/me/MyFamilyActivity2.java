/*
 * Shows the user's avatar above a two-page pager holding a family page (ItemFragment) and a box
 * page (BoxFragment), switched by swiping or by tapping the two tab labels. The page-change
 * listener keeps the labels in step with the pager by moving the underline and highlight colour.
 * The family page is refreshed when the activity receives a new intent or a change event of type
 * 6. On destroy, the pager's views are removed and bitmaps under the root layout are recycled.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyActivity2 extends BaseActivity implements View.OnClickListener {

    private static final String[] TITLE = new String[]{"家人", "盒子"};
    private ViewPager pager;
    /**
     * Pager pages in order. Index 0 must be the ItemFragment, since onNewIntent and the event
     * handler cast it, and the size must match TITLE.length, which the adapter reports as the page
     * count.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView tv_family, tv_box;
    private View family_line, box_line;
    private ImageView my_icon;
    private RelativeLayout rootView;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_myfamily2;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on initView having filled fragments; refreshes the family page when the activity
        // is relaunched with a new intent.
        ItemFragment f1 = (ItemFragment) fragments.get(0);
        if (f1 != null) {
            f1.refresh();
        }
    }

    public void onEventMainThread(Event.changeEvent event) {
        // Only type 6 change events refresh the family page; other types are ignored.
        if (event.type == 6) {
            ItemFragment f1 = (ItemFragment) fragments.get(0);
            if (f1 != null) {
                f1.refresh();
            }
        }
    }

    @Override
    protected void initView() {
        my_icon = (ImageView) findViewById(R.id.my_icon);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        addLeftReturnMenu();
        String txpic = MyApplication.getApplication().getUserInfo().txpic;
        family_line = findViewById(R.id.family_line);
        box_line = findViewById(R.id.box_line);
        tv_family = (TextView) findViewById(R.id.tv_family);
        tv_box = (TextView) findViewById(R.id.tv_box);
        tv_family.setOnClickListener(this);
        tv_box.setOnClickListener(this);

        // The avatar comes from the stored user's txpic, resolved to an absolute URL, with a
        // default image shown while it loads.
        Glide.with(this).load(ResServer.getAbsResUrl(txpic)).placeholder(R.drawable.default_touxiang).crossFade().into(my_icon);
        Fragment fragment1 = new ItemFragment();
        fragments.add(fragment1);
        Fragment fragment2 = new BoxFragment();
        fragments.add(fragment2);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A blue highlight and a visible underline mark the selected tab; the other tab
                // turns grey and its underline is made INVISIBLE, which keeps its space so the
                // layout does not shift.
                if (position == 0) {
                    family_line.setVisibility(View.VISIBLE);
                    box_line.setVisibility(View.INVISIBLE);
                    tv_family.setTextColor(0xff007AFF);
                    tv_box.setTextColor(0xff666666);
                } else if (position == 1) {
                    box_line.setVisibility(View.VISIBLE);
                    family_line.setVisibility(View.INVISIBLE);
                    tv_box.setTextColor(0xff007AFF);
                    tv_family.setTextColor(0xff666666);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, removes the pager's pages and recycles bitmaps under the root
        // layout.
        pager.removeAllViews();
        new RecycleBitmapInLayout().recycle(rootView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_box) {
            pager.setCurrentItem(1);
        } else if (v.getId() == R.id.tv_family) {
            pager.setCurrentItem(0);
        }
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the two titles.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }
}
