/*
 * Pages through a list of local media so the user can mark items to send, up to
 * PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT, and choose whether to send originals.
 * initData picks the source: with a "photo_list" extra that list is browsed and every item starts
 * selected; without it the shared PhotoAndVideoChooseActivity.mAllImageList is browsed with the
 * "select_list" extra as the selection. Paging updates mCurrentSelectPos, and every selection,
 * original-image and label update reads the item at that index. The result goes back through
 * setResult: code 101 with the selection from the send button, or -1 from back.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.activity.PhotoMultiSelectActivity;
import com.belvitec.fiberhome.common.view.TouchImageView;
import com.belvitec.fiberhome.model.PhotoInfo;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.util.FileSizeUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机本地图片浏览
 *
 */
public class PhotoAndVideoBrowseActivity extends BaseActivity {

	private Button rightMenu;

	private ViewPager viewPager;
	private FrameLayout headerView,footerView;
	private PhotoBrowseAdapter adapter;

	/**
	 * False means the header and footer are showing; updateHeaderAndFooter flips it on every tap.
	 */
	private boolean lastHiderState = false;

	public static final String RESULT_EXTRA_KEY = "photo_list";
	//原图的选中
	private ImageView img_origin_select;
	//原图占位的view
	private View ori_select;
	//原图
	private TextView text_origin_info;
	//查看的图片的选中
	private ImageView img_photo_select;
	private View view_select;
	//原图的选中状态,默认不选中
	private boolean isOriPic = false;
	//从反馈页面过来的拍照
	private boolean fromFeedback;
	//从聊天页面过来的拍照的图片
	private boolean isCapturePicBrowse;

