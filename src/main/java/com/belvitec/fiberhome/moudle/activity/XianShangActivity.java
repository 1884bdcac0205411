/*
 * Shows the phone's images grouped by album in a grid. On each initData, AlbumHelper re-reads the
 * bucket list. Each cell loads the bucket's first image with Glide and shows the album name and
 * count. Tapping a cell passes that bucket's image list to ImageGridActivity as the "imagelist"
 * extra. The buckets field backs both the adapter and the click listener, so a grid position
 * indexes the same bucket in both.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.model.ImageBucket;
import com.belvitec.fiberhome.moudle.activity.xianshang.AlbumHelper;
import com.belvitec.fiberhome.moudle.activity.xianshang.ImageGridActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.List;

/**
 * 线上照片活动的"相册"：按相册列出手机图片，点开进入该相册的选图页
 */
public class XianShangActivity extends BaseActivity {

    /**
     * This is the list the adapter was built from, so a click position maps directly to a bucket.
     */
    private List<ImageBucket> buckets;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_xianshang;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("相册");
    }

    @Override
    protected void initData() {
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Passing true forces a new query, so albums changed since the last visit show up.
        buckets = helper.getImagesBucketList(true);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new MyBaseAdapter<ImageBucket>(this, buckets, R.layout.item_image_bucket) {
            @Override
            public void onInitView(View view, int position) {
                ImageBucket bucket = getItem(position);
                ImageView image = get(view, R.id.image);
                // AlbumHelper only creates a bucket when it adds an image, so get(0) always
                // exists. Because the query is sorted newest first, that image is the album's
                // newest.
                Glide.with(context).load(bucket.imageList.get(0).imagePath).placeholder(R.drawable.default_zixun)
                        .centerCrop().into(image);
                ((TextView) get(view, R.id.name)).setText(bucket.bucketName);
                ((TextView) get(view, R.id.count)).setText(String.valueOf(bucket.count));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // AlbumHelper builds imageList as an ArrayList, which is what makes this
                // Serializable cast succeed.
                bundle.putSerializable("imagelist", (Serializable) buckets.get(position).imageList);
                IntentUtil.goToActivity(XianShangActivity.this, ImageGridActivity.class, bundle);
            }
        });
    }
}
