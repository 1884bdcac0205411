/*
 * Asks the server for version information and keeps the answer in static state that the upgrade
 * screens read. checkVersion posts an APP014 request carrying the running versionCode and resets
 * hasNewVersion. Any successful response stores versionInfo and sets the flag, while errors leave
 * versionInfo untouched. updateVersionIfNeed later opens ForceUpdateActivity once per successful
 * check, unless the caller is the welcome screen or an update screen is already open.
 * checkAndUpdate opens that screen straight from the callback.
 */
package com.belvitec.fiberhome.moudle.upgrade;

import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request014;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.VersionInfos;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;

/**
 * 检查软件版本更新
 */
public class UpdateChecker {

	/**
	 * Shared with ForceUpdateActivity, UpdateProgressDialog and DiffUpdateUtil; null until the
	 * first successful check.
	 */
	public static VersionInfos versionInfo;
	public static boolean hasNewVersion = false;
	
	/**
	 * 检查当前版本是否是最新版本
	 * @param callback 
	 */
	public static void checkVersion(final CheckVersionCallback callback) {
		Request014 req = new Request014();
		req.msgId = "APP014";
		req.lastCode = "" + MyApplication.getApplication().versionCode;
        req.type = "1";
		req.userid = MyApplication.getApplication().getUserId_2();
		hasNewVersion = false;
		YQNetWork yqNet = new YQNetWork(MyApplication.getApplication(), CommonServer.server_network);
		yqNet.postRequest(false, false, req, new YQNetCallBack<ResponseCommon>(){

			@Override
			public void onFinish() {
			}

			@Override
			public ResponseCommon parse(String resultStr) {
				return GsonUtils.fromJson(resultStr, ResponseCommon.class);
			}

			@Override
			public void onSuccess(ResponseCommon t) {
				super.onSuccess(t);
				// Set on any parsed success; the response content is not compared with the current
				// version here.
				hasNewVersion = true;
				versionInfo = t.resultMap.versionInfo;
				if (callback != null) {
					callback.back(true);
				}
			}

			@Override
			public void onError(int num, String id) {
				super.onError(num, id);
				if (callback != null) {
					callback.back(false);
				}
			}

		});
	}
	
	public static void updateVersionIfNeed(String activityName) {
		if (hasNewVersion
				&& !noNeedUpdateActivity(activityName)
				&& !isUpdateInProgress()) {
			IntentUtil.goToActivity(MyApplication.getContext(), ForceUpdateActivity.class);
			// Cleared after launching, so later calls do nothing until another successful check.
			hasNewVersion = false;
		}
	}

    private static boolean noNeedUpdateActivity(String activityName) {
		// Matches by suffix, so any activity name ending in WelcomeActivity is exempt.
		if (activityName != null && activityName.endsWith("WelcomeActivity")) {
			return true;
		}
		return false;
	}
	
	private static boolean isUpdateInProgress() {
		if (ActivityCollector.getActivity(ForceUpdateActivity.class) != null
				|| ActivityCollector.getActivity(UpdateProgressDialog.class) != null) {
			return true;
		}
		return false;
	}
	
	public static void checkAndUpdate() {
		checkVersion(new CheckVersionCallback() {
			
			@Override
			public void back(boolean hasNew) {
				if (hasNew) {
					IntentUtil.goToActivity(MyApplication.getContext(), ForceUpdateActivity.class);
				}
			}
		});
	}
	
	public interface CheckVersionCallback {
		void back(boolean hasNew);
	}
	
}
