/*
 * Plays a favorited chat video in full screen and offers forward, delete and save-to-gallery
 * actions from a popup menu. initData reads the favorite from the intent, sizes the TextureView to
 * the video's aspect ratio and calls startPlay. startPlay either plays the cached file or
 * downloads it through requestDownFile. The download callbacks report to updateDownloadState,
 * which calls startPlay again once progress reaches 1. One MediaPlayer and the flags isPlaying,
 * isPaused and isStopped are shared by the tap handler, the player listeners, pause/start and the
 * lifecycle callbacks; a Timer counts down the remaining time, and onDestroy cancels it and
 * releases the player.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteBean;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoStateView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.FileUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VideoUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Expects a FavoriteBean under the extra "fb" whose favorite object is a Chat; toActivity builds
 * that intent.
 */
public class FavoriteMsgLongVideoActivity extends BaseActivity {

    private TextureView textureView;

    /**
     * Set in initData; the last path segment of its fileurl names the cached video file used by
     * save, showMenu, startPlay and requestDownFile.
     */
    private Chat msg;//聊天消息

    private ImageView playBTN;//播放按钮

    private View playLayout;//播放信息

    /**
     * Created once in initView and reused: startPlay resets it before each new data source, and
     * stop releases it.
     */
    private MediaPlayer player;//多媒体播放器
    /**
     * True from onPrepared or start until pause, completion or stop; the countdown timer updates
     * the label only while it is true.
     */
    private boolean isPlaying;//播放中
    /**
     * Replaced on each local startPlay so that only one countdown runs at a time.
     */
    private Timer timer;//用于视频时长实时更新

    private ChatVideoStateView cvsvProgress;//进度指示

    private TextView durationTV;

    /**
     * Read from the intent in initData; its id identifies the favorite to delete, and it is passed
     * whole when forwarding.
     */
    private FavoriteBean favoriteBean;

    private PopupWindow popupWindow;
    private TextView saveBTN;
    /**
     * Anchor view for the popup menu in showMenu.
     */
    private View ringtMenu;
    /**
     * Shown and hidden together with saveBTN so no stray divider is left when save is unavailable.
     */
    private View dividerV;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_favorite_longvideo_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setBackgroundResource(R.drawable.title_bg_transparent);

