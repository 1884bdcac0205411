/*
 * Binds a department article to a row showing title, cover and read count, and opens the
 * department screen for its id on tap. initView caches the views and sends clicks on the root
 * layout to onItemClick. setData stores the item and fills the views through setInfo, which ends
 * by applying the global font level.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.mainpage.MainPageUtils;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;

/**
 * 部门文章
 */
public class DepartmentHolder extends BaseInfoViewHolder<NewInfo> {
	/**
	 * Kept for onItemClick, which reads its id.
	 */
	private NewInfo newInfo;
	private TextView titleTV;
	private TextView readNumTv;
	private ImageView placeholderIV;

	public DepartmentHolder(Context context, ViewGroup parent) {
		super(context, parent, R.layout.list_item_department);
	}

	@Override
	protected void initView() {
		placeholderIV = (ImageView) findViewById(R.id.info_placeholder_iv);
		titleTV = (TextView) findViewById(R.id.item_title);
		findViewById(R.id.info_root_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick();
					}
				});
		readNumTv = (TextView) findViewById(R.id.info_readnum);
	}

	@Override
	protected void setData(NewInfo newInfo) {
		this.newInfo = newInfo;
		setInfo(newInfo, placeholderIV, titleTV);
	}

	private void setInfo(NewInfo info, ImageView phIV, TextView titleTV) {
		if (info != null) {
			titleTV.setText(info.title);
			// With no title image nothing is loaded. The URL is the resolved first image with the
			// Servers.newsRight suffix appended.
			if (info.titleImage != null && info.titleImage.size() > 0) {
				String imgUrl = ResServer.getAbsResUrl(
						info.titleImage.get(0),
						!UserSession.session().hasCompanyInfo())
						+ Servers.newsRight;
				Glide.with(getContext()).load(imgUrl)
						.placeholder(R.drawable.default_zixun).crossFade()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(phIV);
			}
			// pviews is formatted by MainPageUtils.getDisplayNumber, the same helper InfoHolder
			// uses for its counters.
			readNumTv.setText(MainPageUtils.getDisplayNumber(info.pviews));
			ajustFontSize();
		}

	}

	private void ajustFontSize() {
		// Levels 4 and 5 hide the cover to make room for the larger title, and levels 1 to 3 show
		// it; other values change nothing.
		switch (FontSizeManager.getIns().getFontSize()) {
		case 1:
			titleTV.setTextSize(16f);
			placeholderIV.setVisibility(View.VISIBLE);
			break;
		case 2:
			titleTV.setTextSize(24f);
			placeholderIV.setVisibility(View.VISIBLE);
			break;
		case 3:
			titleTV.setTextSize(30f);
			placeholderIV.setVisibility(View.VISIBLE);
			break;
		case 4:
			titleTV.setTextSize(37f);
			placeholderIV.setVisibility(View.GONE);
			break;
		case 5:
			titleTV.setTextSize(42f);
			placeholderIV.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick() {
		// Passes true as the third argument, whereas InfoHolder's type-4 branch calls the
		// two-argument form.
		DepartmentActivity.toActivity(getContext(), newInfo.id, true);
	}
}
