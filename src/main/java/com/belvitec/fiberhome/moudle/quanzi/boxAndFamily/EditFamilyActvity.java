/*
 * Shows a contact's remark and a family switch, and lets the user make the contact family, remove
 * family status or end the friendship by posting JSON to the contacts server. initView reads the
 * contact id, relation and remark from the intent and wires the switch, and initData then loads
 * the locally stored QuanziUser row. Turning the switch on calls addFamily. Turning it off calls
 * deleteFamily, either at once or after confirmDialog. Each success updates the local row, posts
 * RefreshContactEvent and updates relation, while each failure silently restores the switch.
 * unbind opens showDeleteDialog, whose confirm button runs deleteData.
 */
package com.belvitec.fiberhome.moudle.quanzi.boxAndFamily;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request194;
import com.belvitec.fiberhome.http.request.Request195;
import com.belvitec.fiberhome.http.response.Response021;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.contacts.EditRemarkActivity;
import com.belvitec.fiberhome.moudle.contacts.FamilyActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 修改备注名和是否是家人关系
 * 
 */
public class EditFamilyActvity extends BaseActivity {
	private String id;
	private String name;
	/**
	 * 1 means friend and 2 means family: deleteFamily sets 1 and addFamily sets 2 on success, and
	 * any other value leaves the switch in its layout state.
	 */
	private int relation;
	private String remark;
	private ViewGroup remarkLay;
	private TextView remarkView;
	private ToggleButton addFamilyView;// 是否是家人
	private Button unBindView;// 解除关系
	private QuanziUser user;
	private CommonDialog dialog;

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_edit_family;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		relation = getIntent().getIntExtra("relation", 0);
		remark = getIntent().getStringExtra("remark");
		unBindView = (Button) findViewById(R.id.delete_relation);
		unBindView.setText("解除好友关系");
		remarkView = (TextView) getViewById(R.id.remark);
		if (remark != null) {
			remarkView.setText(remark);
		}
		addFamilyView = (ToggleButton) getViewById(R.id.switch_family);
		remarkLay = (ViewGroup) getViewById(R.id.remark_lay);
		remarkLay.setOnClickListener(new View.OnClickListener() { // 备注

			@Override
			public void onClick(View arg0) {
				EditRemarkActivity.toActivity(EditFamilyActvity.this, id,
						remark);
			}
		});

		// The switch is set before the listener is attached below, so this initial state does not
		// trigger an add or delete request.
		if (relation == 1) {
			addFamilyView.setChecked(false);
		} else if (relation == 2) {
			addFamilyView.setChecked(true);
		}

