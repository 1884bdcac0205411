package com.belvitec.fiberhome.base;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {
    /** 图片、视频等的保存目录 */
    public static String path = Environment.getExternalStorageDirectory() + "/youqu/";
}
