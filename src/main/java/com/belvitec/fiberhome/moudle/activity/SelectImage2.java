/*
 * Lets the comment image picker take a new photo from the first grid cell. A null placeholder is
 * put at the head of the image list for that cell, and the photo's file name is kept across
 * recreation through the saved state. When the camera returns OK and the file exists under
 * Constant.path, its absolute path is appended to CommentActivity's static imagePathList. The
 * screen then finishes with a "select" result.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.util.GetImage;

import java.io.File;
import java.util.List;

/**
 * 评论配图，第一格可拍照，拍的照片直接选中并返回评论页
 */
public class SelectImage2 extends SelectImage {

    /**
     * The timestamp gives each new instance its own file name, so a new photo does not overwrite
     * an earlier one.
     */
    private String fileName = "comment_" + System.currentTimeMillis() + ".jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The name is restored before super.onCreate, so it is already in place if the adapter is
        // built there.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName", fileName);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    @Override
    protected MyBaseAdapter<Image> createAdapter(List<Image> images) {
        // Index 0 is taken by the camera cell, so every real image moves one position later.
        images.add(0, null);
        return new CommentAdapter2(this, images, fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File photo = new File(Constant.path + fileName);
        // The exists check covers an OK result where no file was written.
        if (requestCode == GetImage.REQUEST_CAMERA && resultCode == RESULT_OK && photo.exists()) {
            CommentActivity.imagePathList.add(photo.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putExtra("select", true));
            finish();
        }
    }
}
