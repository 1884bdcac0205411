/*
 * Shows a grid of device images for feedback, working on the static FeedbackActivity.imagePathList
 * shared with other screens. initData loads the image list from ImageProvider and puts a null
 * entry in front as the grid's first cell, and onResume refreshes the grid and the count on the
 * next button each time the screen returns. The buttons open a preview, go on to FeedbackActivity,
 * or clear the list and go back with success=false. After request 222 returns, a file named by the
 * "title" preference is added to the front of the list, saved under "feedback" and scanned into
 * the media store.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.moudle.activity.xianshang.ImageProvider;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.List;

public class SelectImage extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private FeedbackAdapter adapter;
    protected static final Bitmap bimap = null;
    private TextView next;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_xianshang2;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Needs the adapter created in initData; selections made on other screens change the
        // shared list, so the grid and label are refreshed every time the screen comes back.
        adapter.notifyDataSetChanged();
        update();
    }

    @Override
    protected void initView() {
        // remove(Object) drops only the first null, so any later null entries remain in the shared
        // list.
        if (FeedbackActivity.imagePathList.contains(null)) {
            FeedbackActivity.imagePathList.remove(null);
        }
        gridView = (GridView) findViewById(R.id.gridview);//初始化gridview
        next = (TextView) findViewById(R.id.iamge_next);
        TextView iamge_scan = (TextView) findViewById(R.id.iamge_scan);
        TextView cancel = (TextView) findViewById(R.id.exit);
        iamge_scan.setOnClickListener(this);
        TextView xiangce = (TextView) findViewById(R.id.xiangce);
        xiangce.setOnClickListener(this);
        cancel.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamge_scan:
                // The preview opens at position 0 with type 1 and showPoint=false, and only when
                // at least one path is selected.
                if (FeedbackActivity.imagePathList.size() == 0) {
                    ToastUtil.showShort(context, "请先选择图片");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putInt("position", 0);
                    bundle.putBoolean("showPoint", false);
                    IntentUtil.goToActivity(context, PhotoActivity4.class, bundle);
                }
                break;
            case R.id.iamge_next:
                if (FeedbackActivity.imagePathList.size() == 0) {
                    ToastUtil.showShort(context, "请先选择图片");
                } else {
                    Bundle bundle = new Bundle();
                    IntentUtil.goToActivity(context, FeedbackActivity.class, bundle);
                }
                break;
            // Cancelling empties the shared list before returning, so FeedbackActivity receives
            // success=false along with no images.
            case R.id.exit:
                Bundle bundle = new Bundle();
                bundle.putBoolean("success", false);
                FeedbackActivity.imagePathList.clear();
                IntentUtil.goToActivity(context, FeedbackActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Inserting at index 0 puts the newest image first, and the whole list is saved locally under
     * the "feedback" key before the media scan starts.
     */
    public void fileScan(String path) {
        FeedbackActivity.imagePathList.add(0, path);
        SerializableUtil.SerializableToLocal("feedback", this, FeedbackActivity.imagePathList);
        File file = new File(path);
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file name comes from the "title" preference and is resolved against external
        // storage; the preference is cleared afterwards, and FeedbackActivity opens whether or not
        // the file was found.
        if (requestCode == 222) {
            // 通知媒体更新
            String title = PreferenceUtils.getPrefString(this, "title", null);
            File file = new File(Environment.getExternalStorageDirectory(), title);
            if (file.exists()) {
                fileScan(file.getAbsolutePath());
            }
            PreferenceUtils.setPrefString(context, "title", null);
            IntentUtil.goToActivity(context, FeedbackActivity.class);
        }
    }

    @Override
    protected void initData() {
        ImageProvider imageProvider = new ImageProvider(context);
        List<Image> list = imageProvider.getList();
        // The null at index 0 is a placeholder first cell that comes before the real images from
        // ImageProvider.
        list.add(0, null);
        adapter = new FeedbackAdapter(this,list);
        gridView.setAdapter(adapter);
    }

    /**
     * The count is only appended when the list is non-empty, e.g. three selected paths give the
     * label followed by "(3)".
     */
    public void update() {
        next.setText("下一步"
                + (FeedbackActivity.imagePathList.size() == 0 ? "" : "("
                + FeedbackActivity.imagePathList.size() + ")"));
    }
}
