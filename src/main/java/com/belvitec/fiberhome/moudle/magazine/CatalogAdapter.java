/*
 * Backs the catalog ListView with a list of Catalog rows of two kinds. Section headers have their
 * own layout and cannot be clicked. Articles show a two-digit number, a title, an optional digest
 * and image, and view, like and comment counts. getView inflates a layout per row type and caches
 * a ViewHolder under a tag key tied to that type, and bindViewData fills it; an article whose
 * state is 1 is drawn in grey. addContent and clear change the rows, and each refreshes the list.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录适配器
 */
public class CatalogAdapter extends BaseAdapter {

	private List<Catalog> mItems;
	private Context context;
	private LayoutInflater mLayoutInflater;

	public void addContent(List<Catalog> mList) {
		// Appends rather than replaces, so call clear first to reload.
		mItems.addAll(mList);
		notifyDataSetChanged();
	}

	public List<Catalog> getList() {
		return mItems;
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public CatalogAdapter(Context context) {
		mItems = new ArrayList<Catalog>();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Catalog getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which turns off clicks on
		// headers.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Catalog item = getItem(position);
		if (item.type == 1) {
			return false;
		}
		return true;
	}

	private final static int ITEM_NAEE = 1;// 名称
	private final static int ITEM_DESC = 2;// 图标+描述

	@Override
	public int getItemViewType(int position) {
		// Any type other than 1 or 2 falls back to the header type.
		int type = ITEM_NAEE;
		Catalog item = getItem(position);
		switch (item.type) {
		case 1:// 名称
			type = ITEM_NAEE;
			break;
		case 2:// 图标+描述
			type = ITEM_DESC;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Both types in use, 1 and 2, lie below this count, as the ListView requires for
		// recycling.
		return 4;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		// The holder is stored under a key made from the row type plus a fixed offset. A recycled
		// view of the other type has nothing under this key, so a fresh layout is inflated rather
		// than a mismatched one reused.
		if (convertView == null || convertView.getTag(type + 2130838000) == null) {
			switch (type) {
			case ITEM_NAEE:
				convertView = mLayoutInflater.inflate(
						R.layout.layout_catlog_item1, parent, false);
				break;
			case ITEM_DESC:
				convertView = mLayoutInflater.inflate(
						R.layout.layout_catlog_item2, parent, false);
				break;
			}
			viewHolder = buildHolder(convertView, position);
			convertView.setTag(type + 2130838000, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(type + 2130838000);
		}
		bindViewData(viewHolder, convertView, position);
		return convertView;
	}

	public ListView listView;
	private int temp;

	@SuppressWarnings("deprecation")
	@SuppressLint("CutPasteId") private void bindViewData(ViewHolder holder, View convertView,int position) {
		Catalog item = getItem(position);
		switch (getItemViewType(position)) {
		case ITEM_NAEE:
			temp++;
			holder.tv_name.setText(item.name);
			break;
		case ITEM_DESC:
			// State 1 marks the row last opened from the catalog screen; both branches set the
			// color because rows are recycled.
			if (item.state == 1) {
				holder.tv_num.setTextColor(0xffBBBBBB);
				holder.tv_title.setTextColor(0xffBBBBBB);
			} else {
				holder.tv_num.setTextColor(context.getResources().getColor(R.color.tab_text_color));
				holder.tv_title.setTextColor(context.getResources().getColor(R.color.tab_text_color));
				
			}
			holder.tv_title.setText(item.item.title);
			holder.tv_num.setText(item.num);
			//有无描述
			if (TextUtils.isEmpty(item.item.digest)
					|| item.item.digest.equals("null")) {
				holder.tv_desc.setVisibility(View.GONE);
			} else {
				holder.tv_desc.setVisibility(View.VISIBLE);
				holder.tv_desc.setText(item.item.digest);
			}
			//有无图标
			if (!TextUtils.isEmpty(item.item.titleimage)
					&& !"null".equals(item.item.titleimage)) {
				holder.iv_image.setVisibility(View.VISIBLE);
				// Glide loads the absolute URL built from the relative path, shows a placeholder
				// while loading, keeps the source image in the disk cache and fades it in.
				Glide.with(convertView.getContext())
						.load(ResServer.getAbsResUrl(item.item.titleimage))
						.placeholder(R.drawable.default_zixun)// 加载时显示的图片
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						// 缓存原图
						.crossFade()// 渐入
						.into(holder.iv_image);
			} else {
				holder.iv_image.setVisibility(View.GONE);
			}
			//浏览数目
			if (item.item.viewcount >= 10000
					&& item.item.viewcount < 100000000) {// 1W--1亿
				String format = new DecimalFormat("#.#").format(item.item.viewcount / 10000d);
				holder.tv_read.setText(format + "万");
			} else if (item.item.viewcount >= 100000000) {
				holder.tv_read.setText("1亿+");
			} else {
				holder.tv_read.setText(item.item.viewcount + "");
			}
			//赞的数目
			holder.tv_zan.setText(item.item.votecount);
			//评论数目
			holder.tv_comment.setText(item.item.commentcount);

			break;
		}
	}

	/**
	 * Only the views of the row's own layout are looked up and the other fields stay null, which
	 * is why holders are keyed by type.
	 */
	private ViewHolder buildHolder(View convertView, int position) {
		ViewHolder viewHolder = new ViewHolder();
		switch (getItemViewType(position)) {
		case ITEM_NAEE: // 名称
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			break;
		case ITEM_DESC: // 图标+描述
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
			viewHolder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			break;
		}
		return viewHolder;
	}

	static class ViewHolder {
		private TextView tv_name;

		private TextView tv_title;

		private TextView tv_num;

		private TextView tv_desc;

		private ImageView iv_image;

		private TextView tv_read;

		private TextView tv_zan;

		private TextView tv_comment;
	}
}
