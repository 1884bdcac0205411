/*
 * Shows a favourited voice message as a play button, a progress bar and a length label, all driven
 * by the shared VoiceControl player. setFavoriteMsg decrypts the length, sets up the bar and
 * registers callbacks that switch the button icon and the progress. The button toggles between
 * starting, pausing and resuming. The host's onPause pauses playback, and onDestroy destroys the
 * controller.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.VoiceControl;
import com.belvitec.fiberhome.util.AESOperator;

public class FavoriteVoiceMsgDetail implements FavoriteMsgDetailView {
    private View view;
    private Button vociePlayBtn;
    private ProgressBar voiceLengthPB;
    private TextView voiceLengthTV;
    /**
     * Set only by the onPause callback and cleared by the others, so the next tap resumes instead
     * of restarting.
     */
    private boolean isPaused;

    @Override
    public void onCreateView(Context context, ViewGroup parent) {
        // With attachToRoot true, the parent is returned, so the lookups below search the whole
        // parent.
        view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_voice, parent, true);
        vociePlayBtn = (Button) view.findViewById(R.id.play_btn);
        voiceLengthPB = (ProgressBar) view.findViewById(R.id.voicelength_pb);
        voiceLengthTV = (TextView) view.findViewById(R.id.voicelength_tv);
    }

    @Override
    public void setFavoriteMsg(final Response078.Chat chat) {
        String length = AESOperator.getInstance().decrypt(chat.content);
        // The decrypted content is the length in seconds as text; input that is not a number makes
        // parseInt throw.
        int max = Integer.parseInt(length);
        // Formats as "0:" plus two digits, e.g. 7 becomes "0:07".
        voiceLengthTV.setText("0:" + String.format("%02d", max));
        // The bar counts milliseconds, e.g. 7 seconds gives a maximum of 7000, matching the
        // currentTime sent to onProgressUpdate.
        voiceLengthPB.setMax(max * 1000);
        voiceLengthPB.setProgress(0);
        final QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(chat.groupId);
        vociePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPaused)
                    VoiceControl.myControl().resume();
                else if (VoiceControl.myControl().isPlaying())
                    VoiceControl.myControl().pause();
                else {
                    // When the group is not found locally, it is treated as a company group.
                    boolean isCompanyGroup = quanZiGroup == null ? true : quanZiGroup.isCompany();
                    VoiceControl.myControl().startVoice(chat, isCompanyGroup);
                }
            }
        });
        // The controller is initialised before the listener is attached, and both happen after the
        // button listener is set.
        VoiceControl.myControl().init();
        VoiceControl.myControl().setVoicePlayListener(new VoiceControl.VoicePlayListener() {
            @Override
            public void onStart() {
                isPaused = false;
                vociePlayBtn.setBackgroundResource(R.drawable.vedio_pause_icon);
            }

            @Override
            public void onStop() {
                isPaused = false;
                vociePlayBtn.setBackgroundResource(R.drawable.vedio_play_icon);
                voiceLengthPB.setProgress(0);
            }

            @Override
            public void onPause() {
                isPaused = true;
                vociePlayBtn.setBackgroundResource(R.drawable.vedio_play_icon);
            }

            @Override
            public void onResume() {
                isPaused = false;
                vociePlayBtn.setBackgroundResource(R.drawable.vedio_pause_icon);
            }

            @Override
            public void onComplete() {
                isPaused = false;
                vociePlayBtn.setBackgroundResource(R.drawable.vedio_play_icon);
                voiceLengthPB.setProgress(0);
            }

            @Override
            public void onProgressUpdate(int currentTime) {
                voiceLengthPB.setProgress(currentTime);
            }
        });

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        // Pauses only when something is playing, so that the controller's pause callback sets
        // isPaused.
        if (VoiceControl.myControl().isPlaying())
            VoiceControl.myControl().pause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Destroys the shared controller on the host's destroy event.
        VoiceControl.myControl().destroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
