/*
 * Hosts the detail page of one favorited chat message, which arrives as a serialized FavoriteBean
 * under "fb". initData picks a FavoriteMsgDetailView by the bean's type, lets it inflate into the
 * content frame and fill itself from the bean's Chat, then fills the sender header and favorite
 * time. The activity forwards its start, pause, stop, destroy and back events to that view. A
 * right title menu opens a popup with forward and delete actions, and through FullScreenDelegate
 * the video view can hide the header parts.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteBean;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

public class FavoriteMsgDetailActivity extends BaseActivity implements FullScreenDelegate {
	
	private FrameLayout contentLayout;
	private FavoriteMsgDetailView favoriteMsgDetail;
	private TextView userNameTV;
	private ImageView userHeadIV;
	private View ringtMenu;
	private View userInfoLayout;
	private TextView favoriteTimeTV;
	private FavoriteBean favoriteBean;
	PopupWindow popupWindow;
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_favorite_msg_detail;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
		userNameTV = (TextView) findViewById(R.id.user_name_tv);
		userHeadIV = (ImageView) findViewById(R.id.user_head_iv);
		userInfoLayout = findViewById(R.id.user_info_layout);
		favoriteTimeTV = (TextView) findViewById(R.id.favorite_time);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			favoriteBean = (FavoriteBean) intent.getExtras().getSerializable("fb");
			if (favoriteBean != null) {
				// Types 3 and 10 get the text view, 8 the image view, 4 voice and 7 video. Any
				// other type leaves favoriteMsgDetail null, so the content frame stays empty while
				// the header below is still filled.
				switch (favoriteBean.type) {
				case 3:
				case 10:
					favoriteMsgDetail = new FavoriteTextMsgDetail();
					break;
				case 8:
					favoriteMsgDetail = new FavoriteImgMsgDetail();
					break;
				case 4:
					favoriteMsgDetail = new FavoriteVoiceMsgDetail();
					break;
				case 7:
					// Only the video view receives the activity, as its FullScreenDelegate.
					favoriteMsgDetail = new FavoriteVideoMsgDetail(this);
					break;
				}
				// The detail view and the header both read this Chat; a null Chat only skips the
				// header.
				Response078.Chat chat = (Response078.Chat) favoriteBean.getFavoriteObj();
				if (favoriteMsgDetail != null) {
					favoriteMsgDetail.onCreateView(this, contentLayout);
					favoriteMsgDetail.setFavoriteMsg(chat);
				}
				if (chat != null) {
					Glide.with(this).load(ResServer.getAbsCommResUrl(chat.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(this)).into(userHeadIV);
					userNameTV.setText(chat.name);
				}
				favoriteTimeTV.setText("收藏于"+ DateUtil.toCommentTime(favoriteBean.createdate));
                //显示menu
				ringtMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu();
					}
				});
                //初始化menu
				View view = LayoutInflater.from(this).inflate(R.layout.pop_favorite_msg_detail_operations, null);
                // A full-screen popup with a transparent background and outside touch on, so it
                // covers the page while showing only its own menu layout.
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.setAnimationStyle(R.style.WindowStyleShort);

				// A touch that no menu item takes dismisses the popup; the item handlers below
				// dismiss it themselves before acting.
				view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return false;
                    }
                });

				TextView sendFriend = (TextView) view.findViewById(R.id.popmenu_sendfriend);
				TextView delete = (TextView) view.findViewById(R.id.popmenu_delete);

				sendFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						redirect();
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						delete();
					}
				});
				// Voice favorites (type 4) cannot be forwarded from here, so the forward item and
				// its divider are hidden, which leaves delete only.
				if (favoriteBean.type == 4) {
					view.findViewById(R.id.divider).setVisibility(View.GONE);
					sendFriend.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showMenu() {
		// popupWindow and ringtMenu exist only after initData found a bean, and the menu that
		// calls this is only added in that same case.
		popupWindow.showAsDropDown(ringtMenu);
	}
	
	private void delete() {
		// On success the page closes after a toast, since the favorite it shows is gone.
		FavoriteHelper.deleteFavorite(true, this, true, "" + favoriteBean.id, new FavoriteHelper.FavoriteCallBack() {
			@Override
			public void onSuccess(String result) {
				ToastUtil.showShort(FavoriteMsgDetailActivity.this, "删除成功");
				finish();
			}

			@Override
			public void onFailed() {
			}
		});
	}
	
	private void redirect() {
		FavoriteHelper.redirect(this, favoriteBean);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each forwarded lifecycle call runs after the activity's own super call and is skipped
		// when no detail view was chosen.
		if (favoriteMsgDetail != null) {
			favoriteMsgDetail.onStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (favoriteMsgDetail != null) {
			favoriteMsgDetail.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (favoriteMsgDetail != null) {
			favoriteMsgDetail.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (favoriteMsgDetail != null) {
			favoriteMsgDetail.onDestroy();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup first, then offers the event to the detail view, and leaves
		// the page only when that view does not consume it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else if (favoriteMsgDetail == null || !favoriteMsgDetail.onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
	}
	
	public static void toActivity(Context context, FavoriteBean favoriteBean) {
		// A null context starts nothing. The bean goes under the "fb" key that initData reads.
		if (context != null) {
			Intent intent = new Intent(context, FavoriteMsgDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("fb", favoriteBean);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	public void fullScreen(boolean isFullScreen) {
		// Full screen hides the title bar, the sender header and the favorite time, leaving only
		// the content frame.
		titleView.setVisibility(isFullScreen ? View.GONE :  View.VISIBLE);
		userInfoLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		favoriteTimeTV.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
	}
}
