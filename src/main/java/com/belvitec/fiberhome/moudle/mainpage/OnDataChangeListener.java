/*
 * Four argument-free callbacks for the stages of a data refresh or load.
 */
package com.belvitec.fiberhome.moudle.mainpage;

/**
 * 资讯
 */
public interface OnDataChangeListener {

	void onDataFreshStart();

	void onDataFreshEnd();

	void onDataChanged();

	void onDataLoadEnd();
}
