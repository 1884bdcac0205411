/*
 * Shared constants: the app's display name, and one hour and one day in milliseconds.
 */
package com.belvitec.fiberhome.global;

public class GlobalContants {

	/**
	 * 应用名称
	 */
	public static final String AppName = "悠趣";


	public static final long ONEHOUR_MILLIS = 60L * 60L * 1000L;
	public static final long ONEDAY_MILLIS = 1L * 24L * 60L * 60L * 1000L;
}
