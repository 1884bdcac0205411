/*
 * Shows one video news item: requestData fetches the detail, and inflateData fills in the title,
 * the like state, the share menu, the comment preview and a MyVideoView player that starts only
 * when its play button is tapped. Two handlers run the work: handler carries out delayed steps
 * after loading (hide the loading view, post a read event, load comments), and mHandler times the
 * back-press window. In landscape, updateVideoIfNeed backs up the video's layout and stretches it
 * to the display, then restores it in portrait. onPause and onResume pause and resume the video
 * through bPauseByUser. onResume also reloads the comment preview. Each finished playback adds a
 * timing record to datajson.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.videoplayer.MyVideoView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request009;
import com.belvitec.fiberhome.http.request.Request040;
import com.belvitec.fiberhome.http.request.Request110;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response009;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.NoticeUtil;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分享
 */
public class ShareVideoDetailActivity extends BaseActivity implements NoticeUtil.VideoCallback {
	
	private NewInfo newInfo;
	private MyVideoView mViewVideo;
	/**
	 * Copy of the video's portrait layout, taken on entering landscape so portrait can restore its
	 * size and margins. It is null until the first landscape switch, and until then portrait
	 * leaves the layout alone.
	 */
	private LinearLayout.LayoutParams mParam = null;
	private ScrollView contentLV;
	private TextView title;
	private ViewGroup layoutList;//评论列表父布局
	private View lay_comment_wrapper;//评论
	private TextView tx_act_comment_count;//评论个数
	/**查看更多评论*/
	private TextView more_comment;
	/**点赞个数*/
	private TextView zang_index;
	/**点赞按钮*/
	private ImageView zang_icon;
	/**我要评论*/
	private TextView comment;
	private String newsId;
	private boolean isAtlas;//是否是图集
	/**
	 * Detail from the APP009 reply. It stays null until inflateData runs, and the share button and
	 * onResume check it before using it.
	 */
	private NewInfo newsInfo;
	private int type;
	private String categoryid;
	/**
	 * Vote count parsed from the detail. A successful like shows this plus one (12 becomes 13) but
	 * does not change the field.
	 */
	private int zang_count;
	/**
	 * Set from isVote in the detail or by a successful like request. While it is true, the like
	 * button ignores clicks.
	 */
	private boolean zan;
	/**是否有评论，默认无*/
	private boolean isComment;
	/** 是否投票*/
	private boolean isOpinion;
	/** 是否有分享 默认0 没有*/
	private boolean isShare;
	/**视频分享时的缩略图*/
	private String share_img;
	private Dialog dlgShowShare;
	private Dialog dialog;
	/**
	 * Sent with every comment list request and passed to the comment screen.
	 */
	private static final String targetType = "2";//新闻
	private static final int STOP = 1;

	/**
	 * Comments from the latest list reply. It is cleared before each refill, and row click
	 * handlers index into it by row position.
	 */
	private final List<Response040.CommentList> list1 = new ArrayList<>();
	/**
	 * Starts at -1. The -1 handler message posts a read event only when this differs from -1.
	 */
	private int position = -1;
	private boolean IsCompleted = false;
	
	/**
	 * Set when play is tapped. The string is the readable start and VideoStartSeconds is the epoch
	 * second that onCompletion subtracts from.
	 */
	private String VideoStartTime;
	
	/**
	 * Set on completion. The gap between the two second counts becomes TotalTime.
	 */
	private String VideoEndTime;
	
	private String TotalTime;
	
	private long VideoStartSeconds;
	
	private long VideoEndSeconds;
	
	/**
	 * Connection class from GetNetworkType: 1 Wi-Fi, 2 LTE, 3 for 3G-class or other mobile
	 * subtypes, 4 for 2G-class. It stays 0 if there was no connection at setup.
	 */
	private int	NetworkType;
	
	/**
	 * One play record is appended each time playback completes.
	 */
	private List<Request110.dataJson> datajson = new ArrayList<Request110.dataJson>();//视频播放相关数据
	
	/**
	 * The first back press in landscape sets this, and mHandler clears it two seconds later. A
	 * second press inside that window leaves landscape.
	 */
	private boolean bQuit = false;
	
	private static final int BACK_KEY_RESET = 4;
	
