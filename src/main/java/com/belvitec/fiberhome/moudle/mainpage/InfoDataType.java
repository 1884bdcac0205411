/*
 * Integer codes for info categories: one positive department code, and negative codes for all,
 * activity, video, latest and hottest.
 */
package com.belvitec.fiberhome.moudle.mainpage;

public class InfoDataType
{
	public static final int TYPE_ALL = -6;
	/** 部门信息类型 */
	public final static int TYPE_DEPARTMENT = 11;
	/** 福利活动类型 */
	public static final int TYPE_ACTIVITY = -3;
	/** 视频类型 */
	public static final int TYPE_VIDEO = -4;
	/** 内容新鲜 */
	public static final int TYPE_LATEST = -1;
	/** 内容热度 */
	public static final int TYPE_HOTEST = -2;

}
