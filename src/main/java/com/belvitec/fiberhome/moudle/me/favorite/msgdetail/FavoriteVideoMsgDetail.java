/*
 * Shows a favourited video message on a detail screen. The host calls onCreateView, then
 * setFavoriteMsg, and then forwards lifecycle and back-key events. setFavoriteMsg either plays the
 * cached file at once or downloads it first. During a download, the callbacks drive the progress
 * view and start playback when it completes. Playback uses one MediaPlayer drawn onto a
 * TextureView, and videoState lets onStart choose between resuming and restarting. Tapping the
 * placeholder toggles full screen and tells the FullScreenDelegate; a long press in full screen
 * offers to forward the message.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoStateView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class FavoriteVideoMsgDetail implements FavoriteMsgDetailView {
    /**
     * Kept in a field so the menu's own item can dismiss the dialog before redirecting.
     */
    Dialog dlgMessageMenu;
    private static final int VIDEO_STATE_PLAYING = 1;
    private static final int VIDEO_STATE_PAUSED = 2;
    private static final int VIDEO_STATE_RELEASED = 3;
    private static final int VIDEO_STATE_ERROR = 4;
    private static final int VIDEO_STATE_PREPARING = 5;
    private Context context;
    private View view;
    private TextureView surfaceView;
    private ImageView placeHolderIV;
    private MediaPlayer player;
    /**
     * Last file given to startPlay; onStart replays it from the beginning when playback was not
     * paused.
     */
    private File mPath;
    private boolean isFullScreen;
    private Response078.Chat chat;
    private ChatVideoStateView chatVideoStateView;
    /**
     * Only VIDEO_STATE_PAUSED is read back, in onStart; the other values just record how playback
     * moved on.
     */
    private int videoState;
    private View viewVideo;
    private int position;
    /**
     * Width of the video surface; every place that sizes the surface makes its height three
     * quarters of this width.
     */
    private int mScreenWidth;
    /**
     * Right padding of the view, read while it is still zero and restored on all four sides when
     * full screen ends.
     */
    private int padding;
    private FullScreenDelegate fullScreenDelegate;

    public FavoriteVideoMsgDetail(FullScreenDelegate fullScreenDelegate) {
        this.fullScreenDelegate = fullScreenDelegate;
    }

    @Override
    public void onCreateView(Context context, ViewGroup parent) {
        this.context = context;
        // Inflating with a non-null parent attaches the layout and returns the parent itself, so
        // view is the parent, and fullScreen resizes and repaints that parent.
        view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_video, parent);
        chatVideoStateView = (ChatVideoStateView) view.findViewById(R.id.view_video_state);
        surfaceView = (TextureView) view.findViewById(R.id.play_surfaceV);
        placeHolderIV = (ImageView) view.findViewById(R.id.img_holder);
        viewVideo = view.findViewById(R.id.video_layout);

        // For example, a screen width of 1080 and a dipToPx(24) of 72 give 1008, so the surface
        // becomes 1008 by 756.
        mScreenWidth = BaseUtils.getScreenWidth(context) - BaseUtils.dipToPx(24);
        // Must run after surfaceView is looked up, since initPlayer installs the surface listener
        // on it.
        initPlayer();
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenWidth * 3 / 4));
        placeHolderIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setFavoriteMsg has set a message are ignored.
                if (chat != null) {
                    fullScreen();
                }
            }
        });

        placeHolderIV.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Outside full screen the long press is not consumed, so it falls through to other
                // handlers.
                if (isFullScreen) {
                    List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
                    menuList.add(new DialogUtil.CenterMenuBuidler.Menu("发送给好友", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dlgMessageMenu != null) {
                                dlgMessageMenu.dismiss();
                            }
                            // Forwarding needs plain text; when decrypt returns null, the content
                            // is left as it was.
                            String plain = AESOperator.getInstance().decrypt(chat.content);
                            if (plain != null) {
                                chat.content = plain;
                            }
                            chat.contenttype = chat.type;

                            // The cast requires the context passed to onCreateView to be an
                            // Activity.
                            RedirectHelper.intoRedirectForResult((Activity) context, chat, RedirectHelper.REDIRECT_REQUEST_CODE);
                        }
                    }));
                    // Stored so the menu item above can close this dialog.
                    dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(context).create(menuList, true, true).show();
                    return true;
                }
                return false;
            }
        });
    }

    private void initPlayer() {
        player = new MediaPlayer();

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation finishes; startPlay only requests the
                // asynchronous prepare.
                if (player != null) {
                    videoState = VIDEO_STATE_PLAYING;
                    player.start();
                }
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoState = VIDEO_STATE_ERROR;
                // Returning false tells MediaPlayer the error was not handled here.
                return false;
            }
        });

        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    // The player only gets its output surface once the TextureView reports one;
                    // until then, frames have nowhere to draw.
                    player.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void fullScreen() {
        if (padding == 0) {
            padding = view.getPaddingRight();
        }

        // Each call flips the mode, so the same method both enters and leaves full screen.
        isFullScreen = !isFullScreen;
        if (isFullScreen) {
            // Full screen fills the screen width and the screen height minus the status bar, on
            // black with no padding.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(BaseUtils.getScreenWidth(context),
                    BaseUtils.getScreenHeight(context) - BaseUtils.getStatusBarHeight());
            view.setLayoutParams(lp);
            view.setBackgroundColor(Color.BLACK);
            view.setPadding(0, 0, 0, 0);
            mScreenWidth = BaseUtils.getScreenWidth(context);
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenWidth * 3 / 4));
        } else {
            // Leaving full screen narrows the surface by the restored padding on both sides, e.g.
            // 1080 - 2 * 36 = 1008.
            mScreenWidth = BaseUtils.getScreenWidth(context) - padding * 2;
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenWidth * 3 / 4));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            view.setBackgroundColor(Color.WHITE);
            view.setPadding(padding, padding, padding, padding);
        }
        // The delegate is told after the layout has changed, with the new mode.
        if (fullScreenDelegate != null) {
            fullScreenDelegate.fullScreen(isFullScreen);
        }
    }

    @Override
    public void setFavoriteMsg(Response078.Chat chat) {
        this.chat = chat;
        // The part after the last slash is the cache file name, e.g. "a/b/clip.mp4" gives
        // "clip.mp4"; without a slash the whole url is used.
        String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
        boolean isFileExist = ChatVideoRecordActivity.isDownloadedVideo(mVideoName);

        if(isFileExist) {
            // With no remark, a downloaded file is played directly.
            if (TextUtils.isEmpty(chat.remark)) {
                File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
                startPlay(mFile);
            } else {
                // The remark holds JSON for a FileInfo; if it does not parse to one, nothing is
                // played or downloaded.
                Response078.FileInfo fi = GsonUtils.fromJson(chat.remark, Response078.FileInfo.class);
                if(fi != null) {
                    // States 1 and 3 do not play; state 3 also downloads the file again, and any
                    // other state plays the cached file.
                    if (1 == fi.state || 3 == fi.state) {

                        if (3 == fi.state) {
                            requestDownFile(chat.groupId, chat);
                        }
                    }else {
                        File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
                        startPlay(mFile);
                    }
                }
            }
        } else {//重新下载
            // No cached copy exists, so the file is downloaded and played once the download
            // completes.
            requestDownFile(chat.groupId, chat);
        }
    }

    private void updateDownloadState(boolean isSuccess, float progress) {
        if (isSuccess) {
            // Only a progress of exactly 1, as sent by onResponse, marks the download complete and
            // starts playback.
            if (progress == 1) {
                chatVideoStateView.showSuccess();
                String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
                File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
                startPlay(mFile);
            } else
                chatVideoStateView.setCurrPercent((int) (100 * progress));
        } else {
            chatVideoStateView.showError();
        }
    }

    private void startPlay(File file) {
        mPath = file;
        try {
            chatVideoStateView.setVisibility(View.GONE);
            // Reset returns the player to its idle state, which setDataSource requires, so playing
            // again on the same player works.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file.getPath());

            // The video repeats until paused or stopped.
            player.setLooping(true);
            videoState = VIDEO_STATE_PREPARING;
            // Preparation continues in the background, and the prepared listener in initPlayer
            // starts playback.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("play:", "异常信息：" + e);
            videoState = VIDEO_STATE_ERROR;
        }
    }

    private void pause() {
        if (player != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                videoState = VIDEO_STATE_ERROR;
                Log.i("VideoPlay", e.getMessage());
            }
        }
    }

    private void stop() {
        if (player != null) {
            try {
                // After release the player field still points to the released object, so this
                // method is meant to end playback for good.
                player.stop();
                videoState = VIDEO_STATE_RELEASED;
                player.release();
            } catch (IllegalStateException e) {
                videoState = VIDEO_STATE_ERROR;
            }
        }
    }

    @Override
    public void onStart() {
        if (player != null) {
            // A pause set by onPause resumes in place; otherwise the last file is prepared and
            // played from the start.
            if (videoState == VIDEO_STATE_PAUSED) {
                videoState = VIDEO_STATE_PLAYING;
                player.start();
            } else if (mPath != null)
                startPlay(mPath);
        }

    }

    @Override
    public void onPause() {
        // The state is marked only when something is actually playing, so onStart restarts rather
        // than resumes in other cases.
        if (player != null && player.isPlaying()) {
            videoState = VIDEO_STATE_PAUSED;
            pause();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public boolean onBackPressed() {

        // Back first leaves full screen and consumes the key; only in normal mode is it passed on.
        if (isFullScreen) {
            fullScreen();
            return true;
        }

        return false;
    }

    private void requestDownFile(long groupId, final Response078.Chat chat) {
        final String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
        // The group's own company flag is used when it is known; otherwise the current session's
        // company setting decides which server URL is built.
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(groupId);
        boolean isCompanyGroup;
        if(quanZiGroup != null) {
            isCompanyGroup = quanZiGroup.isCompany();
        }else {
            isCompanyGroup = UserSession.session().enterCompany();
        }
        String url = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);
        MyHttpUtils.downloadFile(url,
                new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The bar starts at 3% so progress is visible before any bytes arrive.
                        updateDownloadState(true, 0.03f);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Early progress is held at that same 3% floor so the bar never moves
                        // back.
                        if (progress < 0.03f)
                            progress = 0.03f;

                        updateDownloadState(true, progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed download removes the partial file, so the next setFavoriteMsg
                        // does not see it as cached.
                        saveFile.delete();
                        updateDownloadState(false, 0.03f);

                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // Completion is reported as progress 1, which shows success and starts
                        // playback.
                        updateDownloadState(true, 1);
                    }
                });
    }
}
