/*
 * Shows one box's details, passed in from the list screen, and offers a top-right menu to rename
 * or delete (unbind) it. The box and its list row index arrive as Intent extras. The row index is
 * never used here; it is handed on to the rename screen and carried in the EditBoxEvent posted
 * after unbinding. An EditBoxEvent received here updates both the name label and the held box.
 * Deleting runs from the menu to a confirm dialog to the TV005 request, and on success the
 * activity closes.
 */
package com.belvitec.fiberhome.moudle.quanzi.boxAndFamily;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request021;
import com.belvitec.fiberhome.http.response.Response021;
import com.belvitec.fiberhome.http.response.Response191;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.DrawerAction;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class MyBoxDetailActivity extends BaseActivity {

	private ActionView viewAction;
	private final Action drawerAction = new DrawerAction();
	private final Action closeAction = new CloseAction();
	private PopupWindow popRightMenu;
	private TextView txMac;
	private TextView txTime;
	private TextView txVersion;
	/**
	 * Deserialized from the "box" extra; its nick is kept in step with rename events so the delete
	 * dialog shows the current name.
	 */
	private Response191.Box box;
	/**
	 * Row index of this box in MyBoxListActivity's adapter, only passed on so receivers can find
	 * the matching row.
	 */
	private int position;
	private TextView txName;




	@Override
	protected int setContentViewResId() {
		// Turns on event registration in the base class before the layout id is returned;
		// onEventMainThread below relies on it.
		setRegisterEvent(true);
		return R.layout.activity_box_detail;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		// Both extras are required: getExtras() must be non-null, and "box" must hold a
		// Response191.Box, as MyBoxListActivity supplies.
		box = (Response191.Box) getIntent().getExtras().getSerializable("box");
		position = getIntent().getExtras().getInt("position");

		viewAction = new ActionView(this);
		// A 42 dp square button with 8 dp padding, centred vertically at the left of its
		// FrameLayout slot.
		int size = BaseUtils.dip(42);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.gravity = Gravity.CENTER_VERTICAL| Gravity.LEFT;
		viewAction.setLayoutParams(lp);

		int padding = BaseUtils.dip(8);
		viewAction.setPadding(padding, padding, padding, padding);
		viewAction.setColor(Color.WHITE);
		viewAction.setAction(drawerAction);
		viewAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the menu swaps the icon to the close action and lowers the window alpha
				// to 0.7 while the popup shows; the dismiss listener below reverses both.
				viewAction.setAction(closeAction, 1);
				popRightMenu.showAsDropDown(viewAction);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 0.7f;
				getWindow().setAttributes(params);
			}
		});
		View menus = LayoutInflater.from(this).inflate(
				R.layout.pop_activity_detail_box, null);
		TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
		viewMenu1.setTag(AddContactsActivity.class);
		viewMenu1.setText("编辑名称");
		viewMenu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("box", box);
				bundle.putInt("position", position);
				IntentUtil.goToActivity(MyBoxDetailActivity.this, EditMyBoxNameActvity.class, bundle);
				popRightMenu.dismiss();
			}
		});
		TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
		viewMenu2.setTag(CaptureActivity.class);
		viewMenu2.setText("删除");
		viewMenu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
				popRightMenu.dismiss();
			}
		});

		// Outside touches dismiss the popup; a background drawable is set because PopupWindow
		// needs one for outside-touch dismissal to work on older Android versions.
		popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popRightMenu.setOutsideTouchable(true);
		popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
		popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// After dismissal the button returns to the drawer icon and stays unclickable for
				// 200 ms, then it is re-enabled and the window alpha goes back to 1.
				viewAction.setAction(drawerAction, 1);
				viewAction.setClickable(false);
				viewAction.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (viewAction != null)
							viewAction.setClickable(true);
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				}, 200);
			}
		});

		// The edit/delete menu is added only for users flagged isfiberhome or for the box's owner
		// (userId equal to box.userid); anyone else sees the details with no actions.
		if(MyApplication.getApplication().getUserInfo().isfiberhome){
			titleView.addRightMenu(viewAction);
		}else {
			if(userId.equals(box.userid)){
				titleView.addRightMenu(viewAction);
			}
		}
		txVersion = (TextView) findViewById(R.id.tx_version);
		txMac = (TextView) findViewById(R.id.tx_mac);
		txTime = (TextView) findViewById(R.id.tx_time);
		txName = (TextView) findViewById(R.id.tx_name);
		txMac.setText("盒子编号："+ box.mac);
		txVersion.setText("软件版本：" + box.version);
		txName.setText(box.nick);
		// Usage time counts whole 30-day months from createdate to now. For example, 400 days
		// gives 13 months, shown as 1年1个月; 365 days gives 12, shown as 1年; 29 days gives 0, shown
		// as 不足1个月. Without a createdate the row is hidden.
		if(!TextUtils.isEmpty(box.createdate)){
			String todayTimeInfo = FormatUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			int daySpacing = FormatUtil.daysBetween(box.createdate, todayTimeInfo);
			int monthSpacing = daySpacing / 30;
			String dayInfo;
			if (monthSpacing < 1) {
				dayInfo = "使用时间：不足1个月";
			} else if (monthSpacing < 12) {
				dayInfo = "使用时间：" + monthSpacing + "个月";
			} else {
				if (monthSpacing % 12 == 0){
					dayInfo = "使用时间：" + monthSpacing / 12 + "年";
				} else {
					dayInfo = "使用时间：" + monthSpacing / 12 + "年" + monthSpacing %12 + "个月";
				}
			}
			txTime.setText(dayInfo);
		}else {
			txTime.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {


	}
	public void sendMsg(View v){
		showToast("sendMsg");
	}



	/**
	 * Confirm dialog that names the box; only the confirm button starts unbinding, and both
	 * buttons close the dialog.
	 */
	private void showDeleteDialog() {
		final Dialog dialog = DialogUtil.getMenuDialog((MyBoxDetailActivity) context,
				LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("删掉");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("删除盒子");
		msgView.setText("将"+ box.nick + "删除，将一并删除该盒子相关内容，且TV端将不可使用。");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unbinding(box.mac);
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Keeps the label and the held box in step, so a later delete dialog shows the new name.
	 */
	public void onEventMainThread(BoxEvent.EditBoxEvent event) {
		txName.setText(event.nickName);
		box.nick = event.nickName;
	}
	/**
	 * 盒子解绑
	 */
	public void unbinding(String mac) {
		// Posts TV005 with the box mac. A null result shows the network-error toast, and an
		// unparsable response shows nothing. Code 0 toasts success, posts an EditBoxEvent built
		// from the position alone, and closes this screen. The list screen removes that row when
		// the event's nickName is empty. Any other code toasts the server message.
		showLoadingDialog("解绑中");
		Request021 request021 = new Request021();
		request021.msgId = "TV005";
		request021.mac = mac;
		String requestString = gson.toJson(request021);
		LogUtil.i(context, "盒子解绑 " + "请求：\n" + requestString);
		MyHttpUtils.post(context, Servers.server_network_tv, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if(result == null){
					showToast("网络异常");
				} else {
					LogUtil.i(context, "盒子解绑 " + "响应：\n" + result);
					Response021 response = GsonUtils.fromJson(result, Response021.class);
					if(response != null) {
						if (response.code == 0) {
							ToastUtil.showShort(context, "解绑成功");
							EventBus.getDefault().post(new BoxEvent.EditBoxEvent(position));
							finish();
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});

	}
}
