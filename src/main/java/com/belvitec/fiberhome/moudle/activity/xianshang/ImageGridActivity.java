/*
 * Photo-picking grid. The image list comes in through the intent, and the current selection lives
 * in the static XianShangActivity2.imagePathList, which ImageGridAdapter changes directly. After
 * each toggle the adapter calls update() here so the "next" label shows the new count. The preview
 * button opens PhotoActivity only once something is selected. The next button opens
 * UploadImgActivity, which reads the same static list.
 */
package com.belvitec.fiberhome.moudle.activity.xianshang;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.model.ImageItem;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity;
import com.belvitec.fiberhome.moudle.activity.XianShangActivity2;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

	private AlbumHelper helper;
	private GridView gridView;

	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;
	private TextView sacn;
	private TextView next;



	@Override
	protected int setContentViewResId() {
		return R.layout.activity_image_grid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iamge_scan:
			// Preview needs at least one selected path; with an empty selection only a toast is
			// shown.
			if (XianShangActivity2.imagePathList.size() == 0) {
				ToastUtil.showShort(context, "请先选择图片");
				return;
			}
			Bundle bundle = new Bundle();
			// Opens the preview at the first selected image (position 0), with type 1 and
			// showPoint off.
			bundle.putInt("type", 1);
			bundle.putInt("position", 0);
			bundle.putBoolean("showPoint", false);
			IntentUtil.goToActivity(context, PhotoActivity.class, bundle);

			break;
		case R.id.iamge_next:
			bundle = new Bundle();
			IntentUtil.goToActivity(context, UploadImgActivity.class, bundle);
			break;
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		sacn = (TextView) findViewById(R.id.iamge_scan);
		next = (TextView) findViewById(R.id.iamge_next);
		sacn.setOnClickListener(this);
		next.setOnClickListener(this);
		// The count suffix appears only when non-zero: 3 selected paths give the base label plus
		// "(3)", and 0 gives the bare label.
		next.setText("下一步" + (XianShangActivity2.imagePathList.size() == 0 ? "" : "(" + XianShangActivity2.imagePathList.size() + ")"));

		addLeftReturnMenu();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Unchecked cast of the serialized extra "imagelist"; the caller must put a List of
		// ImageItem under that key.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only forces a redraw. Selecting and deselecting happen in the click listener the
				// adapter attaches to each cell view.
				adapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * Called by ImageGridAdapter after every toggle; uses the same label formula as initView.
	 */
	public void update() {
		next.setText("下一步" + (XianShangActivity2.imagePathList.size() == 0 ? "" : "(" + XianShangActivity2.imagePathList.size() + ")"));
	}

}
