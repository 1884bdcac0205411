/*
 * Holds the shared maximum number of photos per pick, which can be changed at runtime, and finds
 * the most recently added image on shared storage.
 */
package com.belvitec.fiberhome.common.activity;

import android.database.Cursor;
import android.provider.MediaStore;

import com.belvitec.fiberhome.base.MyApplication;

/**
 * 多选图片的公共设置：一次最多可选张数（聊天 9 张、反馈 3 张，由打开选图页的一方设置），
 * 以及手机里最新的一张照片（聊天页据此推荐刚拍的照片）
 */
public class PhotoMultiSelectActivity {

    public static int DEFAULT_MAX_SELECTED_COUNT = 9;

    public static String getNewestPhoto() {
        // Sorted newest first by DATE_ADDED so the first row is the latest image; its DATA column
        // is the file path, and null means no cursor or no rows.
        Cursor cursor = MyApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
