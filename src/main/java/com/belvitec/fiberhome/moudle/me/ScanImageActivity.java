/*
 * Shows one image full-screen, loaded with Glide from a URL built out of the "path" intent extra,
 * and lets the user save it to the device. A long press on the image opens a centred dialog with a
 * save item. When the raw extra equals the current user's txpic, a title-bar ActionView also
 * toggles a popup menu with save and pick-from-album entries, and the window dims while it is
 * open. Both save routes call downloadImg, which skips files that already exist, downloads into
 * Constant.path and then has the media scanner index the result.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate3Actvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate4Actvity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.DrawerAction;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ScanImageActivity extends BaseActivity{
	/**
	 * Target of the Glide load and owner of the long-press save dialog.
	 */
	private ImageView view;
	/**
	 * Only created inside the own-avatar branch of initView, so it stays null for any other image;
	 * only the listeners built in that same branch use it.
	 */
	private PopupWindow popRightMenu;
	/**
	 * Holds the most recent long-press dialog so its menu item can close it; each long press
	 * replaces it with a new dialog.
	 */
	private Dialog dlgMessageMenu;
	private String path;
	private ActionView viewAction;
	/**
	 * Both actions are built once and reused, so the ActionView's icon switches between two fixed
	 * instances instead of creating new ones on each toggle.
	 */
	private final Action drawerAction = new DrawerAction();
	private final Action closeAction = new CloseAction();
	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_scanimage;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		view = (ImageView) findViewById(R.id.wo_image);
		titleView.setBackGround(Color.parseColor("#00000000"));
		
		// The resolved absolute URL is kept in the field for loading and downloading, while the
		// raw extra is compared against txpic below; both readings need the "path" extra to be
		// present.
		path = ResServer.getAbsCommResUrl(getIntent().getStringExtra("path"));
		// DiskCacheStrategy.ALL lets Glide reuse its disk cache when the same URL is opened again,
		// and the placeholder shows until the load finishes.
		Glide.with(this).load(path).placeholder(R.drawable.default_touxiang)
				.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(view);

			// The top-right menu is only offered when viewing the user's own avatar
			if(getIntent().getStringExtra("path").equals(MyApplication.getApplication().getUserInfo().txpic)){
				final View menus = LayoutInflater.from(this).inflate(
						R.layout.pop_person_photo_menu, null);
				TextView viewMenu61 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
				viewMenu61.setTag(ParticipantsRate3Actvity.class);
				viewMenu61.setText("保存图片");
				viewMenu61.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves the already resolved URL and closes the popup, which runs the
						// dismiss listener and restores the icon and window alpha.
						downloadImg(path);
						popRightMenu.dismiss();
					}
				});
				TextView viewMenu62 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
				viewMenu62.setText("从手机相册选择");
				viewMenu62.setTag(ParticipantsRate4Actvity.class);
				viewMenu62.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectImageActivity.startActivity(ScanImageActivity.this,1);
						popRightMenu.dismiss();
					}
				});
				// The 42 dp square with 8 dp padding on each side leaves a 26 dp area for the
				// drawn icon.
				viewAction = new ActionView(this);
				int size = BaseUtils.dip(this,42);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
				lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				viewAction.setLayoutParams(lp);

				int padding = BaseUtils.dip(this,8);
				viewAction.setPadding(padding, padding, padding, padding);

				viewAction.setColor(Color.WHITE);
				// Starts on drawerAction; the click handler switches to closeAction and the
				// dismiss listener switches back, so the icon always matches the popup state.
				viewAction.setAction(drawerAction);
				viewAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// popRightMenu is created further down, but this lambda only reads it when
						// tapped, after initView has finished.
						viewAction.setAction(closeAction, 1);
						popRightMenu.showAsDropDown(viewAction);

						// Dims the whole activity window to 70% alpha while the menu is shown; the
						// dismiss listener puts alpha back to 1.
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 0.7f;
						getWindow().setAttributes(params);
					}
				});

				popRightMenu = new PopupWindow(menus,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				// A transparent background drawable is set because PopupWindow needs a background
				// before outside touches can dismiss it.
				popRightMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popRightMenu.setOutsideTouchable(true);
				popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
				popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						viewAction.setAction(drawerAction, 1);
						// Blocks clicks on the icon for 200 ms after dismissal, so an outside
						// touch that closes the popup by landing on the icon does not reopen it
						// straight away.
						viewAction.setClickable(false);
						viewAction.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Re-enables the icon and then restores full window alpha once the
								// delay has passed.
								if(viewAction != null){
									viewAction.setClickable(true);
								}

								WindowManager.LayoutParams params = getWindow().getAttributes();
								params.alpha = 1f;
								getWindow().setAttributes(params);
							}
						}, 200);
					}
				});
				// The icon is only added to the title bar in the own-avatar case, so other images
				// show no menu button.
				titleView.addRightMenuWidthOriginal(viewAction);
			}

		// Unlike the popup menu, the long-press save dialog is offered for every image.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
				menuList.add(new DialogUtil.CenterMenuBuidler.Menu("保存到手机", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadImg(path);
						if(dlgMessageMenu != null){
							dlgMessageMenu.dismiss();
						}

					}
				}));
				// create(menuList, true, true) builds a fresh dialog on each long press; the
				// reference is stored so the save item can dismiss it.
				dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(ScanImageActivity.this)
						.create(menuList, true, true)
						.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	
	
	@Override
	protected void initData() {
		
		
	}
	/**
	 * 下载图片
	 */
	protected void downloadImg(String imagepath){
		// Without a network connection the method stops at a toast and never touches the
		// filesystem.
		if (!NetUtils.hasNetwork(this)) {
			ToastUtil.showShort(this, R.string.net_error);
			return;
		}
		// The file name is whatever follows the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; with
		// no slash, lastIndexOf returns -1, so the whole string is used.
		String fliename = imagepath.substring(imagepath.lastIndexOf("/") +1, imagepath.length());
		// Constant.path is joined by plain concatenation, so it must already end with a separator;
		// the same prefix is used by the callback and fileScan.
		final File file = new File(Constant.path + fliename);
		// An existing file with the same name counts as already downloaded, so two different URLs
		// ending in the same name share one local file.
		if (file.exists()){
			ToastUtil.showShort(this, "该图片已经下载了");
			return;
		}
		// FileCallBack writes into Constant.path under the derived name, and onResponse then scans
		// that same path so the image shows up in the gallery.
		MyHttpUtils.downloadFile(imagepath,new FileCallBack(Constant.path, fliename) {

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtil.showShort(ScanImageActivity.this, "下载失败");
			}

			@Override
			public void inProgress(float progress, long total, int id) {
			}

			@Override
			public void onResponse(File response, int id) {
				ToastUtil.showShort(ScanImageActivity.this, "已保存到" + Constant.path +"文件夹");
				// 通知媒体更新
				fileScan(Constant.path + fliename);
			}
		});
	}
	
	/**
	 * Passes null as the MIME type list so the scanner works out the type itself; the completion
	 * callback does nothing.
	 */
	public void fileScan(String path){
		File file = new File(path);
		MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
			
			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}
}
