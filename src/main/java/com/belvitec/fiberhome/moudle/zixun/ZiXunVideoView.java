/*
 * Shows one video news item as a list row: it inflates its layout into itself, binds a NewInfo
 * through setData to the title, counts and like/comment/share controls, and passes the video area
 * to an XVideoView. The like button posts a vote request and updates the count when the server
 * accepts it. The comment button opens CommentListActivity with the item id and this row's
 * position. Orientation changes go through one static FullScreenVideo that moves the player into
 * or out of full screen while the window's fullscreen flag is toggled. The context must be an
 * Activity, because several paths cast it.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.videoplayer.XVideoView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request009;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

public class ZiXunVideoView extends LinearLayout {
	private XVideoView videoView;
	private Context context;
	/**
	 * Static, so one instance is shared by every ZiXunVideoView; it is created on the first
	 * orientation change and keeps the Activity that was current at that time.
	 */
	private static FullScreenVideo fullScreenVideo;
	private ViewGroup rootView;
	private TextView item_title, item_play_time, item_play_count,
			item_zan_count, item_comment_count;
	private View line;
	/**
	 * Set by the owner; sent as the "position" extra to the comment list so later events can refer
	 * back to this row.
	 */
	public int position;
	private ImageView zixun_item_zan, zixun_item_comment, zixun_item_share;
	/**
	 * Null until setData runs, which is why both click handlers check it first.
	 */
	private NewInfo infoData;
	private LayoutParams mParam = null;

	public ZiXunVideoView(Context context) {
		super(context);
		initView(context);
	}

	public ZiXunVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ZiXunVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflating with this view as the root attaches the layout's children directly to this
	 * LinearLayout, so rootView is this view itself.
	 */
	private void initView(final Context context) {
		setClickable(false);
		this.context = context;
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.activity_zixun_video_item, this);
		item_title = (TextView) rootView.findViewById(R.id.video_title);
		item_comment_count = (TextView) rootView.findViewById(R.id.iv_comment_count);
		zixun_item_comment = (ImageView) rootView.findViewById(R.id.iv_comment);
		zixun_item_comment.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (infoData != null)
				{
					Activity activity = (Activity) context;
					Bundle bundle = new Bundle();
					bundle.putString("targetId", infoData.id);
					bundle.putString("targetType", "2");// newsType
					bundle.putString("userId", MyApplication.getApplication().getUserId_2());
					bundle.putBoolean("showCommentArea", false);
					bundle.putInt("position", position);   //填充Event
					Intent intent = new Intent(activity, CommentListActivity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});
		item_zan_count = (TextView) rootView.findViewById(R.id.iv_zan_count);
		zixun_item_zan = (ImageView) rootView.findViewById(R.id.iv_zan);
		zixun_item_zan.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (infoData != null)
				{
					// Once a vote has succeeded, isVote is true and further taps send nothing.
					if (!infoData.isVote)
					{
						requestData3();
					}
				}
			}
		});
		item_play_count = (TextView) rootView.findViewById(R.id.iv_count);
		item_play_time = (TextView) rootView.findViewById(R.id.iv_time);
		zixun_item_share = (ImageView) rootView.findViewById(R.id.video_share);
		zixun_item_zan = (ImageView) rootView.findViewById(R.id.iv_zan);
		zixun_item_comment = (ImageView) rootView.findViewById(R.id.iv_comment);
		videoView = new XVideoView((Activity) context);
		videoView.inflateView(rootView);
	}

	/**
	 * Sends an APP010 message with the user id and news id as Gson JSON. A null or unparsable
	 * reply is ignored. Code 0 marks the item voted, switches to the pressed icon and
	 * pre-increments the count so the label shows the new value, for example 7 becomes 8. Any
	 * other code shows the server message.
	 */
	private void requestData3() {
		Request009 request009 = new Request009();
		request009.msgId = "APP010";
		request009.userId = MyApplication.getApplication().getUserId_2();
		request009.newsId = infoData.id;
		String requestString = GsonUtils.toJson(request009);
		MyHttpUtils.post(true, false, context, Servers.server_network,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						if (result == null) {
							return;
						}
						BaseResponse response = GsonUtils.fromJson(result,
								BaseResponse.class);
						if (response == null) {
							return;
						}
						if (response.code == 0) {
							infoData.isVote = true;
							zixun_item_zan
									.setBackgroundResource(R.drawable.ic_praise_pressed);
							item_zan_count.setText("" + (++infoData.voteCount));
						} else {
							ToastUtil.showShort(context,
									response.message);
						}
					}
				});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateVideoIfNeed(newConfig.orientation);
		Log.d("zixun", "onConfigurationChanged " + newConfig.orientation);
	}

	/**
	 * Any orientation other than portrait, including undefined, counts as full screen. The status
	 * bar is hidden before the player goes full screen and shown again only after it leaves.
	 */
	private void updateVideoIfNeed(int dir) {

		Activity activity = (Activity) context;

		if (videoView != null) {
			boolean mIsFullScreen = dir != Configuration.ORIENTATION_PORTRAIT;

			if (fullScreenVideo == null) {
				fullScreenVideo = new FullScreenVideo(activity);
			}

			if (mIsFullScreen) {
				hideStatusBar();
				fullScreenVideo.showFullScreen(videoView);
			} else {

				fullScreenVideo.exitFullScreen(videoView);
				showStatusBar();
			}
		}
	}

	private void hideStatusBar() {

		Activity activity = (Activity) context;

		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// OR sets only the fullscreen bit and keeps the other window flags; the attributes must be
		// written back for the window to apply them.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(attrs);
	}

	private void showStatusBar() {

		Activity activity = (Activity) context;

		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// AND with the complement clears only the fullscreen bit.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(attrs);
	}

	/**
	 * Overwrites the row's displayed state from newInfo and replaces the player's source, cover
	 * image and error listener. The share click listener is attached only when sharing is enabled.
	 */
	public void setData(final NewInfo newInfo, final Activity activity) {
		Log.e("ZiXunDebug", "newinfo--------------------------------------"+newInfo.toString());
		infoData = newInfo;
		if(newInfo.isView){
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#bbbbbb"));
		}else{
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#3d3d3d"));
		}
		if(newInfo.isComment){
			zixun_item_comment.setVisibility(View.VISIBLE);
			item_comment_count.setVisibility(View.VISIBLE);
			item_comment_count.setText("" + newInfo.commentCount);
		}else{
			zixun_item_comment.setVisibility(View.INVISIBLE);
			item_comment_count.setVisibility(View.INVISIBLE);
		}
		if(newInfo.isshare){
			zixun_item_share.setVisibility(View.VISIBLE);
			zixun_item_share.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShareNewsTool.getShareTool((Activity) context).shareNews(newInfo);
				}
			});
		}else{
			zixun_item_share.setVisibility(View.GONE);
		}
		if(newInfo.isView){
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#bbbbbb"));
		}else{
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#3d3d3d"));
		}
		if (newInfo.timeLong != null && newInfo.timeLong.length() >= 0) {
			item_play_time.setText("时长 " + newInfo.timeLong);
		} else {
			item_play_time.setText("");
		}
		item_zan_count.setText("" + newInfo.voteCount);
		// When pviews is negative, the play-count label keeps whatever text it showed before.
		if (newInfo.pviews >= 0) {
			item_play_count.setText("播放 " + newInfo.pviews + "次");
		}
		Log.e("ZiXunDebug", "newInfo.videoUrl---------------------------->" + newInfo.videoUrl);
		if (infoData.isVote) {
			zixun_item_zan.setBackgroundResource(R.drawable.ic_praise_pressed);
		} else {
			zixun_item_zan.setBackgroundResource(R.drawable.ic_praise_normal);
		}
		videoView.setLive(newInfo.islive);
		videoView.setVideoPath(newInfo.videoUrl);
		// Requires titleImage to hold at least one entry; get(0) throws on an empty list.
		videoView.setVideoImg(newInfo.titleImage.get(0));
		videoView.setOnErrorListener(new XVideoView.IOnErrorListener() {

			@Override
			public void onError(int extra) {
				// Error extra 1 shows nothing. Any other value opens a non-cancelable dialog whose
				// button stops playback.
				if (extra != 1) {
					new AlertDialog.Builder(activity)
							.setMessage(R.string.video_unknown_video)
							.setPositiveButton(R.string.video_error_btn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											videoView.stopPlayback();
										}
									}).setCancelable(false).show();
				}

			}
		});
	}

	/**
	 * A player in full screen keeps playing; only a row-level player in a playback state is
	 * stopped.
	 */
	private void stopCurrentVideo() {
		if (videoView != null) {
			if (videoView.isInPlaybackState() && !videoView.isFullScreen()) {
				videoView.stopPlayback();
			}
		}
	}

	private void pause() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	/**
	 * Entry point for the owner when this row is hidden; it stops inline playback.
	 */
	public void onHidden() {

		stopCurrentVideo();
	}
}