        textureView = (TextureView) findViewById(R.id.play_surface);
        playBTN = (ImageView) findViewById(R.id.play_btn);
        playLayout = findViewById(R.id.play_layout);
        cvsvProgress = (ChatVideoStateView) findViewById(R.id.view_video_state);
        durationTV = (TextView) findViewById(R.id.video_duration);
        // A tap pauses a playing video, resumes a paused one, and otherwise calls startPlay, which
        // downloads or prepares the file. After completion isPaused is true, so a tap takes the
        // resume branch rather than startPlay.
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null && (player.isPlaying() || isPaused)) {
                    if (player.isPlaying()) {
                        pause();
                        // Marks the pause as the user's, so the start call in onStart does not
                        // resume it when the activity comes back.
                        isStopped = true;
                    } else {
                        isStopped = false;
                        FavoriteMsgLongVideoActivity.this.start();
                    }
                } else {
                    startPlay();
                }

            }
        });

        // 右菜单
        ringtMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // The popup covers the whole screen with a transparent background. Any touch on its root
        // view dismisses it, and returning false lets the touch continue to the menu item
        // listeners.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_favorite_longvideo_operations, null);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.WindowStyleShort);

        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                return false;
            }
        });

        TextView sendFriend = (TextView) popView.findViewById(R.id.popmenu_sendfriend);
        TextView delete = (TextView) popView.findViewById(R.id.popmenu_delete);
        saveBTN = (TextView) popView.findViewById(R.id.popmenu_save);
        dividerV = popView.findViewById(R.id.divider2);
        saveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                save();

            }
        });

        sendFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                redirect();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                delete();
            }
        });


        // Playback begins only in onPrepared, after prepareAsync in startPlay. It then hides the
        // play overlay and title bar and clears the pause and stop flags.
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (player != null) {
                    player.start();
                    isPlaying = true; // 标志为播放中
                    isPaused = false;// 标记为非暂停
                    isStopped = false;// 标记为非停止
                    playLayout.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                }

            }
        });
        // Setting isPaused sends the next tap down the resume branch. Setting isStopped keeps
        // onStart from resuming automatically.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPaused = true;
                isStopped = true;
                isPlaying = false;
                playLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Copies the cached video into Constant.path under the same file name, e.g. fileurl
     * "x/y/v.mp4" gives "v.mp4". An existing target only shows a toast, and nothing happens when
     * the cache file is absent.
     */
    private void save() {
        String mVideoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
        File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
        String fileName = mVideoName;
        String savaPath = Constant.path +  fileName;

        File savaFile = new File(savaPath);
        if (savaFile.exists()) {
            ToastUtil.showShort("已经成功下载过了");
        } else {
            if (file.exists()) {
                boolean isSuccess = FileUtil.copyFile(file.getPath(), savaPath);
                if (isSuccess) {
                    ToastUtil.showShort("视频保存到：" + savaPath);
                } else {
                    ToastUtil.showShort("视频保存失败");
                }
            }
        }
    }

    /**
     * Sends the favorite id as a string; on success it shows a toast and closes the screen, and on
     * failure nothing is done here.
     */
    private void delete() {
        FavoriteHelper.deleteFavorite(true, this, true, favoriteBean.id + "", new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort(FavoriteMsgLongVideoActivity.this, "删除成功");
                finish();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Forwarding is delegated to FavoriteHelper; results of activities started for a result come
     * back through onActivityResult.
     */
    private void redirect() {
        FavoriteHelper.redirect(this, favoriteBean);
    }

    /**
     * The save item and its divider appear only when the cached file exists, because save copies
     * from that file.
     */
    private void showMenu() {
        String mVideoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
        File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
        if (file.exists()) {
            saveBTN.setVisibility(View.VISIBLE);
            dividerV.setVisibility(View.VISIBLE);
        } else {
            saveBTN.setVisibility(View.GONE);
            dividerV.setVisibility(View.GONE);
        }

        popupWindow.showAsDropDown(ringtMenu);
    }

    @Override
    protected void initData() {

        // Requires the "fb" extra; msg.content is JSON parsed into VideoInfo, which supplies the
        // duration and the width and height used for sizing.
        favoriteBean = (FavoriteBean) getIntent().getSerializableExtra("fb");
        msg = (Chat) favoriteBean.getFavoriteObj();
        final Response078.VideoInfo videoInfo = GsonUtils.fromJson(msg.content, Response078.VideoInfo.class);
        // Until playback ticks, the label shows the full duration from the message metadata.
        durationTV.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    // Each new surface is attached to the existing player, and the player then
                    // re-seeks to its current position so playback continues from the same point.
                    player.setSurface(new Surface(surface));
                    player.seekTo(player.getCurrentPosition());
                }
                // Fits the video inside the view while keeping its aspect ratio; w and h must be
                // nonzero. Example: for video 480x1280 in a 1080x1920 view, 1280*1080 > 480*1920,
                // so the width is 480*1920/1280 = 720 and the height is 1920. For 1280x720 the
                // else branch gives 1080 by 720*1080/1280 = 607 (integer division).
                if (videoInfo.h * width > videoInfo.w * height) {
                    textureView.setLayoutParams(new FrameLayout.LayoutParams(videoInfo.w * height / videoInfo.h, height, Gravity.CENTER));
                } else {
                    textureView.setLayoutParams(new FrameLayout.LayoutParams(width, videoInfo.h * width / videoInfo.w, Gravity.CENTER));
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

        // Playback or download starts as soon as the screen opens, without waiting for a tap.
        startPlay();
    }

    private void startPlay() {
        String mVideoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
        // Without the cached file: with no network only an error dialog is shown; on a non-Wi-Fi
        // network the download waits for confirmation; on Wi-Fi it starts at once.
        if (!saveFile.exists()) {
            if (!NetUtils.hasNetwork(this)) {
                CommonDialog.newIns(this)
                        .setContentText("网络不稳定，下载失败，请稍后重试")
                        .setOneBtnText("确定")
                        .show();
            } else if (!NetUtils.isWifi(this)) {
                CommonDialog.newIns(this)
                        .setContentText("您当前处于非wifi网络，文件较大是否继续下载？")
                        .setCancelText("取消")
                        .setComfirmText("确定")
                        .setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestDownFile(FavoriteMsgLongVideoActivity.this.msg.groupId, FavoriteMsgLongVideoActivity.this.msg);
                            }
                        })
                        .show();
            } else {
                requestDownFile(FavoriteMsgLongVideoActivity.this.msg.groupId, FavoriteMsgLongVideoActivity.this.msg);
            }
        } else {
            try {
                // Cancels any earlier timer so repeated startPlay calls do not stack countdowns;
                // the first tick is after 1000 ms and then every 60 ms.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the label update is posted
                        // to the main thread.
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (player != null && isPlaying) {
                                        // Whole seconds remaining are shown, e.g. 95000 ms
                                        // duration at 30500 ms gives 95 - 30 = 65. When the
                                        // difference reaches 0, the full duration is shown again.
                                        int current = player.getCurrentPosition() / 1000;
                                        int duration = player.getDuration() / 1000;

                                        if (durationTV != null) {
                                            if (duration - current == 0) {
                                                durationTV.setText(VideoUtils.formatVideoDuration(duration));
                                            } else {
                                                durationTV.setText(VideoUtils.formatVideoDuration(duration - current));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 1000L, 60);

                // reset returns the reused player to its idle state so setDataSource is accepted
                // even if a source was set before; prepareAsync then triggers onPrepared.
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(saveFile.getPath());
                player.prepareAsync();
            } catch (Exception e) {
                // Any failure while preparing is only logged, so the overlay stays visible.
                Log.e("play:", "异常信息：" + e);
            }
        }
    }

    /**
     * progress is a fraction from 0 to 1, and failure is signalled by isSuccess false. A value of
     * exactly 1 means the download finished.
     */
    private void updateDownloadState(boolean isSuccess, float progress) {

        if (isSuccess) {
            if (progress == 1) {// 下载完成，开始播放
                cvsvProgress.showSuccess();

                // The success mark stays up for one second before the play button returns, while
                // startPlay begins preparing at once.
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        playBTN.setVisibility(View.VISIBLE);
                        cvsvProgress.setVisibility(View.GONE);
                    }
                }, 1000L);

                startPlay();
            } else {
                cvsvProgress.setVisibility(View.VISIBLE);
                playBTN.setVisibility(View.GONE);
                // Converts the fraction to a percentage, e.g. 0.03f becomes 3.
                cvsvProgress.setCurrPercent((int) (progress * 100));
            }

        } else {
            // On failure the error state shows for one second, then the play button comes back so
            // the user can tap to retry.
            cvsvProgress.setVisibility(View.VISIBLE);
            cvsvProgress.showError();

            BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                @Override
                public void run() {
                    playBTN.setVisibility(View.VISIBLE);
                    cvsvProgress.setVisibility(View.GONE);
                }
            }, 1000L);

        }
    }

    /**
     * 网络请求下载文件
     */

    private void requestDownFile(long groupId, Chat chat) {

        // Saves into the same directory and under the same name that startPlay checks, so a
        // finished download is found by the next startPlay.
        final String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);//这个是本地文件
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(groupId);
        boolean isCompanyGroup;
        // The company flag comes from the locally known group when present, otherwise from the
        // session; its inverse is passed when building the resource URL.
        if (quanZiGroup != null) {
            isCompanyGroup = quanZiGroup.isCompany();
        } else {
            isCompanyGroup = UserSession.session().enterCompany();
        }
        String url = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);//这个是网络资源文件

        MyHttpUtils.downloadFile(url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Starts the indicator at 3% so it is visibly in progress before bytes arrive.
                updateDownloadState(true, 0.03f);

            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress is clamped to at least 3%. Values of 1 or more are ignored here so
                // completion is handled only once, in onResponse.
                if (progress < 0.03f) {
                    progress = 0.03f;
                }
                if (progress >= 1) {
                    return;// 下载完成由onResponse处理
                }

                updateDownloadState(true, progress);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Removing the partial file keeps startPlay's exists check from treating it as a
                // complete video.
                saveFile.delete();//下载失败了，这个空文件也没用了
                updateDownloadState(false, 0.03f);
            }

            @Override
            public void onResponse(File response, int id) {
                // Reporting exactly 1 makes updateDownloadState call startPlay, which now finds
                // the file.
                updateDownloadState(true, 1);
            }
        });
    }

    /**
     * 暂停状态
     */
    boolean isPaused;

    /**
     * Acts only on a playing, not yet paused player. isPlaying is cleared first so the countdown
     * stops updating; an IllegalStateException from the player is only logged.
     */
    private void pause() {
        if (player != null && player.isPlaying() && !isPaused) {
            try {
                isPlaying = false;
                player.pause();
                playLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                isPaused = true;
            } catch (IllegalStateException e) {
                Log.i("VideoPlay", e.getMessage());
            }

        }

    }

    /**
     * 播放状态
     */
    private boolean isStopped;//是否停止标志

    /**
     * Resumes only when paused and not stopped by the user, so the call from onStart does nothing
     * on first launch, where isPaused is still false.
     */
    private void start() {
        if (player != null && isPaused && !isStopped) {
            player.start();
            isPlaying = true;
            playLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            isPaused = false;
            isStopped = false;
        }

    }

    @Override
    public void onStart() {
        // Resumes a video that onPause paused while the activity was in the background.
        super.onStart();
        this.start();
    }

    @Override
    public void onPause() {
        // Pauses without touching isStopped, which lets onStart resume playback later.
        super.onPause();
        if (player != null && player.isPlaying()) {
            pause();
        }
    }

    /**
     * stop[这个状态下应该释放占用的资源]
     */
    private void stop() {
        // Cancels and clears the timer before stopping and releasing the player, so no further
        // ticks read it.
        if (player != null) {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                isPlaying = false;
                player.stop();
                player.release();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases playback resources and dismisses the popup so its window is not left attached
        // after the activity ends.
        this.stop();

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to RedirectHelper, which handles the forwarding flow.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * Does nothing for a null context; the bean travels as a Serializable extra under "fb",
     * matching the key read in initData.
     */
    public static void toActivity(Context context, FavoriteBean fb) {
        if (context != null) {
            Intent intent = new Intent(context, FavoriteMsgLongVideoActivity.class);
            intent.putExtra("fb", fb);
            context.startActivity(intent);
        }
    }

}
