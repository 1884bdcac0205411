/*
 * Turns the text from a scanned code into a screen change or a server request. handleResult tests
 * the text against patterns in a fixed order, and the first match wins: http links, device binding
 * strings with "mac", award links, group codes with "#", web login codes with "uuid", JSON orders
 * with "orderId", and last a plain web view. Group joining and web login post a request through
 * MyHttpUtils and do their work in the success callback. A successful join also updates local
 * LitePal group and chat rows and sends a refresh broadcast before opening the chat.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.request.RequestCAHT000;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response077;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.Order;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.me.BoxEditActivity;
import com.belvitec.fiberhome.moudle.me.PayActivity;
import com.belvitec.fiberhome.moudle.order.OrderActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.WeiChatLoginActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, only static methods, so every call works from the scan text and the current
 * MyApplication user.
 */
public class CaptureResult {

	/**
	 * An exception thrown while this method parses or routes the text shows the same toast as
	 * empty input. Exceptions raised later inside the network callbacks are outside this try.
	 */
	public static void handleResult(final Context context, String result) {
		if (TextUtils.isEmpty(result)) {
			ToastUtil.showShort(context, "扫描结果异常");
		} else {
			try {
				if (result.startsWith("http://")) {// 可能是1.资讯/活动二维码拼接而成
					if (result.startsWith("http://")
							&& result.contains("?url=http")) {
						String temp = result.substring(result.indexOf("?url=",
								0) + 5);
						WebViewActivity.startActivity(context, temp, true, true);
					}
					// 资讯、活动二维码：跳转详情页面
					else if (result
							.startsWith(CommonServer.server_network_qr_zixun)
							|| result
									.startsWith(CommonServer.server_network_qr_activity)) {
						// The prefix tests use the raw text, but the query parameters are read
						// only after URL decoding.
						String u = URLDecoder.decode(result, "UTF-8");
						Map<String, String> map = ParseUrlUtil.URLRequest(u);
						// If the decoded link has no parameters, nothing opens and no toast is
						// shown.
						if (map != null && map.size() > 0) {
							// 资讯
							if (result
									.startsWith(CommonServer.server_network_qr_zixun)) {
								// When "type" is absent it stays 0. A non-numeric value makes
								// parseInt throw, and the catch below shows the toast.
								int type = 0;
								if (!TextUtils.isEmpty(map.get("type"))) {
									type = Integer.parseInt(map.get("type"));
								}
								String id = map.get("newsID");
								boolean isAtlas = false;
								if (!TextUtils.isEmpty(map.get("isAtlas"))) {
									isAtlas = Boolean.parseBoolean(map
											.get("isAtlas"));
								}
								// 部门详情资讯
								if (type == 4) {
									DepartmentActivity.toActivity(context, id);
								}
								// 图集
								else if (type == 2 && isAtlas) {
									Bundle bundle = new Bundle();
									bundle.putString("newsId", id);
									bundle.putInt("position", 0);
									bundle.putInt("position2", 0);
									bundle.putBoolean("isOpenFromTuJi", true);
									IntentUtil.goToActivity(context,
											OnlyAtlasActivity.class, bundle);
								}
								// 其他
								else {
									Bundle bundle = new Bundle();
									bundle.putString("newsId", id);
									bundle.putInt("position", 0);
									bundle.putBoolean("isAtlas", isAtlas);
									bundle.putInt("type", type);
									IntentUtil.goToActivity(context,
											InfoDetailActivity.class, bundle);
								}

							}
							// 活动
							else {
								// An activity link without "type" opens nothing. typeid 7 goes to
								// the order detail page and any other value goes to the activity
								// detail page.
								String id = map.get("activityID");
								if (!TextUtils.isEmpty(map.get("type"))) {
									int typeid = Integer.parseInt(map
											.get("type"));
									Bundle bundle = new Bundle();
									bundle.putString("activityId", id);
									// The value goes through int and back to a string, so "07" is
									// passed on as "7".
									bundle.putString("typeid",
											String.valueOf(typeid));
									if(typeid==7){
										IntentUtil.goToActivity(context, OrderDetailInfoActivity.class,
												bundle);
									}else{
										IntentUtil.goToActivity(context, ActivityDetailInfoActivity.class,
												bundle);
									}
									
								}

							}
						}

					}
					else if (result.contains("iyouqu.com")
							&& result.endsWith("download.html")) {
						// The download page is handed to the system with a VIEW intent, not the
						// in-app web view.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(result);
						intent.setData(content_url);
						context.startActivity(intent);
					} else {
						// The second flag to WebViewActivity is true only when the link contains
						// "belvitec".
						if (result.contains("belvitec")) {
							WebViewActivity.startActivity(context, result,
									true, true);
						} else {
							WebViewActivity.startActivity(context, result,
									false, true);
						}
					}

				} else if (context != null && result.contains("mac")) {
					// The fields are read by position, not by key: first mac, second name,
					// optional third version. For example, "mac=AA&nick=Box&v=1.2" gives mac AA,
					// name Box and version 1.2. A missing pair or "=" throws an index exception,
					// which ends in the toast.
					String[] r = result.split("&");
					String mac = r[0].split("=")[1];
					String nick = r[1].split("=")[1];
					String s = r.length > 2 ? r[2].split("=")[1] : "暂无版本信息";
					Intent intent = new Intent(context, BoxEditActivity.class);// 跳转到绑定界面
					intent.putExtra("mac", mac);
					intent.putExtra("version", s);
					intent.putExtra("name", nick);
					context.startActivity(intent);
				} else if (context != null && result.contains("award")) {
					// The user id and name are appended starting with "?", so the scanned link is
					// expected to carry no query of its own.
					String url = result
							+ "?userid="
							+ MyApplication.getApplication().getUserId_2()
							+ "&username="
							+ MyApplication.getApplication().getUserInfo()
									.getName();
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					IntentUtil.goToActivity(context, PayActivity.class, bundle);
				} else if (context != null && result.contains("#")) {
					// The format is id#type with an optional #companyId. "12#1" joins with type 1
					// and a null company, while "12#5#9" passes company 9. A non-numeric type
					// throws and leads to the toast.
					String[] split = result.split("#");
					String companyId = null;
					// 特殊圈子的二维码
					if (split.length > 2) {
						companyId = split[2];
					}
					requestData4(context, split[0], Integer.parseInt(split[1]),
							companyId);
				} else if (context != null && result.contains("uuid")) {
					// The code after the first ":" is sent for login and then saved as the "uuid"
					// preference. The save does not wait for the asynchronous request to finish.
					String[] split = result.split(":");
					if (!TextUtils.isEmpty(split[1])) {
						requestLogin(context, split[1]);
						PreferenceUtils.setPrefString(context, "uuid",
								split[1]);
					}
				} else if (context != null && result.contains("orderId")) {
					// The whole text is parsed as JSON, and its orderId and activityId build the
					// confirm page URL.
					Gson gson = new Gson();
					Order order = gson.fromJson(result, Order.class);
					OrderActivity.startActivity(context,
							Servers.order + "/confirm.html?orderId="
									+ order.orderId + "&userId="
									+ MyApplication.getApplication().getUserId_2()
									+ "&activityId=" + order.activityId);
				}
				else if (result.startsWith("http://")
						&& result.contains("?url=http")) {
					String temp = result
							.substring(result.indexOf("?url=", 0) + 5);
					WebViewActivity.startActivity(context, temp, true, true);
				} else if (result.contains("iyouqu.com")
						&& result.contains("download.html")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(result);
					intent.setData(content_url);
					context.startActivity(intent);
				} else {
					// Any text that matched nothing above opens in the web view with the second
					// flag false.
					WebViewActivity.startActivity(context, result, false, true);
				}
			} catch (Exception e) {
				ToastUtil.showShort(context, "扫描结果异常");
			}
		}
	}