	/**
	 * Its only message clears bQuit, which closes the double-press window.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_KEY_RESET:
				bQuit = false;
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Set only when this screen pauses the video (onPause, stopVideo), so onResume and startVideo
	 * restart just what they paused. It is cleared when a new player is built.
	 */
	private boolean bPauseByUser = false;
	
	
	/**
	 * Adds the fullscreen window flag so the status bar hides while the video fills the landscape
	 * screen.
	 */
	private void hideStatusBar() { //隐藏statusbar
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}
	
	private void showStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoIfNeed(newConfig.orientation);
        Log.d("zixun", "onConfigurationChanged " +  newConfig.orientation);
    }
	
	private void updateVideoIfNeed(int dir) {
		if (mViewVideo != null) {
			// Every orientation except portrait counts as fullscreen, including an undefined one.
			boolean mIsFullScreen = !(dir == Configuration.ORIENTATION_PORTRAIT);
			if (mIsFullScreen) {
				hideStatusBar();
				title.setVisibility(View.GONE);
				findViewById(R.id.titleView).setVisibility(View.GONE);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mViewVideo.getLayoutParams();
				Log.d("zixun", "mIsFullScreen " + mIsFullScreen + " w " + param.width + " h " + param.height);
				// param is the view's live object and is changed below. Without this copy, the
				// portrait size would be lost.
				mParam = new LinearLayout.LayoutParams(param.width, param.height); //备份供重置
				mParam.leftMargin = param.leftMargin;
				mParam.rightMargin = param.rightMargin;
				mParam.topMargin = param.topMargin;
				DisplayMetrics display = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(display);
				// The full display size is used, for example 1920x1080 pixels in landscape.
				// Horizontal margins are zeroed so the video touches both edges.
				param.width = display.widthPixels;
				param.height = display.heightPixels;
				param.leftMargin = 0;
				param.rightMargin = 0;
				mViewVideo.updateVideoLayout(param);
			} else {
				title.setVisibility(View.VISIBLE);
				findViewById(R.id.titleView).setVisibility(View.VISIBLE);
				showStatusBar();
				// There is nothing to restore if the activity never entered landscape.
				if (mParam != null) {
					mViewVideo.updateVideoLayout(mParam);
				}
			}
		}
	}
	
	private void showShareDialog() {
		// The dialog is built on the first tap and reused after that, so its listeners are bound
		// only once.
		if (dlgShowShare == null) {
			dlgShowShare = new Dialog(this, R.style.Theme_Light_NoTitle_Dialog);
			Window win = dlgShowShare.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			// It sits at the bottom, full width with wrapped height, and uses the popup animation.
			win.setGravity(Gravity.BOTTOM);
			win.setWindowAnimations(R.style.PopUpWindowStyle);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
			view.findViewById(R.id.lay_share_qq).setOnClickListener(onShareClickListener);
			view.findViewById(R.id.lay_share_quanzi).setOnClickListener(onShareClickListener);
			view.findViewById(R.id.lay_share_weixin).setOnClickListener(onShareClickListener);
			view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(onShareClickListener);
			dlgShowShare.setContentView(view);
			dlgShowShare.setCanceledOnTouchOutside(true);
			dlgShowShare.setCancelable(true);
		}
		dlgShowShare.show();
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_share_video_detail;
	}

	@Override
	protected void initView() {
		contentLV = (ScrollView) findViewById(R.id.sharevideo_content_lv);
		title = (TextView) findViewById(R.id.zixun_news_title);
		layoutList = (ViewGroup) findViewById(R.id.layout_list);
		lay_comment_wrapper = findViewById(R.id.lay_comment_wrapper);
		tx_act_comment_count = (TextView) findViewById(R.id.tx_act_comment_count);
		more_comment = (TextView) findViewById(R.id.more_comment);
		zang_index = (TextView) findViewById(R.id.zixun_news_zang_index);
		zang_icon = (ImageView) findViewById(R.id.zixun_news_zang_icon);
		comment = (TextView) findViewById(R.id.I_want_comment);
		zang_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the like request only if not already liked. Taps after a successful like
				// do nothing.
				if (!zan) {
					requestData3();
				}
			}
		});
		
		more_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full comment list for this news item.
				Bundle bundle = new Bundle();
				bundle.putString("targetId", newsId);
				bundle.putString("targetType", targetType);
				bundle.putString("userId", userId);
				Intent intent = new Intent(ShareVideoDetailActivity.this, CommentListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same target as more_comment, plus flags that ask the list screen to open its
				// input area.
				Bundle bundle = new Bundle();
				bundle.putString("targetId", newsId);
				bundle.putString("targetType", targetType);
				bundle.putString("userId", userId);
				bundle.putBoolean("showCommentArea", true);
				bundle.putInt("position", position);
				Intent intent = new Intent(ShareVideoDetailActivity.this, CommentListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		addLeftReturnMenu();
		contentLV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only move events in portrait reposition the video. The video follows the title
				// block as the content scrolls.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!isLandscapeMode()) {
						int[] pos = new int[2];
						final View v = findViewById(R.id.ll_title_index);
						if (v != null) {
							v.getLocationOnScreen(pos);
							if (mViewVideo != null) {
								// Pins the video just under the title block: screen y plus height
								// plus 5 pixels. For example, y 300 and height 120 give 425.
								mViewVideo.updateVideoLayout(pos[1] + v.getHeight() + 5);
							}
						}
						// Returning false lets the ScrollView handle the move, so content still
						// scrolls.
						return false;
					}
				}
				// Every other event, and every event in landscape, is consumed here, so the
				// ScrollView does not scroll in landscape.
				return true;
			}
		});
		// The connection is measured once, at view setup, and every later play record reuses that
		// value.
		GetNetworkType();
	}

	@Override
	protected void initData() {
		// An extras bundle is required: getExtras() returns null without one, and this line would
		// then throw.
		isAtlas = getIntent().getExtras().getBoolean("isAtlas", false);
		type = getIntent().getExtras().getInt("type",-1);
		newsId = getIntent().getExtras().getString("newsId");
		requestData();
	}
	
	// 标题右边的点击事件
	public View.OnClickListener onRightClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// ShareSDK is initialised on every tap. The dialog opens only once the detail has
			// loaded.
			ShareSDK.initSDK(ShareVideoDetailActivity.this);
			if (newsInfo != null) {
				showShareDialog();
			}
		}
	};
	
	private View.OnClickListener onShareClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// With no connection, the share stops with a toast and the dialog still closes.
			if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
				dlgShowShare.dismiss();
				return;
			}
			
			ShareModel shareModel = new ShareModel();
			ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
			// The forwarding payload names the item by id, category, subtype and atlas flag with
			// targetType 1. The external share links to share_url plus newsId.
			quanziModel.targetType = 1;
			quanziModel.targetSubType = newsInfo.type;
			quanziModel.isAtlas = newsInfo.isAtlas;
			quanziModel.targetId = newsInfo.id;
			quanziModel.targetCategory = newsInfo.categoryId;
			quanziModel.title = newsInfo.title;
			quanziModel.digest = newsInfo.digest;
			shareModel.setUrl(Servers.share_url + newsId);
			shareModel.setTitle(newsInfo.title);
			shareModel.setText(newsInfo.digest);
			boolean isCompany = UserSession.session().hasCompanyInfo();
			// The thumbnail is attached only when the detail had a title image. Its URL resolves
			// differently when the session has company info.
			if (!MyTextUtils.isEmpty(share_img)) {
				quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, isCompany);
				shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, isCompany));
			}
			shareModel.quanziModel = quanziModel;
			
			// Picks the share target from the clicked row. The quanzi row forwards through
			// RedirectHelper, and its result comes back through onActivityResult.
			switch (v.getId()) {
			case R.id.lay_share_qq:
				ShareUtil.qq(shareModel, ShareVideoDetailActivity.this);
				break;
			case R.id.lay_share_quanzi:
				//转发圈子
				RedirectHelper.intoRedirectForResult(ShareVideoDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
				break;
			case R.id.lay_share_weixin:
				ShareUtil.weixin(shareModel, ShareVideoDetailActivity.this);
				break;
			case R.id.lay_share_wenxin_pyq:
				ShareUtil.WechatMoments(shareModel, ShareVideoDetailActivity.this);
				break;
			default:
				break;
			}
			// The dialog closes after any choice, including unmatched ids.
			dlgShowShare.dismiss();
		}
	};
	
	@Override
	public void stopVideo() {
		// VideoCallback hook. It pauses only a playing video and marks it as paused here, so
		// startVideo can resume it.
		if (mViewVideo != null && mViewVideo.isPlaying()) {
			mViewVideo.pause2();
			bPauseByUser = true;
			mViewVideo.mMediaController.hide();
		}
	}

	@Override
	public void startVideo() {
		// Resumes only when this screen paused the video and the player is still paused. A video
		// the user never started stays idle.
		if (mViewVideo != null && bPauseByUser) {
			if (mViewVideo.isPause()) {
				mViewVideo.start();
			}
		}
	}
	
	/**
	 * Runs the delayed steps after loading: -1 posts a read event, 2 loads the comment preview,
	 * and any other code hides the loading view. Codes 0 and 1 are sent.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(final android.os.Message msg) {
			if (msg.what == -1) {
				if (position != -1) {
					EventBus.getDefault().post(new Event.RueDuEvent(position, newsId));
				}
			} else if (msg.what == 2) {
				requestCommentList();
			}else{
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
					
				}
			}
		};
	};
	
	
	@Override
	public void onBackPressed() {
		// Only a requested landscape orientation gets the two-step exit. Otherwise back behaves
		// normally and finishes the screen.
		int dir = getRequestedOrientation();
		if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //横屏时退出,只退出当前视频
			if (!bQuit) {
				bQuit = true;
				// Removes any pending reset so the two-second window restarts from this press.
				mHandler.removeMessages(BACK_KEY_RESET);
				mHandler.sendEmptyMessageDelayed(BACK_KEY_RESET, 2000);
				Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT).show(); //给提示
			} else {
				if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					dir = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					dir = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				// A second press inside the window switches to portrait instead of closing. Since
				// the outer check already found landscape, dir always becomes portrait here.
				setRequestedOrientation(dir);
			}
		} else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forces portrait on pause. A playing video is paused and flagged so onResume restarts it.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		if (mViewVideo != null && mViewVideo.isPlaying()){
			mViewVideo.pause();
			bPauseByUser = true;
			mViewVideo.mMediaController.hide();
		}
	}
	
	
	@Override
	public void onLoadEmptyViewListener() {
		// Retry from the empty view reloads the detail only when online.
		if (NetUtils.hasNetwork(this)) {
			requestData();
		}else {
			ToastUtil.showShort(this, R.string.net_error);
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("zixun", "onResume");
		
		hideSoftInputFromWindow();
		// Restarts a video that onPause paused.
		if (mViewVideo != null && bPauseByUser) {
			if (mViewVideo.isPause()) {
				mViewVideo.start();
			}
		}
		
		// When online and comments are allowed, the preview is fetched again so new comments show
		// on return. Before the detail loads, nothing happens.
		if (NetUtils.hasNetwork(this)) {
			if (layoutList != null) {
				if (newsInfo != null) {
					if ("true".equals(newsInfo.iscomment)) {
						layoutList.setVisibility(View.VISIBLE);
						requestCommentList();
					}else {
						layoutList.setVisibility(View.GONE);
					}
				}
				
			}
		}
		super.onResume();
	}
					
	public void requestCommentList(){

		Request040 request = new Request040();
		// Asks for the first page of three comments, matching the three rows drawn below.
		request.index = "0";
		request.msgId = "APP040";
		request.targetId = newsId;
		request.targetType = targetType;
		request.pagesize = "3";
		String requestString = gson.toJson(request);
		LogUtil.i(context, "请求资讯的评论列表："+requestString);
		MyHttpUtils.post(false, true,context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingView();
				if (result != null) {
					LogUtil.i(context, "资讯的评论列表 - 响应："+result);
					final Response040 response = GsonUtils.fromJson(result, Response040.class);
					if (response!=null) {
						if (response.code == 0) {
							// The list and the row container are both cleared first, so repeated
							// calls from onResume do not stack rows.
							list1.clear();
							layoutList.removeAllViews();
							// With zero comments the count label hides and no rows are built.
							// list1 stays empty, so more_comment hides too.
							if (response.resultMap.count == 0) {
								tx_act_comment_count.setVisibility(View.GONE);
							}else {
								tx_act_comment_count.setVisibility(View.VISIBLE);
								// Shows the total, for example count 7 gives (7条), even though at
								// most three rows are drawn.
								tx_act_comment_count.setText("("+response.resultMap.count+"条)");
								list1.addAll(response.resultMap.objList);
								LayoutInflater inflater = LayoutInflater.from(context);
								int showCount;
								// Caps the rows at three: 2 comments give 2 rows, 5 give 3.
								if (list1.size() <= 3) {
									showCount = list1.size();
								}else {
									showCount = 3;
								}
								for (int i=0;i<showCount;i++) {
									final View view = inflater.inflate(R.layout.activity_main_item, null);
									// The tag holds the row index, which the avatar click reads
									// back to find the commenter.
									view.setTag(i);
									TextView tvName = (TextView) view.findViewById(R.id.comment_name);

									TextView tvContent = (TextView) view.findViewById(R.id.comment_content);
									TextView tvTime = (TextView) view.findViewById(R.id.comment_time);
									View delete = view.findViewById(R.id.comment_delete);
									// The preview never offers delete.
									delete.setVisibility(View.GONE);
									ImageView imgview = (ImageView) view.findViewById(R.id.comment_item_iv);
									tvName.setText(list1.get(i).name);
									tvContent.setText(list1.get(i).content);
									
									tvTime.setText(DateUtil.toCommentTime(list1.get(i).createDate));
									// With no picture, the default avatar is shown and has no
									// click. Otherwise the avatar opens the commenter's profile
									// and loads rounded.
									if (MyTextUtils.isEmpty(list1.get(i).userpic)) {
										imgview.setImageResource(R.drawable.default_touxiang_liebiao);
									}
									else {
										imgview.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Bundle bundle = new Bundle();
												bundle.putString("id", "" + list1.get((Integer)view.getTag()).userId);
												IntentUtil.goToActivity(ShareVideoDetailActivity.this,
														QuanZiInfoDetailActivity.class, bundle);
											}
										});
										// A load error is printed and skipped, so one bad row does
										// not stop the list.
										try {
											Glide.with(ShareVideoDetailActivity.this)
											.load(ResServer.getAbsResUrl(list1.get(i).userpic))
											.centerCrop()
											.placeholder(R.drawable.default_touxiang_liebiao)
											.transform(new GlideRoundTransform(MyApplication.getContext(),100))
											.diskCacheStrategy(DiskCacheStrategy.SOURCE)
											.crossFade()
											.into(imgview);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
									if (list1.get(i).imageUrl != null) {//评论图片集

										ArrayList<String> urlList = (ArrayList<String>) list1.get(i).imageUrl;
										if (urlList != null&&urlList.size()>0) {

											ViewGroup images = (ViewGroup) view.findViewById(R.id.layout_comment_image);
											images.setVisibility(View.VISIBLE);
											for (int j = 0; j < urlList.size(); j++) {
												ImageView imaView = new ImageView(context);
												// Each image is a 60dp square. Every image but the
												// last gets a 12dp right margin, so three images put
												// margins on the first two.
												LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 60), DensityUtils.dip2px(context, 60));
												if (j+1!=(urlList.size())) {
													lp.setMargins(0, 0, DensityUtils.dip2px(context, 12), 0);
												}
												
												imaView.setLayoutParams(lp);
												imaView.setScaleType(ImageView.ScaleType.FIT_XY);
												// Each thumbnail opens the viewer at its own index
												// over the whole image list.
												imaView.setOnClickListener(new MyOnClickListener(j, urlList));
												try {
													Glide.
													with(ShareVideoDetailActivity.this)
													.load(ResServer.getAbsResUrl(urlList.get(j)))
													.centerCrop()
													.placeholder(R.drawable.comment_bg_36)
													.diskCacheStrategy(DiskCacheStrategy.SOURCE)
													.crossFade()
													.into(imaView);
												} catch (Exception e) {
													e.printStackTrace();
												}

												images.addView(imaView);
											}
										}

									}
									// A final copy of the index for the row click, which opens the
									// comment screen set to reply to this comment's author.
									final int j = i;
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("targetId", newsId);
											bundle.putString("targetType", targetType);
											bundle.putString("userId", userId);
											bundle.putString("replyId", String.valueOf(list1.get(j).userId));
											bundle.putString("replyName", String.valueOf(list1.get(j).name));
											bundle.putString("commendId",	String.valueOf(list1.get(j).id));
											Intent intent = new Intent(ShareVideoDetailActivity.this,
													CommentListActivity.class);
											intent.putExtras(bundle);
											ShareVideoDetailActivity.this.startActivity(intent);
										}
									});



									layoutList.addView(view);
									
									
									// A 1px grey divider with 12dp side margins follows every row,
									// including the last.
									View vDevider = new View(ShareVideoDetailActivity.this);
									LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, 1);
									int spacing = BaseUtils.dip(ShareVideoDetailActivity.this, 12);
									dlp.setMargins(spacing, 0, spacing, 0);
									vDevider.setLayoutParams(dlp);
									vDevider.setBackgroundColor(0xffc5c5c5);
									layoutList.addView(vDevider);
								}
							}
						
						}else {
							// On an error code the message is shown. Old rows stay, since clearing
							// happens only on code 0.
							ToastUtil.showShort(context, response.message);
						}
						
						// Runs for any parsed reply, so the more link shows only when list1 holds
						// at least one comment.
						more_comment.setVisibility(list1.size() > 0 ? View.VISIBLE : View.GONE);
					}
					
				}
			}
		});
	
	}
	

	/**
	 * Like request: msgId APP010 with newsId. On success the icon shows pressed, the count shows
	 * one more, and a ZanEvent is posted.
	 */
	private void requestData3() {
		Request009 request009 = new Request009();
		request009.msgId = "APP010";
		request009.userId = userId;
		request009.newsId = newsId;
		String requestString = gson.toJson(request009);

		MyHttpUtils.post(true, false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				if (result != null) {
					final BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
					if (response != null) {
						if (response.code == 0) {
							zan = true;
							zang_icon.setBackgroundResource(R.drawable.ic_praise_pressed);
							zang_index.setText(""+(zang_count+1));
							EventBus.getDefault().post(new Event.ZanEvent(position, newsId));
						}else {
							ToastUtil.showShort(ShareVideoDetailActivity.this, response.message);
						}
					}
				}
			}
		});
	}
	/**
	 * Loads the detail with msgId APP009 and objectId newsId. A null or unparsable reply shows the
	 * empty view only if no title is on screen yet, so a failed reload keeps the loaded content.
	 */
	private void requestData() {
		Request009 request009 = new Request009();
		request009.msgId = "APP009";
		request009.userId = userId;
		request009.objectId = newsId;

		String requestString = GsonUtils.toJson(request009);
		MyHttpUtils.post(false, true, this, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				if (result == null) {
					if (MyTextUtils.isEmpty(title.getText().toString()))
					{
						dismissLoadingView();
						toggleEmptyView(true);
					}
				}else {
					Response009 response = GsonUtils.fromJson(result, Response009.class);
					if (response == null) {
						if (MyTextUtils.isEmpty(title.getText().toString()))
						{
							dismissLoadingView();
							toggleEmptyView(true);

						}
					}else {
		                 // Any parsed reply, error codes included, schedules message 1 to hide the
		                 // loading view. The delay is 800ms online and 1500ms offline.
		                 if (NetUtils.hasNetwork(ShareVideoDetailActivity.this)) {
		                      handler.sendEmptyMessageDelayed(1, 800);
		                  }else {
		                      handler.sendEmptyMessageDelayed(1, 1500);
		                  }

						if (response.code == 0) {
							inflateData(response);
						}else {
							ToastUtil.showShort(ShareVideoDetailActivity.this, response.message);
						}
					}
				}
			}
		});

	}
	
	/**
	 * Posts MainEvent(1) when the item is new and schedules the read event. If newsInfo is
	 * present, it then sets up sharing, comments, the player, likes and the title.
	 */
	private void inflateData(Response009 response) {
		if (response.resultMap.isNew) {
			EventBus.getDefault().post(new Event.MainEvent(1));
		}
		handler.sendEmptyMessageDelayed(-1, 800);

		newsInfo = response.resultMap.newsInfo;
		// A missing newsInfo only shows a toast. No player is built.
		if (newsInfo == null) {
			ToastUtil.showShort(this, "数据异常");
		} else {
			isShare = response.resultMap.newsInfo.isshare;
			// The share menu is added only when sharing is enabled for this item.
			if (response.resultMap.newsInfo.isshare) {
				if (titleView != null) {
					titleView.setRightDrawableMenu(this, R.drawable.ic_share, 20, 20, onRightClickListener);
				}
			}
			
			if ("true".equals(newsInfo.iscomment)) {
				isComment = true;
				lay_comment_wrapper.setVisibility(View.VISIBLE);
				//评论列表
				if (NetUtils.hasNetwork(ShareVideoDetailActivity.this)) {
					// The comment preview waits for message 2, with a longer delay when offline.
					handler.sendEmptyMessageDelayed(2, 800);
				}else {
					handler.sendEmptyMessageDelayed(2, 1500);
				}
				
			} else {
				isComment = false;
				lay_comment_wrapper.setVisibility(View.GONE);
			}
			final List<Response009.AttachList> attachList = response.resultMap.attachList;
			ViewGroup layZixun = (ViewGroup)findViewById(R.id.zixun_root);
			// Every successful load builds a new player inside zixun_root. bPauseByUser resets so
			// the new player is not resumed automatically.
			mViewVideo = new MyVideoView(ShareVideoDetailActivity.this);
			mViewVideo.setLive(newsInfo.islive);
			bPauseByUser = false;
			View layVideo = mViewVideo.updateVideo(null, layZixun);
			final View layout_loading = layVideo.findViewById(R.id.layout_loading);
			
			final ImageView img_play = (ImageView)layVideo.findViewById(R.id.img_play);
			final View layout_play = layVideo.findViewById(R.id.layout_play);
			mViewVideo.setOnCompletionListener(new MyVideoView.IOnCompletionListener() {
				@Override
				public void onCompletion() {
					// Shows the play overlay again and appends a play record. For example, start
					// 1000 s and end 1060 s give TotalTime "60".
					layout_play.setVisibility(View.VISIBLE);
					IsCompleted = true;   
					VideoEndTime = timeFormat(getCurrentTime());
					VideoEndSeconds =  getSeconds(getCurrentTime());
					TotalTime = String.valueOf(VideoEndSeconds-VideoStartSeconds);
					Request110.dataJson statistics = new Request110.dataJson();//设置视频播放json对象
					statistics.setNetworkType(NetworkType);
					statistics.setNewsId(newsId);
					statistics.setPlayBeginTime(VideoStartTime);
					statistics.setPlayEndTime(VideoEndTime);
					statistics.setPlayTime(TotalTime);
					statistics.setUserId(userId);
					datajson.add(statistics);
				}
			});
			
			mViewVideo.setOnErrorListener(new MyVideoView.IOnErrorListener() {
				@Override
				public void onError(int what) {
					// Error code 1, and errors after destroy, get no dialog. Other errors show the
					// overlay and a non-cancelable alert whose button stops playback.
					if(what != 1 && !ShareVideoDetailActivity.this.isActDestroyed)
		            {
						layout_play.setVisibility(View.VISIBLE);
		                new AlertDialog.Builder(ShareVideoDetailActivity.this)
		                .setMessage(R.string.video_unknown_video)
		                .setPositiveButton(R.string.video_error_btn, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) { 
		                        mViewVideo.stopPlayback();
		                    }
		                })
		                .setCancelable(false)
		                .show(); 
		            } 
				}
			});
			img_play.setVisibility(View.VISIBLE);
			
			// Attachment type "2" sets the play action and "1" the cover. If there are several
			// type "2" entries, the last one's listener wins, because setOnClickListener replaces
			// the earlier one.
			for (int i = 0; i < attachList.size(); i++) {
				final Response009.AttachList a = attachList.get(i);
				Log.d("zixun", " " + a.url + " " + a.type);
				if ("2".equals(a.type) ) {
					img_play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Playback starts only on tap: the path is set, the loading overlay is
							// bound and shown, the start time is stamped, and an analytics event
							// is sent.
							mViewVideo.setVideoPath(a.url);
							mViewVideo.initLoading(layout_loading);
							mViewVideo.setEnable(true);
							mViewVideo.showLoading();
							mViewVideo.start();
							VideoStartTime = timeFormat(getCurrentTime());
							VideoStartSeconds =  getSeconds(getCurrentTime());
							Log.i("playstat", "VideoStartTime------>"+VideoStartTime);
							TCAgent.onEvent(ShareVideoDetailActivity.this, "视频资讯点播", "视频资讯点播");
						}
					});
					
					
				} else if ("1".equals(a.type)) {
					// The cover loads as a bitmap and becomes the play button's background when
					// ready.
					Glide.with(context)
					.load(ResServer.getAbsResUrl(a.url))
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(new SimpleTarget<Bitmap>() {
						@SuppressWarnings("deprecation")
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {

							LogUtil.e("视频封面加载成功:"+ResServer.getAbsResUrl(a.url));
							
							img_play.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

						}
					});
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 200));
				}
			}
			
			if (response.resultMap.isVote) {
				zang_icon.setBackgroundResource(R.drawable.ic_praise_pressed);
			} else
				zang_icon.setBackgroundResource(R.drawable.ic_praise_normal);
			zan = response.resultMap.isVote;
			title.setText(newsInfo.title);

			zang_index.setText(newsInfo.votecount);
			// Integer.parseInt throws NumberFormatException when votecount is empty, null or not a
			// plain integer.
			zang_count = Integer.parseInt(newsInfo.votecount);
			// Only the first title image becomes the share thumbnail. An empty list leaves
			// share_img unset.
			if (!response.resultMap.titleImage.isEmpty()) {
				share_img = response.resultMap.titleImage.get(0);
			}
			
			// Message 0 hides the loading view 800ms after the content is set.
			handler.sendEmptyMessageDelayed(0, 800);
		}
	}
	
	public Time  getCurrentTime()
	{
		// Each call takes a new snapshot. The start string and the start seconds come from two
		// separate calls, so they can differ slightly.
		Time  time = new Time(); 
		time.setToNow(); 
		return time;
	}
	
	public long  getSeconds(Time time)
	{
		// toMillis(true) ignores the DST flag. Integer division drops the milliseconds, so 1500 ms
		// gives 1.
		long  Seconds = time.toMillis(true)/1000; 
		return Seconds;
	}
	
	public String  timeFormat(Time time)
	{	
		// Zero-padded year-month-day hour:minute:second in the Time object's zone.
		String  formatTime = time.format("%Y-%m-%d %H:%M:%S"); 
		return formatTime;
	}
	
	 // 获取目前网络状态
    public int GetNetworkType()
    {
        // The class goes into the NetworkType field, which is returned. The local variable holds
        // only the raw mobile subtype for logging. With no connected network, or a type other than
        // Wi-Fi or mobile, the field keeps its previous value.
        int  networkType = 0;
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo(); 
        if (networkInfo != null && networkInfo.isConnected()) 
        { 
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
            { 
            	NetworkType = 1;
            } 
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
            { 
                String _strSubTypeName = networkInfo.getSubtypeName(); 
                Log.e("cocos2d-x", "Network getSubtypeName : " + _strSubTypeName); 

                networkType = networkInfo.getSubtype(); 
                // Maps the mobile subtype to a class: 2G-class to 4, 3G-class to 3, LTE to 2.
                switch (networkType) { 
                    case TelephonyManager.NETWORK_TYPE_GPRS: 
                    case TelephonyManager.NETWORK_TYPE_EDGE: 
                    case TelephonyManager.NETWORK_TYPE_CDMA: 
                    case TelephonyManager.NETWORK_TYPE_1xRTT: 
                    case TelephonyManager.NETWORK_TYPE_IDEN: 
                        	NetworkType = 4;
                        break; 
                    case TelephonyManager.NETWORK_TYPE_UMTS: 
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: 
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: 
                    case TelephonyManager.NETWORK_TYPE_HSDPA: 
                    case TelephonyManager.NETWORK_TYPE_HSUPA: 
                    case TelephonyManager.NETWORK_TYPE_HSPA: 
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: 
                    case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
                    case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
                        	NetworkType = 3;
                        break; 
                    case TelephonyManager.NETWORK_TYPE_LTE: //LTE是3g到4g的过渡，是3.9G的全球标准
                        	NetworkType = 2;
                        break; 
                    default: 
                        // Any unlisted subtype becomes 3, whatever its name.
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") 
                                || _strSubTypeName.equalsIgnoreCase("WCDMA") 
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000"))
                        {  
                        	NetworkType = 3;
                        } 
                        else 
                        { 
                        	NetworkType = 3;
                        } 
                        break; 
                    } 
                Log.e("playstat", "Network getSubtype : " + Integer.valueOf(networkType).toString()); 
            }   
        } 

        return NetworkType;
    
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes on the result of the forwarding screen launched with SHARE_REQUEST_CODE.
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
	}
	
	private boolean isLandscapeMode() {
		// Reads the current configuration, whereas onBackPressed checks the requested orientation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Click handler for a comment image. It opens PhotoActivity222 at that image's index with the
	 * full URL list.
	 */
	class MyOnClickListener implements View.OnClickListener{
		private int position;
		private ArrayList<String> urlList;

		public MyOnClickListener(int position, ArrayList<String> urlList) {
			this.position = position;
			this.urlList = urlList;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShareVideoDetailActivity.this, PhotoActivity222.class);

			intent.putExtra("position", position);

			ArrayList<String> mUrlList = new ArrayList<String>();
			for (String s: urlList) {
				// Removes every "icon/" from each URL, so a/icon/b.jpg becomes a/b.jpg. The new
				// strings go into a new list, and urlList is not changed.
				String url = s.replace("icon/", "");
				mUrlList.add(url);
			}

			intent.putStringArrayListExtra("urls", mUrlList);
			String isCommentAtlas= "isCommentAtlas";
			// The extra's value is its own key string.
			intent.putExtra("isCommentAtlas", isCommentAtlas);
			ShareVideoDetailActivity.this.startActivity(intent);
		}
	}
}
