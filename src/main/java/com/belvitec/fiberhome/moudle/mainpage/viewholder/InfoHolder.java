/*
 * Binds a news or video item to a row and, on tap, opens the magazine, department, atlas or news
 * detail screen depending on the item's type fields. The constructor's type, 1 for video lists and
 * 0 otherwise, sets the play overlay and the type sent to the detail screen. setData fills in the
 * image, title color, counters, source and a status tag, then applies the global font level. After
 * a tap, a delayed task bumps the view count, marks the item read and calls setData again so the
 * row redraws.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.magazine.MagazineDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.MainPageUtils;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.util.IntentUtil;

/**
 * 资讯、视频布局
 */
public class InfoHolder extends BaseInfoViewHolder<NewInfo> {
	private NewInfo newInfo;
	private ImageView infoPlaceHolderImg;
	private TextView infoTitleTV;
	private TextView infoUnitTV;
	private TextView infoReadNumTV;
	private TextView infoCommentTV;
	private ImageView specifyFlag;// 热、新、专题 标识

	/**
	 * Constructor flag from newViewHolder; when it is 1, the detail screen gets type 3 instead of
	 * the item's own type.
	 */
	private int type;
	private ImageView infoFlag;// 图中央有个播放标记，默认不显示，视频列表则显示
	private ViewGroup picLay;// 图区域
	private ViewGroup textLay;// 文字区域

	public InfoHolder(Context context, ViewGroup view, int type) {
		super(context, view, R.layout.list_item_info);
		this.type = type;
		// type 为 1 时是视频列表
		if (type == 1) {
			infoFlag.setVisibility(View.VISIBLE);
		} else {
			infoFlag.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		infoPlaceHolderImg = (ImageView) findViewById(R.id.info_placeholder_iv);
		infoTitleTV = (TextView) findViewById(R.id.item_title);
		infoUnitTV = (TextView) findViewById(R.id.info_unit);
		infoReadNumTV = (TextView) findViewById(R.id.info_readnum);
		infoCommentTV = (TextView) findViewById(R.id.info_commentnum);
		specifyFlag = (ImageView) findViewById(R.id.iv_flag);
		infoFlag = (ImageView) findViewById(R.id.img_video_flag);
		findViewById(R.id.info_root_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick();
					}
				});

