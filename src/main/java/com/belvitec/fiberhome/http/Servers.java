/*
 * Holds the app's server URLs as mutable static fields that other code reads directly. init builds
 * them for the public server: it chooses hosts by build type, lets the yq.server system property
 * override them, and runs CommonServer.init. It then derives each endpoint by appending a fixed
 * path to SERVER_HOST. initServer rebuilds the same endpoint set from four given addresses. When
 * save is true, it also stores those addresses as a ServerModel under the key "serverinfo", which
 * getFromLocal reads back; when save is false, it picks the chat login URL instead. ResServer
 * reads server_network_pic_line, so it needs one of the init methods to have run first.
 */
package com.belvitec.fiberhome.http;

import android.content.Context;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.model.ServerModel;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.VersionUtils;

/***
 * 存放各种服务器地址
 * 
 * 
 */
public class Servers {
	// ****************************************公共服务器****************************************//
	public static final String COMMON_SERVER = "http://common.app.example:8080";

	// ****************************************服务器地址****************************************//
	public static String SERVER_HOST; // 动态地址

	public static String jifen;

	public static String rich;
	public static String order;
	/**
	 * Set only by init, on dev and final-branch builds; the demo branch and initServer leave it
	 * unchanged.
	 */
	public static String SERVER_ZIXUN;

	public static String share_url;

	public static String share_down;

	/**
	 * Built from RESOURCE_HOST rather than SERVER_HOST, so it follows the static resource host.
	 */
	public static String share_applogo;

	public static String server_network_tv; // 电视相关接口

	public static String server_network;

	/**
	 * Package-private so ResServer can read it; both init methods set it to RESOURCE_HOST_LINE
	 * plus a trailing slash.
	 */
	static String server_network_pic_line; // 图片资源地址前缀

	public static String server_network_webview; // 详情

	public static String server_network_webview_intro; // 简介地址

	/**
	 * Neither init method assigns this field or the two suffixes below, so they keep these initial
	 * values.
	 */
	public static String activitytag = "@!activity-list";

	public static String newsUp = "@!news-list-up";

	public static String newsRight = "@!news-list-right";

	/**
	 * Assigned by init, and by initServer only when save is false; a saving initServer call keeps
	 * the previous value.
	 */
	public static String server_network_weichat; // 微聊

	public static String server_network_webview_help;// H5 帮助链接地址

	/**
	 * Used here only to build share_applogo.
	 */
	public static String RESOURCE_HOST; // 静态资源地址
	private static String RESOURCE_HOST_LINE; // 图片资源地址
	public static String ossBucket; // Bucket 名称

	public static String server_network_user;// 用户接口

	public static String server_network_news; // 新闻接口

	public static String server_network_newsactivity;// 活动接口

	/**
	 * Built from the same path as server_network_newsactivity, so both fields hold the same URL.
	 */
	public static String server_network_new_activity;// 活动接口

	public static String server_network_group;// 群接口

	public static String server_network_ads;// banner相关接口

	public static String server_network_statis;// 统计相关接口

	public static String server_network_company;// 公司相关接口


	public static String server_network_call;// 语音呼叫相关接口

	public static String server_network_notice_scan;// 免扫码

	/**
	 * Same URL as server_network_notice_scan.
	 */
	public static String server_network_notice_systemtime;// 免扫码系统时间

	public static String server_network_favorite;// 收藏相关

	public static String server_network_party;//党员

	public static String server_network_statistic;//统计相关

	public static String server_network_order;//订单

	public static String server_network_shop;//商城

	public static String server_network_magazine;//杂志

	/**
	 * Same URL as server_network, the /app/service.do endpoint.
	 */
	public static String server_network_point;//积分

	public static String server_network_feedback;//反馈

	public static String server_network_report;//危险上报

	/**
	 * Delegates with save set to true, so every call through this overload persists its arguments.
	 */
	public static void initServer(String server_network, String resources,
								  String pic_line, String ossBucket) {
		initServer(server_network, resources, pic_line, ossBucket, true);
	}

