/*
 * A LinearLayout that inflates its own layout and fills a horizontal container with one entry per
 * MenuInfo, each showing an icon loaded through Glide and a name. A click on an entry of type 2
 * opens LoveStudyActivity directly. Entries of type 1 or any other type go through processClick,
 * which switches on the entry's menu id to open the matching screen, with a default title where
 * the name is empty. setEnters replaces both the child views and the stored menus list that
 * processClick reads.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response146.MenuInfo;
import com.belvitec.fiberhome.moudle.magazine.MagazineActivity;
import com.belvitec.fiberhome.moudle.shop.ShopActivity;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ScreenUtils;

import java.util.List;

/**
 * 快捷入口
 */
public class QuickEnterView extends LinearLayout {
	/**
	 * These constants are MenuInfo.id values matched in processClick.
	 */
	static final int ENTER_PARTY = 1;
	static final int ENTER_VIDEO = 2;
	static final int ENTER_SERVICE = 3;
	static final int ENTER_MARKET = 4;
	static final int ENTER_BOOK = 5;
	static final int ENTER_SUTDY = 6;

	private LinearLayout homeView;
	private List<MenuInfo> menus;

	public QuickEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated with this view as its root, so its children attach directly to
		// it.
		LayoutInflater.from(context).inflate(R.layout.quick_enter_lay, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// homeView is found only after inflation finishes, so setEnters must not be called before
		// then.
		homeView = (LinearLayout) findViewById(R.id.horizontalscrollview);
	}

	public void setClickManager(ViewClickManager manager) {
	}

	/**
	 * 设置快捷入口
	 * 
	 * @param enters
	 */
	public void setEnters(final List<MenuInfo> enters) {

		homeView.removeAllViews();
		menus = enters;
		// Side padding used when there are 6 or more entries. For example, on a 1080px screen at
		// density 3, 282dp is 846px, and (1080 - 846) / 8 gives 29px.
		int padding = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 282)) / 8;
		for (int i = 0; i < enters.size(); i++) {
			// A final copy of the index is needed for the click listener.
			final int j = i;
			View childView = View.inflate(getContext(), R.layout.layout_quick_enter, null);
			TextView tv_name = (TextView) childView.findViewById(R.id.tv_name);
			ImageView iv_image = (ImageView) childView.findViewById(R.id.iv_image);
			Glide.with(getContext()).load(ResServer.getAbsResUrl(enters.get(i).icon)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_image);
			tv_name.setText(enters.get(i).name);
			childView.setTag(enters.get(i).id);
			// With fewer than 6 entries, each entry gets an equal share of the screen width, for
			// example 1080 / 4 = 270px. Otherwise entries keep their natural width with padding,
			// and the first and last entries get 12dp on the outer edge.
			if (enters.size() < 6) {
				childView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) / enters.size(), LayoutParams.WRAP_CONTENT));
			} else {
				if (i == 0) {
					childView.setPadding(DensityUtils.dip2px(getContext(), 12), 0, padding, 0);
				} else if (i == enters.size() - 1) {
					childView.setPadding(padding, 0, DensityUtils.dip2px(getContext(), 12), 0);
				} else {
					childView.setPadding(padding, 0, padding, 0);
				}
			}
			childView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (enters.get(j).type == 1) {
						processClick(j);
					} else if (enters.get(j).type == 2) {
						// When isget is true the msgid is passed, otherwise the url is passed.
						LoveStudyActivity.startActivity(getContext(), enters.get(j).isget ? enters.get(j).msgid : enters.get(j).url, enters.get(j).isget);
					} else {
						processClick(j);
					}
				}
			});
			homeView.addView(childView);
		}

	}

	/**
	 * The argument is a list position, and the switch below uses that entry's id.
	 */
	private void processClick(int id) {
		// Positions outside the current menus list are ignored.
		if (menus == null || id >= menus.size()) {
			return;
		}
		int enter = menus.get(id).id;
		String titleName = menus.get(id).name;
		switch (enter) {
		case ENTER_PARTY:
			// 党员天地
		    if (TextUtils.isEmpty(titleName)) {
		        titleName = "党员天地";
            }
		    // Cases 1 and 3 both open MultiColumnInfoActivity with the menuId and titleName extras
		    // that it reads.
		    Bundle bundle = new Bundle();
		    bundle.putInt("menuId",enter);
		    bundle.putString("titleName",titleName);
			IntentUtil.goToActivity(getContext(), MultiColumnInfoActivity.class, bundle);
			break;
		case ENTER_VIDEO:
			// 悠视
			if (TextUtils.isEmpty(titleName)) {
			    titleName = "悠视";
            }
			InfoActivity.toActivity(getContext(), 1, titleName);
			break;
		case ENTER_SERVICE:
			// 园区服务
			if (TextUtils.isEmpty(titleName)) {
			    titleName = "园区服务";
			}

			Bundle tmpBundle = new Bundle();
			tmpBundle.putInt("menuId",enter);
			tmpBundle.putString("titleName",titleName);
			IntentUtil.goToActivity(getContext(), MultiColumnInfoActivity.class, tmpBundle);

			break;
		case ENTER_MARKET:
			// 积分兑换
			if (TextUtils.isEmpty(titleName)) {
			    titleName = "积分兑换";
            }
			ShopActivity.startActivity(getContext(),titleName);
			break;
		case ENTER_BOOK:
			// 书刊阅览
			MagazineActivity.startActivity(getContext());
			break;
		case ENTER_SUTDY:
			// 随处学习
			LoveStudyActivity.startActivity(getContext(), "", false);
			break;
		default:
			break;
		}
	}

	/**
	 * Resource 0 removes the background.
	 */
	public void setBackGroudVisible(boolean visible) {
		if (visible) {
			setBackgroundResource(R.drawable.bg_entrance);
		} else {
			setBackgroundResource(0);
		}
	}

}
