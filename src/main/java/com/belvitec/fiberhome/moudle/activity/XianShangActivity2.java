/*
 * Shows a grid of images from ImageProvider through ImageGridAdapter2 and lets the user preview
 * the selection, go on to UploadImgActivity, or open XianShangActivity. The selected image paths
 * live in the public static imagePathList, so other screens can change it; onResume refreshes the
 * grid and the count on the next button each time the screen returns. initView stores the launch
 * extras in static fields. onDestroy clears the static state. onResume uses adapter, which is only
 * created in initData, so initData must have run before the first resume.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.model.Image;
import com.belvitec.fiberhome.moudle.activity.xianshang.ImageGridAdapter2;
import com.belvitec.fiberhome.moudle.activity.xianshang.ImageProvider;
import com.belvitec.fiberhome.moudle.activity.xianshang.UploadImgActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XianShangActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Static so other screens can read it; it is passed on in the bundle when opening
	 * XianShangActivity and reset to null in onDestroy.
	 */
	public static String activityId;
	/**
	 * Holds the "imagecount" extra, or -1 when the extra is absent.
	 */
	public static int MAX;
	public static String title;
	/**
	 * Shared selection list: the preview check and update() read its size, and onDestroy clears it
	 * so the next launch starts empty.
	 */
	public static List<String> imagePathList = new ArrayList<String>();
	public static Map<String, String> photeMap = new HashMap<String, String>();
	protected static final Bitmap bimap = null;

	private GridView gridView;
	private TextView next;
	private ImageGridAdapter2 adapter;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_xianshang2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh both the grid and the button label, since the static selection may have changed
		// while this screen was paused.
		adapter.notifyDataSetChanged();
		update();
	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		next = (TextView) findViewById(R.id.iamge_next);
		findViewById(R.id.iamge_scan).setOnClickListener(this);
		next.setOnClickListener(this);
		findViewById(R.id.xiangce).setOnClickListener(this);
		// getExtras() returns null when the activity is started without extras, so both reads here
		// would then throw a NullPointerException.
		activityId = getIntent().getExtras().getString("activityId");
		MAX = getIntent().getExtras().getInt("imagecount", -1);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iamge_scan:
			// With nothing selected, only a toast is shown and the preview screen is not opened.
			if (imagePathList.size() == 0) {
				ToastUtil.showShort(context, "请先选择图片");
				break;
			}
			Bundle bundle_scan = new Bundle();
			bundle_scan.putInt("type", 1);
			bundle_scan.putInt("position", 0);
			bundle_scan.putBoolean("showPoint", false);
			IntentUtil.goToActivity(context, PhotoActivity.class, bundle_scan);
			break;
		case R.id.iamge_next:
			Bundle bundle = new Bundle();
			IntentUtil.goToActivity(context, UploadImgActivity.class, bundle);
			break;
		case R.id.exit:
			finish();
			break;
		case R.id.xiangce:
			Bundle back = new Bundle();
			back.putString("activityId", activityId);
			IntentUtil.goToActivity(context, XianShangActivity.class, back);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		ImageProvider system = new ImageProvider(context);
		List<Image> list = system.getList();
		adapter = new ImageGridAdapter2(this, list);
		gridView.setAdapter(adapter);
	}

	public void update() {
		// The count suffix is added only for a non-empty selection, e.g. 3 paths gives "下一步(3)"
		// and 0 gives just "下一步".
		next.setText("下一步" + (imagePathList.size() == 0 ? "" : "(" + imagePathList.size() + ")"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Statics outlive the activity, so they are reset here to keep a later launch from seeing
		// this session's selection and id.
		imagePathList.clear();
		activityId = null;
		title = null;
		photeMap.clear();
	}

}
