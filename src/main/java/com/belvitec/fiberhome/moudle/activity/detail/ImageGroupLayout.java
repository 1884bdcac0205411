/*
 * Shows up to three pictures of a news item in three fixed image views from the inflated layout.
 * The constructor collects the views in order into imageList and gives each one the default
 * background picture. setData then hides the group for an empty list, or shows one view per URL
 * and loads each picture through Glide.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于资讯多图的视图容器
 */
public class ImageGroupLayout extends LinearLayout {

    /**
     * Number of image views in the layout and in imageList; setData reads slots 0 to 2.
     */
    private static final int COUNT_IMAGE = 3;
    // 数据
    private final List<ImageView> imageList = new ArrayList<ImageView>();

    public ImageGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_image_group3, this);
        // 清除所有数据
        imageList.clear();

        // 填充所有布局
        ImageView imageView1 = (ImageView) findViewById(R.id.img_logo1);
        // FIT_XY stretches the default picture over the whole view until real pictures are loaded.
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView1.setImageResource(R.drawable.comment_bg_48);
        imageList.add(imageView1);  // 缓存
        ImageView imageView2 = (ImageView) findViewById(R.id.img_logo2);
        imageView2.setImageResource(R.drawable.comment_bg_48);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageList.add(imageView2);  // 缓存
        ImageView imageView3 = (ImageView) findViewById(R.id.img_logo3);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setImageResource(R.drawable.comment_bg_48);
        imageList.add(imageView3);  // 缓存
    }

    public ImageGroupLayout(Context context) {
        this(context, null);
    }

    /**
     * 设置所有的数据
     */
    public void setData(List<String> imageUrlList) {
        // The list must not be null; an empty list hides the whole group.
        if (imageUrlList.size() < 1) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // 先全部隐藏，然后根据数量决定显示的数量
            for (int i = 0; i < COUNT_IMAGE; i++) {
                // 查找当前图片
                ImageView imageView = imageList.get(i);
                // 当前图片默认隐藏
                imageView.setVisibility(View.INVISIBLE);
                // 当图片的添加坐标小于集合里的数量，则添加到布局中
                if (i < imageUrlList.size()) {
                    // Slots past the end of the list stay INVISIBLE and keep their space, so with
                    // two URLs the third place is blank and the first two keep their size.
                    imageView.setVisibility(View.VISIBLE);
                    // An empty entry shows the default picture instead of starting a load.
                    if (TextUtils.isEmpty(imageUrlList.get(i))) {
                        imageView.setImageResource(R.drawable.comment_bg_48);
                    } else {
                        String currImageUrl = ResServer.getAbsResUrl(imageUrlList.get(i));
                        // The path is made absolute first, and the loaded picture is
                        // centre-cropped, with the default shown while it loads.
                        Glide.with(getContext()).load(currImageUrl).centerCrop().placeholder(R.drawable.comment_bg_48).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageView);
                    }
                }
            }
        }
    }

}
