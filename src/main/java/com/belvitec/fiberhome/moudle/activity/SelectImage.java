/*
 * Shows local images in a grid and displays how many paths are in CommentActivity's static
 * imagePathList. createAdapter supplies the grid adapter and can be overridden by subclasses.
 * update rewrites the confirm label from the list's size. Either button finishes the screen, but
 * only the confirm button returns RESULT_OK.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.moudle.activity.xianshang.ImageProvider;

import java.util.List;

/**
 * 评论配图：从手机图片中选（最多 3 张，记在 CommentActivity.imagePathList），确定后返回评论页
 */
public class SelectImage extends BaseActivity implements View.OnClickListener {

    private TextView next;
    private MyBaseAdapter<Image> adapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_xianshang2;
    }

    @Override
    protected void initView() {
        next = (TextView) findViewById(R.id.iamge_next);
        next.setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = createAdapter(new ImageProvider(this).getList());
        ((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
        // update reads next, which initView sets, so initView must run before initData.
        update();
    }

    protected MyBaseAdapter<Image> createAdapter(List<Image> images) {
        return new CommentAdapter(this, images);
    }

    public void update() {
        int size = CommentActivity.imagePathList.size();
        // For example, 2 paths give "确定(2)" and none gives just "确定".
        next.setText("确定" + (size == 0 ? "" : "(" + size + ")"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iamge_next) {
            // The intent carries only a flag. The chosen paths stay in the static list.
            setResult(RESULT_OK, new Intent().putExtra("select", true));
        }
        finish();
    }
}
