/*
 * Renders a chat message either as linked plain text or as a share card with a title, a digest and
 * an optional image, in a left or right bubble layout chosen by flag. initView looks up both the
 * card views and the plain text view. updateDisplay parses the message content into a LinkModel,
 * shows one of the two forms and hides the other. The parsed model is kept in a field, so the
 * click listener opens the URL of whichever message was bound last. Long presses on the card, the
 * title or the text all go to the shared MsgViewListener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.SystemUtils;

public class LinkMsgViewHolder extends MsgViewHolderWrapper {

    ViewGroup shareBlock;
    TextView txTitle;
    ImageView shareImage;
    TextView txContent;

    /**
     * Set on each updateDisplay call, so when the holder is reused these fields always belong to
     * the message shown now.
     */
    private Chat msg;
    private LinkModel linkModel;

    private TextView txOriContent;

    public LinkMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int layoutFlag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, layoutFlag, sizeLevel, msgViewListener);
    }

    public LinkMsgViewHolder(int layoutFlag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(layoutFlag, view, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // A flag of 2 inflates the layout ending in _l and a flag of 1 the one ending in _r. Any
        // other value returns null.
        return (flag == 2) ? inflater.inflate(R.layout.recylcer_quanzi_chat_link_l, contentView, false) : (flag == 1) ? inflater.inflate(R.layout.recylcer_quanzi_chat_link_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        txTitle = (TextView) view.findViewById(R.id.link_title);
        shareImage = (ImageView) view.findViewById(R.id.link_image);
        txContent = (TextView) view.findViewById(R.id.link_digest);
        shareBlock = (ViewGroup) view.findViewById(R.id.link_block);

        txOriContent = (TextView) view.findViewById(R.id.tx_chatcontent);
    }

    /**
     * Maps font levels 1 to 5 to sizes of 16, 18, 21, 24 and 30 sp. For example, level 3 gives 21
     * sp. Any other level leaves the view's current size untouched.
     */
    private void ajustTextSize(TextView view) {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                view.setTextSize(16);
                break;
            case 2:
                view.setTextSize(18);
                break;
            case 3:
                view.setTextSize(21);
                break;
            case 4:
                view.setTextSize(24);
                break;
            case 5:
                view.setTextSize(30);
                break;
        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        msg = getMsgObj();
        // A null result here means the content could not be read as a LinkModel, so it is shown as
        // raw text.
        linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);

        // With a flag of 2, only a model with a type other than 0 or 1 gets a card. Other flags
        // also need a non-empty remark, so a model of type 2 with an empty remark still shows as
        // text.
        if (flag == 2) {
            if (linkModel == null || (linkModel.type == 0 || linkModel.type == 1)) {
                displayAsText();
            } else {
                displayAsLink();
            }
        } else {
            if (TextUtils.isEmpty(msg.remark) || linkModel == null || linkModel.type == 0 || linkModel.type == 1) {
                displayAsText();
            } else {
                displayAsLink();
            }
        }

    }

    /**
     * 文本形式显示
     */
    private void displayAsText() {

        // Falls back to the raw content when there is no model. Otherwise only the URL is shown,
        // not the title or digest.
        String str = linkModel == null ? msg.content : linkModel.url;
        SuperLinker.setSuperLinkAttribute(getContext(), str, txOriContent);
        txOriContent.setOnLongClickListener(onShareLongClickListener);

        shareBlock.setVisibility(View.GONE);
        txOriContent.setVisibility(View.VISIBLE);

        // Must run after the text is set, because reused holders may have an older size from a
        // previous font level.
        ajustTextSize(txOriContent);
    }

    /**
     * Only reached when linkModel is non-null, so its fields can be read without checks.
     */
    private void displayAsLink() {
        txOriContent.setVisibility(View.GONE);
        shareBlock.setVisibility(View.VISIBLE);
        shareBlock.setOnClickListener(onClickListener);
        shareBlock.setOnLongClickListener(onShareLongClickListener);
        txTitle.setOnLongClickListener(onShareLongClickListener);

        txTitle.setText(linkModel.title);
        txContent.setText(linkModel.digest);
        // A reused holder may still show a previous image, so the view is hidden again when there
        // is no image URL.
        if (!TextUtils.isEmpty(linkModel.imageUrl)) {
            shareImage.setVisibility(View.VISIBLE);
            //公司链接特殊处理
            String imgUrl = ResServer.getAbsResUrl(linkModel.imageUrl, !isCompanyGroup);
            // DiskCacheStrategy.SOURCE keeps the original downloaded data on disk rather than the
            // resized result.
            Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(shareImage);
        } else {
            shareImage.setVisibility(View.GONE);
        }

        ajustTextSize(txTitle);
    }

    /**
     * Returns true to consume the press, so the card's click listener does not also fire and open
     * the browser.
     */
    View.OnLongClickListener onShareLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }

    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Reads linkModel when the click happens, so it opens the URL of the message currently
            // bound to this holder.
            if (linkModel != null) {
                SystemUtils.openUrlInBrowser(getContext(), linkModel.url);
            }
        }

    };

}
