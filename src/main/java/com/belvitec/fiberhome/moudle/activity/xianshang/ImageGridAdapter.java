/*
 * Grid adapter for ImageItem cells. Each cell is a square a third of the usable screen width. Its
 * check mark is derived from the static XianShangActivity2.imagePathList, which stays the source
 * of truth for selection. A click adds or removes the item's path there, subject to the
 * XianShangActivity2.MAX cap. It then tells the hosting ImageGridActivity to refresh its count, so
 * the context passed in must be that activity.
 */
package com.belvitec.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.model.ImageItem;
import com.belvitec.fiberhome.moudle.activity.XianShangActivity2;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

public class ImageGridAdapter extends MyBaseAdapter<ImageItem> {

	private int selectTotal = 0;

	private int screenWidth;



	public ImageGridAdapter(Context context, List<ImageItem> list) {
		super(context, list, R.layout.item_image_grid);
		// Usable width is the screen width minus 2dp. For example, a 1080px screen at 3x density
		// loses 6px, and each cell is 1074 / 3 = 358px square.
		screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);
	}


	@Override
	public void onInitView(View view, final int position) {
		final ImageView selected = get(view, R.id.image);
		final ImageView isselected = get(view, R.id.isselected);
		ImageItem item = getItem(position);
		// isSelected is recomputed from the shared path list on every bind, so the flag matches
		// the list whatever state the item held before.
		if (XianShangActivity2.imagePathList.contains(item.imagePath)) {
			item.isSelected = true;
			isselected.setImageResource(R.drawable.icon_data_select);
		} else {
			item.isSelected = false;

			isselected.setImageResource(R.drawable.icon_data_select2);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
		selected.setLayoutParams(params);
		// Skips loading when the path is empty, so that cell shows no picture.
		if (!TextUtils.isEmpty(item.imagePath)) {
			Glide.with(context).load(item.imagePath).placeholder(R.drawable.default_zixun).crossFade().into(selected);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is fetched again by the captured position, and the path becomes the key
				// into the shared list.
				ImageItem imageItem = getList().get(position);
				String path = imageItem.imagePath;
				if (!imageItem.isSelected) {
					// The cap is checked only when adding; deselecting is always allowed.
					if (XianShangActivity2.imagePathList.size() >= XianShangActivity2.MAX) {
						ToastUtil.showShort(context, "最多只能选择" + XianShangActivity2.imagePathList.size() + "张");
						return;
					}
					isselected.setImageResource(R.drawable.icon_data_select);
					selectTotal++;
					XianShangActivity2.imagePathList.add(path);
				} else {
					isselected.setImageResource(R.drawable.icon_data_select2);
					selectTotal--;
					// Removes the first equal path from the shared list.
					XianShangActivity2.imagePathList.remove(path);
				}

				// Flipping after the list change keeps the flag in step with the list. The host
				// activity then refreshes, and the cast requires the context to be an
				// ImageGridActivity.
				imageItem.isSelected = !imageItem.isSelected;
				((ImageGridActivity) context).update();
			}
		});

	}
}
