/*
 * Renders a favorited chat video in the favorites list: the sender's avatar, name and time, plus a
 * thumbnail cut from the video. setData prefers a cached thumbnail, then a local copy of the video
 * when one has been downloaded, and otherwise the remote URL. showThumnail builds the frame inside
 * an AsyncRunnable posted to BGTaskExecutors and stores it in the ImageLoader LRU cache under the
 * path it read. The view's tag is set to the message before the task starts, and a result is only
 * applied if the tag still holds that message.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.common.loadimage.ImageLoader;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.FfmpegUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FavoriteMessageVideoItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private ImageView imgIV;

    public FavoriteMessageVideoItem(Context context) {
        super(context);
    }

    public FavoriteMessageVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout content) {
        // Inflates into the content frame supplied by BaseFavoriteItem; every view lookup below
        // depends on this layout having been inflated first.
        inflate(getContext(), R.layout.item_favorite_msg_video, content);
        userHeadIV = (ImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV=(TextView)findViewById(R.id.msg_time);
        imgIV=(ImageView)findViewById(R.id.img);

    }

    @Override
    public void setData() {
        // The time is set before the null check, so a bean without a favorite object still shows
        // its date.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
        if (favoriteBean.getFavoriteObj() != null) {
            // Assumes the favorite object of this item type is always a Response078.Chat; any
            // other type throws ClassCastException here.
            Response078.Chat chat = (Response078.Chat) favoriteBean.getFavoriteObj();
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(chat.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(getContext())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userHeadIV);
            userNameTV.setText(chat.name);
            String remoteUrl = chat.fileurl;
            String mFileUrlL = remoteUrl;
            // The first lookup uses the remote URL as the cache key, so a hit skips both file
            // resolution and frame extraction.
            Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
            if (cacheCover != null) {
                imgIV.setImageBitmap(cacheCover);
            } else if (!TextUtils.isEmpty(chat.fileurl)) {
                // Keeps the last path segment as the file name, e.g. "…/v/abc.mp4" gives
                // "abc.mp4"; with no "/" the index is -1 + 1 = 0 and the whole string is used.
                String mVideoNameL = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
                boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
                if (isDownloaded) {
                    try {
                        // If the save path cannot be resolved, the exception is swallowed and
                        // mFileUrlL stays the remote URL, so the thumbnail falls back to
                        // streaming.
                        File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
                        mFileUrlL = mFile.getAbsolutePath();
                    } catch (Exception e) {
                    }
                }
                // The resolved path, local or remote, becomes the cache key inside showThumnail.
                showThumnail(imgIV, chat, mFileUrlL);
            }
        }
    }
    /**
     * Target size in pixels for ThumbnailUtils.extractThumbnail, converted from dp once when the
     * class loads.
     */
    static int width = BaseUtils.dip(259), height = BaseUtils.dip(151);
    /**
     * May run on recycled views; tagging the view with msg marks which message the pending bitmap
     * belongs to.
     */
    public static void showThumnail(final ImageView imageView, final Response078.Chat msg, final String path) {
        imageView.setTag(msg);
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public void postForeground(Bitmap result) {
                // Drops the result if the view has been rebound to another message meanwhile, so a
                // slow extraction cannot overwrite a newer row.
                if (msg != null && msg.equals(imageView.getTag())) {
                    if (result != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(result);
                    } else {
                        // Extraction failure shows a black fill rather than leaving the previous
                        // row's bitmap visible.
                        imageView.setImageResource(android.R.color.black);
                    }
                }
            }

            @Override
            public Bitmap run() {
                Bitmap bitmap = null;
                // A second cache check by path covers thumbnails cached under a local file path.
                bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    int kind = MediaStore.Images.Thumbnails.MINI_KIND;
                    try {
                        // HTTP sources go through the header-map overload of setDataSource, local
                        // files through the plain path overload.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            retriever.setDataSource(path, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(path);
                        }
                        // Takes the frame nearest 500 microseconds into the video; getFrameAtTime
                        // reads its time argument in microseconds.
                        bitmap = retriever.getFrameAtTime(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Release runs even after a failed read, and its own exceptions are
                            // ignored so the bitmap (possibly null) is still returned.
                            retriever.release();
                        } catch (Exception ex) {
                        }
                    }
                    // kind is fixed to MINI_KIND just above, and this scaling step is tied to
                    // MICRO_KIND.
                    if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                    // Cropping applies only to local files and only when FfmpegUtils reports its
                    // library as loaded.
                    if (bitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http") && FfmpegUtils.isFfmpegLoaded) {
                        int w = bitmap.getWidth();
                        // For a frame 1200 wide: h = 900, start = (1600 − 900) / 2 = 350, so the
                        // crop needs a height of at least 1250 and takes rows 350 to 1249.
                        int h = w * 3 / 4;
                        int start = (w * 4 / 3 - h) / 2;
                        if (h < bitmap.getHeight() && start + h <= bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, start * 1, w, h);
                        }
                    }
                    if (bitmap != null) {
                        // Only non-null results are cached, so a failed extraction is retried the
                        // next time the row binds.
                        ImageLoader.getInstance().addBitmapToLruCache(path,bitmap);
                    }
                }
                return bitmap;
            }
        });

    }
}
