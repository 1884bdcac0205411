/*
 * Contract for a paged feed source: freshData reloads, loadMore appends, and rows are read by
 * count and position.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import java.util.List;

public interface InfoLayoutDataSource {

	public void setDataListener(OnDataChangeListener dataListener);
	
	public void freshData();

	public void loadMore();

	public int count();
	
	public InfoLayoutData dataAtPosition(int position);
	
	public List<InfoLayoutData> getDatas();
	
	public boolean canLoadMore();
}
