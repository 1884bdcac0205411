/*
 * Shows a swipeable full-screen gallery of the chat images passed in the "urls" extra. initData
 * pre-inflates one page view and one "original opened" flag per entry, and the adapter reads both
 * lists by position. Each page loads a local file directly, or a remote thumbnail sized from the
 * screen, with a button that switches to the full original image and shows download percentage. A
 * tap closes the activity, and a long press opens a menu to forward or save the image, plus a QR
 * entry when the image decodes as one. The more button passes the whole list and the current index
 * to a grid screen.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.FhMenuDialog;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.QuanziImageGridActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.progress.ProgressListener;
import com.belvitec.opensource.glide.progress.ProgressModelLoader;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PhotoActivity555 extends BaseActivity{
	private ImageView MoreBtn;
	private ViewPager view_pager;
	private LayoutInflater inflater;
	/**
	 * One view per entry of urls at the same index, inflated once and reused every time the
	 * adapter builds that page.
	 */
	private List<View> mViewList;
	private List<Response078.Chat> urls;
	private int mPosition; // 当前图片的索引
	private MyAdapter adapter;
	private boolean isCompany; // 是否是企业圈
    /**
     * Per-position flag set once the original image is requested, so a rebuilt page loads the full
     * URL instead of a thumbnail and hides the button again.
     */
    private List<Boolean> openOriList;

    @Override
    protected int setContentViewResId() {
        return R.layout.quanzi_photo_view;
    }

    @Override
    protected void initView() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // ViewPager raises limits below 1 to 1, so the pages next to the current one are still
        // instantiated.
        view_pager.setOffscreenPageLimit(0);
        MoreBtn = (ImageView) findViewById(R.id.more);
        MoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoActivity555.this, QuanziImageGridActivity.class);
                intent.putExtra("pics", (Serializable) urls);
                intent.putExtra("isCompany", isCompany);
                // mPosition is the page last reported by onPageSelected, so the grid opens at the
                // image being viewed.
                intent.putExtra("position", mPosition);
                startActivity(intent);
            }
        });
        // Glide.get returns the process-wide instance, so this larger memory cache also applies to
        // Glide loads on other screens.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    protected void initData() {
		urls = (List<Response078.Chat>) getIntent().getSerializableExtra("urls");
		// With no list the adapter is never set and the pager stays empty.
		if(urls==null || urls.size()==0)
			return;

		inflater = LayoutInflater.from(this);
		mViewList = new ArrayList<>();
		openOriList = new ArrayList<>();
		// Only the count matters here; each entry gets its page view and a false flag, keeping
		// both lists the same size as urls.
		for (Response078.Chat chat : urls) {
			View viewItem = inflater.inflate(R.layout.quanzi_ori_pic_item, null);
			mViewList.add(viewItem);
			openOriList.add(false);
		}
		mPosition = getIntent().getExtras().getInt("position", 0);
		isCompany = getIntent().getExtras().getBoolean("isCompany", false);
		adapter = new MyAdapter(urls);
		view_pager.setAdapter(adapter);
		// Set before the listener is attached, so mPosition keeps the intent value until the user
		// swipes.
		view_pager.setCurrentItem(mPosition);
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Prefers the local path only when that file still exists; otherwise builds the server URL
	 * from fileurl, so a deleted local copy falls back to the network.
	 */
	private String getValidUrl(Response078.Chat chat) {
		String url = null;
		if(!TextUtils.isEmpty(chat.localFileUrl)){
			File file = new File(chat.localFileUrl);
			if(file.exists())
				url = chat.localFileUrl;
		}
		return url != null ? url : ResServer.getAbsResUrl(chat.fileurl,!isCompany);
	}

	private FhMenuDialog menuDialog;
	/**
	 * Shows forward and save entries at once, then parses the image for a QR code and adds a third
	 * entry only if a result arrives while this dialog is still showing. Each long press replaces
	 * the shared menuDialog field that the listeners dismiss.
	 */
	private void showMenuDialog(final Response078.Chat msg){
		List<FhMenuDialog.Menu> menuList = new ArrayList<>();
		menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				}
				RedirectHelper.intoRedirectForResult(PhotoActivity555.this, msg.copy(), RedirectHelper.REDIRECT_REQUEST_CODE);
			}
		}));

		// Always the server URL from fileurl, even when a local copy exists; both saving and QR
		// parsing use it.
		final String url = ResServer.getAbsResUrl(msg.fileurl, !isCompany);
		menuList.add(new FhMenuDialog.Menu("保存到手机", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				}
				if (ChatActivity.isLocalUrl(msg.fileurl)) {
					ToastUtil.showShort(PhotoActivity555.this, "该图片本地已存在");
				} else {
					downloadImg(url);
				}
			}
		}));

		menuDialog = FhMenuDialog.newInst(this)
				.addMenus(menuList)
				.startShow();

		QRUtils.parseImage(this, url, new QRUtils.IParseCallback() {
			@Override
			public void callbak(final String result) {
				if(!TextUtils.isEmpty(result)&&menuDialog!=null&&menuDialog.isShowing()){
					menuDialog.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (menuDialog != null && menuDialog.isShowing()) {
								menuDialog.dismiss();
							}
							CaptureResult.handleResult(context, result);
						}
					}));
				}
			}
		});
	}

	/**
	 * Saves under Constant.path using the text after the last '/', e.g. ".../img/a.jpg" becomes
	 * "a.jpg". An existing file of that name stops the download with a toast. Both onError and
	 * onResponse dismiss the loading dialog.
	 */
	protected void downloadImg(String imagepath) {
		if (!NetUtils.hasNetwork(this)) {
			ToastUtil.showShort(this, R.string.net_error);
		} else {
			String fliename = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());
			final File file = new File(Constant.path + fliename);
			if (file.exists()) {
				ToastUtil.showShort(this, "该图片已经下载了: " + file.getAbsolutePath());
			} else {
				showLoadingDialog("下载中");
				MyHttpUtils.downloadFile(imagepath,
						new FileCallBack(Constant.path, fliename) {
							@Override
							public void inProgress(float progress, long total, int id) {
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								ToastUtil.showShort(PhotoActivity555.this, "下载失败");
								dismissLoadingDialog();
							}

							@Override
							public void onResponse(File response, int id) {
								dismissLoadingDialog();
								if (response != null) {
									//重命名文件
									response.renameTo(file);
									ToastUtil.showShort(PhotoActivity555.this, "成功下载到" + file.getAbsolutePath());
									// Passes the saved file to SystemUtils.scanFileAsync after the
									// success toast.
									SystemUtils.scanFileAsync(PhotoActivity555.this, file);
								}
							}

						});
			}
		}
	}

	/**
	 * Page count and page views come from the activity's urls and mViewList fields.
	 */
	private class MyAdapter extends PagerAdapter {
		public MyAdapter(List<Response078.Chat> urllist) {
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		/**
		 * Pages stay in the container; the removeView/addView pair in instantiateItem keeps a
		 * reused view from being added twice.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Wires tap-to-close, long-press menu and the original button, then picks the URL: local
		 * files load as is, remote ones may be turned into a thumbnail first.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = mViewList.get(position);
			final ImageView imgView = (ImageView) view.findViewById(R.id.image);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showMenuDialog(urls.get(position));
					return true;
				}
			});
			final TextView showOriPic = (TextView) view.findViewById(R.id.large_pic);
			showOriPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getValidUrl gives the unresized URL, so this loads the full original rather
					// than a thumbnail.
					final String url = getValidUrl(urls.get(position));
					if (url.endsWith(".gif")) {
						Glide.with(PhotoActivity555.this)
								.load(url)
								.asGif()
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.placeholder(R.drawable.default_banner)
								.into(imgView);
					} else {
						Glide.with(PhotoActivity555.this).using(new ProgressModelLoader(new ProgressListener() {
							private long lastPercent;
							@Override
							public void update(long bytesRead, long contentLength, boolean done) {
								// Percent of bytes read, e.g. 512000 of 2048000 gives 25; the
								// label only changes when it rose by at least one point, and the
								// change is posted to the main thread.
								final long percent = (100 * bytesRead) / contentLength;
								if (percent - lastPercent >= 1) {
									lastPercent = percent;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showOriPic.setText(percent + "%");
										}
									});
								}
							}
						})).load(url).asBitmap().placeholder(R.drawable.default_banner).into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
								showOriPic.setVisibility(View.GONE);
								// The bitmap goes through BitmapUtil.getMaxSupportedBitmap before
								// display; the button is hidden once the image is ready.
								imgView.setImageBitmap(BitmapUtil.getMaxSupportedBitmap(bitmap));
							}
						});

						// Set as soon as the request starts, not when it finishes, so a page
						// rebuilt mid-load goes straight to the full URL.
						openOriList.set(position, true);
					}
				}
			});

			// 优化大小
			String url = getValidUrl(urls.get(position));
			// Hidden by default; only a remote original not yet opened shows it.
			showOriPic.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(url)) {
				if (ChatActivity.isLocalUrl(url)) {
					Glide.with(PhotoActivity555.this)
							.load(url)
							.placeholder(R.drawable.default_banner)
							.into(imgView);
				} else {
					// On a 1080x1920 screen an unopened original loads a 540x960 thumbnail with
					// the button, a non-original loads 1080x1920, and an opened original keeps the
					// full URL.
					if (urls.get(position).isoriginal && !openOriList.get(position)) {//原图
						showOriPic.setVisibility(View.VISIBLE);
						// Called before url is replaced, so it receives the full-size URL.
						PhotoActivity222.getOriPicSize(url, showOriPic);

						url = OSSAndroidUpload.getThumbnailResourceUrl(url,ScreenUtils.getScreenWidth(MyApplication.getApplication())/2,ScreenUtils.getScreenHeight(MyApplication.getApplication())/2);
					}else if(!urls.get(position).isoriginal){//非原图
						url = OSSAndroidUpload.getThumbnailResourceUrl(url,ScreenUtils.getScreenWidth(MyApplication.getApplication()),ScreenUtils.getScreenHeight(MyApplication.getApplication()));
					}

					// Tested on the possibly rewritten URL.
					if (url.endsWith(".gif")) {
						Glide.with(PhotoActivity555.this)
								.load(url)
								.asGif()
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.placeholder(R.drawable.default_banner)
								.into(imgView);
					} else {
						// Only the current page shows the loading dialog, since neighbours are
						// built too; the captured flag makes success and failure dismiss only a
						// dialog this page opened.
						final boolean showedLoading = mPosition == position;
						if(showedLoading) {
							showLoadingDialog();
						}
						Glide.with(PhotoActivity555.this)
								.load(url)
								.placeholder(R.drawable.default_banner)
								.into(new SimpleTarget<GlideDrawable>() {
									@Override
									public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
										if(showedLoading) {
											dismissLoadingDialog();
										}
										imgView.setImageDrawable(glideDrawable);
									}

									@Override
									public void onLoadFailed(Exception e, Drawable errorDrawable) {
										super.onLoadFailed(e, errorDrawable);
										if(showedLoading) {
											dismissLoadingDialog();
										}
									}
								});
					}
				}
			}
			container.removeView(view);
			container.addView(view);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Toasts only when the forward screen started with this request code returns RESULT_OK.
		if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ToastUtil.showShort("已发送");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inflater = null;
		adapter = null;
		if (view_pager != null) {
			view_pager.removeAllViews();
			view_pager = null;
		}
	}
}
