/*
 * Builds the public (common) server's URLs into mutable static fields. init picks base hosts by
 * build type through VersionUtils. It then replaces them with the yq.server system property when
 * that is set, and only after that derives each endpoint by appending a fixed path to SERVER_HOST
 * or SERVER_ARTICLEN_SHARE. Servers.init calls init, and ResServer reads server_network_pic_line
 * from the same package to complete relative image links. getActivityShareUrl reads
 * SERVER_ARTICLEN_SHARE at call time, so it too depends on init having run.
 */
package com.belvitec.fiberhome.http;

import com.belvitec.fiberhome.util.VersionUtils;

/***
 * 存放公共服务器接口
 * 
 * 
 */
public class CommonServer {

	/**
	 * Base for most derived endpoint URLs; it is private, so other code only sees the URLs built
	 * from it.
	 */
	private static String SERVER_HOST; // 动态地址
	public static String SERVER_ARTICLE;
	/**
	 * Base for the article-share, QR download and shop-share URLs; in each build branch it is a
	 * different host from SERVER_HOST unless yq.server is set.
	 */
	public static String SERVER_ARTICLEN_SHARE;

	public static String jifen;

	public static String rich;

	public static String share_url;

	public static String share_down;

	public static String server_network_tv; // 电视相关接口

	public static String server_network;

	/**
	 * Package-private so ResServer can prefix relative image paths with it; init sets it to
	 * RESOURCE_HOST_LINE plus a trailing slash.
	 */
	static String server_network_pic_line; // 图片资源地址前缀

	public static String server_network_webview; // 详情

	public static String server_network_webview_intro; // 简介地址

	public static String server_network_webview_help;// H5 帮助链接地址

	private static String RESOURCE_HOST_LINE; // 图片资源地址
	public static String ossBucket; // Bucket 名称

	public static String server_network_user;// 用户接口

	public static String server_network_news; // 新闻接口

	public static String server_network_newsactivity;// 活动接口

	public static String server_network_group;// 群接口

	public static String server_network_ads;// banner相关接口

	public static String server_network_statis;// 统计相关接口

	public static String server_network_company;// 公司相关接口

	public static String server_network_call;// 语音呼叫相关接口

	public static String server_network_notice_scan;// 免扫码

	public static String server_network_notice_systemtime;// 免扫码系统时间

	public static String server_network_favorite;// 收藏相关

	public static String server_network_contacts;// 联系人相关

	public static String server_network_qr_zixun;

	public static String server_network_qr_activity;

	public static String server_network_shop_share;// 分享商城地址

	public static String server_network_article_share;
	
	public static String server_network_statistic;//统计相关

	public static void init() {
		// Dev builds use the test hosts and the belvitec-common-test bucket; the demo branch and
		// the final branch assign identical values.
		if (VersionUtils.isDevVersion()) { // 为测试环境
			SERVER_ARTICLE = "http://test.oss.app.example";
			SERVER_ARTICLEN_SHARE = "http://test.app.example:8080";
			RESOURCE_HOST_LINE = "http://commontest.img.app.example"; 
			ossBucket = "belvitec-common-test";
			SERVER_HOST = "http://test.common.app.example:8080";
		} else if (VersionUtils.isDemoVersion()) {
			SERVER_ARTICLE = "http://oss.app.example";
			SERVER_ARTICLEN_SHARE = "http://app.example:8080";
			RESOURCE_HOST_LINE = "http://common.img.app.example"; 
			ossBucket = "belvitec-common";
			SERVER_HOST = "http://common.app.example:8080";
		} else {
			SERVER_ARTICLE = "http://oss.app.example";
			SERVER_ARTICLEN_SHARE = "http://app.example:8080";
			// 正式环境
			RESOURCE_HOST_LINE = "http://common.img.app.example";
			ossBucket = "belvitec-common";
			SERVER_HOST = "http://common.app.example:8080";  //动态地址
		}
		if (localServer() != null) { // 本机替身服务器 (yq.server)
			SERVER_ARTICLE = SERVER_ARTICLEN_SHARE = SERVER_HOST = localServer();
			RESOURCE_HOST_LINE = SERVER_HOST + "/" + ossBucket;
		}
		
		// Derived URLs are built after the override, so moving these lines above it would leave
		// them pointing at the build-type hosts.
		jifen = SERVER_HOST + "/html5page/web/score.html"; // 积分
		rich = SERVER_HOST + "/html5page/web/wealth.html"; // 财富

		share_down = SERVER_HOST + "/download.html"; // 分享下载
		share_url = SERVER_HOST + "/share/share.do?newsId="; // 分享地址
		server_network_tv = SERVER_HOST + "/tv/service.do";

		server_network = SERVER_HOST + "/app/service.do";// 全局接口
		server_network_pic_line = RESOURCE_HOST_LINE + "/"; // 图片地址前缀

		server_network_webview = SERVER_HOST + "/html5page/web/nocircle.html"; // 详情

		server_network_webview_intro = SERVER_HOST
				+ "/html5page/web/update.html?versionName="; // 简介地址
		server_network_webview_help = SERVER_HOST + "/help.html";

		server_network_user = SERVER_HOST + "/app/user/service.do";
		server_network_news = SERVER_HOST + "/app/news/service.do";
		server_network_newsactivity = SERVER_HOST + "/app/newsActivity/service.do";
		server_network_group = SERVER_HOST + "/app/group/service.do";
		server_network_ads = SERVER_HOST + "/app/ad/service.do";
		server_network_statis = SERVER_HOST + "/app/statis/service.do";
		server_network_company = SERVER_HOST + "/app/company/service.do";
		server_network_call = SERVER_HOST + "/app/call/service.do";
		server_network_notice_scan = SERVER_HOST + "/app/noticeView/service.do";
		// Same URL as server_network_notice_scan; both point at the noticeView service.
		server_network_notice_systemtime = SERVER_HOST
				+ "/app/noticeView/service.do";
		server_network_favorite = SERVER_HOST + "/app/favorites/service.do";
		server_network_contacts = SERVER_HOST + "/app/userRelation/service.do";
		server_network_statistic= SERVER_HOST + "/app/userBehaviorData/service.do";
		
		// Ends in "id=", so callers append the article id directly.
		server_network_article_share = SERVER_ARTICLEN_SHARE
				+ "/html5page/web/article.html?id=";

		server_network_qr_zixun = SERVER_ARTICLEN_SHARE
				+ "/download.html?newsID=";
		server_network_qr_activity = SERVER_ARTICLEN_SHARE
				+ "/download.html?activityID=";

		// Same string as server_network_qr_activity.
		server_network_shop_share = SERVER_ARTICLEN_SHARE
				+ "/download.html?activityID=";
	}
	
	/** 系统属性 yq.server（如 http://127.0.0.1:8099）：设置时公共服务器与资源地址都指向它 */
	public static String localServer() {
		// Returns null when the property is unset; both init methods in this package treat any
		// non-null value as an override.
		return System.getProperty("yq.server");
	}

	/**
	 * Reads SERVER_ARTICLEN_SHARE at call time; e.g. id 7 and activityid 3 give the share host
	 * followed by /html5page/html/share/goodsDetail.html?goodsId=7&activityId=3.
	 */
	public static String getActivityShareUrl(String id, String activityid) {
		
		return SERVER_ARTICLEN_SHARE+"/html5page/html/share/goodsDetail.html?goodsId="+id+"&activityId="+activityid;
	}
}
