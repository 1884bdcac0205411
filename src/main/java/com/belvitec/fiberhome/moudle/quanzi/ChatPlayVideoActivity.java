/*
 * A full-screen player for one chat video. intoPlayVideo starts it with the message under the
 * extra "chat". onResume sets the layout, reads the message's localFileUrl and calls init, which
 * creates a new MediaPlayer, sizes the SurfaceView and wires the listeners. play() then resets,
 * loads, prepares and starts the player. onPause stops and releases the player, so each resume
 * builds a fresh one. A tap exits, and a long press opens a forward/save/cancel menu.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.type.YqSize;
import com.belvitec.fiberhome.common.view.FhMenuDialog;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.FileUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 单独播放全屏的视频
 */
public class ChatPlayVideoActivity extends Activity {

    /**
     * Matched in onActivityResult to recognise the result of the forward screen.
     */
    private static final int REQUEST_CODE_REDIRECT = 10;
    private int mScreenWidth;
    private int mScreenHeight;

    private MediaPlayer player;
    private Response078.Chat msg;
    private SurfaceView playView;
    private FrameLayout play_exit;
    private String path = "";
    private ImageView video_cover2;
    /**
     * Seek offset in milliseconds. It is used only when above zero at surface creation and is then
     * cleared to 0.
     */
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // The layout is set on every resume, so views are looked up again alongside the new player
        // that init creates.
        setContentView(R.layout.recylcer_quanzi__video_play);

        //获取屏幕高宽
        mScreenWidth = BaseUtils.getScreenWidth(this);
        mScreenHeight = BaseUtils.getScreenHeight(this);

        // The cast assumes the extra was put under "chat", as intoPlayVideo does. Without it msg
        // is null and the next line throws.
        msg = (Response078.Chat)getIntent().getSerializableExtra("chat");
        path = msg.localFileUrl;

        init();

        // A null or empty path skips playback, and the cover image stays visible.
        if (path != null && path.length() > 0) {
            play();
            // The cover is hidden 3000 ms after play() is called, whether or not playback actually
            // started.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    video_cover2.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    private void init() {
        // A new player is needed because onPause released the previous one.
        player = new MediaPlayer();
        playView = (SurfaceView)findViewById(R.id.play_surfaceV);
        play_exit = (FrameLayout)findViewById(R.id.play_video);
        video_cover2 = (ImageView)findViewById(R.id.video_cover2);

        ViewGroup.LayoutParams lp = playView.getLayoutParams();
        // Type 4 uses a fixed 4:3 box of the screen width; for example, width 1080 gives height
        // 810. Other types size the view from the video's first frame through BitmapUtil. If no
        // frame can be read, the layout's own size is kept.
        if (msg.type == 4) {
            lp.width = mScreenWidth;
            lp.height = mScreenWidth * 3 / 4;
        } else {
            Bitmap videoBitmap = VideoUtils.getVideoPic(path);
            if (videoBitmap != null) {
                YqSize displaySize = BitmapUtil.getDisplaySize(mScreenWidth, mScreenHeight, videoBitmap.getWidth(), videoBitmap.getHeight());
                lp.width = displaySize.width;
                lp.height = displaySize.height;
            }
        }
        playView.setLayoutParams(lp);

        playView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        playView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display is attached here, once the surface exists. Looping is turned on at
                // the same time.
                player.setDisplay(playView.getHolder());
                player.setLooping(true);
                // Playback is restarted and seeked only for a saved offset above zero. Any
                // exception is swallowed.
                if (position > 0) {
                    try {
                        play();
                        player.seekTo(position);
                        position = 0;
                    } catch (Exception e) {

                    }

                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        play_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop() runs only while playing, and release() always runs. finish() is in
                // finally, so the screen closes even if the player throws IllegalStateException.
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        });

        play_exit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                FhMenuDialog dialog = FhMenuDialog.newInst(ChatPlayVideoActivity.this);
                List<FhMenuDialog.Menu> menuList = new ArrayList<>();
                menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A copy of the message is forwarded. The result comes back under
                        // REQUEST_CODE_REDIRECT.
                        RedirectHelper.intoRedirectForResult(ChatPlayVideoActivity.this, msg.copy(), REQUEST_CODE_REDIRECT);
                        dialog.dismiss();
                    }
                }));
                menuList.add(new FhMenuDialog.Menu("保存视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(msg.localFileUrl)) {
                            // The name is the text after the last slash. For example, "/a/b/v.mp4"
                            // gives "v.mp4", which is appended to Constant.path.
                            String fileName = msg.localFileUrl.substring(msg.localFileUrl.lastIndexOf("/") + 1, msg.localFileUrl.length());
                            String savaPath = Constant.path + fileName;

                            File savaFile = new File(savaPath);
                            // A file already at the target path counts as saved, so nothing is
                            // copied.
                            if (savaFile.exists()) {
                                ToastUtil.showShort("已经成功下载过了");
                                dialog.dismiss();
                                return;
                            }

                            File file = new File(msg.localFileUrl);
                            // If the source file is missing, no toast is shown and the dialog is
                            // only dismissed.
                            if (file.exists()) {
                                if(FileUtil.copyFile(msg.localFileUrl, savaPath)) {
                                    ToastUtil.showShort("视频保存到：" + savaPath);
                                } else {
                                    ToastUtil.showShort("视频保存失败");
                                }
                            }

                        }

                        dialog.dismiss();
                    }
                }));
                menuList.add(new FhMenuDialog.Menu("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }));
                // Returning true consumes the long press, so the tap listener does not also fire
                // and close the screen.
                dialog.addMenus(menuList).startShow();
                return true;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the forward request shows the sent toast.
        if (requestCode == REQUEST_CODE_REDIRECT && resultCode == Activity.RESULT_OK) {
            ToastUtil.showShort("已发送");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The player is released on every pause, and the next onResume creates a new one through
        // init.
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset() runs first, so the same player can load the path again, as in the surface callback.
     * prepare() is synchronous, and a failure is only logged.
     */
    private void play() {
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("play:", "异常信息："+e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point for this screen: the message is passed as a Serializable extra under the same
     * "chat" key that onResume reads.
     */
    public static void intoPlayVideo(Activity context, Response078.Chat chat) {
        Intent intent = new Intent(context, ChatPlayVideoActivity.class);
        intent.putExtra("chat", chat);
        context.startActivity(intent);
    }

}
