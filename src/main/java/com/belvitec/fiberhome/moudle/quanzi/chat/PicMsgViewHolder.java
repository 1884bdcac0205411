/*
 * Shows one picture message in a chat list row. The flag picks the left or right layout. The
 * picture box is sized from width and height parsed out of the message's JSON content, falling
 * back to a 150-dip square. For flag 1, the image source is a local file when one exists,
 * otherwise a server URL chosen by sendState; for flag 2 it is always the server URL built from
 * fileurl. Either way Glide loads a thumbnail cropped to the box. Taps and long presses hand the
 * bound message object to the listener held by the wrapper.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;

import java.io.File;

public class PicMsgViewHolder extends MsgViewHolderWrapper {
    protected ImageView imgPicture;
    protected View layPicture;
    /**
     * Computed once when the class loads and shared by every holder; it is the box side used when
     * the content gives no usable size.
     */
    private static int dip150 = BaseUtils.dip(150);

    public PicMsgViewHolder(int flag, View rootView, int contentWidth, MsgViewListener listener) {
        super(flag, rootView, contentWidth, listener);
    }

    public PicMsgViewHolder(LayoutInflater inflater, ViewGroup rootview, int flag, int contentWidth, MsgViewListener listener) {
        super(inflater, rootview, flag, contentWidth, listener);
    }

    @Override
    protected void initView() {
        super.initView();
        layPicture = view.findViewById(R.id.lay_picture);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than 1 or 2 falls through and returns null.
        View v = null;
        if(flag==2){
            v = inflater.inflate(R.layout.recylcer_quanzi_chat_img_l, contentView, false);
        }else if(flag==1){
            v = inflater.inflate(R.layout.recylcer_quanzi_chat_img_r, contentView, false);
        }
        return v;
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Listeners are set again on every update; both read the message through getMsgObj() when
        // fired, so they always act on the currently bound message.
        layPicture.setOnLongClickListener(onPicLongClickListener);
        layPicture.setOnClickListener(onPicClickListener);
        Response078.Chat msg = getMsgObj();
        // The defaults stay when content is empty, parses to null, or either w or h is 0; for
        // example content with w 300 and h 0 still gives a 150-dip square.
        int mImageWidth = dip150;
        int mImageHeight = dip150;
        if(!TextUtils.isEmpty(msg.content)){
            Response078.ImageInfo ii = GsonUtils.fromJson(msg.content, Response078.ImageInfo.class);
            if(ii!=null && ii.w!=0 && ii.h!=0){
                // Both sides go through BaseUtils.dip, the same conversion used for the 150
                // default, so w 100 and h 200 give a box 100 by 200 dip.
                mImageWidth = BaseUtils.dip(ii.w);
                mImageHeight = BaseUtils.dip(ii.h);
            }
        }
        // The cast requires layPicture to sit inside a LinearLayout; the params object is edited
        // in place rather than replaced.
        LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams) layPicture.getLayoutParams();
        lpLayPicL.width = mImageWidth;
        lpLayPicL.height = mImageHeight;
        // Source order for flag 1: localFileUrl if that file exists, then a choice by sendState.
        // For 6, the server URL from fileurl. For 2, remark as a local file if it exists,
        // otherwise remark as a server path, or fileurl when remark is empty. For any other state,
        // fileurl as a local file if it exists, otherwise its server URL.
        if(flag==1){
            String sendPicUrl = null;
            if(!TextUtils.isEmpty(msg.localFileUrl)){
                File file = new File(msg.localFileUrl);
                if(file.exists()){
                    sendPicUrl = msg.localFileUrl;
                }
            }
            if(sendPicUrl==null){
                if (6==msg.sendState) {
                    sendPicUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
                }else if(2==msg.sendState){
                    if(!TextUtils.isEmpty(msg.remark)){
                        File file = new File(msg.remark);
                        if(file.exists()){
                            sendPicUrl = msg.remark;
                        }else{
                            sendPicUrl = ResServer.getAbsResUrl(msg.remark, !isCompanyGroup);
                        }
                    }else{
                        sendPicUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
                    }
                }else{
                    File file = new File(msg.fileurl);
                    if(file.exists()){
                        sendPicUrl = msg.fileurl;
                    }
                    else{
                        sendPicUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
                    }
                }
            }
            // The thumbnail URL and override both use the box size, so the decoded bitmap matches
            // the view; SOURCE caches the downloaded original on disk.
            Glide.with(getContext()).load(OSSAndroidUpload.getThumbnailResourceUrl(sendPicUrl, mImageWidth, mImageHeight))
                    .override(mImageWidth, mImageHeight)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        }else if(flag==2){
            // Here only fileurl is consulted; localFileUrl and remark are ignored.
            String fullUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
            Glide.with(getContext()).load(OSSAndroidUpload.getThumbnailResourceUrl(fullUrl, mImageWidth, mImageHeight))
                    .override(mImageWidth, mImageHeight)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        }
    }

    View.OnClickListener onPicClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(msgViewListener!=null)msgViewListener.onImgMsgShow(getMsgObj());
        }
    };

    View.OnLongClickListener onPicLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(msgViewListener!=null)msgViewListener.onMsgLongClick(getMsgObj());
            // Returning true consumes the long press, so the click listener does not also fire for
            // the same gesture.
            return true;
        }
    };
}