	private int mCurrentSelectPos = 0;
	//数据源
	private ArrayList<LocalMedia> uriList;
	//选中的数据源
	private ArrayList<LocalMedia> mSelectedList;
	private TextView sure_num;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_photo_video_browse;
	}

	@Override
	protected void initView() {
		img_origin_select = (ImageView) findViewById(R.id.img_origin_select);
		ori_select = findViewById(R.id.ori_select);
		text_origin_info = (TextView) findViewById(R.id.txt_origin_info);

		img_photo_select = (ImageView) findViewById(R.id.img_phote_select);
		// Turning original on also selects the current item through view_select's click, so the
		// same maximum-count check applies.
		ori_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isOriPic = !isOriPic;
				if(isOriPic){
					LocalMedia media = uriList.get(mCurrentSelectPos);
					if(!mSelectedList.contains(media)){
						view_select.performClick();
					}
				}
				updateOriginPictureInfo();
			}
		});
		view_select = findViewById(R.id.image_select);
		view_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list checks use LocalMedia equality, so a removed item is matched by equals,
				// not by position.
				LocalMedia media = uriList.get(mCurrentSelectPos);
				//判断是否有此值
				if(mSelectedList.contains(media)){
					//有就移除
					mSelectedList.remove(media);
					img_photo_select.setImageResource(R.drawable.ic_unselect_01);
				}else{
					// The limit is checked only when adding; removing is always allowed. When the
					// list is full the tap shows a toast and nothing changes.
					if(mSelectedList.size() >= PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT){
						ToastUtil.showShort("最多只能发送"+String.valueOf(PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT)+"张");
						return;
					}
					//没有就添加
					mSelectedList.add(media);
					img_photo_select.setImageResource(R.drawable.ic_select_01);
				}
				updateRightMenuText(mSelectedList.size());
			}
		});
		//设置标题
		addLeftReturnMenu();
		rightMenu = titleView.createTextMenu(this, fromFeedback ? R.string.sure : R.string.send, 12, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//当已选择列表为空时，默认勾选当前
				if(mSelectedList.size() == 0){
					view_select.performClick();
				}

				sendChatMsgAction(101, true);
				finish();
			}
		});
		rightMenu.setTextColor(Color.parseColor("#007aff"));
		titleView.addRightMenu(rightMenu);

		titleView.setBackGround(Color.parseColor("#cc000000"));
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		headerView = (FrameLayout)findViewById(R.id.header_view);
		footerView = (FrameLayout)findViewById(R.id.footer_view);

		adapter = new PhotoBrowseAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mCurrentSelectPos = position;
				setCurrentTitle(position);
				updatePhotoSelectState();
				updateOriginPictureInfo();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	public ArrayList<PhotoInfo> getSelectedPhotos() {
		ArrayList<PhotoInfo> list = new ArrayList<>();
		for (LocalMedia lm : mSelectedList) {
			PhotoInfo photoInfo = new PhotoInfo(lm.path, lm.size);
			list.add(photoInfo);
		}

		return list;
	}
	/**
	 * After the activity finishes, the adapter reference is dropped and the pager's page views are
	 * removed.
	 */
	@Override
	public void finish() {
		super.finish();
		adapter = null;
		viewPager.removeAllViews();
	}
	@Override
	public void onBackPressed() {
		// Back returns code -1; when browsing a captured picture the list is left out, so the
		// caller gets only the original flag.
		sendChatMsgAction(-1, !isCapturePicBrowse);
		super.onBackPressed();
	}
	private void sendChatMsgAction(int retCode, boolean isUpdateSelect) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The selection is stored under RESULT_EXTRA_KEY only when asked; the original-image flag
		// is always included.
		if(isUpdateSelect) {
			bundle.putSerializable(RESULT_EXTRA_KEY, mSelectedList);
		}
		bundle.putBoolean("origin_select",isOriPic);
		intent.putExtras(bundle);
		setResult(retCode,intent);
	}

	//更新原图的信息
	private void updateOriginPictureInfo() {
		LocalMedia media = uriList.get(mCurrentSelectPos);
		long value = media.size;
		//当被选中的时候
		if(isOriPic){
			// A size of 0 drops the size suffix; otherwise the formatted size is shown in
			// brackets.
			if(value != 0){
				text_origin_info.setText("原图("+FileSizeUtil.FormetFileSize(value) +")");
			}else{
				text_origin_info.setText("原图");
			}
			text_origin_info.setTextColor(Color.parseColor("#ffffff"));
			img_origin_select.setBackgroundResource(R.drawable.ic_choose);
		}else {
			text_origin_info.setText("原图");
			// The unselected state uses white at 0x66 alpha, so the label is dimmed.
			text_origin_info.setTextColor(Color.parseColor("#66ffffff"));
			img_origin_select.setBackgroundResource(R.drawable.ic_normal);
		}
	}
	private void setCurrentTitle(int currentPos) {
	}

	private void updateHeaderAndFooter(){
		// The first tap hides the bars: the header moves up by its measured height and the footer
		// down by its own, and the next tap moves both back to 0.
		if(lastHiderState){//显示
			ViewPropertyAnimator.animate(headerView).translationY(0);
			ViewPropertyAnimator.animate(footerView).translationY(0);
		}else{
			ViewPropertyAnimator.animate(headerView).translationY(-headerView.getMeasuredHeight());
			ViewPropertyAnimator.animate(footerView).translationY(footerView.getMeasuredHeight());
		}

		lastHiderState = !lastHiderState;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			ArrayList<LocalMedia> mPhotoList;
			mPhotoList=(ArrayList<LocalMedia>) intent.getSerializableExtra("photo_list");
			if(mPhotoList!=null) {
				uriList = mPhotoList;
				// A list passed directly starts fully selected, since the copy holds every item.
				mSelectedList = new ArrayList<>(mPhotoList);
			} else {
				uriList = PhotoAndVideoChooseActivity.mAllImageList;
				mSelectedList= (ArrayList<LocalMedia>) intent.getSerializableExtra("select_list");

			}

			final boolean oriSelect = intent.getBooleanExtra("origin_select", false);
			//原图的选中
			isOriPic = oriSelect;
			fromFeedback = intent.getBooleanExtra("fromFeedback",false);
			if (fromFeedback) {
				ori_select.setVisibility(View.GONE);
			}
			// Opens the pager at "pos", which defaults to 0 when the extra is missing.
			int pos = intent.getIntExtra("pos",0);
			// 从拍照页面过来的标志
			isCapturePicBrowse = intent.getBooleanExtra("isCapture",false);
			updateOriginPictureInfo();
			adapter.setDataList(uriList);
			viewPager.setCurrentItem(pos);
			setCurrentTitle(pos);
			updateRightMenuText(mSelectedList.size());

			updatePhotoSelectState();
		}
	}

	private void updatePhotoSelectState() {
		img_photo_select.setImageResource(getPhotoSelectedStateCurrentPos()?R.drawable.ic_select_01:R.drawable.ic_unselect_01);
	}
	/**
	 * True when the item on the current page is in the selection, which decides the check mark
	 * shown.
	 */
	private boolean getPhotoSelectedStateCurrentPos() {
		LocalMedia media = uriList.get(mCurrentSelectPos);
		return mSelectedList.contains(media);
	}
	/**
	 * Each page is a TouchImageView that is also the page key, which is why isViewFromObject
	 * compares by identity.
	 */
	private class PhotoBrowseAdapter extends PagerAdapter {

		private List<LocalMedia> uriList;

		@Override
		public void destroyItem(View collection, int position, Object object) {
			View view = (View)object;
			((ViewPager)collection).removeView(view);
		}

		@Override
		public int getCount() {
			// Returns 0 until setDataList is called, so the pager shows no pages before initData.
			return  uriList==null? 0:uriList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TouchImageView image = new TouchImageView(context);
			container.addView(image);
			// Glide loads the local path with a placeholder while decoding, and a tap on the image
			// toggles the header and footer.
			Glide.with(context).load(uriList.get(position).path).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateHeaderAndFooter();
				}
			});
			return image;
		}

		public void setDataList(ArrayList<LocalMedia> uris) {
			uriList = uris;
			notifyDataSetChanged();
		}
	}
	public void updateRightMenuText(int size){
		// An empty selection shows only the verb; otherwise the count and maximum follow it, e.g.
		// 3 selected reads "发送(3/" plus the maximum and ")", or the same with "确定" when
		// fromFeedback is set.
		if (size == 0) {
			rightMenu.setText("发送");
			if (fromFeedback) {
				rightMenu.setText("确定");
			}
		} else {
			StringBuffer sb = new StringBuffer(fromFeedback ? "确定(" : "发送(");
			sb.append(size).append("/").append(PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT).append(")");
			rightMenu.setText(sb.toString());
		}
	}
}
