/*
 * Launches the system camera and crop activities with fixed request codes and reads back the crop
 * result. The camera methods choose an output file, make sure its directory exists and send the
 * capture intent. The calling activity then receives the result in onActivityResult under
 * REQUEST_CAMERA or REQUEST_CAMERA_FEEDBACK. startPhotoZoom asks the crop activity to return the
 * bitmap inline, and setPicToView unpacks it.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvitec.fiberhome.base.Constant;

import java.io.File;

/**
 * 拍照与裁剪。请求码：拍照 22（反馈拍照 222），裁剪 33
 */
public class GetImage {
    public static final int REQUEST_CAMERA = 22;
    public static final int REQUEST_CAMERA_FEEDBACK = 222;
    public static final int REQUEST_CROP = 33;

    /**
     * 拍照保存到 SD卡/xiaoma2.jpg
     */
    public static void getImageFromCamera(Activity activity) {
        // With EXTRA_OUTPUT set, the image arrives in this file rather than inside the result
        // intent.
        takePicture(activity, new File(Environment.getExternalStorageDirectory() + "/xiaoma2.jpg"), REQUEST_CAMERA);
    }

    /**
     * 拍照保存到 Constant.path + fileName
     */
    public static void getImageFromCamera(Activity activity, String fileName) {
        takePicture(activity, new File(Constant.path + fileName), REQUEST_CAMERA);
    }

    /**
     * 拍照保存到 SD卡/title
     */
    public static void getImageFromCamera2(String title, Activity activity) {
        takePicture(activity, new File(Environment.getExternalStorageDirectory(), title), REQUEST_CAMERA_FEEDBACK);
    }

    private static void takePicture(Activity activity, File output, int requestCode) {
        File dir = output.getParentFile();
        // Parent directories are created here so the output path exists before the camera writes
        // to it.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪为 150x150 的正方形，结果随data返回
     */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect ratio of 1:1 together with a 150x150 output makes the result square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data puts the cropped bitmap in the result extras under "data", which is where
        // setPicToView reads it.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 取出裁剪结果：{Bitmap, BitmapDrawable}，没有结果时返回null
     */
    public static Object[] setPicToView(Context context, Intent data) {
        Bundle extras = data.getExtras();
        if (extras == null) {
            return null;
        }
        Bitmap photo = extras.getParcelable("data");
        if (photo == null) {
            return null;
        }
        // Index 0 is the Bitmap and index 1 is a drawable wrapping the same bitmap; callers cast
        // by position.
        return new Object[]{photo, new BitmapDrawable(context.getResources(), photo)};
    }
}
