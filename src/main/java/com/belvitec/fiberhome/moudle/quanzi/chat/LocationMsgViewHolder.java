/*
 * Shows a location message as a static map image with an address line, in a left or right layout
 * chosen by flag. updateDisplay attaches the tap and long-press listeners and parses the message
 * content as a LocationInfo. It then sets the address and loads a map picture built from the
 * coordinates. A tap parses the content again and opens the map screen. A long press goes to the
 * shared MsgViewListener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.http.response.Response078.LocationInfo;
import com.belvitec.fiberhome.moudle.quanzi.ShowMapActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import com.belvitec.fiberhome.util.GsonUtils;

public class LocationMsgViewHolder extends MsgViewHolderWrapper {
    View layMap;
    ImageView imgPicture;
    TextView txPicDescription;

    public LocationMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int layoutFlag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, layoutFlag, sizeLevel,msgViewListener);
    }
    public LocationMsgViewHolder(int layoutFlag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(layoutFlag, view, sizeLevel,msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        //使用加载新布局，进行显示
        return (flag == 2) ? inflater.inflate(R.layout.recylcer_quanzi_chat_map_l, contentView, false) : (flag == 1) ? inflater.inflate(R.layout.recylcer_quanzi_chat_map_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        layMap = view.findViewById(R.id.lay_map);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
        txPicDescription = (TextView) view.findViewById(R.id.tx_pic_description);
    }

    @Override
    public void updateDisplay() {
        layMap.setOnClickListener(onMapClickListener);
        layMap.setOnLongClickListener(onMapLongClickListener);
        super.updateDisplay();
        Chat msg = getMsgObj();
        LocationInfo liR = GsonUtils.fromJson(msg.content, LocationInfo.class);
        // If parsing fails, the address and image are left as they were. A reused holder therefore
        // keeps whatever it showed before.
        if (liR != null) {
            txPicDescription.setText(liR.address);
            // The picture URL is built from latitude then longitude. Note that intomap below takes
            // longitude first.
            String mapUrlR = LocationActivity.makeUrlPicByPosition(liR.lat, liR.lon);
            Glide.with(getContext()).load(mapUrlR).placeholder(R.drawable.ic_chat_default_map).crossFade().centerCrop().into(imgPicture);
        }
    }

    View.OnClickListener onMapClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            LocationInfo li = GsonUtils.fromJson(getMsgObj().content, LocationInfo.class);
            if (li != null) {
                // The cast requires the holder's context to be an Activity. Any other context
                // throws ClassCastException here.
                ShowMapActivity.intomap((Activity) getContext(), li.lon, li.lat);
            }
        }

    };

    View.OnLongClickListener onMapLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Consumes the long press so the tap listener does not also open the map.
            return true;
        }

    };
}