	/**
	 * The parameters server_network and ossBucket shadow the static fields of the same names, so
	 * inside this method the plain names mean the arguments, and the fields are written through
	 * the Servers prefix.
	 */
	public static void initServer(String server_network, String resources,
								  String pic_line, String ossBucket, boolean save) {
		// The four base fields are assigned first because every derived URL below reads them.
		RESOURCE_HOST_LINE = pic_line;
		RESOURCE_HOST = resources;
		Servers.ossBucket = ossBucket;
		SERVER_HOST = server_network;

		order = SERVER_HOST + "/bookDinner/html"; // 订餐

		jifen = SERVER_HOST + "/html5page/web/score.html"; // 积分
		rich = SERVER_HOST + "/html5page/web/wealth.html"; // 财富

		share_applogo = RESOURCE_HOST + "/app/display.png"; // 分享下载logo
		share_down = SERVER_HOST + "/download.html"; // 分享下载
		share_url = SERVER_HOST + "/share/share.do?newsId="; // 分享地址
		// 未显示公司信息调用ResServer.getAbsResUrl()，已登陆显示公司信息调用getAbsCorpResUrl
		server_network_tv = SERVER_HOST + "/tv/service.do";

		// Without the class prefix, this would assign the parameter instead of the field.
		Servers.server_network = SERVER_HOST + "/app/service.do";// 全局接口
		server_network_pic_line = RESOURCE_HOST_LINE + "/"; // 图片地址前缀
		// 详情
		Servers.server_network_webview = SERVER_HOST + "/html5page/web/nocircle.html";

		Servers.server_network_webview_intro = SERVER_HOST
				+ "/html5page/web/update.html?versionName="; // 简介地址
		server_network_webview_help = SERVER_HOST + "/help.html";

		server_network_user = SERVER_HOST + "/app/user/service.do";
		server_network_news = SERVER_HOST + "/app/news/service.do";
		server_network_newsactivity = SERVER_HOST
				+ "/app/newsActivity/service.do";
		server_network_group = SERVER_HOST + "/app/group/service.do";
		server_network_ads = SERVER_HOST + "/app/ad/service.do";
		server_network_statis = SERVER_HOST + "/app/statis/service.do";
		server_network_company = SERVER_HOST + "/app/company/service.do";
		server_network_notice_scan = SERVER_HOST + "/app/noticeView/service.do";
		server_network_notice_systemtime = SERVER_HOST
				+ "/app/noticeView/service.do";
		server_network_party = SERVER_HOST + "/app/party/service.do";//党
		server_network_point = SERVER_HOST + "/app/service.do";
		server_network_order = SERVER_HOST + "/app/order/service.do";//订单
		server_network_shop = SERVER_HOST + "/app/shop/service.do";//商城
		server_network_call = SERVER_HOST + "/app/call/service.do";

		server_network_statistic= SERVER_HOST + "/app/userBehaviorData/service.do";

		server_network_new_activity = SERVER_HOST + "/app/newsActivity/service.do";//活动新接口
		server_network_favorite = SERVER_HOST + "/app/favorites/service.do";//收藏
		server_network_magazine= SERVER_HOST + "/app/magazine/service.do";//电子杂志

		server_network_feedback= SERVER_HOST + "/app/feedback/service.do";//反馈
		server_network_report= SERVER_HOST + "/app/report/service.do";//危险上报

		//本地服务存储
		if(save){
			// Here server_network is the parameter, so the stored model holds the four raw
			// addresses, not the derived URLs.
			ServerModel serverModel = new ServerModel(server_network,resources,pic_line,ossBucket);
			// Writes under the key "serverinfo" through saveToLocal, using the application context
			// from MyApplication.
			saveToLocal(MyApplication.getContext(),serverModel);
		}else{ //初始化各自服务地址
			// On a non-saving call, the chat URL follows the build type, and yq.server then
			// overrides it just as init does.
			if (VersionUtils.isDevVersion()) { // 为测试环境
				server_network_weichat = "http://test.app.example/chat/login.do"; // 微聊
			} else if (VersionUtils.isDemoVersion()) {
				server_network_weichat = "http://demo.app.example/chat/login.do"; // 微聊
			} else {
				server_network_weichat = "http://app.example/chat/login.do"; // 微聊
			}
			if (CommonServer.localServer() != null) server_network_weichat = CommonServer.localServer() + "/chat/login.do";
		}
	}