		picLay = (ViewGroup) findViewById(R.id.info_iv_layout);
		textLay = (ViewGroup) findViewById(R.id.text_lay);
	}

	@Override
	protected void setData(final NewInfo newInfo) {
		this.newInfo = newInfo;
		// 类型为 6 时隐藏中央播放图标
		if (newInfo.type == 6) {
			infoFlag.setVisibility(View.GONE);
		}
		String url = "";
		if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
			url = ResServer.getAbsResUrl(newInfo.titleImage.get(0),
					!UserSession.session().hasCompanyInfo())
					+ Servers.newsRight;
		}
		Glide.with(getContext()).load(url).centerCrop()
				.placeholder(R.drawable.default_zixun).crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(infoPlaceHolderImg);
		infoTitleTV.setText(newInfo.title);
		// isView is set by the delayed task in onItemClick, so a tapped item's title switches to
		// the gray color.
		if (newInfo.isView) {
			infoTitleTV.setTextColor(Color.parseColor("#bbbbbb"));
		} else {
			infoTitleTV.setTextColor(Color.parseColor("#333333"));
		}
		// Visibility follows isComment, but for type 4 the code below forces it to hidden.
		infoCommentTV.setVisibility(newInfo.isComment ? View.VISIBLE
				: View.GONE);

		infoCommentTV.setText(MainPageUtils
				.getDisplayNumber(newInfo.commentCount));
		infoReadNumTV.setText(MainPageUtils.getDisplayNumber(newInfo.pviews));
		if (!TextUtils.isEmpty(newInfo.source)) {
			// Only the text before the first "—" is shown; a source without that character is
			// shown whole.
			String[] strs = newInfo.source.split("—");
			infoUnitTV.setText(strs[0]);
		} else {
			infoUnitTV.setText("");
		}

		// Tag precedence: type 4 shows the topic mark, else 100 or more views shows hot, else
		// creation today shows new, else the tag is hidden. For example, 150 views on today's item
		// shows hot, while 99 views shows new.
		specifyFlag.setVisibility(View.VISIBLE);
		if (newInfo.type == 4) {
			infoCommentTV.setVisibility(View.GONE);
			specifyFlag.setImageResource(R.drawable.zhuanti);
		} else if (newInfo.pviews >= 100) {
			specifyFlag.setImageResource(R.drawable.tip_hot);
		} else if (newInfo.createDate != null
				&& isToDayInfo(newInfo.createDate)) {
			specifyFlag.setImageResource(R.drawable.tip_new);
		} else {
			specifyFlag.setVisibility(View.GONE);
		}

		ajustFontSize();// 调整字体大小
	}

	private void ajustFontSize() {
		// Levels 4 and 5 hide the whole picture area; values outside 1 to 5 leave sizes and
		// visibility as they were.
		switch (FontSizeManager.getIns().getFontSize()) {
		case 1:
			infoTitleTV.setTextSize(16f);
			infoUnitTV.setTextSize(11);
			picLay.setVisibility(View.VISIBLE);
			break;
		case 2:
			infoTitleTV.setTextSize(24f);
			infoUnitTV.setTextSize(14);
			picLay.setVisibility(View.VISIBLE);
			break;
		case 3:
			infoTitleTV.setTextSize(30f);
			infoUnitTV.setTextSize(16);
			picLay.setVisibility(View.VISIBLE);
			break;
		case 4:
			infoTitleTV.setTextSize(37f);
			infoUnitTV.setTextSize(18);
			picLay.setVisibility(View.GONE);// 由于图片太小，隐藏
			break;
		case 5:
			infoTitleTV.setTextSize(42f);
			infoUnitTV.setTextSize(24);
			picLay.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick() {
		// Taps are ignored while the font size is being scaled.
		if (FontSizeManager.getIns().isScaling()) {
			return;
		}
		// Branch order matters: type 1 with objectType 4 must be caught before the generic detail
		// case. Type 2 atlases open at the first picture, with both positions set to 0.
		if (newInfo.type == 1 && newInfo.objectType == 4) {
			MagazineDetailActivity.startActivity(getContext(), newInfo.id,
					null, true);

		} else if (newInfo.type == 4) {
			DepartmentActivity.toActivity(getContext(), newInfo.id);

		} else if (newInfo.type == 2 && newInfo.isAtlas) {
			Bundle bundle = new Bundle();
			bundle.putString("newsId", newInfo.id);
			bundle.putInt("position", 0);
			bundle.putInt("position2", 0);
			bundle.putBoolean("isOpenFromTuJi", true);
			IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class,
					bundle);
		} else {
			// The fallback sends the row position and the atlas flag along with the item's id and
			// category.
			Bundle bundle = new Bundle();
			bundle.putString("newsId", newInfo.id);
			bundle.putInt("position", position);
			bundle.putBoolean("isAtlas", newInfo.isAtlas);
			bundle.putString("categoryid", newInfo.categoryId);
			if (type == 1) {
				bundle.putInt("type", 3);
			} else {
				bundle.putInt("type", newInfo.type);
			}
			IntentUtil.goToActivity(getContext(), InfoDetailActivity.class,
					bundle);
		}
		// Runs 500 ms later on the main thread and reads the holder's current newInfo. Type-4
		// items get the count bump but are not marked viewed, so their title color does not
		// change.
		BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
			@Override
			public void run() {
				newInfo.pviews++;
				if (newInfo.type != 4) {
					newInfo.isView = true;
				}
				setData(newInfo);
			}
		}, 500L);
	}
}
