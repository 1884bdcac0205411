/*
 * Binds the shared parts of one chat message row (time label, avatar with a corner badge,
 * selection mark, send-state icons and sender name), while subclasses supply the message body
 * through inflateLayout. The inflating constructor builds the common item layout and nests the
 * subclass content inside it; both constructors then call initView, which looks up views according
 * to flag. updateDisplay reads the current message from the base holder and sets the avatar,
 * badge, edit mode and send state. The click listeners pass that same message to MsgViewListener,
 * and showMsgTime shows or hides the timestamp separately.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.UIUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

public abstract class MsgViewHolderWrapper extends MsgViewHolder implements MsgTimeDelegate {

	public BaseChatItemViewGroup rootView;
	FrameLayout contentView;
	ImageView imgSelected;
	TextView txChatTime;
	FrameLayout layUserhead;
	ImageView imgUserHead;
	ImageView imgTip;
	TextView txUsername;
	ImageView imgFail;	//发送失败
	ImageView imgLoading;// 发送中
	
	/**
	 * Only stored and exposed through the getter and setter here.
	 */
	private int sizeLevel;//消息尺寸级别
	
	MsgViewListener msgViewListener;	

	/**
	 * Wraps a view that is already built; rootView is never assigned on this path, so setEditable
	 * only updates the base state.
	 */
	public MsgViewHolderWrapper(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
		super(flag, view);
		this.sizeLevel = sizeLevel;
		this.msgViewListener = msgViewListener;
		initView();
	}

	public MsgViewHolderWrapper(LayoutInflater inflater, ViewGroup parent, int flag, final int sizeLevel, MsgViewListener msgViewListener) {
		super(flag);
		this.sizeLevel = sizeLevel;
		this.msgViewListener = msgViewListener;
		//外层根布局
		rootView = (BaseChatItemViewGroup)inflater.inflate(R.layout.layout_base_chat_item, parent, false);
		setView(rootView);	
		
		imgSelected = (ImageView) rootView.findViewById(R.id.img_selected);
		contentView = (FrameLayout)rootView.findViewById(R.id.content);

		// The subclass body is added to the content frame before initView runs, so lookups by id
		// find views from both layouts.
		View view = inflateLayout(inflater);
		contentView.addView(view);
		initView();
	}

	@Override
	public void setEditable(boolean isEdit) {
		super.setEditable(isEdit);
		if (rootView != null) {
			rootView.setEditable(isEdit);
			// Leaving edit mode clears the check mark, so the next edit session starts with
			// nothing selected.
			if(!isEdit)
				imgSelected.setSelected(false);
		}
	}

	//填充内容布局
	@Override
	protected View inflateLayout(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void setSelected(boolean isSelected) {
		imgSelected.setSelected(isSelected);
	}

	protected  void initView(){
		txChatTime = (TextView)view.findViewById(R.id.tx_chat_time);
		// Rows with flag 0 get only the time label. Any other flag adds a hidden 25dp badge to the
		// top-right corner of the avatar frame, which updateDisplay shows or hides.
		if(flag != 0)
		{
			layUserhead = (FrameLayout)view.findViewById(R.id.lay_userhead);
			imgUserHead = (ImageView)view.findViewById(R.id.img_userhead);
			imgTip = new ImageView(getContext());
			imgTip.setBackgroundResource(R.drawable.tip_vacation);
			imgTip.setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UIUtils.dip2px(25),UIUtils.dip2px(25));
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			layUserhead.addView(imgTip,lp);
		}
		//消息状态
		if(flag == 1)
		{
			imgFail = (ImageView)view.findViewById(R.id.img_fail);			
			imgLoading = (ImageView)view.findViewById(R.id.img_loading);			
		}
		else if(flag == 2)
		{
			txUsername = (TextView)view.findViewById(R.id.tx_username);		
		}
	}

	@Override
	public void updateDisplay() {
		if(flag != 0)
		{
			final Response078.Chat msg = getMsgObj();
			// State 102 starts the background animation once and is rewritten to 100, so the next
			// rebind of the same message stops it instead of replaying it.
			if(msg.displayState == 102)
			{
				rootView.startBgAnimation();
				msg.displayState = 100;
			}
			else
			{
				rootView.stopBgAnimation();
			}
			
			// 选择状态处理
			imgSelected.setVisibility(getEditable() ? View.VISIBLE : View.GONE);
			if(getEditable())
			{				
				view.setOnClickListener(onMsgSelectedClickListener);
			}
			
			//头像设置
			Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(msg.txpic))
			.centerCrop()
			.placeholder(R.drawable.chat_default_head)
			.bitmapTransform(new GlideCircleTransform(getContext()))
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.into(imgUserHead);			
			layUserhead.setOnClickListener(onUserHeadClickListener);
			layUserhead.setOnLongClickListener(onUserHeadLongClickListener);
			// The badge is shown only when jobstatus is 3 and isCompanyGroup is set; otherwise it
			// is hidden again, because holders are reused for other messages.
			if(msg.jobstatus == 3 && isCompanyGroup)
			{
				imgTip.setVisibility(View.VISIBLE);
			}else{
				imgTip.setVisibility(View.GONE);
			}
			//发送状态设置
			if(this.flag == 1)
			{
				// For contenttype 4 neither status icon is touched.
				if(msg.contenttype != 4) //该类型消息不显示发送状态
				{
					// States 0 and 1 show the spinning loader, 3 shows the failure icon that
					// resends on tap, and 2 or any other value hides both. Removing the listener
					// stops a hidden icon from reacting to taps.
					switch (msg.sendState) {
					case 0:
					case 1:
						imgFail.setVisibility(View.GONE);
						imgFail.setOnClickListener(null);
						
						//动画
						imgLoading.setVisibility(View.VISIBLE);
						// The loader's background must be an AnimationDrawable, or this cast
						// throws.
						AnimationDrawable anim = (AnimationDrawable)imgLoading.getBackground();
						anim.start();
						
						break;
						
					case 2:
						imgLoading.setVisibility(View.GONE);
						imgFail.setVisibility(View.GONE);
						imgFail.setOnClickListener(null);
						break;
						
					case 3:						
						imgLoading.setVisibility(View.GONE);
						imgFail.setVisibility(View.VISIBLE);
						imgFail.setOnClickListener(onFailClickListener);
						break;

					default:
						imgLoading.setVisibility(View.GONE);
						imgFail.setVisibility(View.GONE);
						imgFail.setOnClickListener(null);
						break;
					}					
				}
			}
			else if(flag == 2)
			{
				// For groupType 7 the name label is not filled.
				if(!(groupType == 7))
				{
					txUsername.setText(msg.username);
				}
			}
		}
	}
	View.OnClickListener onFailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The icons switch to the loading state before the listener is told, so the resend
			// shows at once without waiting for the next updateDisplay.
			imgFail.setVisibility(View.GONE);

			imgLoading.setVisibility(View.VISIBLE);
			AnimationDrawable anim = (AnimationDrawable)imgLoading.getBackground();
			anim.start();				

			//重发
			if(msgViewListener != null)
			{
				msgViewListener.onMsgResend(getMsgObj());
			}
		}
	};
	View.OnClickListener onUserHeadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(msgViewListener != null)
			{
				msgViewListener.onHeadClick(getMsgObj());
			}
		}
	};
	View.OnLongClickListener onUserHeadLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if(msgViewListener != null)
			{
				msgViewListener.onHeadLongClick(getMsgObj());
			}
			
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};	
	View.OnClickListener onMsgSelectedClickListener = new View.OnClickListener() {			
		
		@Override
		public void onClick(View v) {
			// Flips the mark and reports the new state, e.g. an unselected row sends true.
			boolean isSelected = imgSelected.isSelected();
			imgSelected.setSelected(!isSelected);
			if(msgViewListener != null)
			{
				msgViewListener.onMsgSelectClick(getMsgObj(),!isSelected);
			}
		}
	};
	
	public int getSizeLevel() {
		return sizeLevel;
	}

	public void setSizeLevel(int sizeLevel) {
		this.sizeLevel = sizeLevel;
	}

	@Override
	public void showMsgTime(boolean isShow) {
		if(isShow)
		{
			txChatTime.setVisibility(View.VISIBLE);
			String time;
			try {
				// Any exception from parsing or formatting falls back to showing the raw
				// createdate string.
				time = DateUtil.timeInfoDetail(DateUtil.parse(getMsgObj().createdate,"yyyy-MM-dd HH:mm:ss"));
				txChatTime.setText(time);
			} catch (Exception e) {
				txChatTime.setText(getMsgObj().createdate);
			}
			//选择框偏移
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)imgSelected.getLayoutParams();
			// With the time row visible the selection mark sits at 42dp from the top instead of
			// 12dp, keeping it level with the message below the time.
			lay.topMargin = BaseUtils.dip(getContext(), 42);
			imgSelected.setLayoutParams(lay);
		}else
		{
			txChatTime.setVisibility(View.GONE);
			//选择框偏移
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)imgSelected.getLayoutParams();
			lay.topMargin = BaseUtils.dip(getContext(), 12);
			imgSelected.setLayoutParams(lay);
		}
		
	}
	/**
	 * A span style that only recolors its text to a fixed blue.
	 */
	public class JobStatusStyle extends CharacterStyle {

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(Color.parseColor("#00aeef"));
        }
    }
}
