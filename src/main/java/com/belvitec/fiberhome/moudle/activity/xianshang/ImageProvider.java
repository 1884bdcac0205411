/*
 * Returns every image path from the media store's external images as Image objects, newest first,
 * through AbstructProvider's getList. Each call runs a fresh query and builds a new list.
 */
package com.belvitec.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvitec.fiberhome.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机里的全部图片，新的在前
 */
public class ImageProvider implements AbstructProvider {

    private final Context context;

    public ImageProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<Image> getList() {
        List<Image> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Image(cursor.getString(0)));
            }
            cursor.close();
        }
        return list;
    }
}
