/*
 * Fills a three-column grid in which position 0 is always a camera tile and every other position
 * is an image tile that can be selected. Selection state lives in the static
 * CommentActivity.imagePathList, at most three paths: taps on image tiles add or remove paths, and
 * the camera tile opens the camera only while fewer than three are held. After each change the
 * hosting context, cast to SelectImage2, is told to update. fileName is passed through unchanged
 * to GetImage.getImageFromCamera.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GetImage;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

/**
 * 图片选择gridView
 */
public class CommentAdapter2 extends MyBaseAdapter<Image> {

    private List<Image> list;
    private int screenWidth;
    private int selectTotal = 0;
    private Context context;
    private String fileName;

    /**
     * pathname is stored only to hand to the camera helper when the camera tile is tapped.
     */
    public CommentAdapter2(Context context, List<Image> list,String pathname) {
        super(context, list, R.layout.item_image_grid2);
        this.context=context;
        this.fileName=pathname;
        screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);

    }

    @Override
    public void onInitView(View v, final int position) {
        ImageView selected = (ImageView) get(v, R.id.image);
        final ImageView isselected = (ImageView) get(v, R.id.isselected);
        RelativeLayout photo=(RelativeLayout) get(v,R.id.phote);
        Button button=(Button) get(v,R.id.photo_btn);
        RelativeLayout listView=(RelativeLayout) get(v,R.id.list_view);

        final Image imageitems = getItem(position);
        // Only the tag assignment allows a null item, as the camera tile's item may be. Image
        // tiles below assume a non-null item.
        if(imageitems!=null){
            selected.setTag(imageitems.getPath());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
        selected.setLayoutParams(params);
        // The camera tile uses the same square size as image tiles, so the grid stays even.
        photo.setLayoutParams(params);

        // The first element of the list is never drawn as an image. That slot is always the camera
        // tile, whatever item it holds.
        if(position==0){
            listView.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same three-path limit as selection, so a new photo cannot push the
                    // count past three.
                    if (CommentActivity.imagePathList.size() >= 3) {
                        ToastUtil.showShort(context, "最多只能选择" + CommentActivity.imagePathList.size() + "张");
                    } else {
                        GetImage.getImageFromCamera(((SelectImage2)context), fileName);
                    }
                }
            });
        }else{
            photo.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.SOURCE makes Glide keep the original file data on disk rather than
            // only resized copies.
            Glide.with(context).load(imageitems.getPath()).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(selected);
            // Rebuilt from the shared list on each bind, because recycled rows must not keep an
            // old check mark.
            if (CommentActivity.imagePathList.contains(imageitems.getPath())) {
                imageitems.isSelected = true;
                isselected.setImageResource(R.drawable.icon_data_select);
            } else {
                imageitems.isSelected = false;
                isselected.setImageResource(R.drawable.icon_data_select2);
            }
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Image item = getList().get(position);
                    String path = item.getPath();
                    if (!item.isSelected) {
                        // Adding is refused at three paths. The toast then reports the current
                        // size, 3.
                        if (CommentActivity.imagePathList.size() >= 3) {
                            ToastUtil.showShort(context, "最多只能选择" + CommentActivity.imagePathList.size() + "张");
                            return;
                        }
                        isselected.setImageResource(R.drawable.icon_data_select);
                        ++selectTotal;
                        CommentActivity.imagePathList.add(path);
                    } else {
                        isselected.setImageResource(R.drawable.icon_data_select2);
                        --selectTotal;
                        CommentActivity.imagePathList.remove(path);

                    }
                    // Flipped only after the list was changed. The early return above leaves it as
                    // it was.
                    item.isSelected = !item.isSelected;
                    ((SelectImage2) context).update();
                }
            });
        }
    }
}
