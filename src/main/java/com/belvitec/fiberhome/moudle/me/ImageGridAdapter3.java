/*
 * Binds LocalMedia items into an image grid, optionally with a camera cell at position 0. setData
 * marks that cell by putting a null at the head of the list. onInitView then shows the camera tile
 * there and loads item.path with Glide everywhere else. A camera tap goes to a registered
 * OnCameraCaptureViewClicked, and without one it falls back to GetImage.getImageFromCamera.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.util.GetImage;

import java.util.List;

public class ImageGridAdapter3 extends MyBaseAdapter<LocalMedia> {
    private SelectImageActivity activity;
    private boolean canPhoto;
    private boolean disablePhoto;// 如果设置该项为true， 则Camera字段无效

    /**
     * This changes the caller's list. For [a, b] it becomes [null, a, b], [] becomes [null], and
     * [null, a] is left as is, so calling it again does not add a second placeholder.
     */
    public void setData(boolean canPhoto, List<LocalMedia> data){
        this.canPhoto = canPhoto;
        if (!disablePhoto && canPhoto) {
            if (data.isEmpty() || data.get(0) != null) {
                data.add(0, null);
            }
        }
        this.removewaddAll(data);
    }


    public ImageGridAdapter3(Context context) {
        super(context, R.layout.item_image_grid3);
        activity = (SelectImageActivity) context;
    }

    /**
     * As with the other constructor, the context must be a SelectImageActivity.
     */
    public ImageGridAdapter3(Context context, List<LocalMedia> data) {
        super(context, data, R.layout.item_image_grid3);
        activity = (SelectImageActivity) context;
    }

    @Override
    public void onInitView(View view, final int position) {
        ImageView selected = (ImageView) get(view, R.id.image);
        View view_photo = get(view, R.id.view_photo);
        final LocalMedia item = getItem(position);

        // disablePhoto wins over canPhoto, and once set it clears canPhoto for good, even if
        // setData is called again later.
        if(disablePhoto)
            canPhoto = false;
        // 如果允许拍照
        if(canPhoto){
            if (position == 0) {// 如果是第一个并显示拍照图
                view_photo.setVisibility(View.VISIBLE);
                selected.setVisibility(View.GONE);
                view_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mCameraCaptureListener != null){
                            mCameraCaptureListener.onCaptureImageClicked(activity);
                        }else{
                            GetImage.getImageFromCamera(activity);
                        }
                    }
                });
            }else{
                selected.setVisibility(View.VISIBLE);
                view_photo.setVisibility(View.GONE);
                Glide.with(context).load(item.path)
                        .centerCrop()
                        .placeholder(R.drawable.comment_bg_36)
                        .crossFade()
                        .into(selected);
            }
        }else{
            selected.setVisibility(View.VISIBLE);
            view_photo.setVisibility(View.GONE);
            Glide.with(context).load(item.path)
                    .centerCrop()
                    .placeholder(R.drawable.comment_bg_36)
                    .crossFade()
                    .into(selected);
        }
    }

    /**
     * Call this before setData, because setData checks this flag to decide whether to insert the
     * null camera placeholder.
     */
    public void setDisablePhoto(boolean disablePhoto) {
        this.disablePhoto = disablePhoto;
    }

    public interface OnCameraCaptureViewClicked{
        void onCaptureImageClicked(Activity activity);
    }

    /**
     * When null, camera taps fall back to GetImage.getImageFromCamera.
     */
    private OnCameraCaptureViewClicked mCameraCaptureListener;

    public void setCameraCaptureListener(OnCameraCaptureViewClicked listener){
        mCameraCaptureListener = listener;
    }
}
