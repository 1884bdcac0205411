/*
 * Shows picked images as a three-column grid of square cells, loads each with Glide and marks a
 * cell when its path is in the static CommentActivity.imagePathList. Tapping a cell adds or
 * removes that path, with at most three paths in the list, flips the item's isSelected flag and
 * then calls update() on the hosting context cast to SelectImage. The shared path list decides
 * what is selected: each bind rebuilds isSelected from it, so the same choice shows across
 * re-binds.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

/**
 * 图片选择gridView
 */
public class CommentAdapter extends MyBaseAdapter<Image> {

    private List<Image> list;
    private int screenWidth;
    private int selectTotal = 0;

    public CommentAdapter(Context context, List<Image> list) {
        super(context, list, R.layout.item_image_grid);
        // Usable width is the screen width less 2dp, and each cell takes a third of it. For
        // example, if 2dp is 6px on a 1080px screen, cells are 1074 / 3 = 358px square.
        screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);

    }

    @Override
    public void onInitView(View v, final int position) {
        ImageView selected = (ImageView) get(v, R.id.image);
        final ImageView isselected = (ImageView) get(v, R.id.isselected);
        final Image imageitems = getItem(position);
        selected.setTag(imageitems.getPath());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
        selected.setLayoutParams(params);

        // An empty or null path skips loading, so the cell keeps whatever image it last showed.
        if (!TextUtils.isEmpty(imageitems.getPath())) {
            Glide.with(context).load(imageitems.getPath()).placeholder(R.drawable.default_zixun).crossFade().into(selected);
        }
        // Checked on every bind because views are reused: the check mark and isSelected must be
        // reset from the shared list, not carried over from an earlier item.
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
                // Reads the item again by the captured position, so the list must not shrink while
                // the grid is showing.
                Image item = getList().get(position);
                String path = item.getPath();
                if (!item.isSelected) {
                    // Adding is refused once three paths are held. The toast then shows the
                    // current size, which is 3.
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
                // Reached only when the list really changed, because the early return above leaves
                // the flag as it was.
                item.isSelected = !item.isSelected;
                ((SelectImage) context).update();
            }
        });

    }
}
