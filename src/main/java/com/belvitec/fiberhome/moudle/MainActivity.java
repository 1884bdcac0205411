package com.belvitec.fiberhome.moudle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.videoplayer.VideoPlayerManager;
import com.belvitec.fiberhome.common.view.CustomView;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.global.GlobalRecorder;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.mainpage.MainpageFragment;
import com.belvitec.fiberhome.moudle.me.MyFragment;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiFragment;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.moudle.zixun.ShareNewsTool;
import com.belvitec.fiberhome.util.NoticeUtil;
import com.belvitec.fiberhome.util.SuperscriptUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		NoticeUtil.VideoCallback {
	private ImageView mainpageView, quanziView, contactsView, myView;
	private View mainpageIcon, contactsIcon, myIcon;
	private TextView mainpageText, quanziText, contactsText, myText;
	private int position = 0;
	public static int sCurrentTab = 0;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment mMainpageFragment;
	private Fragment mQuanziFragment;
	private Fragment mContactsFragment;
	private Fragment mMyFragment;

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_main;
	};

	private static final int MSG_WHAT = 100;
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(action)
					|| "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST".equals(action)) {
				int totalUnread = QuanZiGroup.getTotalQuanZiMessageUnreadCount();
				setQuanziMessageUnreadCount(totalUnread);
			} else if ("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START".equals(action)) {
				if (titleView != null) {
					titleView.setLoadingVisibility(true);
				}
			} else if ("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END".equals(action)) {
				if (titleView != null) {
					titleView.setLoadingVisibility(false);
				}
			}
		}
	};
	private TextView txQuanziUnread;
	private View imgUnreadDonotDisturb;
	private CustomView dividerView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mainpageView = (ImageView) findViewById(R.id.menu_mainpage_icon);
		quanziView = (ImageView) findViewById(R.id.menu_quanzi_icon);
		contactsView = (ImageView) findViewById(R.id.menu_contacts_icon);
		myView = (ImageView) findViewById(R.id.menu_wo_icon);

		mainpageIcon = findViewById(R.id.mainpage_icon);
		contactsIcon = findViewById(R.id.contacts_icon);
		myIcon = findViewById(R.id.my_icon);

		mainpageText = (TextView) findViewById(R.id.menu_mainpage_text);
		quanziText = (TextView) findViewById(R.id.menu_quanzi_text);
		contactsText = (TextView) findViewById(R.id.menu_contacts_text);
		myText = (TextView) findViewById(R.id.menu_wo_text);

		FrameLayout Menu_mainpage = (FrameLayout) findViewById(R.id.menu_mainpage);
		FrameLayout Menu_quanzi = (FrameLayout) findViewById(R.id.menu_quanzi);
		FrameLayout Menu_contacts = (FrameLayout) findViewById(R.id.menu_contacts);
		FrameLayout Menu_wo = (FrameLayout) findViewById(R.id.menu_wo);

		Menu_mainpage.setOnClickListener(this);
		Menu_quanzi.setOnClickListener(this);
		Menu_contacts.setOnClickListener(this);
		Menu_wo.setOnClickListener(this);

		onNewIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
		fragments.clear();
		fragments = null;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		boolean hasRestoreFragment = false;
		if (mMainpageFragment == null && (fragment instanceof MainpageFragment)) {
			hasRestoreFragment = true;
			mMainpageFragment = fragment;
		} else if (mQuanziFragment == null && (fragment instanceof QuanZiFragment)) {
			hasRestoreFragment = true;
			mQuanziFragment = fragment;
		} else if (mContactsFragment == null && (fragment instanceof ContactListFragment)) {
			hasRestoreFragment = true;
			mContactsFragment = fragment;
		} else if (mMyFragment == null && (fragment instanceof MyFragment)) {
			hasRestoreFragment = true;
			mMyFragment = fragment;
		}
		if (hasRestoreFragment) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(fragment);
			ft.commit();
		}
	}

	protected void onResume() {
		super.onResume();

		if (sCurrentTab != this.position) {
			click(sCurrentTab);
		}
		BGTaskExecutors.executors().post(new AsyncRunnable<Integer>() {
			public Integer run() {
				return QuanZiGroup.getTotalQuanZiMessageUnreadCount();
			}

			public void postForeground(Integer result) {
				setQuanziMessageUnreadCount(result);
			}
		});
		SuperscriptUtils.clearCnt(MainActivity.this);
	}

	public void isShowMyRedIcon(boolean isShow) {
		if (myIcon != null) {
			if (isShow) {
				myIcon.setVisibility(View.VISIBLE);
			} else {
				myIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShareNewsTool.getShareTool(this).onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView() {
		if (mMainpageFragment == null) {
			mMainpageFragment = new MainpageFragment();
		}
		if (mQuanziFragment == null) {
			mQuanziFragment = new QuanZiFragment();
		}
		if (mContactsFragment == null) {
			mContactsFragment = new ContactListFragment();
		}
		if (mMyFragment == null) {
			mMyFragment = new MyFragment();
		}
		fragments.add(mMainpageFragment);
		fragments.add(mQuanziFragment);
		fragments.add(mContactsFragment);
		fragments.add(mMyFragment);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mMainpageFragment.isAdded()) {
			ft.show(mMainpageFragment);
		} else {
			ft.add(R.id.tab_content, mMainpageFragment);
		}
		ft.commitAllowingStateLoss();
		txQuanziUnread = (TextView) findViewById(R.id.tx_quanzi_unread);
		imgUnreadDonotDisturb = findViewById(R.id.img_unread_donot_disturb);
		int totalUnread = QuanZiGroup.getTotalQuanZiMessageUnreadCount();
		setQuanziMessageUnreadCount(totalUnread);
		dividerView = (CustomView) getViewById(R.id.divide_line);
		BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
			@Override
			public void run() {
				if (isActDestroyed || dividerView == null) {
					return;
				}
				GlobalRecorder.maxBitmapHeight = dividerView.getMaxBitmapHeight();
				GlobalRecorder.maxBitmapWidth = dividerView.getMaxBitmapWidth();
			}
		}, 1000);
	}

	public void setQuanziMessageUnreadCount(int totalUnread) {
		if (totalUnread > 0) {
			txQuanziUnread.setVisibility(View.VISIBLE);
			imgUnreadDonotDisturb.setVisibility(View.GONE);
			if (totalUnread > 99) {
				txQuanziUnread.setText("99+");
			} else {
				txQuanziUnread.setText(String.valueOf(totalUnread));
			}
		} else {
			txQuanziUnread.setVisibility(View.GONE);
			BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
				@Override
				public void postForeground(Boolean result) {
					imgUnreadDonotDisturb.setVisibility(result.booleanValue() ? View.VISIBLE
							: View.GONE);
				}

				@Override
				public Boolean run() {
					return QuanZiGroup.hasQuanZiMessageUnreadMessage();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int tabIndex = intent.getIntExtra("tabIndex", -1);
		if (tabIndex >= 0) {
			sCurrentTab = tabIndex;
			click(tabIndex);
		}
	}

	@Override
	protected void initData() {
		sCurrentTab = 0;
		ActivityCollector.finishAllSaveOneSelf(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
		filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
		filter.addAction("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
		filter.addAction("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_wo:
			StatHelper.increase(30005);
			EventBus.getDefault().post(new Event.changeEvent(5));
			if (position != 3) {
				sCurrentTab = 3;
			} else {
				return;
			}
			break;
		case R.id.menu_mainpage:
			StatHelper.increase(30002);
			if (position == 0) {
				EventBus.getDefault().post(new Event.changeEvent(1));
				((MainpageFragment) fragments.get(0)).clickBottom();
				return;
			} else {
				sCurrentTab = 0;
			}
			break;
		case R.id.menu_quanzi:
			StatHelper.increase(30003);
			if (position == 1) {
				processQuanziClick();
				return;
			} else {
				sCurrentTab = 1;
			}
			break;
		case R.id.menu_contacts:
			StatHelper.increase(30004);
			if (position == 2) {
				((ContactListFragment) fragments.get(2)).clickBottom();
			}
			sCurrentTab = 2;
			break;
		}
		click(sCurrentTab);
	}

	/**
	 * selected tab title
	 */
	public void click(int checkedId) {
		sCurrentTab = checkedId;
		for (int i = 0; i < fragments.size(); i++) {
			if (i == checkedId) {
				Fragment fg = fragments.get(i);
				FragmentTransaction ft = obtainFragmentTransaction(i);
				fragments.get(position).onPause();// 暂停当前tab
				if (fg.isAdded()) {
					fg.onResume();
				} else {
					ft.add(R.id.tab_content, fg);
				}
				showTab(i); // 显示目标tab
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Display the currently selected tab
	 */
	private void showTab(int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else if (fragment.getFragmentManager() != null) { // 未添加的tab不隐藏，隐藏会创建它却没有视图
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}

		changeMenu(idx);
		position = idx;
	}

	@SuppressLint("ResourceAsColor")
	private void changeMenu(int idx) {
		hideMianRedIcon();
		mainpageText.setTextColor(Color.parseColor("#666666"));
		quanziText.setTextColor(Color.parseColor("#666666"));
		contactsText.setTextColor(Color.parseColor("#666666"));
		myText.setTextColor(Color.parseColor("#666666"));

		mainpageView.setImageResource(R.drawable.ic_home_normal);
		quanziView.setImageResource(R.drawable.ic_circle_normal);
		contactsView.setImageResource(R.drawable.ic_address_normal);
		myView.setImageResource(R.drawable.ic_me_normal);

		switch (idx) {
		case 0:
			mainpageText.setTextColor(Color.parseColor("#007aff"));
			mainpageView.setImageResource(R.drawable.ic_home_focus);
			break;
		case 1:
			quanziText.setTextColor(Color.parseColor("#007aff"));
			quanziView.setImageResource(R.drawable.ic_circle_focus);
			break;
		case 2:
			contactsText.setTextColor(Color.parseColor("#007aff"));
			contactsView.setImageResource(R.drawable.ic_address_focus);
			break;
		case 3:
			myText.setTextColor(Color.parseColor("#007aff"));
			myView.setImageResource(R.drawable.ic_me_focus);
		}
	}

	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		return ft;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void hideMianRedIcon() {
		if (mainpageIcon != null && mainpageIcon.getVisibility() == View.VISIBLE) {
			mainpageIcon.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(Event.PushEvent event) {
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onEventMainThread(Event.weiChatEvent event) {
		if (event.type == 1) {
			sCurrentTab = 1;
		}
	}

	private long lastQuanziClickTime = 0;
	private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

	private void processQuanziClick() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastQuanziClickTime < doubleTapTimeout) {
			// double tap
			mainHandler.removeMessages(MSG_WHAT);
			((QuanZiFragment) fragments.get(1)).doubleClickBottom();
		} else {
			// click
			lastQuanziClickTime = System.currentTimeMillis();
			mainHandler.sendEmptyMessageDelayed(MSG_WHAT, doubleTapTimeout);
		}
	}

	Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT) {
				((QuanZiFragment) fragments.get(1)).clickBottom();
			}
		}
	};

	@Override
	public void startVideo() {
		VideoPlayerManager.vpManager().resumeCurrentVideo();
	}

	@Override
	public void stopVideo() {
		VideoPlayerManager.vpManager().pauseCurrentVideo();
	}

	public void onEventMainThread(Event.RedDotEvent event) {
		if (sCurrentTab != 2 && event.eventType == 1) {
			contactsIcon.setVisibility(View.VISIBLE);
		} else if (event.eventType == 2) {
			contactsIcon.setVisibility(View.GONE);
		}
	}
}
