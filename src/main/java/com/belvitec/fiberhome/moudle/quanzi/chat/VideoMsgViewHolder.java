/*
 * Shows a video chat message as a cover image with a download-state overlay, and handles its click
 * and long click. updateDisplay reads a JSON progress record from msg.remark to drive the state
 * view. It then takes the cover from the shared memory cache, loads a cover thumbnail with Glide,
 * or grabs a frame on a background task. A click resends the message, plays a local file or starts
 * a download. The download callbacks rewrite remark and sendState, save them to the database and
 * redraw through updateDisplay while the holder still shows that message.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.common.loadimage.ImageLoader;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoStateView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.FfmpegUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 视频消息 布局类
 */
public class VideoMsgViewHolder extends MsgViewHolderWrapper {

    public VideoMsgViewHolder(int flag, View view, int chatContentTextSize, MsgViewListener msgViewListener) {
        super(flag, view, chatContentTextSize, msgViewListener);
    }

    public VideoMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int chatContentTextSize, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, chatContentTextSize, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // A flag of 2 or 1 picks one of two layouts; any other flag gets null.
        if (flag == 2) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_video_l, contentView, false);
        } else if (flag == 1) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_video_r, contentView, false);
        }
        return null;
    }

    private ImageView imgCover; //视频封面
    private View layCover;
    private ChatVideoStateView viewVideoState;
    @Override
    protected void initView() {
        super.initView();
        layCover = view.findViewById(R.id.lay_cover);
        imgCover = view.findViewById(R.id.img_cover);
        viewVideoState = view.findViewById(R.id.view_video_state);
        // Progress is drawn by viewVideoState, so the wrapper's loading image is hidden when
        // present.
        if(imgLoading != null){ //视频没有加载动画，隐藏
            imgLoading.setVisibility(View.GONE);
        }

    }




    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layCover.setOnLongClickListener(onVideOnLongClickListener);
        layCover.setOnClickListener(onVideClickListener);
        Response078.Chat msg = getMsgObj(); //此消息对象
        // The cover is reset to black only when the bound message differs from getOldMsgObj(), so
        // redrawing the same message during a download keeps its current cover.
        if(!msg.equals(getOldMsgObj())){ //如果不同
            imgCover.setImageResource(android.R.color.black); //设置默认封面
        }
        if(!TextUtils.isEmpty(msg.remark)){ //有视频下载情况
            LogUtil.d("视频下载");
            Response078.FileInfo fileInfo = GsonUtils.fromJson(msg.remark, Response078.FileInfo.class); //进度信息
            if(fileInfo != null){
                // The remark state runs 1 downloading, 2 just finished, 3 failed and 4 finished
                // and already shown; a remark that fails to parse is also shown as an error.
                if(1 == fileInfo.state){ //下载中
                    LogUtil.d("下载中..设置进度");
                    // Integer percent, truncated; for example current 45 and total 100 give 45.
                    int curPercent = (int) (fileInfo.current * 100.0F /  fileInfo.total);
                    viewVideoState.setCurrPercent(curPercent);
                } else if(2 == fileInfo.state){ //下载完成
                    LogUtil.d("下载完成。 showSuccessByAnim");
                    viewVideoState.showSuccess();
                    // State 2 is saved back as 4 so later redraws show success without passing
                    // through this branch and updating the database again.
                    fileInfo.state = 4; //完成
                    msg.remark = GsonUtils.toJson(fileInfo);
                    QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(msg, msg.groupId);
                    m.update(m.getId()); //更新数据库
                } else if(3 == fileInfo.state){ //下载错误
                    viewVideoState.showError();

                } else if (4 == fileInfo.state) {
                    viewVideoState.showSuccess();
                }
            } else {
                viewVideoState.showError();
            }

        } else { //完成
            LogUtil.d("conent 为空  ");
            viewVideoState.showSuccess();
        }

        // 视频文件地址
        final String remoteUrl;
        // With sendState 0, 1 or 3 the stored fileurl is used as it is; with 2 or any value from 4
        // up it is resolved through ResServer (for example 5 gives the resolved URL).
        if(msg.sendState != 2 && msg.sendState < 4){ //直接使用消息中的地址
            remoteUrl = msg.fileurl;
        }else{
            remoteUrl = ResServer.getAbsResUrl(msg.fileurl,!isCompanyGroup); //原视频地址
        }

        // 显示视频画面(封面)
        //先从缓存中获取，否则再生成。
        Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
        if(cacheCover != null){
            imgCover.setImageBitmap(cacheCover);
        }else if(!TextUtils.isEmpty(msg.fileurl)){

            String mFileUrlL;
            // The name after the last slash; with no slash lastIndexOf gives -1, so the whole
            // fileurl is used.
            String mVideoNameL = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
            boolean isDownloadedL = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL); //视频是否已下载
            // A downloaded copy is preferred for frame grabbing; if building its path throws, the
            // remote URL is used instead.
            if (isDownloadedL) {
                try {
                    File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
                    mFileUrlL = mFile.getAbsolutePath();//视频的下载路径
                } catch (Exception e) {
                    mFileUrlL = remoteUrl;
                }
            } else {
                mFileUrlL = remoteUrl;
            }
            //有封面图时直接加载封面图
            Response078.VideoInfo videoInfo= GsonUtils.fromJson(msg.content,Response078.VideoInfo.class); //消息体(需解析)
            String coverUrl=null;
            if(videoInfo!=null){

                coverUrl=videoInfo.coverThumnail;
            }
            // Glide is used only when there is no local file and the content JSON carries a cover
            // thumbnail; otherwise a frame is grabbed from the video.
            if(TextUtils.isEmpty(msg.localFileUrl)&&!TextUtils.isEmpty(coverUrl)){
                try {
                    Glide.with(getContext())//视频封面
                            .load(coverUrl)
                            .crossFade()
                            .centerCrop()
                            .into(imgCover); //显示封面
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }else{
                showThumnail(imgCover, msg, mFileUrlL);//生成设置视频截屏
            }
        }
    }

    /**
     * Target size for thumbnails, in pixels converted from dip.
     */
    static int width=BaseUtils.dip(200);
    static int height=BaseUtils.dip(150);
    private void showThumnail(final ImageView imageView, final Response078.Chat msg, final String path) {
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public Bitmap run() {
                // Runs on a background executor; a cached frame for the same path skips decoding
                // entirely.
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path); //先通过缓存截取
                //如果缓存中没有
                if(bitmap==null){
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    int kind;
                    try {
                        // The lowercase prefix check also matches https; network sources go
                        // through the header-map overload.
                        if(path.toLowerCase(Locale.getDefault()).startsWith("http")){
                            media.setDataSource(path, new HashMap<String, String>());//网络地址
                        }else{ //本地文件
                            media.setDataSource(path);
                        }
                        kind = 1;
                        // Asks for the frame nearest 500 microseconds into the video.
                        bitmap = media.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        kind=3;
                    } finally {
                        try {
                            // Released in finally so the retriever is freed whether or not
                            // decoding threw.
                            media.release();
                        } catch (Exception ex) {
                        }
                    }
                    if (kind == 3 && bitmap != null) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    // Cropping applies only to local files and only while
                    // FfmpegUtils.isFfmpegLoaded is true.
                    if(bitmap!=null&&!(path.toLowerCase(Locale.getDefault()).startsWith("http"))&&FfmpegUtils.isFfmpegLoaded){ //本地视频截取画面中间部分
                        int w=bitmap.getWidth();
                        // Worked example: w 480 gives h 360 and hy (640 - 360) / 2 = 140, so the
                        // crop runs only if the frame is taller than 360 and at least 500 pixels
                        // high.
                        int h=w*3/4;//预期的高
                        int hy = (w*4/3-h)/2;//y坐标的偏移距离
                        //需要保证高小于原本的高度
                        if(h<bitmap.getHeight()&&hy+h<=bitmap.getHeight()){
                            bitmap =  Bitmap.createBitmap(bitmap, 0, hy, w, h);
                        }

                    }
                    if(bitmap != null){
                        // Cached under the same path, so later binds of this message reuse the
                        // frame.
                        ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                    }

                }

                return bitmap;
            }

            @Override
            public void postForeground(Bitmap result) {
                // The holder may have been rebound to another message while decoding ran, so the
                // result is applied only if the same message is still shown.
                if(msg != null && msg.equals(getMsgObj())){
                    if(result != null){
                        imageView.setImageBitmap(result);
                    }else{
                        imageView.setImageResource(android.R.color.black);
                    }

                }
            }
        });

    }


    /**
     * 预览视频(如果已经下载过)或下载视频，如失败则重发或重新下载
     */
    View.OnClickListener onVideClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Response078.Chat msg = getMsgObj(); //此消息对象
            String videoPath = msg.localFileUrl;
            // sendState 3 is handed to the listener for resending instead of playing or
            // downloading.
            if(msg.sendState == 3){
                if(msgViewListener != null){
                    msgViewListener.onMsgResend(msg);
                }

            } else {
                //如果文件说明已下载
                if(!TextUtils.isEmpty(videoPath)){
                    File localFile = new File(videoPath);
                    // A stored local path whose file no longer exists falls back to downloading
                    // again.
                    if (localFile.exists()) {
                        // 预览视频
                        ChatPlayVideoActivity.intoPlayVideo((Activity)getContext(), msg);
                    } else {
                        // 从服务器下载视频
                        requestDownFile(msg.groupId, msg, false);
                    }
                } else {
                    // 从服务器下载视频
                    requestDownFile(msg.groupId, msg, false);
                }
            }
        }
    };

    /**
     * 视频消息的长按
     */
    View.OnLongClickListener onVideOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(msgViewListener != null){
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press so the click listener does not also fire.
            return true;
        }
    };

    /**
     * Static, so it is shared by every holder; it is keyed by file name, which blocks a second
     * download of the same file from another row.
     */
    private static final Set<String> downloadingVideos = new HashSet<String>(); //正在下载的视频

    private void requestDownFile(final long groupId, final Response078.Chat chat, final boolean isRedirect) {
        final String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/")
                + 1);
        // add returns false when the name is already present, so a repeated click during a
        // download does nothing.
        if (!downloadingVideos.add(mVideoName)) {
            return; //正在下载中
        }
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(),
                mVideoName);
        String url = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);//视频URL
        // Progress is reported through the callbacks below, each of which persists the message and
        // redraws only if this holder still shows it.
        MyHttpUtils.downloadFile(url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(),mVideoName) {

            // Belongs to this download only and is used to limit how often the database and view
            // are updated.
            private float lastProgress = 0f; //最后一次的进度

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Writing a downloading record before any bytes arrive makes the state view show
                // progress at once.
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(100, 2, 1)); //一开始为2%，state为正在下载中
                chat.sendState = 4; //为接收中状态
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat,groupId);
                m.update(m.getId()); //更新数据库

                if(chat.equals(getMsgObj())){ //如果下载时此Viewhoder没变
                    updateDisplay();  //更新视图
                }
            }

            @Override
            public void inProgress(float progress,long total, int id) {
                // Progress is raised to at least 3 percent, and updates are skipped until it has
                // grown by 3 percent: from lastProgress 0.03, a report of 0.05 is ignored and 0.06
                // is written as 6.
                if(progress < 0.03f){ //最低显示3%
                    progress = 0.03f;
                }
                //每增加3%更新一次
                float dis = progress - lastProgress;
                if(dis < 0.03f){
                    return;
                }

                lastProgress = progress;
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(100, (int) (progress * 100), 1)); //state为正在下载中
                chat.sendState = 4; //为接收中状态
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat,groupId);
                m.update(m.getId()); //更新数据库

                if(chat.equals(getMsgObj())){ //如果下载时此Viewhoder没变
                    updateDisplay();  //更新视图
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Removing the name lets a later click retry the download.
                downloadingVideos.remove(mVideoName);
                chat.sendState = 5;
                // A state 3 remark makes updateDisplay show the error view; sendState 5 marks the
                // failed receive.
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(0, 0, 3)); //设置状态错误
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                m.update(m.getId()); //更新数据库
                QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
                if (q != null) {
                    q.saveOrUpdateLastChatMessageInfo(chat); //保存聊天记录信息
                }
                // Deletes whatever was written for the failed download, so the click handler does
                // not later find a partial file to play.
                saveFile.delete();
                if (chat.equals(getMsgObj())) {

                    updateDisplay();

                }
            }

            @Override
            public void onResponse(File response, int id) {
                // Clearing the name first allows the same file to be fetched again later.
                downloadingVideos.remove(mVideoName);
                chat.sendState = 6;
                // State 2 makes the next updateDisplay show success and then store state 4.
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(0, 0, 2)); //设置状态下载完成
                // The entity is built before localFileUrl is set on chat, so the path is also set
                // on it directly before saving.
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat,groupId);
                if (response.exists()) {
                    // 保存文件
                    response.renameTo(saveFile);
                }
                chat.localFileUrl = saveFile.getAbsolutePath();
                m.setLocalFileUrl(saveFile.getAbsolutePath());
                m.update(m.getId()); //更新数据库
                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                if (q != null) {
                    q.saveOrUpdateLastChatMessageInfo(chat);
                }

                // Tells the chat screen about the new state, whether or not this holder is still
                // bound.
                EventBus.getDefault().post(new Event.RefreshChatState(chat)); //通知聊天页面

                // Playback starts on its own only when the finished download belongs to the
                // message this holder still shows.
                if (chat.equals(getMsgObj())) {
                    updateDisplay();
                    ChatPlayVideoActivity.intoPlayVideo((Activity)getContext(), chat);

                }

            }
        });
    }
}
