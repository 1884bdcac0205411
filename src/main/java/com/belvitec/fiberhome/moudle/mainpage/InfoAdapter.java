/*
 * Adapts an InfoLayoutDataSource to a ListView. Counts and items come from the source, and each
 * row's view type is its InfoLayoutType value. Rows are drawn and clicked through a
 * BaseInfoViewHolder kept in the row view's tag, and items flagged disable are not clickable.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belvitec.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;

import java.util.List;

/**
 * 信息流Adpater
 */
public class InfoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	public final static int SOURCE_SL = 18;
	public final static int SOURCE_M = 14;
	public final static int SOURCE_L = 16;
	public final static int SOURCE_HL = 24;
	
	public final static int TITLE_S = 16;
	public final static int TITLE_M = 24;
	public final static int TITLE_L = 30;
	public final static int TITLE_SL = 37;
	public final static int TITLE_HL = 42;
	public final static int SOURCE_S = 11;
	
	

	private Context context;
	private InfoLayoutDataSource dataSource;
	
	public InfoAdapter(Context context){
		this.context = context;
	}
	
	public void setDataSource(InfoLayoutDataSource dataSource){
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// A null source gives zero rows, so the list asks for no items before a source is set.
		return dataSource != null ? dataSource.count() : 0;
	}

	@Override
	public InfoLayoutData getItem(int location) {
		return dataSource.dataAtPosition(location);
	}
	
	public List<InfoLayoutData> getDatas(){
		return dataSource.getDatas();
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getItemViewType(int i) {
		// Stays within 0 to getViewTypeCount() minus 1, as BaseAdapter requires, because the
		// enum's 13 constants carry the values 0 to 12.
		return getItem(i).layoutType.value;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).disable;
	}

	public InfoLayoutType getItemLayoutType(int i){
		return getItem(i).layoutType;
	}
	
	@Override
	public int getViewTypeCount() {
		return InfoLayoutType.values().length;
	}

	public void remove(int position){
		// Edits the list that getDatas returns, while the row count still comes from count(), so
		// the change shows only if that list is the source's own.
		dataSource.getDatas().remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int i, View contentView, ViewGroup viewGroup) {		
		InfoLayoutData layoutData = getItem(i);
		InfoLayoutType type = layoutData.layoutType;
		
		BaseInfoViewHolder baseViewHolder;
		// A recycled view is reused together with the holder stored in its tag; ListView passes
		// back only views of the same view type, so the holder matches the layout.
		if(contentView == null){
			baseViewHolder = BaseInfoViewHolder.newViewHolder(context,type,viewGroup);
			contentView = baseViewHolder.rootView;
		} else {
			baseViewHolder = (BaseInfoViewHolder)contentView.getTag();
		}
		
		baseViewHolder.setLayoutData(layoutData,i);
		
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Rows without a holder tag are ignored.
		BaseInfoViewHolder baseInfoViewHolder = (BaseInfoViewHolder) view.getTag();
		if(baseInfoViewHolder != null){
			baseInfoViewHolder.onItemClick();
		}		
	}

}