		addFamilyView.setOnCheckedChangeListener(onCheckedChangeListener);
		// When enterCompany() is false, the family row and its divider are hidden, so the user
		// cannot change family status here.
		if (UserSession.session().enterCompany() == false) {// 限制 取消家人功能
			getViewById(R.id.family_lay).setVisibility(View.GONE);
			getViewById(R.id.divide_line).setVisibility(View.GONE);
		}

	}

	/**
	 * The toggle already shows unchecked when this opens, so the dialog cannot be dismissed with
	 * back: cancel puts the switch back on and confirm sends the removal.
	 */
	private void confirmDialog() {
		dialog = new CommonDialog(this);
		dialog.getmDialog().setCancelable(false);
		dialog.setSelecterVisible(View.VISIBLE);
		dialog.getCancelBtn().setTypeface(Typeface.DEFAULT_BOLD);// 设置粗体
		dialog.setContentText("解除后，将扣除该好友为您带来的积分经验值。")
				.setTitleText("是否确认解除与好友的家人关系?")
				.setCancelText("取消").setComfirmText("确定")
				.setCancelClick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setAddFamilyViewChecked(true);
						dialog.dismiss();
					}
				}).setComfirmClick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						deleteFamily();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 成为家人
	 */
	private void addFamily() {
		showLoadingDialog("添加家人中");
		Request195 request = new Request195();
		// The pair is always the current user's id followed by the contact's id, the same order
		// used by deleteFamily and deleteData.
		request.ids = new String[] { MyApplication.getApplication().getUserId_2(), id };
		String requestString = gson.toJson(request);// 得到JSON字符串
		MyHttpUtils.post(context, CommonServer.server_network_contacts,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						// A null result or an unparsable body means the add failed, so the switch
						// is turned back off without re-firing the listener.
						if (result == null) {
							setAddFamilyViewChecked(false);
						} else {
							ResponseCommon response = GsonUtils.fromJson(result,
									ResponseCommon.class);
							if (response == null) {
								setAddFamilyViewChecked(false);
							} else {
								// Code 0 marks the local row as type 1 ("家人"). Codes 6 and 7 show
								// the own-limit and other-side-limit dialogs, and any other code
								// shows the server message. Every non-zero code reverts the
								// switch.
								if (response.code == 0) {
									if (user != null) {
										user.setType(1);
										user.setRelation("家人");
										user.update(user.getId());
									}
									EventBus.getDefault().post(
											new Event.RefreshContactEvent(3, id));
									relation = 2;
								} else if(response.code==6){
									setAddFamilyViewChecked(false);
									CommonDialog.newIns(EditFamilyActvity.this)
									.setContentText("你添加的家人数量已经达到上限，请移除部分家人再试。")
									.setOneBtnText("好的").show();
								}else if(response.code==7){
									setAddFamilyViewChecked(false);
									CommonDialog.newIns(EditFamilyActvity.this).setTitleText("添加失败").setContentText("对方家人数量已经达到上限。").setOneBtnText("好的").show();
								}else {
									setAddFamilyViewChecked(false);
									ToastUtil.showShort(context, response.message);
								}
							}
						}
					}
				});
	}

	/**
	 * The listener is detached around setChecked so that reverting the switch does not call
	 * addFamily or deleteFamily again and start another request.
	 */
	private void setAddFamilyViewChecked(boolean checked) {
		addFamilyView.setOnCheckedChangeListener(null);
		addFamilyView.setChecked(checked);
		addFamilyView.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked == true) {
				addFamily();// 成为家人
			} else {
				// When the stored CommonDialog.state_check preference is true, the confirmation is
				// skipped and removal is sent directly.
				boolean state = PreferenceUtils.getPrefBoolean(EditFamilyActvity.this,
						CommonDialog.state_check, false);
				if (state == true) {
					deleteFamily();
				} else {
					confirmDialog();
				}
			}
		}
	};

	private void deleteFamily() {
		showLoadingDialog("解除家人关系中");
		Request195 request = new Request195();
		// The removal reuses Request195 with msgId overridden, so the same request class serves
		// both add and remove.
		request.msgId = "APP196";
		request.ids = new String[] { MyApplication.getApplication().getUserId_2(), id };
		String requestString = gson.toJson(request);// 得到JSON字符串
		MyHttpUtils.post(context, CommonServer.server_network_contacts,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						// Removal failed, so the switch returns to checked to match the unchanged
						// relation.
						if (result == null) {
							setAddFamilyViewChecked(true);
						} else {
							ResponseCommon response = GsonUtils.fromJson(result,
									ResponseCommon.class);
							if (response == null) {
								setAddFamilyViewChecked(true);
							} else {
								// Code 0 marks the local row as type 2 ("好友") and sets relation to
								// 1, so a later unbind shows the friend-only message.
								if (response.code == 0) {
									if (user != null) {
										user.setType(2);
										user.setRelation("好友");
										user.update(user.getId());
									}
									EventBus.getDefault().post(
											new Event.RefreshContactEvent(3, id));
									relation = 1;
								} else {
									setAddFamilyViewChecked(true);
									ToastUtil.showShort(context, response.message);
								}
							}
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Finds the stored row whose owner is the current user and whose userId is this contact.
		// If a row exists, its desc replaces the remark text taken from the intent.
		List<QuanziUser> datalist = DataSupport.where(
				"ownerId = ? and userId = ?", MyApplication.getApplication().getUserId_2(), id).find(
				QuanziUser.class);
		if (datalist != null && datalist.size() != 0) {
			user = datalist.get(0);
			remarkView.setText(user.getDesc());
		}
	}

	public void unbind(View v) { // 解除关系
		showDeleteDialog();
	}

	private void showDeleteDialog() {
		String dialogContent = "";
		// 好友关系与家人关系的提示内容不同
		if (relation == 1) {
			dialogContent = "是否确认解除好友关系，解除后相关聊天记录也会删除。";
		} else {
			dialogContent = "是否确认解除好友关系，解除后家人关系也会同时解除。";
		}
		CommonDialog dialog = new CommonDialog(this);
		dialog.getCancelBtn().setTypeface(Typeface.DEFAULT_BOLD);// 设置粗体
		dialog.setContentText(dialogContent).setCancelText("取消")
				.setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						deleteData();
					}
				}).show();
	}

	/**
	 * Posts Request194 to end the friendship. A null or unparsable result only dismisses the
	 * loading dialog and leaves the screen open.
	 */
	private void deleteData() {
		showLoadingDialog("解除中");
		Request194 request = new Request194();
		request.ids = new String[] { MyApplication.getApplication().getUserId_2(), id };
		String requestString = gson.toJson(request);
		LogUtil.i(context, requestString);
		MyHttpUtils.post(context, CommonServer.server_network_contacts,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result == null) {

						} else {
							Response021 response = GsonUtils.fromJson(result,
									Response021.class);
							if (response == null) {

							} else {
								if (response.code == 0) {
									ToastUtil.showShort(
											EditFamilyActvity.this.context,
											"成功解除关系");

									// The second argument is the local type: 2 for a friend and 1
									// for family, matching the values addFamily and deleteFamily
									// write. For example, relation 1 passes 2.
									QuanZiController.deleteUser(id,
											relation == 1 ? 2 : 1);

									// A family contact of a user whose isfiberhome is false closes
									// this screen and shows the family dialog. Every other case
									// returns to MainActivity. Both paths post
									// RefreshContactEvent(2, id).
									if (relation == 2
											&& !MyApplication.getApplication()
													.getUserInfo().isfiberhome) {
										finish();
										FamilyActivity.deleteFamilyDialog(
												MyApplication.getContext(), "");
										EventBus.getDefault().post(
												new Event.RefreshContactEvent(2, id));
									} else {
										EventBus.getDefault().post(
												new Event.RefreshContactEvent(2, id));
										finish();
										IntentUtil.goToActivity(
												EditFamilyActvity.this,
												MainActivity.class);
									}
								} else {
									ToastUtil.showShort(context,
											response.message);
								}
							}
						}
					}
				});
	}

	/**
	 * Also stores the new remark in the field, so the next tap on the remark row passes it to
	 * EditRemarkActivity. The null check skips the event when the view is not yet bound.
	 */
	public void onEventMainThread(Event.UpdateRemarkEvent event) {
		if (remarkView != null) {
			remarkView.setText(event.remark);
			remark = event.remark;
		}
	}
}
