/*
 * Shows a share dialog for one news item and sends the chosen target either to the in-app circle
 * redirect or to the WeChat, WeChat Moments or QQ helpers. One instance is kept per Activity in a
 * static map: getShareTool creates or reuses it, removeShareTool drops it, and the Activity must
 * forward onActivityResult so the circle redirect result gets handled. shareNews builds the dialog
 * on its first call, then stores the news item and its first title image, which the click listener
 * reads when a target is tapped. The PlatformActionListener callbacks post a code (1 cancel, 2
 * complete, 3 error) through UIHandler to handleMessage, which shows the matching toast.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.utils.UIHandler;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例模式，一个activity只能创建一个
 * */
public class ShareNewsTool implements PlatformActionListener, Handler.Callback {
	// map key是activity的引用对象
	private static Map<Activity, ShareNewsTool> toolsMap = new HashMap<Activity, ShareNewsTool>();
	/**
	 * Owning Activity, used as the context for the dialog, the toasts and the redirect.
	 */
	private Activity attachActivity;

	/**
	 * Created once by the first shareNews call and reused by later calls on the same tool.
	 */
	private Dialog dlgShowShare;
	private Dialog dialog;
	/**
	 * Item from the latest shareNews call; the dialog exists only after that call, so the listener
	 * always finds it set.
	 */
	private NewInfo newsInfo;
	private String share_img;

	private View.OnClickListener onShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a network the dialog just closes with an error toast, and nothing is shared.
			if (!NetUtils.hasNetwork(attachActivity)) {
				ToastUtil.showShort(attachActivity, R.string.net_error);
				dlgShowShare.dismiss();
				return;
			}

			ShareModel shareModel = new ShareModel();
			ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
			quanziModel.targetType = 1;// 新闻资讯的类型targetType都是1
			quanziModel.targetSubType = newsInfo.type;
			quanziModel.isAtlas = newsInfo.isAtlas;
			quanziModel.targetId = newsInfo.id;
			quanziModel.targetCategory = newsInfo.categoryId;
			quanziModel.title = newsInfo.title;
			quanziModel.digest = newsInfo.digest;

			// The shared link is the server share prefix followed by the news id.
			shareModel.setUrl(Servers.share_url + newsInfo.id);
			shareModel.setTitle(newsInfo.title);
			shareModel.setText(newsInfo.digest);

			boolean isCompany = UserSession.session().hasCompanyInfo();

			// An image URL is attached only when the item has a title image; both models get the
			// same absolute URL, because !isCompany and isCompany?false:true are the same flag.
			if (!MyTextUtils.isEmpty(share_img)) {
				quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
				shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, isCompany?false:true));
			}

			shareModel.quanziModel = quanziModel;
			// The id of the tapped row picks the target; the circle target is started for a result
			// with SHARE_REQUEST_CODE, which comes back through onActivityResult below.
			switch (v.getId()) {
			case R.id.lay_share_quanzi:
				RedirectHelper.intoRedirectForResult(attachActivity, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
				break;
			case R.id.lay_share_weixin:
				ShareUtil.weixin(shareModel,attachActivity);
				break;
			case R.id.lay_share_wenxin_pyq:
				ShareUtil.WechatMoments(shareModel,attachActivity);
				break;
			case R.id.lay_share_qq:
				ShareUtil.qq(shareModel,attachActivity);
				break;
			default:
				break;
			}

			// Runs after every tap, so the dialog closes even when no branch matched.
			dlgShowShare.dismiss();
		}

	};

	/** 私有化 构造方法 */
	private ShareNewsTool(Activity activity) {
		this.attachActivity = activity;
	}

	/** 页面销毁时移除 */
	public static void removeShareTool(Activity activity) {
		// Call when the Activity is destroyed; until then the static map holds a reference to it
		// and to its tool.
		toolsMap.remove(activity);
	}

	/** 获取 */
	public static ShareNewsTool getShareTool(Activity activity) {

		// Returns the existing tool for this Activity, so each Activity has at most one tool and
		// one dialog.
		ShareNewsTool shareNewsTool = toolsMap.get(activity);
		if (shareNewsTool == null) {
			shareNewsTool = new ShareNewsTool(activity);
			toolsMap.put(activity, shareNewsTool);
		}
		return shareNewsTool;
	}

	/**
	 * Precondition: info.titleImage must be non-null with at least one entry, because get(0) is
	 * read below.
	 */
	public void shareNews(NewInfo info) {
		if (dlgShowShare == null) {

			dlgShowShare = new Dialog(attachActivity, R.style.Theme_Light_NoTitle_Dialog);
			Window win = dlgShowShare.getWindow();
			// 14 dp of padding on the left and right, with the window matching the parent width
			// and wrapping its content height.
			win.getDecorView().setPadding(DensityUtils.dip2px(attachActivity, 14), 0, DensityUtils.dip2px(attachActivity, 14), 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);

			View view = LayoutInflater.from(attachActivity).inflate(R.layout.dialog_share, null);
			view.findViewById(R.id.lay_share_qq).setOnClickListener(onShareClickListener);
			view.findViewById(R.id.lay_share_quanzi).setOnClickListener(onShareClickListener);
			view.findViewById(R.id.lay_share_weixin).setOnClickListener(onShareClickListener);
			view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(onShareClickListener);

			dlgShowShare.setContentView(view);
			dlgShowShare.setCanceledOnTouchOutside(true);
			dlgShowShare.setCancelable(true);
		}
		newsInfo = info;
		share_img = info.titleImage.get(0);
		dlgShowShare.show();
	}

	/**
	 * 在activity中调用此方法处理圈子返回的结果
	 * */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result straight on to RedirectHelper, with the owning Activity.
		RedirectHelper.handleRedirectResult(attachActivity, requestCode, resultCode, data);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		// These codes must match the cases in handleMessage below.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = "complete";
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "cancel";
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 取消
			Toast.makeText(attachActivity, "分享取消", Toast.LENGTH_SHORT).show();
			break;
		case 2: // 成功
			Toast.makeText(attachActivity, "分享成功", Toast.LENGTH_SHORT).show();
			ShareUtil.request(attachActivity);
			break;
		case 3: // 失败
			// Errors are sorted by the exception's simple class name: the three WeChat client
			// errors ask the user to install WeChat, and every other error shows a generic failure
			// toast.
			String expName = msg.obj.getClass().getSimpleName();
			if (new String("WechatClientNotExistException").equals(expName) || new String("WechatTimelineNotSupportedException").equals(expName) || new String("WechatFavoriteNotSupportedException").equals(expName)) {
				Toast.makeText(attachActivity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(attachActivity, "分享失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Returns false in every case, after the toast.
		return false;
	}
}
