/*
 * Shows one image, from the "fileurl" extra with "/icon" removed, in a one-page ViewPager under a
 * black title bar whose right icon downloads that image. initView reads the extras, builds the
 * title bar and calls showData to build the pager, leaving initData empty. Tapping the image
 * slides the top view up and the bottom view down by their measured heights, and the next tap
 * slides them back.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PhotoActivitychat extends BaseActivity {
	private ViewPager view_pager;
	private LayoutInflater inflater;
	private List<View> list;
	private View item;
	private ImageView image;
	private int position;
	private Button btn;
	private MyAdapter adapter;
	private String newsId;
	private View bottomView;
	private TitleView titleView;
	private TextView desc;
	private View topView;
	private String fileurl = "";
	/**
	 * Reads fileurl at click time and resolves it with ResServer.getAbsResUrl; an empty value does
	 * nothing.
	 */
	public View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String url = fileurl;
			if(!TextUtils.isEmpty(url))
				downloadImg(ResServer.getAbsResUrl(url));
		}
	};
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_view2;
    }

    public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		bottomView = findViewById(R.id.bottomView);
		topView = findViewById(R.id.topView);
		desc = (TextView) findViewById(R.id.img_desc);
		// String.replace removes every "/icon", e.g. "a/icon/b.jpg" becomes "a/b.jpg".
		fileurl = getIntent().getStringExtra("fileurl").replace("/icon","");
		position = getIntent().getExtras()
				.getInt("position", 0);
		titleView.setBackGround(Color.parseColor("#000000"));
		addLeftReturnMenu();
		titleView.addRightDrawableMenu(this, R.drawable.ic_down, 20, 20,
				onRightClickListener);
		bottomView.setVisibility(View.GONE);
		// Runs here because initData is empty, after titleView exists since showData sets the
		// title.
		showData();
	}

	@Override
	protected void initData() {
	}

	/**
	 * Integer addition happens before concatenation, so position 0 gives "1/1".
	 */
	public String getTitles() {
		return position + 1 + "/1";
	}

	/**
	 * 显示数据
	 */
	protected void showData() {
		titleView.setTitle(getTitles());
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setOffscreenPageLimit(0);
		list = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		// Runs once, so the pager has exactly one page.
		for (int i = 0; i < 1; i++) {
			item = inflater.inflate(R.layout.item3, null);
			list.add(item);
		}
		adapter = new MyAdapter(list);
		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(position);
		view_pager.setOnPageChangeListener(new MyListener());
	}

	private class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps position and the title in step with the selected page.
			setPosition(position);
            titleView.setTitle(getTitles());
		}
	}

	private class MyAdapter extends PagerAdapter {
		private List<View> mList;

		public MyAdapter(List<View> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Removes the view because the same view objects are reused when a page is rebuilt.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView(mList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mList.get(position);
			// Overwrites the image field with the view of the page being built.
			image = (ImageView) view.findViewById(R.id.image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTopAndBottom();
				}
			});
			String url = fileurl;
			// DiskCacheStrategy.SOURCE caches the downloaded original, and crossFade fades it in
			// over the placeholder.
			Glide.with(PhotoActivitychat.this).load(ResServer.getAbsResUrl(url)).placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);

			container.removeView(mList.get(position));
			container.addView(mList.get(position));// 添加view

			return mList.get(position);
		}
	}

	/**
	 * True while the top and bottom views are in place; showTopAndBottom flips it after each
	 * toggle.
	 */
	private boolean show = true;

	protected void showTopAndBottom() {
		if (show) {
			// Moves each view by its full measured height, pushing it just past its own edge.
			ViewPropertyAnimator.animate(topView).translationY(
					-topView.getMeasuredHeight());
			ViewPropertyAnimator.animate(bottomView).translationY(
					bottomView.getMeasuredHeight());
		} else {
			ViewPropertyAnimator.animate(topView).translationY(0);
			ViewPropertyAnimator.animate(bottomView).translationY(0);
		}
		show = !show;
	}

	/**
	 * Names the saved file after the text past the last '/' under Constant.path and skips the
	 * download with a toast if that file exists. The success toast names the directory, not the
	 * file.
	 */
	protected void downloadImg(String imagepath) {
		if (!NetUtils.hasNetwork(context)) {
			ToastUtil.showShort(context, R.string.net_error);
		} else {
			LogUtil.i(context, imagepath);
			String fliename = imagepath.substring(
					imagepath.lastIndexOf("/") + 1, imagepath.length());
			LogUtil.i(context, fliename);
			final File file = new File(Constant.path + fliename);
			if (file.exists()) {
				ToastUtil.showShort(context, "该图片已经下载了");
			} else {
				MyHttpUtils.downloadFile(imagepath,
						new FileCallBack(Constant.path, fliename) {
							@Override
							public void inProgress(float progress, long total, int id) {
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								ToastUtil.showShort(context, "下载失败");
							}

							@Override
							public void onResponse(File response, int id) {
								ToastUtil.showShort(context, "成功下载到"
										+ Constant.path + "目录下");
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inflater = null;
		bottomView = null;
		item = null;
		titleView = null;
		adapter = null;
		topView = null;
		if (view_pager != null) {
			view_pager.removeAllViews();
			view_pager = null;
		}
	}

	/**
	 * Fades from the transparent drawable to the bitmap over 500 ms using a TransitionDrawable.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Recycles the bitmap only when the view shows a BitmapDrawable whose bitmap is not yet
	 * recycled; a null view returns at once. The view must not draw that bitmap afterwards.
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

}
