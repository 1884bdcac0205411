/*
 * Entry screen that asks for an 11-digit mobile number. On Next it posts request 127 to the user
 * server and branches on the returned status: 1 sends an SMS code and opens IdentifyCodeActivity
 * with type 2, and 2 opens PsdLoginActivity. onCreate makes the status bar transparent before the
 * base class runs. initView wires the field, the Next button and a layout listener that raises the
 * content when the soft keyboard shows.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request003;
import com.belvitec.fiberhome.http.request.Request127;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response127;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;

public class FirstPageActivity extends BaseActivity{
	
	private EditText phoneET;
	private Button nextBTN;
	private View linePhone;
	private boolean isTop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, which is why it comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// 取消设置Window半透明的Flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 内容延伸到状态栏下方
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// 添加Flag把状态栏设为可绘制模式
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 设置状态栏颜色为透明
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_first_page;
	}

	@Override
	protected void initView() {
		
		phoneET = (EditText) findViewById(R.id.edit_phone);
		nextBTN = (Button) findViewById(R.id.btn_verify);
		linePhone = findViewById(R.id.line);
		
		nextBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextAction();
			}
		});
		
		phoneET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					linePhone.setBackgroundResource(R.color.line_edit_focus);
				}else {
					linePhone.setBackgroundResource(R.color.line_edit);
				}
			}
		});
		
		phoneET.addTextChangedListener(new TextWatcher() {
			/**
			 * 编辑框的内容正在发生改变的时候的回调方法 >>用户输入了一个字符 >>用户删除了一个字符
			 * 也不排除有复制和粘贴的可能
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			/**
			 * 编辑框的内容发生改变之前的回调方法
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			/**
			 * 编辑框的内容改变以后的回调方法，输入满11位时可点击下一步
			 */
			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString().trim();
				// Next is enabled only for exactly 11 characters after trimming; this watcher
				// doesn't check that they are digits.
				nextBTN.setEnabled(phone.length() == 11);
			}
		});
		
		// 键盘弹出时调整底部边距，避免键盘部分遮挡
		if (Build.VERSION.SDK_INT >= 21) {
			final View decorView = getWindow().getDecorView();
			final RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
			// On each layout pass, the bottom of the visible frame is compared with the root
			// height, and a positive gap means the bottom is covered. For example, with a root
			// height of 1920 and a visible bottom of 1120, the gap is 800. At 3x density
			// dipToPx(40) is 120, so the margin becomes 680 and the content's lowest 40 dp stays
			// under the keyboard.
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Rect rect = new Rect();
							decorView.getWindowVisibleDisplayFrame(rect);
							int screenHeight = decorView.getRootView().getHeight();
							int heightDiff = screenHeight - rect.bottom;
							// The cast needs root_view to sit in a FrameLayout; any other parent
							// makes it fail.
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root
									.getLayoutParams();
							if (heightDiff > 0) {
								heightDiff = heightDiff - BaseUtils.dipToPx(40);
								lp.setMargins(0, 0, 0, heightDiff);
								root.requestLayout();
							} else {
								// With no gap, the margin is reset only if one was set earlier,
								// which avoids a layout request on every pass.
								if (lp.bottomMargin > 0) {
									lp.setMargins(0, 0, 0, heightDiff);
									root.requestLayout();
								}
							}
						}
					});
		}
	}

	@Override
	protected void initData() {
	}
	
	/********************************** 点击下一步 **********************************/
	
	private void nextAction() {
		showLoadingDialog();
		Request127 request = new Request127();
		// The trimmed number is captured as final so that the status branches act on the number
		// that was sent.
		final String mobile = phoneET.getText().toString().trim();
		request.mobile = mobile;
		YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_user);
		yqNetWork.postRequest(false, request, new YQNetCallBack<Response127>() {
			@Override
			public Response127 parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, Response127.class);
			}
			
			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
			
			@Override
			public void onSuccess(Response127 result) {
				super.onSuccess(result);
				// Status values other than 1 and 2 leave the user on this screen once the dialog
				// is closed.
				if (result.resultMap.status == 1) {
					// 发送验证码
					sendIdentifyCode(mobile);
				} else if (result.resultMap.status == 2) {
					// 去登录
					PsdLoginActivity.toActivity(FirstPageActivity.this,mobile);
				}
			}
		});
	}

	/********************************** 获取验证码 **********************************/

	private void sendIdentifyCode(final String mobile) {
		Request003 request003 = new Request003();
		// The first send uses type "1"; the resend in IdentifyCodeActivity uses type "4" with an
		// oldType.
		request003.msgId = "APP003";
		request003.mobile = mobile;
		request003.type = "1";
		// The code request goes to the general server, not to the user server used by request 127.
		YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
		yqNetWork.postRequest(false, request003, new YQNetCallBack<BaseResponse>() {
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(BaseResponse b) {
				super.onSuccess(b);
				// Type 2 makes IdentifyCodeActivity open SetPasswordActivity in registration mode
				// (0) after the code is verified.
				IdentifyCodeActivity.toActivity(FirstPageActivity.this, phoneET.getText().toString().trim(),2);
			}
		});
		
	}

	/********************************** 跳转 **********************************/

	public static void toActivity(Activity activity,boolean isTop) {
		// A null activity is ignored; the isTop extra is attached to the Intent.
		if (activity != null) {
			Intent intent = new Intent(activity, FirstPageActivity.class);
			intent.putExtra("isTop", isTop);
			activity.startActivity(intent);
		}
	}
}
