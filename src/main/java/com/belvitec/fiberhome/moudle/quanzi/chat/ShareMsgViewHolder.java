/*
 * Renders a chat message whose content is a JSON share card: title, digest and thumbnail. It also
 * opens the shared target when the card is tapped. Binding runs in order: inflateLayout picks the
 * left or right layout from flag, initView finds the views, and updateDisplay fills them on each
 * bind. The click handler parses the same JSON again and dispatches on targetType and
 * targetSubType. For type 1 it opens a news, atlas, video or magazine screen. For type 2 it opens
 * an order, web or activity screen. Any other type opens a URL in the browser. The long click
 * passes the message to the shared listener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.ResponseShop;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.SystemUtils;

public class ShareMsgViewHolder extends MsgViewHolderWrapper {

    TextView txTitle;
    ImageView shareImage;
    TextView txContent;
    LinearLayout shareBlock;

    public ShareMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public ShareMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only flags 1 and 2 have layouts; any other flag yields a null view.
        if (flag == 2) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_share_l, contentView, false);
        } else if (flag == 1) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_share_r, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();

        txTitle = (TextView) view.findViewById(R.id.share_title);
        shareImage = (ImageView) view.findViewById(R.id.share_image);
        txContent = (TextView) view.findViewById(R.id.share_digest);
        shareBlock = (LinearLayout) view.findViewById(R.id.share_block);
    }

    /**
     * Maps font levels 1 to 5 to title sizes 16, 18, 21, 24 and 30 sp. Any other level leaves the
     * title at its current size, so a recycled holder keeps the previous size.
     */
    private void ajustTextSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txTitle.setTextSize(16);
                break;
            case 2:
                txTitle.setTextSize(18);
                break;
            case 3:
                txTitle.setTextSize(21);
                break;
            case 4:
                txTitle.setTextSize(24);
                break;
            case 5:
                txTitle.setTextSize(30);
                break;
        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        // Listeners are set again on every bind because the holder is reused for different
        // messages; they read the current message through getMsgObj at click time.
        shareBlock.setOnClickListener(onShareClickListener);
        shareBlock.setOnLongClickListener(onShareLongClickListener);

        Response078.Chat msg = getMsgObj();

        ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(msg.content, ShareModel.QuanziShareModel.class);
        // When the content is not parseable JSON, a fixed default card is shown instead of leaving
        // views with a recycled holder's old text.
        if (quanziModel == null) {
            quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.title = "测试分享" ;
            quanziModel.digest = "" ;
            quanziModel.imageUrl = "/a/b.png" ;
        }

        txTitle.setText(quanziModel.title);
        txContent.setText(quanziModel.digest);

        // Requests a 60 dp square thumbnail of the absolute resource URL. The result is kept in
        // imgUrl because the type 2, subtype 8 click passes it to the web screen, so a click
        // before the first bind would pass null.
        imgUrl = OSSAndroidUpload.getThumbnailPicUrl(ResServer.getAbsResUrl(quanziModel.imageUrl, !isCompanyGroup), BaseUtils.dip(60),
                BaseUtils.dip(60));
        Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default).crossFade().centerCrop().into(shareImage);

        ajustTextSize();
    }

    private String imgUrl;
    private String name;


    View.OnClickListener onShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Response078.Chat msg = getMsgObj();
            Bundle b;
            ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(msg.content, ShareModel.QuanziShareModel.class);
            // Content that does not parse makes the tap do nothing.
            if (quanziModel != null) {
                if (quanziModel.targetType == 1) { //新闻
                    // Subtype 2 goes to the atlas screen only when isAtlas is set; subtype 2
                    // without it falls through to the generic detail screen below.
                    if(quanziModel.targetSubType == 2 && quanziModel.isAtlas){//图集
                        b = new Bundle();
                        b.putString("newsId", quanziModel.targetId);
                        b.putInt("position",0);
                        b.putInt("position2",0);
                        b.putBoolean("isOpenFromTuJi", true);
                        IntentUtil.goToActivity(getContext(),
                                OnlyAtlasActivity.class, b);
                    } else if(quanziModel.targetSubType == 6){//小视频
                        b = new Bundle();
                        b.putString("newsId", quanziModel.targetId);
                        b.putInt("position", 0);
                        b.putBoolean("isAtlas", quanziModel.isAtlas);
                        b.putString("categoryid", quanziModel.targetCategory);
                        b.putInt("type", quanziModel.targetSubType);
                        IntentUtil.goToActivity(
                                getContext(),
                                ShareVideoDetailActivity.class, b);
                    } else if(quanziModel.targetSubType == 7){
                        // Subtype 7 means a magazine under type 1 but a different screen under
                        // type 2.
                        NewMagazineDetailActivity.startActivity(getContext(), quanziModel.targetId, quanziModel.columnid);
                    } else {
                        b = new Bundle();
                        b.putString("newsId", quanziModel.targetId);
                        b.putInt("position", 0);
                        b.putBoolean("isAtlas", quanziModel.isAtlas);
                        b.putString("categoryid", quanziModel.targetCategory);
                        b.putInt("type", quanziModel.targetSubType);
                        IntentUtil.goToActivity(
                                getContext(),
                                InfoDetailActivity.class, b);
                    }
                } else if (quanziModel.targetType == 2){ //活动
                    if (quanziModel.targetSubType == 7) { //抢购活动
                        b = new Bundle();
                        b.putString("activityId", quanziModel.targetId);
                        b.putString("typeid", String.valueOf(quanziModel.targetSubType));
                        IntentUtil.goToActivity(getContext(), OrderDetailInfoActivity.class, b);
                    } else if (quanziModel.targetSubType == 8) { //线上活动（链接形式）
                        // Subtype 8 opens a web page built from the card's fields rather than a
                        // native detail screen. It is shown with the thumbnail URL computed during
                        // binding.
                        ResponseShop.ObjList data = new ResponseShop.ObjList();
                        data.id = quanziModel.id;
                        data.activityid = quanziModel.targetId;
                        data.imgurl = imgUrl;
                        data.name = quanziModel.title;
                        data.detailurl = quanziModel.detailurl;
                        data.canshare = quanziModel.canshare;
                        WebViewActivity.startActivity(getContext(), data, true, true, true);
                    } else {
                        b = new Bundle();
                        b.putString("activityId", quanziModel.targetId);
                        b.putString("typeid", String.valueOf(quanziModel.targetSubType));
                        IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class, b);
                    }
                } else {
                    // Unknown target types without a URL do nothing.
                    if (!TextUtils.isEmpty(quanziModel.url)) {
                        SystemUtils.openUrlInBrowser(getContext(), quanziModel.url);
                    }
                }
            }
        }
    };

    View.OnLongClickListener onShareLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the click handler does not also fire.
            return true;
        }
    };
}
