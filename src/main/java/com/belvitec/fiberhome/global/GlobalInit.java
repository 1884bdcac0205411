/*
 * Module start-up: moduleInit calls WorkPhoneUtils.getLeftTime with the application context and a
 * null second argument.
 */
package com.belvitec.fiberhome.global;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;

/**
 * 完成模块的初始化
 * */
public class GlobalInit {
	public static void moduleInit(){
		WorkPhoneUtils.getLeftTime(MyApplication.getContext(), null);//时间初始化
	}
}
