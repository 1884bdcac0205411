/*
 * Renders a chat message whose help content carries a title, description and optional image, in a
 * left or right layout chosen by flag, and routes taps on the card to a detail screen. The flag
 * picks the layout in inflateLayout, initView caches the child views, and updateDisplay fills them
 * from getMsgObj().getHelpContent() on each bind. The two listener fields look up the message when
 * they fire, not when they are attached, so a reused holder acts on the message it currently
 * shows. A tap first checks UserSession for access to the content's company, then dispatches on
 * targetType and info.type; a long press is handed to the MsgViewListener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;

public class MsgHelpInfoViewHolder extends MsgViewHolderWrapper {

    private TextView helpTitleTV;
    private TextView infoTitleTV;
    private TextView infoDesTV;
    private ImageView infoIV;
    private View shareBlock;

    public MsgHelpInfoViewHolder(LayoutInflater inflater, ViewGroup containViewGroup, int flag, int templatetType, MsgViewListener listener) {
        super(inflater, containViewGroup, flag, templatetType, listener);
    }

    public MsgHelpInfoViewHolder(int flag, View view, int templatetType, MsgViewListener listener) {
        super(flag, view, templatetType, listener);

    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // FLAG_LEFT and FLAG_RIGHT each get their own layout; any other flag, such as FLAG_MIDDLE,
        // yields null, and the factory in this package passes only these two.
        return flag == MsgViewHolder.FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_helpinfo, contentView,
                false) : flag == MsgViewHolder.FLAG_RIGHT ? inflater.inflate(R.layout.recylcer_quanzi_chat_helpinfo_r, contentView,
                false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        // These fields are assigned only here, so initView must have run before updateDisplay or a
        // click touches them.
        helpTitleTV = (TextView) view.findViewById(R.id.help_title);
        infoTitleTV = (TextView) view.findViewById(R.id.info_title);
        infoDesTV = (TextView) view.findViewById(R.id.info_des);
        infoIV = (ImageView) view.findViewById(R.id.info_image);
        shareBlock = view.findViewById(R.id.share_block);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Listeners are reattached on every bind; they are shared field instances, so attaching
        // them again costs nothing and keeps them on the current card.
        shareBlock.setOnClickListener(onClickListener);
        shareBlock.setOnLongClickListener(onLongClickListener);
        Response078.HelpMessageExt helpContent = getMsgObj().getHelpContent();
        // With no help content the views are not touched, and the tap handler likewise does
        // nothing.
        if (null != helpContent) {
            helpTitleTV.setText(helpContent.content);
            infoTitleTV.setText(helpContent.title);
            if (!TextUtils.isEmpty(helpContent.digest)) {
                infoDesTV.setText(helpContent.digest);
            } else {
                // Cleared explicitly so a reused row does not keep a previous message's digest; a
                // null and an empty digest both land here.
                infoDesTV.setText("");
            }
            // Only the first image URL is shown: with two URLs, index 0 is resolved and index 1 is
            // ignored, while a null or empty array hides the image view.
            if (helpContent.imageUrl != null && helpContent.imageUrl.length > 0) {
                infoIV.setVisibility(View.VISIBLE);

                String url = ResServer.getAbsResUrl(helpContent.imageUrl[0], !isCompanyGroup);
                // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk; the
                // placeholder shows until loading ends, and the result is center-cropped into
                // infoIV with a cross-fade.
                Glide.with(getContext()).load(url).
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        crossFade().
                        centerCrop().
                        placeholder(R.drawable.ic_share_default).
                        into(infoIV);
            } else {
                // GONE rather than INVISIBLE, so the card gives up the image's space.
                infoIV.setVisibility(View.GONE);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Read at click time, so the handler acts on whatever message is bound when the tap
            // happens.
            Response078.Chat msgObj = getMsgObj();
            Response078.HelpMessageExt helpContent = msgObj.getHelpContent();
            if (null != helpContent) {
                // Access is checked before any navigation; without it only a short toast appears.
                if (UserSession.session().canEnterCompany(helpContent.companyId)) {
                    NewInfo info = helpContent.info;
                    // A non-null info leads to the targetType 1 and 2 branches and a null info to
                    // 3 and 4; any other pairing, such as targetType 3 with info present, opens
                    // nothing.
                    if (null != info) {
                        if (helpContent.targetType == 1) {
                            // Example: targetType 1 with info.type 2 and isAtlas false skips this
                            // branch and the type 6 one, ending in InfoDetailActivity; only type 2
                            // with isAtlas true opens OnlyAtlasActivity.
                            if (info.type == 2 && info.isAtlas) {
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", helpContent.targetId);
                                bundle.putInt("position", 0);
                                bundle.putInt("position2", 0);
                                bundle.putBoolean("isOpenFromTuJi", true);
                                IntentUtil.goToActivity(MsgHelpInfoViewHolder.this.getContext(), OnlyAtlasActivity.class, bundle);
                            } else if (info.type == 6) {
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", helpContent.targetId);
                                bundle.putInt("position", 0);
                                bundle.putBoolean("isAtlas", info.isAtlas);
                                bundle.putString("categoryid", info.categoryId);
                                bundle.putInt("type", info.type);
                                IntentUtil.goToActivity(MsgHelpInfoViewHolder.this.getContext(), ShareVideoDetailActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", helpContent.targetId);
                                bundle.putInt("position", 0);
                                bundle.putBoolean("isAtlas", info.isAtlas);
                                bundle.putString("categoryid", info.categoryId);
                                bundle.putInt("type", info.type);
                                IntentUtil.goToActivity(MsgHelpInfoViewHolder.this.getContext(), InfoDetailActivity.class, bundle);
                            }

                        } else if (helpContent.targetType == 2) {
                            // Both branches build the same bundle and differ only in the target
                            // activity; the type travels as a string, so type 7 arrives as "7".
                            if (info.type == 7) {
                                Bundle bundle = new Bundle();
                                bundle.putString("activityId", helpContent.targetId);
                                bundle.putString("typeid", String.valueOf(info.type));
                                IntentUtil.goToActivity(MsgHelpInfoViewHolder.this.getContext(), OrderDetailInfoActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("activityId", helpContent.targetId);
                                bundle.putString("typeid", String.valueOf(info.type));
                                IntentUtil.goToActivity(MsgHelpInfoViewHolder.this.getContext(), ActivityDetailInfoActivity.class, bundle);
                            }
                        }
                    } else {
                        if (helpContent.targetType == 3) {
                            // This branch uses the content's url field rather than targetId.
                            SystemUtils.openUrlInBrowser(MsgHelpInfoViewHolder.this.getContext(), helpContent.url);
                        } else if (helpContent.targetType == 4) {
                            NewMagazineDetailActivity.startActivity(MsgHelpInfoViewHolder.this.getContext(), helpContent.targetId, helpContent.columnid);
                        }
                    }
                } else {
                    ToastUtil.showShort("当前企业无法查看");
                }
            }
        }
    };

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            // The listener is optional; when it is absent the long press is still consumed.
            if (MsgHelpInfoViewHolder.this.msgViewListener != null) {
                MsgHelpInfoViewHolder.this.msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true marks the long press as handled, so Android does not also deliver the
            // click to onClickListener when the finger lifts.
            return true;
        }
    };
}
