/*
 * Static globals: a maximum bitmap width and height that start at 0, and a minimum valid size of
 * 4*1024 = 4096.
 */
package com.belvitec.fiberhome.global;

/***
 * 用于存放静态全局记录的地方
 * 
 * 
 */
public class GlobalRecorder {
	/**
	 * 手机设备最大宽度和高度 单位为像素 初始值 0
	 * */
	public static int maxBitmapWidth = 0;
	public static int maxBitmapHeight = 0;
	
	/**
	 * 图片有效的最小宽高
	 */
	public static final int VALID_MIN_WH = 4*1024;
}
