/*
 * Lets the user pick an image from local folders and handles it according to the "type" extra
 * given to startActivity: type 1 crops it and passes the crop to PersonalInfoActivity, type 2
 * decodes it as a QR code, and type 3 hands it to EmotionSelectActivity. initView builds the
 * folder popup and grid adapter and starts LocalMediaLoader, whose callback fills the grid with
 * the current folder. initData wires the grid taps, and onActivityResult deals with camera
 * captures under request 22 and crop results under 2028/2029. mCurrentFolderPos, mOutputPath and
 * mCaptureEmotionPath carry state between these callbacks.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionSelectActivity;
import com.belvitec.fiberhome.moudle.me.cutimage.PhotoActionHelper;
import com.belvitec.fiberhome.moudle.me.photo.FolderWindow;
import com.belvitec.fiberhome.moudle.me.photo.ImageFolderAdapter;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.me.photo.LocalMediaFolder;
import com.belvitec.fiberhome.moudle.me.photo.LocalMediaLoader;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GetImage;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.fiberhome.util.SDCardUtils;

import java.io.File;
import java.util.List;

/**
 * 选择图片Activity
 */
public class SelectImageActivity extends BaseActivity {
	private GridView gridView;
	private TextView tx_title;
	private ImageView img_relation;
	private View view_titleview;
	private View view_text;
	private FolderWindow folderWindow;
	//当前文件夹position
	private int mCurrentFolderPos = 0;
	private int type;
	private ImageGridAdapter3 adapter;
	private int localMediaLoaderType;
	/**
	 * Fixed "chosen.jpg" in the external cache directory, so each crop overwrites the previous
	 * one.
	 */
	private String mOutputPath;
	/**
	 * Only set when the camera cell is tapped in emotion mode, and later read relative to
	 * Constant.path in onActivityResult.
	 */
	private String mCaptureEmotionPath;
	public static final int TYPE_SELECT_IMAGE = 1;
	public static final int TYPE_SCAN_QR = 2;
	public static final int TYPE_SELECT_EMOTION = 3;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_selectimage;
	}

	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, SelectImageActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	@Override
	protected void initView() {
		// Defaults to -1 when the extra is missing; the grid tap handler ignores taps in that
		// case.
		type = getIntent().getIntExtra("type", -1);
		localMediaLoaderType = 1;
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		view_titleview = findViewById(R.id.view_titleview);
		view_text = findViewById(R.id.view_text);
		img_relation = (ImageView) findViewById(R.id.img_relation);
		img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
		gridView = (GridView) findViewById(R.id.gridview);// 初始化gridview
		tx_title = (TextView) findViewById(R.id.tx_title);
		folderWindow = new FolderWindow(this);
		// Swaps the arrow icon so it points down when the folder list is closed and up while it is
		// open.
		folderWindow.setMyDismissListener(new FolderWindow.MyDismissListener() {

			@Override
			public void isDismiss(boolean isDismiss) {
				if(isDismiss){
					img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
				}else{
					img_relation.setBackgroundResource(R.drawable.ic_arroe_white_up);
				}

			}
		});
		view_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (folderWindow.isShowing()) {
					folderWindow.dismiss();
				} else {
					// Opens below the title bar, shifted 33 dp to the right.
					folderWindow.showAsDropDown(view_titleview, DensityUtils.dip2px(SelectImageActivity.this,33), 0);
				}
			}
		});

		adapter =
				new ImageGridAdapter3(SelectImageActivity.this);
		if(type  == TYPE_SCAN_QR){
			// QR mode sets setDisablePhoto(true) on the adapter.
			adapter.setDisablePhoto(true);
		}
		if(type == TYPE_SELECT_EMOTION){
			adapter.setCameraCaptureListener(new ImageGridAdapter3.OnCameraCaptureViewClicked() {
				@Override
				public void onCaptureImageClicked(Activity context) {
					// A new unique file name is made for each capture, so the result handler for
					// request 22 can find exactly this file.
					mCaptureEmotionPath = SDCardUtils.getUniqueCaptureImageName();
					GetImage.getImageFromCamera(context,mCaptureEmotionPath);
				}
			});
		}
		gridView.setAdapter(adapter);

		// Loader type is 3 for emotions and 1 for everything else, including type -1, because of
		// the default set above.
		if(type == TYPE_SELECT_EMOTION){
			localMediaLoaderType = 3;
		}else if(type == TYPE_SCAN_QR){
			localMediaLoaderType = 1;
		}
		LocalMediaLoader localMediaLoader = new LocalMediaLoader(this, localMediaLoaderType);
		localMediaLoader.loadAllImage(new LocalMediaLoader.LocalMediaLoadListener() {
			@Override
			public void loadComplete(List<LocalMediaFolder> folders) {
				folderWindow.bindFolder(folders);
				// Shows the folder at mCurrentFolderPos, which is 0 on first load, so the grid
				// starts on the first folder.
				adapter.setData(mCurrentFolderPos == 0,folders.get(mCurrentFolderPos).getImages());
			}
		});
		folderWindow.setOnItemClickListener(new ImageFolderAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String name, List<LocalMedia> images) {
				folderWindow.dismiss();
				// The all-images folder sets the title to the album label instead of the folder
				// name.
				if (name.equals("所有图片")) {
					tx_title.setText("相册");
				} else {
					tx_title.setText(name);
				}
				adapter.setData(position == 0,images);
				mCurrentFolderPos = position;
				gridView.smoothScrollToPosition(0);
			}
		});
		mOutputPath = new File(getExternalCacheDir(), "chosen.jpg").getPath();
	}

	@Override
	protected void initData() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap resolves the image through adapter.getList() at the tapped position, so
				// the adapter's list must line up one-to-one with the grid positions.
				if(type != -1){
					if(type == TYPE_SELECT_IMAGE){
						// Type 1 sends the image to the cropper with request code 2028, and
						// onActivityResult forwards the cropped file.
						PhotoActionHelper.clipImage(SelectImageActivity.this)
								.input(adapter.getList().get(position).path)
								.output(mOutputPath)
								.requestCode(2028)
								.start();
					}else if(type == TYPE_SCAN_QR){
						String result = QRUtils.parseQRcode(adapter.getList().get(position).path);
						// An empty decode result only shows a toast and keeps the picker open; a
						// decoded result is handed to CaptureResult and the picker closes.
						if (TextUtils.isEmpty(result)) {
							showToast( "图片格式有误");
						} else {
							CaptureResult.handleResult(SelectImageActivity.this, result);
							onBackPressed();
						}
					}else{
						// Any other non -1 type, including 3, opens the emotion editor with the
						// chosen path.
						Bundle bundle = new Bundle();
						bundle.putString("path", adapter.getList().get(position).path);
						IntentUtil.goToActivity(SelectImageActivity.this, EmotionSelectActivity.class,bundle);
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 22) {
			if (data != null) {
				if (data.hasExtra("data")) {
					Bitmap bitmap = data.getParcelableExtra("data");
				}
			}
			// Continues when the result is OK or no data intent came back, then looks for the
			// captured file on disk instead of relying on the returned extras.
			if (resultCode == RESULT_OK || data == null) {
				File temp;
				if(type == TYPE_SELECT_EMOTION){
					temp = new File(Constant.path + mCaptureEmotionPath);
				}else{
					temp = new File(Environment.getExternalStorageDirectory()
							+ "/xiaoma2.jpg");
				}
				// A missing capture file makes the whole method return here, so the crop handling
				// below is skipped for this call.
				if(!temp.exists()) return ;
				if(type == TYPE_SELECT_EMOTION){
					Bundle bundle = new Bundle();
					bundle.putString("path", temp.getAbsolutePath());
					IntentUtil.goToActivity(this, EmotionSelectActivity.class,bundle);
				}else{
					// Captures in non-emotion modes are cropped like gallery picks, with the same
					// request code and output path.
					PhotoActionHelper.clipImage(SelectImageActivity.this)
							.input(temp.getAbsolutePath())
							.output(mOutputPath)
							.requestCode(2028)
							.start();
				}
			}
		}
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				// 剪切相机
				case 2028:
				case 2029: {
					// 裁剪完成
					String outputPath = PhotoActionHelper.getOutputPath(data);
					String inputPath = PhotoActionHelper.getInputPath(data);
					// The suffix is taken from the input file, not the cropped output, and goes
					// along as picType.
					String picType = PhotoActionHelper.getPicSuffix(inputPath);
					if (outputPath != null) {
						Bundle bundle = new Bundle();
						bundle.putString("picType", picType);
						bundle.putString("picPath", outputPath);
						// Only a non-null output path is forwarded to PersonalInfoActivity, after
						// which this picker finishes.
						IntentUtil.goToActivity(context, PersonalInfoActivity.class,bundle);
						finish();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
