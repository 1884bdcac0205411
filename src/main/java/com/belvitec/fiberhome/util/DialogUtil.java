/*
 * Builds Android Dialog windows in a few fixed looks: a screen-wide holder for a caller's view,
 * small loading or notice boxes sized in dp, a confirm/cancel dialog with a fluent builder, and a
 * centred menu whose buttons are generated from a list of Menu entries. The two builders keep the
 * created Dialog and its child views in fields, so create must run before their setters, show or
 * addMenu take effect. Sizes are converted from dp to pixels through DensityUtils or BaseUtils,
 * and width is set to the screen width or MATCH_PARENT where the dialog should span the display.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;

import java.util.List;

public class DialogUtil {
	/**
	 * 获取菜单dialog
	 */
	public static Dialog getMenuDialog(final Activity context,View view,int gravity){
		// Wraps the caller's view in the MenuDialogStyle theme; the attribute width is set to the
		// screen width and gravity comes from the caller, e.g. Gravity.BOTTOM for a bottom sheet.
		Dialog dialog = new Dialog(context,R.style.MenuDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		int screenW=ScreenUtils.getScreenWidth(context);
		lp.width=screenW;
		window.setGravity(gravity);
		return dialog;
	}
	
	/**
	 * Loading box that back and outside taps cannot close, so the caller must dismiss it; style
	 * picks the theme and text fills the tip view.
	 */
	public static Dialog getCustomeDialog(Activity activity,int style,String text,boolean showInBottom) {
		View loadingView=View.inflate(activity, R.layout.loadingdialog, null);
		TextView textHit=(TextView)loadingView.findViewById(R.id.tip);
		textHit.setText(text);
		Dialog dialog=new Dialog(activity, style);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(loadingView);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// A 120 dp square; dip2px converts so the box keeps the same physical size across screen
		// densities.
		lp.width = DensityUtils.dip2px(activity, 120);
		lp.height = DensityUtils.dip2px(activity, 120);
		lp.x = 0;
		// With showInBottom the box sits 80 dp up from the bottom edge; otherwise the window keeps
		// its default gravity.
		if(showInBottom){
			lp.y=DensityUtils.dip2px(activity, 80);
			lp.gravity=Gravity.BOTTOM;
		}
		// Attributes are written back so the size and position changes reach the window.
		window.setAttributes(lp);
		return dialog;
	}
	
	/**
	 * Notice variant using the picture layout and a 140 dp box; it also cannot be cancelled.
	 */
	public static Dialog getCustomeNoticeDialog(Activity activity,int style,String noticeStr) {
		View loadingView=View.inflate(activity, R.layout.dialog_notice_pic, null);
		TextView textHit=(TextView)loadingView.findViewById(R.id.tip);
		textHit.setText(noticeStr);
		Dialog dialog=new Dialog(activity, style);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(loadingView);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = DensityUtils.dip2px(activity, 140);
		lp.height = DensityUtils.dip2px(activity, 140);
		return dialog;
	}
	
	/**
	 * resources == -1 selects the text-only layout with a 120 x 50 dp box; any other value is a
	 * drawable id set as the icon background in a 120 dp square.
	 */
	public static Dialog getCustomeDialog2(Activity activity,String text,int resources) {
		View loadingView;
		if(resources==-1){
			loadingView=View.inflate(activity, R.layout.loadingdialog_text, null);
		}else{
			loadingView=View.inflate(activity, R.layout.loadingdialog2, null);
			ImageView icon=(ImageView) loadingView.findViewById(R.id.icon);
			icon.setBackgroundResource(resources);
		}
		TextView textHit=(TextView)loadingView.findViewById(R.id.tip);
		textHit.setText(text);
		Dialog dialog=new Dialog(activity, R.style.loadingDialog);
		// Unlike getCustomeDialog, this one closes on back or an outside tap.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(loadingView);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		if(resources==-1){
			lp.width = DensityUtils.dip2px(activity, 120);
			lp.height = DensityUtils.dip2px(activity, 50);
		}else{

			lp.width = DensityUtils.dip2px(activity, 120);
			lp.height = DensityUtils.dip2px(activity, 120);
		}
		window.setAttributes(lp);
		return dialog;
	}
	
	/**
	 * 确认取消对话框 包含标题，取消，确认按钮
	 * @description 设置各元素内容
	 *
	 */
	public static class DialogBuidler {
		/**
		 * View references are filled by create; until then they are null and the null-checked
		 * setters do nothing.
		 */
		private TextView tv_content;
		private Button confirmBtn;
		private Button cancelBtn;
		private TextView tx_title;
		private Dialog dialog;

		/**
		 * Only allocates; create must follow to inflate the layout and build the dialog.
		 */
		public static DialogBuidler init() {
			DialogBuidler dialogBuidler = new DialogBuidler();
			return dialogBuidler;
		}

		/**
		 * Inflates the confirm layout, finds the title, message and both buttons, and lets back
		 * cancel only when canCancel is true; returns this for chaining.
		 */
		public DialogBuidler create(Activity context,boolean canCancel){
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_confirm_style_blue_update, null);
			dialog = new Dialog(context, R.style.MenuDialogStyle);
			dialog.setContentView(view);
			tx_title=(TextView) dialog.findViewById(R.id.tx_title);
			confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
			cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
			tv_content=(TextView) dialog.findViewById(R.id.tx_msg);
			Window window = dialog.getWindow();
			LayoutParams lp = window.getAttributes();
			dialog.setCancelable(canCancel);
			int screenW=ScreenUtils.getScreenWidth(context);
			lp.width=screenW;
			window.setGravity(Gravity.CENTER);
			return this;
		}

		/**
		 * Returns null without showing anything if create was never called.
		 */
		public Dialog show(){
			if(dialog!=null){
				dialog.show();
			}
			return dialog;

		}

		public DialogBuidler setCancelText(String text){
			if(cancelBtn !=null){
				cancelBtn.setText(text);
			}
			return this;
		}
		/**
		 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
		 */
		public DialogBuidler setTitleVisible(int visible){
			if(tx_title !=null){
				tx_title.setVisibility(visible);
			}
			return this;
		}
		public DialogBuidler setTitle(String string){
			if(tx_title !=null){
				tx_title.setText(string);
			}
			return this;
		}

		public DialogBuidler setCancelBtnVisible(int visible){
			if(cancelBtn !=null)
			cancelBtn.setVisibility(visible);
			return this;
		}
		/**
		 * Unlike the other setters this one needs create to have run; a null content leaves the
		 * message text as inflated.
		 */
		public DialogBuidler setContent(String content){
			if(content!=null){
				tv_content.setText(content);
			}
			return this;
		}
		public DialogBuidler setCancelListener(OnClickListener listener){
			if(cancelBtn !=null)
			cancelBtn.setOnClickListener(listener);
			return this;
		}
		public DialogBuidler setConfirmTeet(String text){
			if(confirmBtn !=null)
			confirmBtn.setText(text);
			return this;
		}
		/**
		 * Replaces any earlier listener; the button only runs this listener, so closing the dialog
		 * is up to the listener.
		 */
		public DialogBuidler setConfirmListener(OnClickListener listener){
			if(confirmBtn !=null)
			confirmBtn.setOnClickListener(listener);
			return this;
		}
	}

	/**
	 * Builds a full-width dialog listing one button per Menu, with 1 px grey dividers and an
	 * optional cancel button; init stores the context, create builds the views, then setters, then
	 * show or complete.
	 */
	public static class CenterMenuBuidler {

		private Button btnCancel;
		private ViewGroup layContainer;
		private Context context;
		private Dialog dialog;

		public static CenterMenuBuidler init(Context context){
			CenterMenuBuidler cb=new CenterMenuBuidler();
			cb.context=context;
			return cb;
		}

		public  CenterMenuBuidler create(List<Menu> menuList, boolean canCancel, boolean shadow){
			// shadow chooses between the two no-title themes; decor padding is zeroed and width
			// set to MATCH_PARENT so the content reaches both edges.
			dialog = new Dialog(context, shadow?R.style.Theme_Light_NoTitle_Dialog:R.style.Theme_Light_NoTitle_NoShadow_Dialog);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			LayoutParams attributes = window.getAttributes();
			attributes.width = LayoutParams.MATCH_PARENT;
			attributes.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(attributes);

			View view = LayoutInflater.from(context).inflate(R.layout.dialog_center_menu, null);
			btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			// The cancel button stays hidden until setCancelListener makes it visible.
			btnCancel.setVisibility(View.GONE);
			layContainer = (ViewGroup) view.findViewById(R.id.lay_container);

			ViewGroup.LayoutParams lpItem = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(50));
			ViewGroup.LayoutParams lpDevider = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			int spacing = BaseUtils.dipToPx(10);
			for (int i = 0; i < menuList.size(); i++) {
				Menu bottomMenu = menuList.get(i);
				Button bbm = new Button(context);
				bbm.setLayoutParams(lpItem);
				int backgroundResId = R.drawable.selector_r3_ffffffff;
				// Backgrounds round the outer corners of the group: a single item uses the
				// all-round selector; with several, the first rounds its top, the last its bottom
				// and middles stay square, so three items get top, plain, bottom.
				if(menuList.size()>1) {
					if (i == 0) {
						backgroundResId = R.drawable.selector_r3_top_ffffffff;
					} else if (i == menuList.size() - 1) {
						backgroundResId = R.drawable.selector_r3_bottom_ffffffff;
					} else {
						backgroundResId = R.drawable.selector_ffffffff;
					}
				}
				bbm.setBackgroundResource(backgroundResId);
				bbm.setPadding(spacing * 2, (int) (spacing * 1.5F),
						spacing * 2, (int) (spacing * 1.5F));
				bbm.setGravity(Gravity.LEFT);
				bbm.setText(bottomMenu.funName);
				// A textColor of 0 means none was given, since 0 is fully transparent, and falls
				// back to opaque dark grey.
				bbm.setTextColor(bottomMenu.textColor == 0 ? 0xFF3D3D3D : bottomMenu.textColor);// 如果字体颜色变为透明色是要看不见的
				bbm.setTextSize(16);
				bbm.setOnClickListener(bottomMenu.listener);
				layContainer.addView(bbm);

				// Dividers go only between items, so n items get n - 1 dividers.
				if (i != menuList.size() - 1) {
					View viewDevider = new View(context);
					viewDevider.setLayoutParams(lpDevider);
					viewDevider.setBackgroundColor(Color.LTGRAY);
					layContainer.addView(viewDevider);
				}
			}

			dialog.setContentView(view);
			//点击空白处是否消失
			dialog.setCanceledOnTouchOutside(canCancel);
			//是否允许点击后退按钮
			dialog.setCancelable(canCancel);

			return this;
		}

		/**
		 * Needs create first, since btnCancel is found there.
		 */
		public CenterMenuBuidler setCancelListener(OnClickListener cancelListener) {
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(cancelListener);
			return this;
		}

		public CenterMenuBuidler setCancelText(int resId) {
			btnCancel.setText(resId);
			return this;
		}
		public CenterMenuBuidler setCancelText(String text) {
			btnCancel.setText(text);
			return this;
		}

		/**
		 * Needs create first; dialog is null before it.
		 */
		public Dialog show() {
			dialog.show();
			return dialog;
		}

		public void dismiss() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * Appends after the existing items with the bottom-rounded background and no divider
		 * before it; does nothing before create.
		 */
		public void addMenu(Menu bottomMenu) {
			if(layContainer==null){
				return;
			}
			//菜单项设置
			ViewGroup.LayoutParams lpItem = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(50));
			int spacing = BaseUtils.dipToPx(10);
			Button bbm = new Button(context);
			bbm.setLayoutParams(lpItem);
			bbm.setBackgroundResource(R.drawable.selector_r3_bottom_ffffffff);
			bbm.setPadding(spacing * 2, (int) (spacing * 1.5F), spacing * 2, (int) (spacing * 1.5F));
			bbm.setGravity(Gravity.LEFT);
			bbm.setText(bottomMenu.funName);
			bbm.setTextColor(bottomMenu.textColor == 0 ? 0xFF3D3D3D : bottomMenu.textColor);// 如果字体颜色变为透明色是要看不见的
			bbm.setTextSize(16);
			bbm.setOnClickListener(bottomMenu.listener);
			layContainer.addView(bbm);
		}

		/**
		 * Returns the built dialog without showing it, or null if create was not called.
		 */
		public Dialog complete(){
			return dialog;
		}

		/**
		 * Data for one menu button; the two-argument constructor leaves textColor at 0, which the
		 * builder turns into the default grey.
		 */
		public static class Menu {
			public String funName;
			public OnClickListener listener;
			public int textColor;

			public Menu(String funName, OnClickListener listener) {
				this.funName = funName;
				this.listener = listener;
			}

			public Menu(String funName, OnClickListener listener, int textColor) {
				this.funName = funName;
				this.listener = listener;
				this.textColor = textColor;
			}
		}
	}
}