	/**
	 * Sends the user id, mobile number, stored "md5password" preference and the scanned uuid as
	 * JSON. Code 0 opens WeiChatLoginActivity with login=false, and any other code toasts the
	 * server message. A null or unparseable reply does nothing.
	 */
	private static void requestLogin(final Context context, String uuid) {
		RequestCAHT000 request = new RequestCAHT000();
		request.id = MyApplication.getApplication().getUserInfo().getId();
		request.username = MyApplication.getApplication().getUserInfo()
				.getMobile();
		request.password = PreferenceUtils.getPrefString(context,
				"md5password", "");
		request.uuid = uuid;
		Gson gson = new Gson();
		String requestString = gson.toJson(request);
		MyHttpUtils.post(context, Servers.server_network_weichat,
				requestString, new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						LogUtil.i(result);
						if (result != null) {
							BaseResponse response = GsonUtils.fromJson(
									result, BaseResponse.class);
							if (response != null) {
								if (response.code == 0) {
									Bundle bundle1 = new Bundle();
									bundle1.putBoolean("login", false);
									IntentUtil.goToActivity(context,
											WeiChatLoginActivity.class,
											bundle1);
								} else {
									ToastUtil.showShort(response.message);
								}
							}
						}
					}

				});
	}

	private static void requestData4(final Context context, String id,
			final int type, String companyId) {
		String email = MyApplication.getApplication().getUserInfo().email;
		// The company permission check comes before building any request. A refused company only
		// shows a toast.
		if (!UserSession.session().canEnterCompany(companyId)) {
			ToastUtil.showShort(context, "没有权限进入该圈子");
		} else {
			String url = Servers.server_network_group;
			Request007 request007 = new Request007();
			// 二维码进组
			if (type == 1) {
				url = Servers.server_network;
				List<String> list = new ArrayList<String>();
				list.add(MyApplication.getApplication().getUserId_2());
				request007.msgId = "APP085";
				request007.shuttleId = id;
				request007.ids = list;
				request007.userId = MyApplication.getApplication().getUserId_2();
				request007.isQRCode = true;
			} else {
				if (type == 5 || type == 4) {
					url = CommonServer.server_network_group;
				}
				List<String> list = new ArrayList<String>();
				list.add(MyApplication.getApplication().getUserId_2());
				request007.ids = list;
				request007.msgId = "APP077";
				request007.name = MyApplication.getApplication().getUserInfo()
						.getName();
				request007.id = id;
				request007.userId = MyApplication.getApplication().getUserId_2();
				request007.isQRCode = true;
			}
			MyHttpUtils.post(false, url, request007, new MyHttpUtils.RequestCallback() {

				@Override
				public void success(String result) {
					if (result != null) {
						Response077 response = GsonUtils.fromJson(result,
								Response077.class);
						if (response != null) {
							System.out.println(result);
							if (response.code == 0) {
								ToastUtil.showShort("成功进入圈子");
								// Before a type 1 group is saved, the user's stored type 1 groups
								// are deleted. With no current company, only rows with a null
								// company go; otherwise rows of the current company or with no
								// company go.
								if (1 == type) {
									if (TextUtils.isEmpty(UserSession
											.session().getCompanyId())) {
										DataSupport.deleteAll(
												QuanZiGroup.class,
												"type = ? and ownerId = ? and companyid is null",
												"1",
												MyApplication
														.getApplication()
														.getUserId_2());
									} else {
										DataSupport
												.deleteAll(
														QuanZiGroup.class,
														"type = ? and ownerId = ? and (companyid = ? or companyid is null)",
														"1",
														MyApplication
																.getApplication()
																.getUserId_2(),
														UserSession
																.session()
																.getCompanyId());
									}
								}
								Response078.Chat chat = new Response078.Chat();
								// An existing local group is reused. A new one gets the owner id
								// parsed from the user id, so a non-numeric id would throw here.
								QuanZiGroup group = QuanZiController
										.getQuanZiGoup(response.resultMap.id);
								if (group == null) {
									group = new QuanZiGroup(
											response.resultMap.id);
									group.setOwnerId(Long
											.parseLong(MyApplication
													.getApplication()
													.getUserId_2()));
								}
								group.setCreateName(response.resultMap.groupName);
								group.setJoinDate(response.resultMap.joindate);
								group.setGroupCount(response.resultMap.groupcount);
								group.setType(type);
								group.setLuckyDraw(response.resultMap.isLuckyDraw);
								// Each image URL gets a leading "#" and the first one is cut off,
								// so ["a","b"] becomes "a#b" and an empty list becomes "".
								StringBuffer s = new StringBuffer();
								for (String url : response.resultMap.groupImg) {
									s.append("#").append(url);
								}
								group.setUsersPic(s.length() > 0 ? s.substring("#".length()) : "");
								 // Other types store the join notice as a synthetic chat with
								 // sendState 6 and contenttype 7, saved both as the group's last
								 // message and as its own message row. Type 1 only saves the
								 // group.
								 if(1 != type){
									 chat.sendState = 6;
									 chat.content = response.resultMap.noticemsg;
									 chat.createdate = response.resultMap.joindate;
									 chat.chatid = response.resultMap.chatid;
									 chat.contenttype = 7;
									 group.saveOrUpdateLastChatMessageInfo(chat);
								 }else{
									 group.saveOrUpdate();
								 }
								QuanZiChatMessage m = null;
								// 公用时要注意是公众号/其他
								if (1 != type) {
									m = Response078.Chat
											.convertToQuanZiChatMessage(
													chat,
													response.resultMap.id);
									m.save();
								}
								// Listeners receive noticeType 1 and the group id, plus dbChatId
								// only when a notice row was saved in the step above.
								Intent intent = new Intent(
										"com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
								intent.putExtra("noticeType", 1);
								intent.putExtra("groupId",
										response.resultMap.id);
								if (m != null) {
									intent.putExtra("dbChatId", m.getId());
								}
								MyApplication.getApplication().sendBroadcast(
										intent);
								// When the scan came from MainActivity, click(1) runs on it before
								// the chat screen opens.
								if ((Activity) context instanceof MainActivity) {
									((MainActivity) ((Activity) context))
											.click(1);
								}
								// isAutoSign chooses intoChatAndSign over intoChat, and both
								// receive the lucky draw flag.
								if (response.resultMap.isAutoSign) {
									ChatActivity.intoChatAndSign(context,
											response.resultMap.id,
											response.resultMap.isLuckyDraw);
								} else {
									ChatActivity.intoChat(context,
											response.resultMap.id,
											response.resultMap.isLuckyDraw);
								}
							} else {
								ToastUtil.showShort(context, response.message);
							}
						}
					}
				}

			});
		}
	}
}
