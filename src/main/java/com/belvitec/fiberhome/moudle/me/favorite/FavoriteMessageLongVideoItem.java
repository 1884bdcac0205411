/*
 * Renders a favorited chat long-video message: a round avatar, the sender name, the formatted
 * duration, a cover thumbnail and the favorite's creation time. setData reads the video details
 * straight from the message content as JSON. For the cover it first tries a bitmap already in
 * ImageLoader's LRU cache, keyed by the remote file URL. Otherwise
 * FavoriteMessageVideoItem.showThumnail builds a thumbnail from the downloaded local copy if there
 * is one, or else from the remote URL.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.common.loadimage.ImageLoader;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.VideoUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.io.File;

/**
 * 聊天收藏列表item（类型为长视频样式）
 */

public class FavoriteMessageLongVideoItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private ImageView imgIV;
    private TextView videoDurationTV;


    public FavoriteMessageLongVideoItem(Context context) {
        super(context);
    }

    public FavoriteMessageLongVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageLongVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_long_video, content);
        userHeadIV = (ImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
        imgIV = (ImageView) findViewById(R.id.img);
        videoDurationTV = (TextView) findViewById(R.id.video_duration);
    }

    @Override
    public void setData() {
        // Set first, so the time shows even when there is no favorite object.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));

        if (favoriteBean.getFavoriteObj() != null) {

            Response078.Chat chat = (Response078.Chat) favoriteBean.getFavoriteObj();
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(chat.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(getContext())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userHeadIV);
            userNameTV.setText(chat.name);

            // The content is parsed without decryption; if it does not parse, the duration view
            // keeps its previous text.
            Response078.VideoInfo videoInfo = GsonUtils.fromJson(chat.content, Response078.VideoInfo.class);
            if (videoInfo != null) {
                videoDurationTV.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
            }

            String remoteUrl = chat.fileurl;
            String mFileUrl = remoteUrl;
            // The cache key is the remote URL rather than any local path, so a hit needs no file
            // lookup.
            Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
            if (cacheCover != null) {
                imgIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgIV.setImageBitmap(cacheCover);
            } else {
                if (!TextUtils.isEmpty(chat.fileurl)) {
                    // The file name is everything after the last slash, e.g. ".../video/abc.mp4"
                    // gives "abc.mp4"; a URL without a slash is taken whole.
                    String mVideoNameL = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
                    boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
                    //如果本地视频存在不用下载
                    if (isDownloaded) {
                        // Building the local path may throw; mFileUrl then still holds the remote
                        // URL set above.
                        try {
                            File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
                            mFileUrl = mFile.getAbsolutePath();
                        } catch (Exception ex) {
                            // keep the remote url
                        }
                    }
                    // Reached whether or not a local copy exists; with an empty fileurl and no
                    // cached cover, the image view is left as it was.
                    FavoriteMessageVideoItem.showThumnail(imgIV, chat, mFileUrl);
                }
            }

        }
    }
}
