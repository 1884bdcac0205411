/*
 * Shows a photo grid for feedback, where the first cell opens the camera and every other cell
 * shows a picture the user can tick or untick. The static FeedbackActivity.imagePathList holds the
 * chosen paths, shared with that screen, and is capped at three. Each bind reads each item's
 * isSelected from that list. Each tap changes the list and then calls update() on the hosting
 * SelectImage.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.util.GetImage;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;
import java.util.UUID;

public class FeedbackAdapter extends MyBaseAdapter<Image> {
    private int selectTotal = 0;

    private SelectImage activity;
    private List<Image> list;

    /**
     * The context must implement SelectImage, or the cast throws ClassCastException when the
     * adapter is built.
     */
    public FeedbackAdapter(Context context, List<Image> list) {
        super(context, list, R.layout.item_image_grid);
        activity = (SelectImage) context;
    }

    @Override
    public void onInitView(View view, final int position) {
        final ImageView selected = (ImageView) get(view, R.id.image);
        final ImageView isselected = (ImageView) get(view, R.id.isselected);
        Button photo_text = (Button) get(view, R.id.photo_text);
        final Image item = getItem(position);
        // Position 0 is the camera cell, so its image and tick views are hidden and only the
        // button shows.
        if (position == 0) {
            selected.setVisibility(View.GONE);
            isselected.setVisibility(View.GONE);
            photo_text.setVisibility(View.VISIBLE);
            photo_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FeedbackActivity.imagePathList.size() >= 3) {
                        ToastUtil.showShort(context, "最多只能选择" + FeedbackActivity.imagePathList.size() + "张");
                    } else {
                        // A random UUID name stops a new photo from overwriting an earlier one.
                        // The name is saved under "title" so that it can be read back after the
                        // camera returns.
                        String title = UUID.randomUUID().toString() + ".jpg";
                        PreferenceUtils.setPrefString(context, "title", title);
                        GetImage.getImageFromCamera2(title, activity);
                    }

                }
            });
        } else {
            photo_text.setVisibility(View.GONE);
            selected.setVisibility(View.VISIBLE);
            isselected.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getPath())
                    .centerCrop()
                    .placeholder(R.drawable.default_zixun)
                    .crossFade()
                    .into(selected);

            // The shared path list is the source of truth. isSelected is reset from it on every
            // bind, so a recycled row never keeps a stale tick.
            if (FeedbackActivity.imagePathList.contains(item.getPath())) {
                item.isSelected = true;
                isselected.setImageResource(R.drawable.icon_data_select);
            } else {
                item.isSelected = false;
                isselected.setImageResource(R.drawable.icon_data_select2);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Image imageItem = getList().get(position);
                if (imageItem != null) {
                    String path = imageItem.getPath();
                    // Selecting is refused once three paths are held. Deselecting is always
                    // allowed.
                    if (!imageItem.isSelected) {
                        if (FeedbackActivity.imagePathList.size() >= 3) {
                            ToastUtil.showShort(context, "最多只能选择" + FeedbackActivity.imagePathList.size() + "张");
                            return;
                        } else {
                            isselected.setImageResource(R.drawable.icon_data_select);
                            selectTotal = selectTotal + 1;
                            // A new path goes in at index 0, so the most recent pick comes first
                            // in the shared list.
                            FeedbackActivity.imagePathList.add(0, path);
                        }
                    } else {
                        isselected.setImageResource(R.drawable.icon_data_select2);
                        selectTotal = selectTotal - 1;
                        FeedbackActivity.imagePathList.remove(path);

                    }
                    // The flag is flipped only after the list has changed. The early return above
                    // leaves both the flag and the list unchanged.
                    imageItem.isSelected = !imageItem.isSelected;
                    ((SelectImage) context).update();
                }

            }
        });
    }
}
