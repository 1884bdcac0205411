/*
 * Common shell for feed rows. It inflates a base row with a content frame and a separator, nests
 * the subtype's layout inside, then hands control to the subtype's initView. newViewHolder picks
 * the subclass from an InfoLayoutType. setLayoutData binds an InfoLayoutData by toggling the
 * separator and passing its data to setData. The static currentDate is shared by all holders as
 * the reference for "today".
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseInfoViewHolder<T> {
	// 原始文字大小
	protected static float oriTextSize = 16f;
	private View separatorLine;// separatorLine语义是 分隔线
	/**
	 * Tagged with this holder, so code that has only the row view can get the holder back through
	 * getTag().
	 */
	public View rootView;
	private Context context;

	private FrameLayout contentLayout;// 内容栏

	public InfoLayoutData layoutData;
	/**
	 * Position from the last setLayoutData call; InfoHolder passes it on to the detail screen.
	 */
	public int position;

	/**
	 * Formatted as "yyyy-MM-dd HH:mm:ss" on the first isToDayInfo call and never refreshed here,
	 * so "today" stays fixed from that first check onward.
	 */
	public static String currentDate;

	public BaseInfoViewHolder(Context context, ViewGroup parent, int layId) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.list_item_base, parent, false);
		rootView.setTag(this);

		contentLayout = (FrameLayout) findViewById(R.id.content);
		separatorLine = findViewById(R.id.separator_line);
		// The subtype layout must be inflated before initView runs, because initView looks up its
		// views through rootView.
		inflater.inflate(layId, contentLayout, true);

		// Called from the superclass constructor, before subclass field initializers and
		// constructor bodies run. Subclass fields assigned here must therefore have no
		// initializers, or those initializers would overwrite them.
		initView();
	}

	/**
	 * 根据 新闻再判断显示哪种 类型列表
	 * 
	 * @param viewType
	 * @return
	 */
	public static BaseInfoViewHolder newViewHolder(Context context,
			InfoLayoutType viewType, ViewGroup parent) {

		// VIDEO_SMALL and INFO_NORMAL share InfoHolder and differ only by the type flag, 1 for
		// video and 0 for news. Unmatched types fall through to a plain base holder.
		if (viewType == InfoLayoutType.VIDEO_BIG) {
			return new VideoBigHolder(context, parent);
		} else if (viewType == InfoLayoutType.VIDEO_SMALL) {
			return new InfoHolder(context, parent, 1);
		} else if (viewType == InfoLayoutType.VIDEO_TWO) {
			return new VideoTwoHolder(context, parent);
		} else if (viewType == InfoLayoutType.INFO_NORMAL) {
			return new InfoHolder(context, parent, 0);
		} else if (viewType == InfoLayoutType.ACTIVITY_NORMAL) {// 活动
			return new ActivityHolder(context, parent);
		} else if (viewType == InfoLayoutType.INFO_BIGIMG) {
			return new InfoImageBigHolder(context, parent);
		} else if (viewType == InfoLayoutType.INFO_IMGS) {// 多图滚动的
			return new InfoImagesHolder(context, parent);
		} else if (viewType == InfoLayoutType.INFO_TEXT) {// 文字
			return new InfoTextHolder(context, parent);
		} 	
		else if (viewType == InfoLayoutType.JIFEN_NORMAL) {// 积分
			return new JifenHolder(context, parent);
		}
		else if (viewType == InfoLayoutType.ORDER_NORMAL) {// 订单
			return new OrderHolder(context, parent);
		} 
		 else if(viewType == InfoLayoutType.DEPARTMENT){
			return new DepartmentHolder(context, parent);
		}else if(viewType == InfoLayoutType.BTN){
			return new BtnHolder(context, parent);
		}
		return new BaseInfoViewHolder(context, parent, 0);
	}

	public Context getContext() {
		return context;
	}

	public View findViewById(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}

	public final void setLayoutData(InfoLayoutData layoutData, int position) {
		this.layoutData = layoutData;
		this.position = position;
		// A null layoutData only records the position; the separator and contents keep their
		// previous state.
		if (layoutData != null) {
			showSeparatorLine(layoutData.showSeparatorLine);
			if (layoutData.data != null) {
				// The cast is unchecked, so a data object of the wrong class fails inside the
				// subclass's setData. That exception, and any other thrown during binding, is
				// printed and swallowed.
				try {
					setData((T) layoutData.data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showSeparatorLine(boolean isShow) {
		if (separatorLine != null) {
			separatorLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	protected void initView() {
	}

	protected void setData(T data) {
	}

	public void onItemClick() {
	}

	/**
	 * 是否当天的新闻
	 * 
	 * @param date
	 *            新闻的时间
	 * @return
	 */
	public static boolean isToDayInfo(String date) {
		// Both strings must start with the full 19-character "yyyy-MM-dd HH:mm:ss" form; anything
		// after that is cut off before parsing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 格式化对象
		if (currentDate == null) {
			currentDate = formatter.format(new Date());
		}
		String current = currentDate;
		try {
			String yearMouDay = date.substring(0, "yyyy-MM-dd HH:mm:ss"
					.length());

			long adTime = formatter.parse(yearMouDay).getTime();

			// Each timestamp is broken into year, month and day of month in the default time zone.
			// Different times on the same calendar day return true, and a parse failure returns
			// false.
			Time t = new Time();
			t.set(adTime);
			int oldYear = t.year;
			int oldMonth = t.month;
			int oldMonthDay = t.monthDay;

			adTime = formatter.parse(current.substring(0,
					"yyyy-MM-dd HH:mm:ss".length())).getTime();
			t.set(adTime);
			if (oldYear == t.year && oldMonth == t.month
					&& oldMonthDay == t.monthDay) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

	}

}
