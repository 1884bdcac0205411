/*
 * Drop-down filter menu. Tapping the header filterLay opens or closes a grid of filter options
 * with a slide animation and flips the arrow icon. Picking an option highlights it, puts its name
 * in the header, hides the grid, tells the OnMenuFilterListener and records the choice with
 * StatHelper. isShowing tracks whether the grid is open and is shared by onClick, hideMenu and the
 * item handler. setFilters fills the grid. setClickManager must come before setFilterLayClickable,
 * which uses the stored manager to enable or disable the header.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response146;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项菜单
 */
public class FilterMenuView extends LinearLayout implements View.OnClickListener{

	private ViewGroup selectLay;
	private GridView gridMenu;
	private MenuAdpater menuAdpater;
	private ImageView filterImg;
	private TextView filterText;
	private ViewGroup filterLay;
	private boolean isShowing;
	private ViewClickManager clickManager;

	private OnMenuFilterListener onMenuFilterListener;
	
	public void setOnMenuFilterListener(OnMenuFilterListener onMenuFilterListener) {
		this.onMenuFilterListener = onMenuFilterListener;
	}

	public interface OnMenuFilterListener{
		void onMenuFiltered(Response146.FilterInfo info);
	}
	
	public FilterMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the layout straight into this view, so the lookups in onFinishInflate find its
		// children.
		LayoutInflater.from(context).inflate(R.layout.mainpage_filter_menu, FilterMenuView.this);
		menuAdpater = new MenuAdpater();				
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selectLay = (ViewGroup) findViewById(R.id.select_menu_lay);
		filterImg = (ImageView) findViewById(R.id.filter_img);
		filterLay = (ViewGroup) findViewById(R.id.filter_lay);
		filterText = (TextView) findViewById(R.id.filter_text);
		gridMenu = (GridView) findViewById(R.id.select_menu);
		gridMenu.setAdapter(menuAdpater);
		
		gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {					
				// Marks the pick first so the adapter redraws that cell highlighted before the
				// menu hides.
				menuAdpater.setSelectId(i);
				filterText.setText(menuAdpater.getData().get(i).name);
				filterImg.setImageResource(R.drawable.ic_arroe_down);
				
				// The hide is queued on the UI thread and runs after this click handler returns.
				filterImg.post(new Runnable() {
					@Override
					public void run() {
						ViewUtils.setVisible(selectLay, false,R.anim.slide_top_exit);
						isShowing = false;
					}
				});

				if(onMenuFilterListener != null){
					onMenuFilterListener.onMenuFiltered(menuAdpater.getData().get(i));
				}

				StatHelper.addMenuItem(menuAdpater.getData().get(i).id);
			}
		});		
	}

	/**
	 * Stores and registers the manager only once onFinishInflate has found filterLay; otherwise
	 * the call does nothing.
	 */
	public void setClickManager(ViewClickManager clickManager) {
		if(filterLay != null){
			this.clickManager = clickManager;
			clickManager.addView(filterLay, FilterMenuView.this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Consumes every touch that reaches this view, so taps on its empty areas do not fall
		// through to views beneath it.
		return true;
	}

	@Override
	public void onClick(final View view) {
		Log.i("view","visible = " + (isShowing ?"VISIBLE" : "GONE"));
		// isShowing decides the direction: a closed menu opens with the enter animation and an up
		// arrow, and an open one closes with the exit animation and a down arrow.
		if(!isShowing){
			ViewUtils.setVisible(selectLay, true,R.anim.slide_top_enter);
			filterImg.setImageResource(R.drawable.ic_arroe_up);
			isShowing = true;
		} else {
			ViewUtils.setVisible(selectLay, false,R.anim.slide_top_exit);
			filterImg.setImageResource(R.drawable.ic_arroe_down);
			isShowing = false;
		}
	}

	/**
	 * Does nothing when the menu is already closed; because the hide is posted, isShowing stays
	 * true until the queued task runs.
	 */
	public void hideMenu(){
		Log.i("view2","visible = " + (isShowing ?"VISIBLE" : "GONE"));
		if(isShowing){
			filterImg.post(new Runnable() {
				@Override
				public void run() {
					ViewUtils.setVisible(selectLay, false,R.anim.slide_top_exit);
					filterImg.setImageResource(R.drawable.ic_arroe_down);
					isShowing = false;
				}
			});
		}
	}
	
	public void setFilters(List<Response146.FilterInfo> filters){
		menuAdpater.setData(filters);
	}
	/**
	 * Needs setClickManager to have stored a manager first. True makes this view the header's
	 * click listener and hands filterLay to the manager; false hands the manager null.
	 */
	public void setFilterLayClickable(boolean bool){
		if(bool){
			filterLay.setClickable(true);
			filterLay.setOnClickListener(FilterMenuView.this);
			clickManager.setDisableView(filterLay);
		}else {
			filterLay.setClickable(false);
			clickManager.setDisableView(null);
		}
	}

	public void setFilterName(String name){
		filterText.setText(name);
	}

	class MenuAdpater extends BaseAdapter{
		
		private List<Response146.FilterInfo> dataList = new ArrayList<Response146.FilterInfo>();
		/**
		 * Index of the highlighted cell; it starts at 0, so the first filter is marked before any
		 * pick.
		 */
		private int selectId = 0;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for an empty list; other out-of-range indexes throw from the list.
			return dataList.size() == 0 ? null : dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			
			// Inflates a fresh cell on every call instead of reusing the recycled view.
			View contentView= LayoutInflater.from(getContext()).inflate(R.layout.mainpage_menu_item, null);
			
			TextView contentText = (TextView) contentView.findViewById(R.id.text_item);			
			contentText.setText(dataList.get(i).name);
			// The selected cell gets white text on blue; all others get dark gray text on gray.
			if(i == selectId){
				contentText.setTextColor(Color.parseColor("#ffffff"));
				contentText.setBackgroundResource(R.drawable.button_blue);				
			} else {
				contentText.setTextColor(Color.parseColor("#3d3d3d"));
				contentText.setBackgroundResource(R.drawable.btn_gray_normal);
			}
			
			return contentView;
		}
		
		public void setData(List<Response146.FilterInfo> filters) {
			// New data resets the highlight to the first item. The given list itself is stored,
			// not a copy.
			selectId = 0;
			this.dataList = filters;
			this.notifyDataSetChanged();
		}
		public List<Response146.FilterInfo> getData(){
			return this.dataList;
		}
		
		public void setSelectId(int id) {
			this.selectId = id;
			this.notifyDataSetChanged();
		}
		public int getSelectId() {
			return this.selectId;
		}
	}

}
