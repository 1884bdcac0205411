/*
 * Shows two tabs of notice lists, "system" and "reply", in a ViewPager, and keeps an underline and
 * text colour on the tab labels in step with the current page. initView builds both
 * NoticeFragments, each told its list kind through the "key" argument, then wires the adapter, the
 * page listener and the label clicks. A boolean "type" extra of false opens the second page first.
 * A new intent, or a change event of type 6, refreshes the first fragment.
 */
package com.belvitec.fiberhome.moudle.me;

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
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;

import java.util.ArrayList;
import java.util.List;

public class MyMessage2Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Root layout whose bitmaps are recycled in onDestroy.
	 */
	private RelativeLayout rootView;
	/**
	 * Tab titles; the length of this array sets the adapter's page count, so it must match the
	 * number of fragments added in initView.
	 */
	private final static String[] TITLE = new String[] { "家人", "盒子" };
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private View family_line;
	private View box_line;
	private TextView tv_family, tv_box;
	private ViewPager pager;

	@Override
	protected int setContentViewResId() {
		// Asks the base class to register this activity for events; onEventMainThread below is the
		// handler for them.
		setRegisterEvent(true);
		return R.layout.activity_message;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Index 0 is the "system" fragment added first in initView.
		ItemFragment message = (ItemFragment) fragments.get(0);
		if (message != null)
			message.refresh();
	}

	public void onEventMainThread(Event.changeEvent event) {
		if (event.type == 6) {
			ItemFragment message = (ItemFragment) fragments.get(0);
			if (message != null)
				message.refresh();
		}
	}

	@Override
	protected void initView() {
		// Defaults to true, so an intent without the extra stays on the first page.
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

		Fragment message;
		Bundle mBundle;
		message = new NoticeFragment();
		mBundle = new Bundle();
		mBundle.putString("key", "system");
		message.setArguments(mBundle);
		fragments.add(message);

		message = new NoticeFragment();
		mBundle = new Bundle();
		mBundle.putString("key", "reply");
		message.setArguments(mBundle);
		fragments.add(message);

		// getItem reads the fragments list directly, so both fragments must be added before the
		// adapter is set.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.viewPager);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 shows the family underline and highlights its label; page 1 swaps both.
				// Any other index changes nothing.
				if (arg0 == 0) {
					family_line.setVisibility(View.VISIBLE);
					box_line.setVisibility(View.INVISIBLE);
					tv_family.setTextColor(0xff007aff);
					tv_box.setTextColor(0xff666666);
				} else if (arg0 == 1) {
					box_line.setVisibility(View.VISIBLE);
					family_line.setVisibility(View.INVISIBLE);
					tv_box.setTextColor(0xff007aff);
					tv_family.setTextColor(0xff666666);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// setCurrentItem(1) also fires onPageSelected, so the indicator follows the page.
		if (!messageType) {
			pager.setCurrentItem(1);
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
			// The modulo keeps the index inside TITLE; for example, position 3 with two titles
			// gives 3 % 2 = 1.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pager's child views before the bitmaps under rootView are recycled.
		pager.removeAllViews();
		new RecycleBitmapInLayout().recycle(rootView);
	}

	@Override
	public void onClick(View v) {
		// Label clicks only move the pager; the indicator is updated by onPageSelected.
		if (v.getId() == R.id.tv_box) {
			pager.setCurrentItem(1);
		} else if (v.getId() == R.id.tv_family) {
			pager.setCurrentItem(0);
		}
	}
}
