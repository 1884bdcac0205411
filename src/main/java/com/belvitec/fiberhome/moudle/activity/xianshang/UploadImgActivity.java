package com.belvitec.fiberhome.moudle.activity.xianshang;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.News;
import com.belvitec.fiberhome.model.UploadBean;
import com.belvitec.fiberhome.moudle.activity.XianShangActivity2;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImgActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Footer add button. It is hidden when MAX paths are already chosen and shown again after a
	 * row is deleted.
	 */
	private ImageView addView;
	/**
	 * One entry per displayed photo row, in display order. upload() walks it by position and the
	 * delete buttons remove entries from it.
	 */
	private List<UploadBean> dataList = new ArrayList<UploadBean>();
	/**
	 * Set once every description passes validation, so the chained upload() calls skip the check.
	 * It is cleared on a server error or when the dialog is cancelled, so the next submit
	 * validates again.
	 */
	private boolean firstCheck;
	private List<News> list = new ArrayList<News>();
	private LinearLayout addViewGroup;
	private EditText uplaod_title;
	/**
	 * Set when the loading dialog is cancelled. The next upload() call clears it and returns,
	 * which ends the chain.
	 */
	private boolean stop;
	/**
	 * Trimmed title captured in upload(). It is sent as the title of every APP018 request.
	 */
	private String name;
	private ScrollView mScrollView;


	@Override
	protected int setContentViewResId() {
		return R.layout.activity_xianshang_upload;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_footerview:
			IntentUtil.goToActivity(context, XianShangActivity2.class);
			break;
		}
	}

	public void upload(View v) {
		KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
		upload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
		// When finishing, nothing is saved. Otherwise the title and each description, keyed by
		// image path, are copied to the static fields so they survive while XianShangActivity2 is
		// shown.
		if (isFinishing()) return;
		XianShangActivity2.title = uplaod_title.getText().toString().trim();
		XianShangActivity2.photeMap.clear();
		for (UploadBean bean : dataList) {
			XianShangActivity2.photeMap.put(bean.path, bean.editText.getText().toString().trim());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!MyTextUtils.isEmpty(XianShangActivity2.title)) {
			uplaod_title.setText(XianShangActivity2.title);
			uplaod_title.setSelection(XianShangActivity2.title.length());
		}

		for (UploadBean bean : dataList) {
			// Descriptions are restored by image path. A path absent from photeMap yields null,
			// which leaves the field empty.
			bean.editText.setText(XianShangActivity2.photeMap.get(bean.path));
		}
	}


	/**
	 * Same cleanup as onBackPressed, but it sends success=false and type2=true to the detail
	 * screen.
	 */
	public void exit(View v) {
		super.onBackPressed();
		XianShangActivity2.title = null;
		XianShangActivity2.photeMap.clear();
		KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
		XianShangActivity2.imagePathList.clear();
		Intent i = new Intent(UploadImgActivity.this, ActivityDetailInfoActivity.class);
		i.putExtra("success", false);
		i.putExtra("type2", true);
		// CLEAR_TOP with SINGLE_TOP delivers the intent to an existing detail activity instead of
		// stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		XianShangActivity2.title = null;
		XianShangActivity2.photeMap.clear();
		KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
		XianShangActivity2.imagePathList.clear();
		Intent i = new Intent(UploadImgActivity.this, ActivityDetailInfoActivity.class);
		i.putExtra("success", true);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	/**
	 * Index of the next dataList entry to send. It advances only after the server accepts the
	 * current entry.
	 */
	private int position = 0;

	public void upload() {

		if (stop) {
			stop = false;
			return;
		}
		name = uplaod_title.getText().toString().trim();

		if (MyTextUtils.isEmpty(name)) {
			ToastUtil.showShort(context, "请先添加作品名称");
			return;
		}

		if (dataList.size() == 0) {
			ToastUtil.showShort(context, "请先添加照片");
			return;
		}

		// Validates only on the first pass. A description of 17 characters fails, and one of
		// exactly 16 passes.
		if (!firstCheck) {
			for (UploadBean bean : dataList) {
				if (MyTextUtils.isEmpty(bean.editText.getText().toString())) {
					ToastUtil.showShort(context, "照片描述不能为空");
					return;
				}
				if (bean.editText.getText().toString().length() > 16) {
					ToastUtil.showShort(context, "照片描述不能大于16位");
					return;
				}

			}
			firstCheck = true;
		}


		// The dialog opens only when the chain starts. Later recursive calls see position > 0 and
		// skip it.
		if (position == 0) {
			showLoadingDialog("提交中");
		}

		// Example with 3 photos: after the third accepted request position is 3, so this branch
		// shows success and leaves.
		if (position >= dataList.size()) {

			// Calls the base back handling directly, bypassing this class's onBackPressed
			// override.
			super.onBackPressed();

			dismissLoadingDialog();
			XianShangActivity2.title = null;
			XianShangActivity2.photeMap.clear();
			ToastUtil.showShort(context, " 报名成功");
			Intent i = new Intent(UploadImgActivity.this, ActivityDetailInfoActivity.class);
			i.putExtra("success", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			return;
		}

		LogUtil.i(context, "-------------" + position);

		UploadBean bean = dataList.get(position);
		File temp = new File(bean.path);

		// Only the file name becomes the last key segment, so photos that share a file name map to
		// the same key.
		String ossname = temp.getName();

		String picurl = bean.path;
		Log.e("hanxiaolu", "ossname------------>" + ossname);
		Log.e("hanxiaolu", "picurl------------>" + bean.path);
		UploadApp018(ossname, picurl, bean.editText.getText().toString());
	}

	/**
	 * Runs on a worker thread started from the storage success callback, because setImgByStr
	 * blocks. picName must match the key used in UploadApp018.
	 */
	public void requestData(final String ossname, final String desc) {

		if (!NetUtils.hasNetwork(context)) {
			ToastUtil.showShort(context, R.string.net_error);
			dismissLoadingDialog();
			return;
		}

		final Request008 request = new Request008();
		request.msgId = "APP018";
		request.activityId = "" + XianShangActivity2.activityId;
		request.mobile = mobile;
		request.picName = "activity/" + XianShangActivity2.activityId + "/" + mobile + "/" + ossname;
		request.userId = userId;
		request.picDesc = desc;
		request.title = name;
		Log.e("hanxiaolu", "request.activityId------------>" + request.activityId);
		Log.e("hanxiaolu", "request.mobile----------->" + request.mobile);
		Log.e("hanxiaolu", "request.ossname----------->" + request.picName);
		String requestString = gson.toJson(request);
		String setImgByStr = UploadUtils.setImgByStr(Servers.server_network, requestString);
		LogUtil.i(context, setImgByStr);
		final ResponseCommon response = GsonUtils.fromJson(setImgByStr, ResponseCommon.class);
		// A reply that cannot be parsed gives null and is reported through handler message 2.
		if (response != null) {
			if (response.code == 0) {
				position++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						upload();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShort(context, response.message);
						dismissLoadingDialog();
						// Leaves position unchanged, so a resubmit revalidates and retries from
						// the rejected photo.
						firstCheck = false;
					}
				});
			}
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onCancelLoadingDialogListener() {
		firstCheck = false;
		stop = true;
	}



	@Override
	protected void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		addViewGroup = (LinearLayout) findViewById(R.id.xianshang_addview);
		addView = (ImageView) findViewById(R.id.upload_footerview);
		addView.setOnClickListener(this);
		uplaod_title = (EditText) findViewById(R.id.uplaod_title);

		// Builds one row per stored path: thumbnail, description field and delete button.
		for (String path : XianShangActivity2.imagePathList) {
			list.add(new News(path));
		}

		if (XianShangActivity2.imagePathList.size() >= XianShangActivity2.MAX) {
			addView.setVisibility(View.GONE);
		}

		for (int i = 0; i < list.size(); i++) {
			UploadBean bean = new UploadBean();
			View item = View.inflate(context, R.layout.activity_xianshang_upload_item, null);
			bean.item = item;
			ImageView del = (ImageView) item.findViewById(R.id.upload_item_del);
			// The delete button and the description get the row index as their view id. deleteId
			// keeps that value after other rows are removed, e.g. deleting row 0 leaves row 1
			// matched by id 1.
			del.setId(i);
			ImageView img = (ImageView) item.findViewById(R.id.upload_item_img);
			EditText desc = (EditText) item.findViewById(R.id.upload_item_desc);

			bean.editText = desc;

			bean.path = list.get(i).imagepath;

			desc.setId(i);
			bean.deleteId = i;

			Glide.with(this).load(list.get(i).imagepath).placeholder(R.drawable.default_zixun).crossFade().into(img);

			del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Searches dataList by deleteId rather than by index, because indexes shift
					// after earlier deletions.
					for (int j = 0; j < dataList.size(); j++) {
						UploadBean uploadBean = dataList.get(j);
						if (uploadBean.deleteId == v.getId()) {

							XianShangActivity2.imagePathList.remove(uploadBean.path);
							addViewGroup.removeView(uploadBean.item);
							dataList.remove(j);
							if (addView.getVisibility() == View.GONE)
								addView.setVisibility(View.VISIBLE);
							return;
						}
					}

					list.remove(v.getId());
				}
			});

			addViewGroup.addView(item);
			dataList.add(bean);

		}

		mScrollView.smoothScrollTo(10, 0);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Created with the main thread's looper, so message 2 from the storage callback or the worker
	 * thread shows the failure toast on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				dismissLoadingDialog();
				ToastUtil.showShort(context, "上传失败");
				break;

			}
		}
	};

	/**
	 * Starts an asynchronous put of the local file. Progress is only logged. A failure posts
	 * message 2, and a success hands the server record off to requestData.
	 */
	public void UploadApp018(final String ossname, String picurl, final String desc) {
		OSSAndroidUpload.upload(Servers.ossBucket, "activity/" + XianShangActivity2.activityId + "/" + mobile + "/" + ossname, picurl, new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		}, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.e("PutObject", "UploadSuccess");
				Log.e("ETag", result.getETag());
				Log.e("RequestId", result.getRequestId());
				// A new thread is used because requestData makes a blocking network call.
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestData(ossname, desc);
					}
				}).start();

			}
		});
	}

	/**
	 * Blocks the calling thread for 30 seconds. An interruption is printed and swallowed.
	 */
	public void delay() {
		try {
			Thread.sleep(30000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
