/*
 * Shows a video chat message in a chat list row. It picks a left or right layout by flag and reads
 * the message content JSON for the video's width, height, size, duration and cover URL. The
 * download state, stored as JSON in the message remark, drives the state view. The cover comes
 * from the LRU cache if present, else from Glide using the cover URL, else from a video frame
 * taken on a background executor. A tap plays an existing local file or asks the listener to
 * download it, and a long press goes to the listener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.common.loadimage.ImageLoader;
import com.belvitec.fiberhome.common.type.YqSize;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoStateView;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.VideoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class VideoFileMsgViewHolder extends MsgViewHolderWrapper {
    /**
     * 封面缩略图
     */
    ImageView imgCover;
    /**
     * 视频状态view(播放键，加载状态，失败重载)
     */
    ChatVideoStateView viewVideoState;
    private TextView videoSize;
    private TextView videoDuration;
    View layCover;
    /**
     * Display size computed from the video's width and height in updateDisplay; the background
     * thumbnail task also reads it to scale frames, and it stays null until some content parses.
     */
    private YqSize thumSize;
    private String coverUrl;

    /**
     * Parsed again on every updateDisplay; it is null when the content JSON does not parse, and
     * then size, duration and cover URL are left as they were.
     */
    private Response078.VideoInfo videoInfo;

    public VideoFileMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public VideoFileMsgViewHolder(LayoutInflater layoutInflater, ViewGroup contentView, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(layoutInflater, contentView, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater layoutInflater) {
        View vGroup = null;
        // Flag 2 gives the left layout and flag 1 the right one; any other flag returns a null
        // view.
        if (flag == 2) {
            vGroup = layoutInflater.inflate(R.layout.recylcer_quanzi_chat_video_file_l, contentView, false);
        } else if (flag == 1) {
            vGroup = layoutInflater.inflate(R.layout.recylcer_quanzi_chat_video_file_r, contentView, false);
        }
        return vGroup;
    }

    @Override
    protected void initView() {
        super.initView();
        layCover = view.findViewById(R.id.lay_cover);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        viewVideoState = (ChatVideoStateView) view.findViewById(R.id.view_video_state);
        // The wrapper's generic loading image is hidden because the state view shows play, loading
        // and retry states for this row.
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }
        videoSize = (TextView) view.findViewById(R.id.video_size);
        videoDuration = (TextView) view.findViewById(R.id.video_duration);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layCover.setOnLongClickListener(onVideOnLongClickListener);
        layCover.setOnClickListener(onVideClickListener);

        Response078.Chat msg = getMsgObj();
        // The cover is blanked to black only when the bound message differs from the previous one,
        // so rebinding the same message keeps the current image.
        if (!msg.equals(getOldMsgObj())) {
            imgCover.setImageResource(android.R.color.black);
        }
        videoInfo = GsonUtils.fromJson(msg.content, Response078.VideoInfo.class);
        if (videoInfo != null) {
            // The cover view is resized to the thumbnail size before any image arrives.
            thumSize = BitmapUtil.getThumSize(videoInfo.w, videoInfo.h);
            ViewGroup.LayoutParams layoutParams = imgCover.getLayoutParams();
            layoutParams.width = thumSize.width;
            layoutParams.height = thumSize.height;
            imgCover.setLayoutParams(layoutParams);
            videoSize.setText(VideoUtils.getVideoSize(videoInfo.size));
            videoDuration.setText(VideoUtils.getVideoDuration(videoInfo.duration));
            coverUrl = videoInfo.coverThumnail;
        }

        // An empty remark means no download is tracked, so the state view shows success.
        if(!TextUtils.isEmpty(msg.remark)) {
            LogUtil.d("视频下载");
            Response078.FileInfo fileInfo = GsonUtils.fromJson(msg.remark, Response078.FileInfo.class);
            if( fileInfo != null) {
                //0:未下载,1:下载中,2:下载完成,3:下载错误4:已显示到聊天界面
                if(1 == fileInfo.state) {
                    LogUtil.d("下载中..设置进度");
                    // The percent is current over total, for example 30 of 120 gives 30 * 100 /
                    // 120 = 25.
                    viewVideoState.setCurrPercent((int) (fileInfo.current * 100f / fileInfo.total));
                }else if(2 == fileInfo.state) {
                    LogUtil.d("下载完成。 showSuccessByAnim");
                    viewVideoState.showSuccess();
                    // A finished download moves to state 4 and is saved to the database, so later
                    // binds take the state 4 branch and this branch runs once per download.
                    fileInfo.state = 4;
                    msg.remark = GsonUtils.toJson(fileInfo);

                    QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(msg, msg.groupId);
                    m.update(m.getId());

                }else if(3 ==  fileInfo.state) {
                    viewVideoState.showError();
                }else if(4 == fileInfo.state) {
                    viewVideoState.showSuccess();
                }
            }else {
                // A remark that does not parse as FileInfo is shown as an error.
                viewVideoState.showError();
            }


        }else {
            LogUtil.d("conent 为空  ");

            viewVideoState.showSuccess();
        }
        String remoteUrl = null;
        // When sendState is 2 or at least 4, fileurl goes through ResServer.getAbsResUrl with the
        // company-group flag inverted; otherwise fileurl is used unchanged.
        if (msg.sendState == 2 || msg.sendState >= 4) {
            remoteUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
        } else {
            remoteUrl = msg.fileurl;
        }

        // The cache is keyed by remoteUrl, but showThumnail stores its result under its own path,
        // so the two match only when no downloaded copy is found.
        Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
        if (bitmap != null) {
            imgCover.setImageBitmap(bitmap);
        } else {
            if (!TextUtils.isEmpty(msg.fileurl)) {
                // The file name is the text after the last slash, for example "a/b/clip.mp4" gives
                // "clip.mp4"; with no slash, lastIndexOf returns -1, so the whole string is used.
                String video = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
                boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(video);
                String url = remoteUrl;
                if (isDownloaded) {
                    // If building the local path fails, the exception is ignored and url stays the
                    // remote URL.
                    try {
                        //设置本地路径
                        File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), video);
                        url = file.getAbsolutePath();
                    } catch (Exception e) {
                    }
                }
                // Glide loads the cover URL only when there is no localFileUrl and a cover URL
                // exists; in every other case a frame is taken from url.
                if (TextUtils.isEmpty(msg.localFileUrl) && !TextUtils.isEmpty(coverUrl)) {
                    Glide.with(getContext()).load(coverUrl).crossFade().centerCrop().into(imgCover);
                } else {
                    showThumnail(imgCover, msg, url);
                }
            }
        }
    }

    View.OnLongClickListener onVideOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    };
    View.OnClickListener onVideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Response078.Chat msg = getMsgObj();
            String path = msg.localFileUrl;
            // Playback needs localFileUrl to name a file that exists; any other case, including an
            // empty path, starts the download flow instead. The context must be an Activity for
            // the cast.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    //播放视频
                    ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), msg);
                    return;
                }
            }
            downloadAndPlay(msg);
        }
    };

    private void downloadAndPlay(final Response078.Chat msg) {
        // With no network only an info dialog appears; on Wi-Fi the download starts at once; on
        // other networks it starts only after the user confirms the dialog.
        if (!NetUtils.hasNetwork(getContext())) {
            CommonDialog.newIns(getContext())
                    .setContentText("网络不稳定，下载失败，请稍后重试")
                    .setOneBtnText("确定")
                    .show();
        } else {
            if (NetUtils.isWifi(getContext())) {
                downloadFile(msg);
            } else {
                CommonDialog.newIns(getContext())
                        .setContentText("您当前处于非wifi网络，文件较大是否继续下载？")
                        .setCancelText("取消")
                        .setComfirmText("确定")
                        .setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                downloadFile(msg);
                            }
                        }).show();
            }
        }
    }

    private void downloadFile(Response078.Chat msg) {
        // The download itself is done by the listener; with no listener the tap does nothing.
        if (msgViewListener != null) {
            msgViewListener.onDownloadFile(msg);
        }
    }

    private void showThumnail(final ImageView imageView, final Response078.Chat msg, final String path) {
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public Bitmap run() {
                // The cache is checked again on the worker thread, since another bind may have
                // filled it after the check in updateDisplay.
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // Paths starting with "http" in any case use the overload that takes
                        // headers, here an empty map; any other path is opened as a local file.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            retriever.setDataSource(path, headers);
                        } else {
                            retriever.setDataSource(path);
                        }
                        // getFrameAtTime takes microseconds, so 500L asks for a frame half a
                        // millisecond in, near the start of the video.
                        bitmap = retriever.getFrameAtTime(500L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // release runs even when extraction fails, and any error it throws is
                            // ignored.
                            retriever.release();
                        } catch (Exception e) {
                        }
                    }
                }
                if (bitmap != null && thumSize != null) {
                    try {
                        // Scaling to thumSize makes the cached bitmap match the cover's size;
                        // invalid dimensions throw IllegalArgumentException and leave the bitmap
                        // unscaled.
                        bitmap = Bitmap.createScaledBitmap(bitmap, thumSize.width, thumSize.height, true);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                }
                return bitmap;
            }

            @Override
            public void postForeground(Bitmap result) {
                // The holder may have been rebound to another message while the task ran, so the
                // result is applied only if the same message is still shown; a null result paints
                // the cover black.
                if (msg != null && msg.equals(getMsgObj())) {
                    if (result != null) {
                        imageView.setImageBitmap(result);
                    } else {
                        imageView.setImageResource(android.R.color.black);
                    }
                }
            }
        });
    }
}
