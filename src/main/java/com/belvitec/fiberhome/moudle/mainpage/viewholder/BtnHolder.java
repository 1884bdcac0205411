/*
 * Shows one recommended operation as a tappable title that opens the matching channel through
 * InfoActivity, using the bound Operation's category name and id.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;

/**
 * 推荐的 一些操作：点击后显示对应的频道
 */
public class BtnHolder extends BaseInfoViewHolder<BtnHolder.Operation> {
	private TextView tv;
	private Operation operation;

	@Override
	public void onItemClick() {
		InfoActivity.toYouShiCategory(getContext(), operation.categoryName,
				operation.categoryId);
	}

	/**
	 * Plain data bound by setData: title is the label, and categoryId and categoryName are passed
	 * to InfoActivity.toYouShiCategory.
	 */
	public static class Operation {
		public int categoryId;
		public String categoryName;
		public String title;
	}

	public BtnHolder(Context context, ViewGroup parent) {
		super(context, parent, R.layout.list_item_btn);
	}

	@Override
	protected void initView() {
		// Only the title view is clickable; it routes to onItemClick, so both entry points behave
		// the same.
		tv = (TextView) findViewById(R.id.item_title);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
	}

	@Override
	protected void setData(Operation data) {
		operation = data;
		tv.setText(data.title);
	}
}
