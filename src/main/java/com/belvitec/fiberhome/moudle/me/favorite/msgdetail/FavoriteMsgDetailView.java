/*
 * Contract for a favorite message body: build it with onCreateView, fill it with setFavoriteMsg,
 * then receive the host's lifecycle and back events.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.view.ViewGroup;

import com.belvitec.fiberhome.http.response.Response078;

public interface FavoriteMsgDetailView {

	void onCreateView(Context context, ViewGroup parentView);
	
	void setFavoriteMsg(Response078.Chat chat);
	
	void onStart();
	
	void onPause();
	
	void onStop();
	
	void onDestroy();

	boolean onBackPressed();
}
