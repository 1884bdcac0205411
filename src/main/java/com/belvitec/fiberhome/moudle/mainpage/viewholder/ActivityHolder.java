/*
 * Binds one activity entry (NewInfo) into a list row and opens its detail screen when the row is
 * tapped. BaseInfoViewHolder's constructor inflates the row and calls initView, which caches the
 * views and attaches one shared click listener. setLayoutData later calls setData for each bound
 * item. setData fills in the text, a status tag chosen by setLevel, the cover image and the
 * deadline, then applies the global font-size level. The info field is the only state carried from
 * binding to clicking.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.FormatUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 活动 列表 item
 */
public class ActivityHolder extends BaseInfoViewHolder<NewInfo> {
	/**
	 * Last bound item, read by the click listener; taps before the first setData do nothing.
	 */
	private NewInfo info;
	private TextView addressTV;
	private TextView titleTV;
	private TextView timeTV;
	private TextView joinNumTV;
	/**
	 * Second participant-count view; at levels 1 through 5, ajustFontSize shows exactly one of the
	 * two counters.
	 */
	private TextView joinNumTv2;
	private ImageView placeHolderIV;
	private ImageView flagIV;// 结束、热、新 标识

	public ActivityHolder(Context context, ViewGroup parent) {
		super(context, parent, R.layout.list_item_activity);
	}

	@Override
	protected void initView() {
		joinNumTV = (TextView) findViewById(R.id.activity_joinnum);
		joinNumTv2 = (TextView) findViewById(R.id.activity_joinnum_2);
		titleTV = (TextView) findViewById(R.id.activity_title);
		timeTV = (TextView) findViewById(R.id.activity_time);
		addressTV = (TextView) findViewById(R.id.activity_address);
		placeHolderIV = (ImageView) findViewById(R.id.img_placeholder);
		// Attached only to the image, title, time and address views, so taps on the counters or
		// the tag do not navigate.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					// PushEvent(11) is posted before navigation on every tap of a bound item,
					// whichever screen then opens.
					EventBus.getDefault().post(
							new Event.PushEvent(11));

					// Type 7 opens the order detail screen and every other type opens the activity
					// detail screen; both get the id and type as strings under the same keys.
					if (info.type == 7) {
						Intent intent = new Intent(getContext(),
								OrderDetailInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("activityId", String.valueOf(info.id));
						bundle.putString("typeid", String.valueOf(info.type));
						intent.putExtras(bundle);
						getContext().startActivity(intent);

					} else {
						Intent intent = new Intent(getContext(),
								ActivityDetailInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("activityId", String.valueOf(info.id));
						bundle.putString("typeid", String.valueOf(info.type));
						intent.putExtras(bundle);
						getContext().startActivity(intent);

					}

				}
			}
		};
		placeHolderIV.setOnClickListener(clickListener);
		titleTV.setOnClickListener(clickListener);
		timeTV.setOnClickListener(clickListener);
		addressTV.setOnClickListener(clickListener);
		flagIV = (ImageView) findViewById(R.id.iv_flag);
	}

	@Override
	protected void setData(NewInfo data) {
		info = data;
		joinNumTV.setText(data.participant + "人参加");
		joinNumTv2.setText(data.participant + "人参加");
		// The tag depends on the deadline, the participant count and the creation date.
		setLevel(data.createDate, data.participant, flagIV, data.endTime);
		titleTV.setText(data.title);
		// A null or empty address hides the view rather than leaving a blank line.
		if (TextUtils.isEmpty(data.address)) {
			addressTV.setVisibility(View.GONE);
		} else {
			addressTV.setVisibility(View.VISIBLE);
			addressTV.setText(data.address);
		}

		timeTV.setText("截止 " + getEndTime2(data.endTime));
		// With no title image nothing is loaded, so the ImageView is left as it was. The URL is
		// the first image resolved by ResServer, with Servers.activitytag appended.
		if (data.titleImage != null && data.titleImage.size() > 0) {
			Glide.with(getContext())
					.load(ResServer.getAbsResUrl(
									data.titleImage.get(0),
									!UserSession.session()
											.hasCompanyInfo())
									+ Servers.activitytag)
					.placeholder(R.drawable.default_banner).centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
					.into(placeHolderIV);
		}

		ajustFontSize();
	}

	/**
	 * 设置标签 new、hot标记
	 * 
	 * @param createdate
	 *            创建时间
	 * @param participant
	 *            参加人数
	 * @param level
	 *            标签view
	 * @param endtime
	 *            截止时间
	 */
	public void setLevel(String createdate, int participant, ImageView level,
			String endtime) {

		// Compares the deadline against the shared static currentDate, which isToDayInfo in the
		// base class fills on its first call. Precedence is finished, then hot, then new. For
		// example, 80 participants on an item created today shows hot, while exactly 50 does not
		// count as hot.
		boolean isFinish = FormatUtil.activityIsFinish(currentDate, endtime);
		if (isFinish) {
			level.setVisibility(View.VISIBLE);
			level.setImageResource(R.drawable.tip_activity_over);
		} else {
			if (participant > 50) {
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.tip_activity_hot);
			} else if (DateUtils.isToday(FormatUtil.getLongTime(createdate))) {
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.tip_activity_new);
			} else {
				level.setVisibility(View.GONE);
			}
		}

	}

	private void ajustFontSize() {
		// Levels 1 to 5 set title sizes of 16, 24, 30, 37 and 42; any other value leaves the size
		// and counter visibility as they were.
		switch (FontSizeManager.getIns().getFontSize()) {
		case 1:
			titleTV.setTextSize(16f);
			joinNumTV.setVisibility(View.VISIBLE);
			joinNumTv2.setVisibility(View.GONE);
			break;
		case 2:
			titleTV.setTextSize(24f);
			joinNumTV.setVisibility(View.GONE);
			joinNumTv2.setVisibility(View.VISIBLE);
			break;
		case 3:
			titleTV.setTextSize(30f);
			joinNumTV.setVisibility(View.GONE);
			joinNumTv2.setVisibility(View.VISIBLE);
			break;
		case 4:
			titleTV.setTextSize(37f);
			joinNumTV.setVisibility(View.GONE);
			joinNumTv2.setVisibility(View.VISIBLE);
			break;
		case 5:
			titleTV.setTextSize(42f);
			joinNumTV.setVisibility(View.GONE);
			joinNumTv2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects a "yyyy-MM-dd HH:mm..." string at least 16 characters long. If the first four
	 * characters equal the current year, it returns characters 5 to 15 ("MM-dd HH:mm"); otherwise
	 * it returns the first 16 ("yyyy-MM-dd HH:mm"). Seconds are dropped either way.
	 */
	private String getEndTime2(String time) {
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		String thisYearStr = thisYear + "";
		if (thisYearStr.equals(time.substring(0, 4))) {
			return time.substring(5, 16);
		} else {
			return time.substring(0, 16);
		}
	}
}