	/**
	 * Order matters: hosts are chosen, yq.server may replace them, CommonServer.init builds the
	 * public server's fields, and only then are endpoints derived here from the final SERVER_HOST.
	 */
	public static void init() {
		if (VersionUtils.isDevVersion()) { // 为测试环境
			SERVER_ZIXUN = "http://media-test.example/";
			server_network_weichat = "http://test.app.example/chat/login.do"; // 微聊
			SERVER_HOST = "http://test.common.app.example:8080";
		} else if (VersionUtils.isDemoVersion()) {
			// The demo branch sets no SERVER_ZIXUN.
			server_network_weichat = "http://demo.app.example/chat/login.do"; // 微聊

			SERVER_HOST = "http://common.app.example:8080";
		} else {
			SERVER_ZIXUN = "http://media.example/";
			server_network_weichat = "http://app.example/chat/login.do"; // 微聊
			SERVER_HOST = "http://common.app.example:8080";
		}

		// The resource hosts and the bucket are the same for every build type.
		RESOURCE_HOST = "http://common.media.example"; // 静态资源地址
		RESOURCE_HOST_LINE = "http://common.img.app.example"; // 图片资源地址
		ossBucket = "belvitec-common";
		if (CommonServer.localServer() != null) { // 本机替身服务器 (yq.server)
			SERVER_HOST = RESOURCE_HOST = CommonServer.localServer();
			RESOURCE_HOST_LINE = SERVER_HOST + "/" + ossBucket;
			server_network_weichat = SERVER_HOST + "/chat/login.do";
		}

		// CommonServer.init reads only its own fields, VersionUtils and yq.server, not the values
		// set above, so its position here does not change its result.
		CommonServer.init();


		// These lines derive the same endpoint set as initServer, so an endpoint added to one
		// method needs adding to the other.
		jifen = SERVER_HOST + "/html5page/web/score.html"; // 积分
		rich = SERVER_HOST + "/html5page/web/wealth.html"; // 财富
		order = SERVER_HOST + "/bookDinner/html"; // 订餐

		share_applogo = RESOURCE_HOST + "/app/display.png"; // 分享下载logo
		share_down = SERVER_HOST + "/download.html"; // 分享下载
		share_url = SERVER_HOST + "/share/share.do?newsId="; // 分享地址
		// 未显示公司信息调用ResServer.getAbsResUrl()，已登陆显示公司信息调用getAbsCorpResUrl
		server_network_tv = SERVER_HOST + "/tv/service.do";

		server_network = SERVER_HOST + "/app/service.do";// 全局接口
		server_network_pic_line = RESOURCE_HOST_LINE + "/"; // 图片地址前缀
		// 详情
		server_network_webview = SERVER_HOST + "/html5page/web/nocircle.html";

		server_network_webview_intro = SERVER_HOST
				+ "/html5page/web/update.html?versionName="; // 简介地址
		server_network_webview_help = SERVER_HOST + "/help.html";

		server_network_user = SERVER_HOST + "/app/user/service.do";
		server_network_news = SERVER_HOST + "/app/news/service.do";
		server_network_newsactivity = SERVER_HOST
				+ "/app/newsActivity/service.do";
		server_network_group = SERVER_HOST + "/app/group/service.do";
		server_network_ads = SERVER_HOST + "/app/ad/service.do";
		server_network_statis = SERVER_HOST + "/app/statis/service.do";

		server_network_company = SERVER_HOST + "/app/company/service.do";

		server_network_notice_scan = SERVER_HOST + "/app/noticeView/service.do";
		server_network_notice_systemtime = SERVER_HOST
				+ "/app/noticeView/service.do";
		server_network_party = SERVER_HOST + "/app/party/service.do";//党
		server_network_point = SERVER_HOST + "/app/service.do";
		server_network_order = SERVER_HOST + "/app/order/service.do";//订单

		server_network_shop = SERVER_HOST + "/app/shop/service.do";//商城

		server_network_call = SERVER_HOST + "/app/call/service.do";

		server_network_statistic= SERVER_HOST + "/app/userBehaviorData/service.do";

		server_network_new_activity = SERVER_HOST + "/app/newsActivity/service.do";//活动新接口
		server_network_favorite = SERVER_HOST + "/app/favorites/service.do";//收藏
		server_network_magazine= SERVER_HOST + "/app/magazine/service.do";//电子杂志

		server_network_feedback= SERVER_HOST + "/app/feedback/service.do";//反馈
		server_network_report= SERVER_HOST + "/app/report/service.do";//危险上报

	}

	/**
	 * Reads SERVER_HOST and the corporate image prefix at call time; e.g. userId u1 and activityId
	 * a9 give
	 * SERVER_HOST/html5page/web/activity.html?userId=u1&activityId=a9&baseurl=SERVER_HOST/&resources=
	 * followed by server_network_pic_line.
	 */
	public static final String getActivityShareUrl(String userId, String activityId) {
		String server_network_share = SERVER_HOST + "/html5page/web/activity.html?userId="
				+ userId
				+ "&activityId="
				+ activityId
				+ "&baseurl="
				+ SERVER_HOST + "/&resources=" + ResServer.getCorpResUrl();
		return server_network_share;
	}

	/**
	 * 存放服务到本地
	 */
	public static void saveToLocal(Context c, ServerModel info) {
		// The key "serverinfo" must stay the same as the one in getFromLocal, or saved addresses
		// can no longer be read back.
		SerializableUtil.SerializableToLocal("serverinfo", c, info);
	}

	public static ServerModel getFromLocal(Context c){
		// Reads the ServerModel that saveToLocal stored under the same "serverinfo" key.
		return  SerializableUtil.SerializableFromLocal("serverinfo", c, ServerModel.class);
	}
}
