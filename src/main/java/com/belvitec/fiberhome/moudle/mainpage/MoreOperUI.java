/*
 * Builds and shows a bottom-anchored dialog of share, favorite, unfavorite and save-picture
 * actions, and forwards every button click except cancel to the listener passed in the
 * constructor. The setters only store flags, and show() reads them each time it runs. The dialog
 * and its layout are built once, on the first show(), so setInnerShare must be called before that.
 * Later calls reuse the dialog and only re-apply button visibility and the spacer weight.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belvitec.R;

public class MoreOperUI {
	private Activity activity;
	private View savePicBtn;
	private View plugView;
	private View favoriteBtn;
	private View view_share_top;
	private View cancelFavoriteBtn;
	private boolean isFavorite;
	private boolean isShowPicture;
	private boolean showShare;
	private boolean showInnerShare;
	private boolean hideFavorite;
	private View bottom;

	private View shareQuanziBtn;// 内部分享
	private Dialog dialog;
	private View.OnClickListener onClickListener;

	/**
	 * isShowPicture is fixed here, while the other flags can change between calls to show().
	 */
	public MoreOperUI(Activity activity, boolean isShowPicture, View.OnClickListener onClickListener) {
		this.activity = activity;
		this.isShowPicture = isShowPicture;
		this.onClickListener = onClickListener;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * plugWeight is the layout weight handed to the spacer view, so the spacer takes the width of
	 * the action slots that are not shown.
	 */
	public void show() {
		int plugWeight = 4;

		// The layout is inflated only here, so whether the inner or the full share layout is used
		// depends on showInnerShare at the first call.
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.Theme_Light_NoTitle_Dialog);
			Window win = dialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			win.setGravity(Gravity.BOTTOM);
			win.setWindowAnimations(R.style.PopUpWindowStyle);

			View view = null;

			if (showInnerShare) {
				view = LayoutInflater.from(activity).inflate(R.layout.dialog_inner_share, null);
				shareQuanziBtn = view.findViewById(R.id.lay_share_quanzi);
				shareQuanziBtn.setOnClickListener(onClickListener);
			} else {
				view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
				view_share_top = view.findViewById(R.id.view_share_top);
				view.findViewById(R.id.lay_share_qq).setOnClickListener(onClickListener);
				view.findViewById(R.id.lay_share_quanzi).setOnClickListener(onClickListener);
				view.findViewById(R.id.lay_share_weixin).setOnClickListener(onClickListener);
				view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(onClickListener);

				// In the full layout the top share row is set only while the dialog is being
				// built, so later changes to showShare do not affect it.
				if (showShare) {
					view_share_top.setVisibility(View.VISIBLE);
				} else {
					view_share_top.setVisibility(View.GONE);
				}

			}

			bottom = view.findViewById(R.id.bottom_layout);
			favoriteBtn = view.findViewById(R.id.lay_favorite);
			cancelFavoriteBtn = view.findViewById(R.id.lay_delfavorite);
			savePicBtn = view.findViewById(R.id.lay_save);
			plugView = view.findViewById(R.id.plug_view);

			favoriteBtn.setOnClickListener(onClickListener);
			cancelFavoriteBtn.setOnClickListener(onClickListener);
			savePicBtn.setOnClickListener(onClickListener);
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
		} else if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// Each visible slot takes one unit from the weight of 4. For example, with an inner share
		// button that is shown and a save button that is shown, the weight is 4-1-1-1 = 1. With
		// neither, it is 4-1 = 3.
		if (showInnerShare) {
			if (showShare) {
				plugWeight--;
			} else {
				shareQuanziBtn.setVisibility(View.GONE);
			}
		}

		if (isShowPicture) {
			savePicBtn.setVisibility(View.VISIBLE);
			plugWeight--;
		} else {
			savePicBtn.setVisibility(View.GONE);
		}

		// The favorite slot always counts, even when hideFavorite later hides both favorite
		// buttons.
		plugWeight--;

		if (isFavorite) {
			favoriteBtn.setVisibility(View.GONE);
			cancelFavoriteBtn.setVisibility(View.VISIBLE);
		} else {
			favoriteBtn.setVisibility(View.VISIBLE);
			cancelFavoriteBtn.setVisibility(View.GONE);
		}

		// hideFavorite overrides the isFavorite choice above. In the full share layout it also
		// hides the bottom layout.
		if (hideFavorite) {
			favoriteBtn.setVisibility(View.GONE);
			cancelFavoriteBtn.setVisibility(View.GONE);
			if (!showInnerShare) {
				bottom.setVisibility(View.GONE);
			}
		}

		plugView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, plugWeight));
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setShowShare(boolean showShare) {
		this.showShare = showShare;
	}

	public void setInnerShare(boolean showInnerShare) {
		this.showInnerShare = showInnerShare;
	}

	public void setHideFavorite(boolean hideFavorite) {
		this.hideFavorite = hideFavorite;
	}

}
