/*
 * Drives one group chat screen. It loads the group whose id comes in the launching intent, pages
 * stored history into a MessageAdapter, and turns user input into Response078.Chat records: text,
 * mentions, emotions, images, video, voice, files, location, sign-in and job status. Each record
 * is saved to the local database before it goes to MessageSender or is posted directly. Send
 * results return through the MessageSendCallBack methods and through a broadcast receiver
 * registered in initData; both redraw the matching row by reloading the stored QuanZiChatMessage.
 * Pull-to-refresh reads older pages from the database first and switches to the server once a page
 * comes back short. A long press builds a per-message menu, and a multi-select mode lets forward,
 * collect and delete act on many messages at once.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fiberhome.filepickerlib.ExFilePickerActivity;
import com.fiberhome.filepickerlib.ExFilePickerParcelObject;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.activity.PhotoMultiSelectActivity;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.common.view.CustomTouchRelativeLayout;
import com.belvitec.fiberhome.common.view.FhMenuDialog;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.REQ_MODIFY_SIGN;
import com.belvitec.fiberhome.http.request.Request082;
import com.belvitec.fiberhome.http.request.Request086;
import com.belvitec.fiberhome.http.request.Request092;
import com.belvitec.fiberhome.http.request.Request094;
import com.belvitec.fiberhome.http.request.Request100;
import com.belvitec.fiberhome.http.request.Request105;
import com.belvitec.fiberhome.http.request.Request106;
import com.belvitec.fiberhome.http.request.Request107;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response082;
import com.belvitec.fiberhome.http.response.Response083;
import com.belvitec.fiberhome.http.response.Response092;
import com.belvitec.fiberhome.http.response.Response100;
import com.belvitec.fiberhome.http.response.Response105;
import com.belvitec.fiberhome.http.response.ResponseFavoriteEmojiAdd;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.emojiExpre.CustomEmotion;
import com.belvitec.fiberhome.moudle.emojiExpre.EditEmotionCollectorActivity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiUtils;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionClickListener;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionEntity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionSelectActivity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionUtil;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionsLayout;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionsViewPagerAdapter;
import com.belvitec.fiberhome.moudle.login.LoginHelper;
import com.belvitec.fiberhome.moudle.lotterydraw.ShakeActivity;
import com.belvitec.fiberhome.moudle.mainpage.CommonNavWindow;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.quanzi.ChatAtActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatSoftInputLayout;
import com.belvitec.fiberhome.moudle.quanzi.ChatSpeakStateLayout;
import com.belvitec.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import com.belvitec.fiberhome.moudle.quanzi.FhAtSpanEditView;
import com.belvitec.fiberhome.moudle.quanzi.HelpQuanInfoActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.map.LocationAjustActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.map.LocationWrapper;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgsend.MessageSendCallBack;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgsend.MessageSender;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.moudle.tipoff.TipoffTypeActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.ClipboardUtil;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.FileUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VideoUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 *  圈子聊天
 */
public class ChatActivity extends BaseActivity implements
        OnClickListener,
        MessageSendCallBack,
        MsgViewListener {

    /**
     * Key for the group id, put as a long extra. initView reads the same "groupid" literal with
     * getLongExtra and default 0, so a launch without it opens group "0", and onResume then
     * finishes the screen if no such group is stored.
     */
    public static final String EXTRA_GROUP_ID = "groupid";
    /**
     * When this extra is non-empty, the recall, delete and download handlers also post
     * Event.RefreshChatState, so the row can be refreshed in another listener as well as here.
     */
    public static final String EXTRA_SEARCH_CREATEDATE = "searchCreateDate";
    /**
     * Text preset into the input box by intoSingleChat; initData reads it once, fills the box and
     * switches the send button on.
     */
    public static final String EXTRA_SIGNLE_CONTENT = "signleContent";
    /**
     * Boolean set by shareFromOtherApp; with EXTRA_SHARE_TYPE and EXTRA_SHARE_CONTENT it makes
     * checkSharedMsg send the shared text or image paths after the screen resumes.
     */
    public static final String EXTRA_SHARE_FROM_OTHER = "share_from_other";
    public static final String EXTRA_SHARE_TYPE = "share_type";
    public static final String EXTRA_SHARE_CONTENT = "share_content";
    /**
     * Boolean set by intoChatAndSign. On the first onResume of a company group it triggers a click
     * on the sign button, which starts the location flow.
     */
    public static final String EXTRA_SING_LOCATION = "sign";
    /**
     * ASCII and full-width at signs. Typing either one at the end of the text opens the member
     * picker, and the send path replaces every full-width one with the ASCII one before building
     * the message.
     */
    public static final String AT = "@";
    public static final String AT_CH = "＠";
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them in one if-else
     * chain, so each value must stay distinct. REQUEST_CODE_RECOMMEND_PHOTO is public and can be
     * used by other classes; its result carries a "sendLocalPath" extra that is sent as an image.
     */
    private static final int REQUEST_CODE_LOCATION = 0x0A;
    private static final int REQUEST_CODE_AT = 0x0B;
    private static final int REQUEST_CODE_VIDEO_RECORD = 0x0C;
    private static final int REQUEST_CODE_REDIRECT = 0x0D;
    private static final int REQUEST_CODE_SELECT_PHOTOS = 0x0E;
    public static final int REQUEST_CODE_RECOMMEND_PHOTO = 0x0F;
    private static final int REQUEST_CODE_AJUST_LOCATION = 0x10;
    private  static final int REQUEST_CODE_SEND_FILE = 0x15;

    /**
     * Group id kept as a decimal string; almost every use parses it back with Long.parseLong, so
     * it must stay numeric.
     */
    protected String groupId;
    /**
     * 当前状态  是否是语音输入模式  默认是键盘模式
     */
    private boolean isSpeechPatterns;
    /**
     * From the "isLuckyDraw" extra; when false the shake entry in the more panel is made
     * invisible, though its button listener is still attached.
     */
    private boolean isLuckyDraw;
    /**
     * Set from EXTRA_SHARE_FROM_OTHER in initData and cleared by checkSharedMsg before it sends,
     * so shared content goes out once even though onResume runs many times.
     */
    private boolean isSharedFromOther = false;
    /**
     * True from onPause until the next onResume; exposed through isPause().
     */
    private boolean isPause = false;
    /**
     * True while the list is not scrolling. Incoming messages and notices scroll the list to the
     * end only when this and isListBottomShow are both true, so a user reading older rows is not
     * moved.
     */
    private boolean isListIdle = true;
    /**
     * Recomputed on every scroll: true when the last visible row is within three of the end.
     * Example: 50 rows, first visible 40 and 8 visible gives 48 >= 47, so true; with first visible
     * 30 it gives 38 and false.
     */
    private boolean isListBottomShow = true;
    protected QuanZiGroup quanZiGroup;
    protected MessageAdapter adapter;
    /**
     * Gate for pull-to-refresh. It is set true after each local load and by the unread banner, and
     * set false by requestRemoteMsgList when the server returns an empty page or fewer than 20
     * messages.
     */
    protected boolean isCanOrNeedPullToRefresh;
    /**
     * Becomes true once a database page has fewer than 20 messages or none; from then on
     * requestChatList asks the server instead of the database.
     */
    private boolean isDbFetchOver;
    protected ListView listChat;
    private PtrFrameLayout lay_ptr_frame;
    private Button btnMore;
    private Button btnSend;
    private Button btnVoice;
    private Button btnVideo;
    private Button btnTakepic;
    private Button btnSelectPic;
    private Button btnLocation;
    private Button btnVocation;
    private Button btnTrip;
    private Button btnSign;
    private Button btn_small_yao;
    private Button btnPressedSpeak;
    /**
     * Set when the user agrees to turn wifi on from the sign hint. The receiver then waits for
     * WIFI_STATE_ENABLED, toasts success and clears it; other wifi changes are ignored while it is
     * false.
     */
    private boolean isEnableWifiForSign = false;
    private Button btnUnread;
    /**
     * Creation time of the first unread message, copied from the group in initUnreadView; messages
     * stored after it count as unread for the banner.
     */
    private String mFirstUnreadTime = null;
    /**
     * The unread banner appears only when the stored unread count is at least this value; after
     * hiding sign rows it is also the threshold for keeping the banner.
     */
    private final int LIMIT_UNREAD_MSG_COUNT = 10;
    /**
     * Cleared while the press-to-speak button is held and restored on release, so font-size
     * gestures during recording neither refresh the list nor show their hint.
     */
    private boolean isFontChangeEnable = true;
    /**
     * Creation date from EXTRA_SEARCH_CREATEDATE. A non-empty value makes recall, delete and
     * download post Event.RefreshChatState in addition to updating this screen.
     */
    private String mSearchDateStr = null;
    /**
     * Stored messages that mention the current user. Filled on a background thread in
     * onResumeAsync, extended by incoming type 10 mentions, and drained from its end by taps on
     * the mention reminder.
     */
    private List<QuanZiChatMessage> dbAtMeMessageList;
    /**
     * Dismissed at the end of signLocation when set.
     */
    private Dialog dialog;
    /**
     * Current long-press menu; menu handlers dismiss it, and the QR-code callback adds an entry
     * only while it is still showing.
     */
    protected FhMenuDialog dlgMessageMenu;
    private RelativeLayout.LayoutParams lp;
    /**
     * Filled with the title bar height once the title view has been laid out.
     */
    private int minTopMargin;
    private int maxTopMargin;
    private int minLeftMargin = 0;
    private int maxLeftMargin;
    /**
     * 底部布局
     */
    private ChatSoftInputLayout layChatSoftInput;
    /**
     * Created lazily by the first send that needs it and destroyed in onDestroy; its callbacks are
     * this activity's MessageSendCallBack methods.
     */
    private MessageSender messageSender;
    protected TitleView titleView;

    public boolean isPause() {
        return isPause;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public void onMessageSendFail(long groupId, long dbChatId, int resultCode) {
        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL",groupId,dbChatId,resultCode);

    }
    @Override
    public void onMessageSendOK(long groupId, long dbChatId, int resultCode) {

        // Re-sent as the send-success broadcast; mMessageReceiver reloads the row by dbChatId and
        // updates or appends it.
        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS",groupId,dbChatId,resultCode);
    }

    @Override
    public void onMessageSendLoading(long groupId, long dbChatId, int resultCode) {

        if (resultCode == 1){
            showBykickedOutDialog();
        }

        if (adapter != null){
            Class<QuanZiChatMessage> c = QuanZiChatMessage.class;
            long dbChatId1 = dbChatId;
            QuanZiChatMessage m = DataSupport.find(c, dbChatId1);
            if (m != null) {
                LogUtil.v("根据消息发送状态 更新界面[chatID:" + dbChatId + "][content:" + m.getContent() + "]");
                adapter.updateItemDisplay(Response078.Chat.convertByQuanZiChatMessage(m));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // call comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        // Initialises the shared voice controller. onResumeAsync initialises it again if mInited
        // is false, onPause and onResume are forwarded to it, and onDestroy tears it down.
        VoiceControl.myControl().init();
    }

    @Override
    protected int setContentViewResId() {
        // Returns the layout used for the whole screen; every findViewById in initView expects ids
        // from this layout.
        setRegisterEvent(true);
        return R.layout.activity_quanzi_chat_adapter;
    }

    //表情相关
    private EmotionsLayout emotionsView;

    private EmotionsViewPagerAdapter mAdapter;
    /**
     * Binds the common emotions pager with emoticonClickListener, then loads the user's favorite
     * emotions. A successful load is posted as Event.RefreshEmotionCollector, which the
     * onEventMainThread handler for that event uses to fill the collector page.
     */
    private void initEmotionsView(){
        emotionsView = (EmotionsLayout) findViewById(R.id.emotion_container);
        mAdapter = EmotionUtil.getCommonAdapter(this,emoticonClickListener);
        emotionsView.setAdapter(mAdapter);

        EmotionUtil.initFavoriteEmotionList(context, userId, new EmotionUtil.InitFavoriteEmotionListCallback() {
            @Override
            public void onSuccess(List<EmotionEntity> list) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(list));
            }

            @Override
            public void onFailed(String msg) {
                // An empty failure message is ignored without a toast.
                if (!TextUtils.isEmpty(msg)){
                    ToastUtil.showShort(ChatActivity.this.getApplicationContext(),msg);
                }
            }
        });
    }

    /**
     * Routes taps from the emotions panel: the delete key removes from the input box, animated and
     * custom stickers are sent at once, the collector edit entry opens its editor, and emoji are
     * inserted at the cursor.
     */
    EmotionClickListener emoticonClickListener =  new EmotionClickListener(){
        @Override
        public void onEmotionClick(Object o, int actionType, boolean isDelBtn) {
            // The delete flag is checked before the payload, so the delete key works even when o
            // is null.
            if(isDelBtn){
                EmotionUtil.delClick(mEditTextContent);
            }else{
                if(o == null){
                    return;
                }else{
                    // Animated stickers are sent immediately as content type 12 with their remote
                    // uri and size, rather than inserted into the text.
                    if(actionType == EmotionUtil.EMOTICON_CLICK_BIGIMAGE) { //表情动画
                        if(o instanceof  EmotionEntity){
                            EmotionEntity entity = (EmotionEntity) o;
                            onSendEmotion(entity.getOssUri(),entity.getWidth(),entity.getHeight());
                        }
                        return;
                    }else if(actionType == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT){
                        IntentUtil.goToActivity(ChatActivity.this,EditEmotionCollectorActivity.class);
                        return;
                    }else if(actionType == EmotionUtil.EMOTION_CLICK_CUSTOM_BIGIMGE){
                        //发送自定义的表情
                        CustomEmotion entity = (CustomEmotion) o;
                        // Custom emotions carry only a description, sent inside EmotionInfo by
                        // onSendCustomEmotion.
                        onSendCustomEmotion(entity.emotionDes);
                        return;
                    }

                    // Plain emoji become a span inserted at the selection start; the text is sent
                    // only when the user presses send.
                    if(o instanceof EmojiIconDatas.EmojiIcon) {//emoji表情
                        EmojiIconDatas.EmojiIcon emojiIcon = (EmojiIconDatas.EmojiIcon) o;
                        SpannableStringBuilder builder = null;
                        builder = EmojiUtils.getEmotionContent(ChatActivity.this, mEditTextContent, emojiIcon.emojiName);
                        Editable editable = mEditTextContent.getText();
                        editable.insert(mEditTextContent.getSelectionStart(), builder);
                    }
                }
            }
        }
    };


    /**
     * Acts only when a collector page exists (position not -1) and the panel has been created.
     * Type 1 replaces the whole collector list; any other type appends the single added entry.
     */
    public void onEventMainThread(Event.RefreshEmotionCollector event){
        if(EmotionUtil.EMOTION_COLLECTOR_POS != -1 && emotionsView != null){
            if(event.type == 1){
                emotionsView.updateEmotionListInCollector(event.mDatas);
            }else{
                emotionsView.addEmotionInCollector(event.mAddedData);
            }
        }
    }

    /**
     * Posted by the recall, delete and download handlers when the screen was opened from search,
     * and redrawn here through the adapter.
     */
    public void onEventMainThread(Event.RefreshChatState event) {
        if (adapter != null) {
            adapter.updateItemDisplay(event.mChat);
        }
    }

    /**
     * Redraws every row; sign rows may change after an adjustment.
     */
    public void onEventMainThread(Event.SignAjustClock event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 发送表情包
     */
    private void onSendEmotion(String ossUri , int width , int height){
        // Size metadata is attached only when both sides are known; with width or height 0 the
        // content is an empty string and the remote uri alone travels as the file path of the type
        // 12 message.
        String content = "";
        if(width != 0 && height != 0){
            Response078.EmotionInfo ii = new Response078.EmotionInfo(width,height);
            content = GsonUtils.toJson(ii);
        }
        makeTempData(12,content,ossUri,"");
    }

    private void onSendCustomEmotion(String content){
        // Custom emotions have no uploaded file, so the file path is empty and the description
        // goes inside EmotionInfo with a fixed 240 by 240 size.
        makeTempData(12,GsonUtils.toJson(new Response078.EmotionInfo(240,240,content)),"","");
    }

    private FhAtSpanEditView mEditTextContent;

    private TextView btnAtRemind;
    private View layAtRemind;
    private ImageView imgAtRemind;
    private ChatSpeakStateLayout layChatSpeakState;

    /**
     * The cancel menu replaces the back arrow in multi-select mode; setEditable swaps between the
     * two views.
     */
    private View mCancelLeftMenuView;
    private View mReturnLeftMenuView;
    /**
     * Bubble bounds in dip used by calcImageSize: 150 caps the longer side and 80 is the minimum
     * for a side.
     */
    private static final int DEFAULT_IAMGE_WIDTH = 150;
    private static final int DEFAULT_IMAGE_HEIGHT = 80;

    /**
     * Fits an image size in dip into the bubble bounds. A longer side over 150 is capped at 150
     * with the shorter side scaled by the same ratio; a longer side under 80 is raised to 80 and
     * the other side follows; any shorter side left under 80 is raised to 80. Examples: 300 x 100
     * scales to 150 x 50, raised to 150 x 80; 120 x 60 becomes 120 x 80; 40 x 20 scales by 4 to
     * 160 x 80; equal sides take the height branch, so 300 x 300 gives 150 x 150.
     */
    public static final int[] calcImageSize(int wdip, int hdip) {
        int w = 0;
        int h = 0;
        if (wdip > hdip) {
            if (wdip > DEFAULT_IAMGE_WIDTH) {
                float r = 1.f * wdip / DEFAULT_IAMGE_WIDTH;
                w = DEFAULT_IAMGE_WIDTH;
                h = (int) (hdip / r);
                if (h < DEFAULT_IMAGE_HEIGHT) {
                    h = DEFAULT_IMAGE_HEIGHT;
                }
            } else if (wdip <= DEFAULT_IAMGE_WIDTH && wdip >= DEFAULT_IMAGE_HEIGHT) {
                w = wdip;
                h = hdip;
                if (hdip < DEFAULT_IMAGE_HEIGHT) {
                    h = DEFAULT_IMAGE_HEIGHT;
                }
            } else if (wdip < DEFAULT_IMAGE_HEIGHT) {
                float r = 1.f * DEFAULT_IMAGE_HEIGHT / hdip;
                h = DEFAULT_IMAGE_HEIGHT;
                w = (int) (wdip * r);
                if (w < DEFAULT_IMAGE_HEIGHT) {
                    w = DEFAULT_IMAGE_HEIGHT;
                }
            }
        } else {
            if (hdip > DEFAULT_IAMGE_WIDTH) {
                float r = 1.f * hdip / DEFAULT_IAMGE_WIDTH;
                h = DEFAULT_IAMGE_WIDTH;
                w = (int) (wdip / r);
                if (w < DEFAULT_IMAGE_HEIGHT) {
                    w = DEFAULT_IMAGE_HEIGHT;
                }
            } else if (hdip <= DEFAULT_IAMGE_WIDTH && hdip >= DEFAULT_IMAGE_HEIGHT) {
                h = hdip;
                w = wdip;
                if (wdip < DEFAULT_IMAGE_HEIGHT) {
                    w = DEFAULT_IMAGE_HEIGHT;
                }
            } else if (hdip < DEFAULT_IMAGE_HEIGHT) {
                float r = 1.f * DEFAULT_IMAGE_HEIGHT / wdip;
                w = DEFAULT_IMAGE_HEIGHT;
                h = (int) (hdip * r);
                if (h < DEFAULT_IMAGE_HEIGHT) {
                    h = DEFAULT_IMAGE_HEIGHT;
                }
            }
        }
        return new int[]{w, h};
    }

    // collect
    private View mBatchActionView;
    private ImageView imgBatchRedirect;
    private ImageView imgBatchCollect;
    private ImageView imgBatchDelete;

    @Override
    protected void initView() {
        layChatSoftInput = (ChatSoftInputLayout) findViewById(R.id.lay_chat_softinput);
        // Sign-in locations arrive in LocatonCallback through this wrapper; onStop stops it and
        // onDestroy destroys it.
        mLocationCallback = new LocatonCallback();
        mLocationWrapper = new LocationWrapper(mLocationCallback);
        isLuckyDraw = getIntent().getBooleanExtra("isLuckyDraw", false);
        // Read as a long and kept as text; a missing extra gives "0".
        groupId = String.valueOf(getIntent().getLongExtra("groupid", 0));
        mSearchDateStr = getIntent().getStringExtra(EXTRA_SEARCH_CREATEDATE);
        // Honoured once, by the first onResume, and only for company groups.
        mIsSignImmediately = getIntent().getBooleanExtra(EXTRA_SING_LOCATION, false);
        titleView = (TitleView) findViewById(R.id.titleView);
        mReturnLeftMenuView = titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The info button reads quanZiGroup when tapped. Types 6 and 7 open the help-group info
        // page with the group id; other types pass the id in a bundle to the group info screen.
        titleView.addRightDrawableMenu(context, R.drawable.ic_group_information, 40, 40, new OnClickListener() {
            public void onClick(View view) {
                if ((quanZiGroup.getType() == 6 || quanZiGroup.getType() == 7)) {
                    //求助圈不能查看群详情
                    HelpQuanInfoActivity.toActivity(ChatActivity.this, groupId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupid", groupId);
                    IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiInfoActivity.class, bundle);
                }
            }
        });

        // The title bar height is known only after layout, so it is read in a posted runnable
        // rather than here.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                minTopMargin = titleView.getHeight();
            }
        });

        mEditTextContent = (FhAtSpanEditView) findViewById(R.id.et_sendmessage);

        bottomInputView=findViewById(R.id.layout_bottom);
        mBatchActionView = findViewById(R.id.layout_more_action);
        imgBatchRedirect = (ImageView) mBatchActionView.findViewById(R.id.batch_redirect);
        imgBatchCollect = (ImageView) mBatchActionView.findViewById(R.id.batch_collection);
        imgBatchDelete = (ImageView) mBatchActionView.findViewById(R.id.batch_delete);
        imgBatchRedirect.setOnClickListener(this);
        imgBatchCollect.setOnClickListener(this);
        imgBatchDelete.setOnClickListener(this);

        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (quanZiGroup != null) {
            // Types 4, 5 and 7 get neither the sign, vacation and trip buttons nor the job status
            // marks; only the other types switch the input layout to chat type 1.
            if (quanZiGroup.getType() != 4 && quanZiGroup.getType() != 5 && quanZiGroup.getType() != 7) {
                layChatSoftInput.setChatType(1);


                btnSign = (Button) findViewById(R.id.btn_sign);
                btnSign.setOnClickListener(this);

                btnVocation = (Button) findViewById(R.id.btn_vocation);
                btnVocation.setOnClickListener(this);

                btnTrip = (Button) findViewById(R.id.btn_trip);
                btnTrip.setOnClickListener(this);

                // Shows the new-feature dot on the more button until the "more_quanzi" flag has
                // been recorded.
                if (!layChatSoftInput.checkNewFlag("more_quanzi")) {
                    findViewById(R.id.newflag_more).setVisibility(View.VISIBLE);
                }

                updateJobStatus();
            }
            // The file button is bound for every stored group; its result returns under
            // REQUEST_CODE_SEND_FILE.
            Button sendFile= (Button) findViewById(R.id.btn_send_file);//发送文件
            sendFile.setOnClickListener(this);
            btnMore = (Button) findViewById(R.id.btn_more);
            btnSend = (Button) findViewById(R.id.btn_send);
            btnSend.setOnClickListener(this);



            btnVoice = (Button) findViewById(R.id.btn_voice);
            btnVoice.setOnClickListener(this);

            btnVideo = (Button) findViewById(R.id.btn_small_video);
            btnVideo.setOnClickListener(this);

            btnTakepic = (Button) findViewById(R.id.btn_takepic);

            btnSelectPic = (Button) findViewById(R.id.btn_select_pic);

            btn_small_yao = (Button) findViewById(R.id.btn_small_yao);

            btnTakepic.setOnClickListener(this);
            btnSelectPic.setOnClickListener(this);

            btn_small_yao.setOnClickListener(this);
            // Without the lucky-draw extra the shake entry is hidden but keeps its space
            // (INVISIBLE rather than GONE).
            if (!isLuckyDraw){
                findViewById(R.id.view_yaoyiyao).setVisibility(View.INVISIBLE);
            }

            // Only visibility is managed for this button here; the emotion panel is tied to the
            // shared input layout.
            btnEmotion = (Button)findViewById(R.id.btn_face_mark);

            btnLocation = (Button) findViewById(R.id.btn_location);
            btnLocation.setOnClickListener(this);

            btnPressedSpeak = (Button) findViewById(R.id.btn_pressed_speak);
            // Press-to-speak. On ACTION_DOWN the button's window y is stored, and every event of
            // the gesture goes to layChatSpeakState with that y and the group id. Returning true
            // on DOWN keeps the later MOVE and UP events coming. While held, voice playback stops,
            // audio focus is muted and font-size gestures are suspended.
            btnPressedSpeak.setOnTouchListener(new View.OnTouchListener() {
                private int btnDividerHeight;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // getTop is overwritten at once by the on-screen y from
                        // getLocationInWindow.
                        btnDividerHeight = btnPressedSpeak.getTop();
                        int[] l = new int[2];
                        btnPressedSpeak.getLocationInWindow(l);
                        btnDividerHeight = l[1];
                    }
                    if (layChatSpeakState != null) {
                        layChatSpeakState.dealTouchEvent(event, btnDividerHeight, Long.parseLong(groupId));
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            btnPressedSpeak.setText("松开 结束");
                            VoiceControl.myControl().stopVoice();
                            VoiceControl.myControl().muteAudioFocus(true);

                            isFontChangeEnable = false;
                            ret = true;
                            break;
                        case MotionEvent.ACTION_UP:
                        // UP and CANCEL share the release path, so a gesture stolen by a parent
                        // still restores the label, audio focus and font gestures.
                        case MotionEvent.ACTION_CANCEL:
                            btnPressedSpeak.setText("按住 说话");
                            VoiceControl.myControl().muteAudioFocus(false);
                            isFontChangeEnable = true;
                            ret = false;
                            break;

                    }
                    return ret;
                }
            });
            btnUnread = (Button) findViewById(R.id.btn_unread);
            btnAtRemind = (TextView) findViewById(R.id.tx_at_remind);
            layAtRemind = findViewById(R.id.lay_at_remind);
            imgAtRemind = (ImageView) findViewById(R.id.img_at_remind);

            layChatSpeakState = (ChatSpeakStateLayout) findViewById(R.id.lay_chat_speak_state);
            layChatSpeakState.setVisibility(View.GONE);
            lay_ptr_frame = (PtrFrameLayout) findViewById(R.id.lay_ptr_frame);
            // A zero-height header lets the pull gesture load older messages without showing a
            // visible header; the header closes within 100 ms.
            View header = new View(context);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            lay_ptr_frame.setDurationToCloseHeader(100);
            lay_ptr_frame.setHeaderView(header);
            lay_ptr_frame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pull is allowed only when the chat list itself can no longer scroll up.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, listChat, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Ignored while isCanOrNeedPullToRefresh is false. Otherwise the adapter's
                    // loading state starts and requestChatList runs 200 ms later on the UI thread.
                    if (isCanOrNeedPullToRefresh) {
                        adapter.startLoading();
                        lay_ptr_frame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestChatList();
                            }
                        }, 200);
                    }
                }
            });
            listChat = (ListView) findViewById(R.id.recycler_chat);

            // The adapter needs the company flag and group type; this activity is passed as the
            // MsgViewListener that receives row clicks, long presses and resend requests.
            listChat.setAdapter(adapter = new MessageAdapter(this, quanZiGroup.isCompany(), this, quanZiGroup.getType()));
            listChat.setOnTouchListener(new View.OnTouchListener() {
                private boolean isMaybeInputUp = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Every touch-down sets this flag, and the check after the switch
                            // consumes it at once, so each press on the list closes the keyboard
                            // and panels.
                            isMaybeInputUp = true;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            isMaybeInputUp = false;
                            // Lifting a finger while the unread banner shows slides it 500 px to
                            // the right after 3 s, then hides it and drops its click handler.
                            if (btnUnread.getVisibility() == View.VISIBLE) {
                                final float curTranslationX = btnUnread.getTranslationX();
                                ObjectAnimator animator =
                                        ObjectAnimator.ofFloat(btnUnread, "translationX", curTranslationX, 500 + curTranslationX);
                                animator.setStartDelay(3000);
                                animator.setDuration(1000);
                                animator.start();
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        btnUnread.setOnClickListener(null);
                                        btnUnread.setVisibility(View.GONE);
                                    }
                                });
                            }
                            break;
                    }
                    if (isMaybeInputUp) {
                        isMaybeInputUp = false;
                        layChatSoftInput.hideAll();
                    }
                    // Returning false leaves scrolling and item clicks to the list.
                    return false;
                }
            });
            listChat.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // Any state other than idle, including fling, counts as scrolling.
                            isListIdle = true;
                            break;
                        default:
                            isListIdle = false;
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    isListBottomShow = firstVisibleItem + visibleItemCount >= totalItemCount - 3;
                }
            });
            rootLay = (CustomTouchRelativeLayout)getViewById(R.id.root_layout);
            // Every touch on the root layout is passed to FontSizeManager, which reports back
            // through sizeChangeCb while that callback is registered.
            rootLay.addDispatchHook(new CustomTouchRelativeLayout.IDispatchHook() {
                @Override
                public void dispatchHookCallback(MotionEvent ev) {
                    FontSizeManager.getIns().changeEvent(ev);
                }
            });

            //表情
            initEmotionsView();
        }
    }


    /**
     * Runs on every return to the screen: the group is reloaded and the screen closes if it was
     * removed locally.
     */
    protected void onResume() {
        super.onResume();
        // Cleared first so isPause() is already false while the rest of resume runs.
        isPause = false;
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (quanZiGroup == null) {
            finish();
        } else {
            updateQuanziNameDisplay();
            onResumeAsync();
            // When the database holds no messages for the group, rows still in the adapter are
            // dropped.
            if (QuanZiController.groupMsgCount(quanZiGroup.getId()) < 1 && adapter != null) {
                adapter.clear();
            }

            // Paired with unRegisterCb in onPause, so font-size changes reach this screen only
            // while it is in front.
            FontSizeManager.getIns().registerCb(sizeChangeCb);
            // Redraws rows when the font size differs from the one recorded in initData.
            if (currentFontSize != FontSizeManager.getIns().getFontSize()) {
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }

            if (quanZiGroup.isCompany()) {
                CommonNavWindow.displayNav(context, 5);
            }

            // The sign click runs on the first resume only, deferred 100 ms, and only for company
            // groups opened with the sign extra; btnSign is null for types 4, 5 and 7.
            if (mIsFirstResume) {
                mIsFirstResume = false;
                if (mIsSignImmediately && quanZiGroup.isCompany()) {
                    listChat.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (btnSign != null) {
                                btnSign.performClick();
                            }
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Names longer than 10 characters are cut to their first 10 plus "...". Types 1, 4, 6 and 7
     * show just the name; the others format it with the member count through a string resource. An
     * empty name leaves the title unchanged.
     */
    private void updateQuanziNameDisplay() {
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (quanZiGroup != null) {
            String groupName = quanZiGroup.getCreateName();
            if (!TextUtils.isEmpty(groupName)) {
                if (groupName.length() > 10) {
                    groupName = groupName.substring(0, 10) + "...";
                }

                if (quanZiGroup.getType() == 1 || quanZiGroup.getType() == 4 || quanZiGroup.getType() == 6 || quanZiGroup.getType() == 7) {
                    titleView.setTitle(groupName);
                } else {
                    titleView.setTitle(getString(R.string.chat_gourp_name, groupName, quanZiGroup.getGroupCount()));
                }
            }
        }
    }

    /**
     * run() executes on the background executor and postForeground on the UI thread afterwards.
     * The mention list is loaded in run(), so the reminder bar is updated only after the query
     * completes.
     */
    protected void onResumeAsync() {
        BGTaskExecutors.executors().post(new AsyncRunnable<Object>() {
            @Override
            public void postForeground(Object result) {
                if (dbAtMeMessageList != null && dbAtMeMessageList.size() > 0) {
                    // A tap takes the newest mention at the end of the list, asks the server to
                    // mark it read and removes it; the bar hides once the list is empty.
                    layAtRemind.setVisibility(View.VISIBLE);
                    btnAtRemind.setText(getString(R.string.chat_at_remind, dbAtMeMessageList.size()));
                    layAtRemind.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dbAtMeMessageList.size() != 0) {
                                QuanZiChatMessage qzcm = dbAtMeMessageList.get(dbAtMeMessageList.size() - 1);
                                requestReadAtMessage(qzcm, true);
                                dbAtMeMessageList.remove(qzcm);
                                if (dbAtMeMessageList.size() < 1) {
                                    layAtRemind.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }

                // The group's unread count and its system notification are cleared once the chat
                // has been shown.
                if (quanZiGroup.getUnread() > 0) {
                    quanZiGroup.setUnread(0);
                    quanZiGroup.update(quanZiGroup.getId());
                    NotificationCenter.removeNotification(Long.parseLong(groupId));
                }

                // Shared content is sent only after the resume work, so the group and adapter are
                // ready.
                checkSharedMsg();
            }

            @Override
            public Object run() {
                if (!VoiceControl.myControl().mInited) {
                    VoiceControl.myControl().init();
                }
                VoiceControl.myControl().onResume();
                // Loads mentions of the current user for the reminder bar shown in postForeground.
                dbAtMeMessageList = QuanZiController.getHistoryMessageConstainAtMeFlag(quanZiGroup.getId());

                return null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_voice:
                //1.切换键盘/语音输入状态
                isSpeechPatterns = !isSpeechPatterns;
                if ( isSpeechPatterns) {
                    btnPressedSpeak.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                    btnEmotion.setVisibility(View.INVISIBLE);
                    btnVoice.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);
                    layChatSoftInput.hideAll();
                } else {             //2.切换到 键盘
                    btnPressedSpeak.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    btnEmotion.setVisibility(View.VISIBLE);
                    layChatSoftInput.showSoftInput();
                    btnVoice.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
                }
                // Scrolls to the bottom after the input mode changes.
                onViewCallback(502);
                break;
            case R.id.btn_send:
                // The length limit is checked on the raw text before trimming; more than 4000
                // characters is refused with a toast.
                if(mEditTextContent.getText().length() > 4000){
                    ToastUtil.showShort("发送的消息不能超过4000字");
                    return;
                }
                String c = mEditTextContent.getText().toString().trim();
                // The trimmed text is compared with a few fixed command strings; a match still
                // continues into the normal send below.
                runTestHook(c);
                // Text made only of a URL becomes a link message of type 11, skipping the mention
                // handling.
                if (SuperLinker.isOnlyUrl(c)){
                    makeTempData(11, c, "", "");
                }else {
                    if(!TextUtils.isEmpty(c)){
                        List<FhAtSpanEditView.AtUser> atUsers = mEditTextContent.getAtUserList();
                        String atRemark = "";
                        // Builds the mention remark. A single @all entry (userId -1) keeps its
                        // content string; any other single mention, and any list of several, is
                        // stored as the JSON of the AtUser list.
                        if (atUsers.size() == 1){
                            if (-1L == atUsers.get(0).userId){
                                atRemark = atUsers.get(0).content;
                            }else {
                                atRemark = GsonUtils.toJson(atUsers);
                            }
                        }else if(atUsers.size() > 1){
                            atRemark = GsonUtils.toJson(atUsers);
                        }
                        c = c.replaceAll(AT_CH, AT);
                        // With mentions the message is type 10, a TextMessageExt JSON holding the
                        // text and the mentioned ids, so recipients get the ids without parsing
                        // the text. Without mentions it is plain type 1.
                        if(atUsers.size() > 0){
                            List<Long> userId = new ArrayList<>();
                            for( FhAtSpanEditView.AtUser atUser : atUsers){
                                userId.add(atUser.userId);
                            }
                            Response078.TextMessageExt attxt = new Response078.TextMessageExt(1 );//1 at
                            attxt.at = userId;
                            attxt.text = c;
                            makeTempData(10, attxt.toJson(), "", atRemark);
                        }else {
                            makeTempData(1, c, "", atRemark);
                        }
                    }else{
                        // Whitespace-only input is refused and the box emptied.
                        showToast("不能发送空白消息");
                        mEditTextContent.setText("");
                    }
                }
                break;
            case R.id.btn_takepic:
                // The panels are closed before the camera opens.
                if(layChatSoftInput != null) {
                    layChatSoftInput.hideAll();
                }
                openCamera();
                break;

            case R.id.btn_select_pic:
                // Sets the static selection limit to 9 before launching the chooser; the result
                // returns under REQUEST_CODE_SELECT_PHOTOS.
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 9;
                Intent i = new Intent(this, PhotoAndVideoChooseActivity.class);
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                break;

            case R.id.btn_small_video:
                // The recorded video comes back under REQUEST_CODE_VIDEO_RECORD and is sent as
                // type 4.
                ChatVideoRecordActivity.intoVideoForResult(this, Long.parseLong(groupId), REQUEST_CODE_VIDEO_RECORD);
                layChatSoftInput.hideAll();

                break;

            case R.id.btn_location:
                LocationActivity.intoLocationForResult(this, REQUEST_CODE_LOCATION);
                break;

            case R.id.btn_send_file://发送文件
                // Single-file picker with the new-folder button disabled; the chosen file returns
                // under REQUEST_CODE_SEND_FILE.
                Intent intent = new Intent(getApplicationContext(), ExFilePickerActivity.class);
                intent.putExtra("DisableNewFolderButton", true);
                intent.putExtra("OnlyOneItem",true);
                intent.putExtra("ViewType",1);
                startActivityForResult(intent, REQUEST_CODE_SEND_FILE);
                break;

            case R.id.btn_small_yao:
                ShakeActivity.startActivity(this);
                break;
            case R.id.btn_sign:
                // The first tap records the flag and removes the sign button's new-feature dot;
                // vacation and trip follow the same pattern with their own keys.
                if (!layChatSoftInput.checkNewFlag("sign_click_quanzi")) {
                    layChatSoftInput.enNewFlag("sign_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_sign);
                }

                // With wifi off, a hint offers to enable it unless the user chose not to be
                // reminded. "Don't remind" stores the preference and signs at once; "open" only
                // turns wifi on and sets isEnableWifiForSign, leaving signing for a later tap.
                if (!NetUtils.isWifiEnabled(MyApplication.getApplication())) {
                    final SharedPreferences sp = context.getSharedPreferences("belvitec_sys", MODE_PRIVATE);
                    boolean b = sp.getBoolean("wifi_connect_wifi_hint", false);
                    if (!b) {
                        final CommonDialog hint = new CommonDialog(this);
                        hint.setTitleText("提高位置精度")
                                .setContentText("打开wifi可以使您的位置更加精确！")
                                .setCancelText("不再提示")
                                .setCancelClick(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sp.edit().putBoolean("wifi_connect_wifi_hint", true).apply();
                                        hint.dismiss();
                                        signLocation();
                                    }
                                }).setComfirmText("打开").setComfirmClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetUtils.enableWifi(MyApplication.getApplication());
                                isEnableWifiForSign = true;
                                hint.dismiss();
                            }
                        }).show();
                    } else {
                        signLocation();
                    }
                } else {
                    signLocation();
                }
                break;
            case R.id.btn_vocation:
                if (!layChatSoftInput.checkNewFlag("vocation_click_quanzi")) {
                    layChatSoftInput.enNewFlag("vocation_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_vocation);
                }
                UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                // jobstatus 3 means vacation is already set, so only the local notice row is
                // added; otherwise the server is asked first, and the notice follows its success.
                if (userinfo.jobstatus == 3) {
                    addVocationChatMessage();
                } else {
                    if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
                        showToast("请检查网络状态");
                    } else {
                        sendVocationRequest();
                    }
                }
                break;
            case R.id.btn_trip:
                if (!layChatSoftInput.checkNewFlag("trip_click_quanzi")) {
                    layChatSoftInput.enNewFlag("trip_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_trip);
                }

                // Trip needs the network; on success only the job status marks change, with no
                // chat row.
                if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
                    showToast("请检查网络状态");
                } else {
                    sendTripRequest();
                }
                break;
            case R.id.batch_redirect:
                batchRedirectMsgs();
                break;
            case R.id.batch_collection:
                batchCollectMsgs();
                break;
            case R.id.batch_delete:
                batchDeleteMsgs();
                break;
            default:
                break;
        }

    }

    /**
     * Voice is paused before the base class, and the font-size callback is removed, matching its
     * registration in onResume.
     */
    protected void onPause() {
        VoiceControl.myControl().onPause();
        super.onPause();
        isPause = true;
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    /**
     * Starts an asynchronous location request whose result or failure arrives in LocatonCallback,
     * which also closes the loading dialog. MAP_TYPE 1, the default, uses requestLocation; any
     * other stored value uses getGeoWithGaode.
     */
    private void signLocation() {
        showLoadingDialog("定位中");
        int value = PreferenceUtils.getPrefInt(this, "MAP_TYPE", 1);
        if (value == 1) {
            mLocationWrapper.requestLocation();
        } else {
            mLocationWrapper.getGeoWithGaode();
        }

        // A warning only; signing goes on without GPS.
        if (!SystemUtils.isGpsOpen(MyApplication.getContext())) {
            showToast("当前GPS未打开，打开GPS定位更准确");
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void onStop() {
        // Location updates stop whenever the screen is no longer visible; a new sign tap starts
        // them again.
        mLocationWrapper.stopLocation();
        super.onStop();
    }

    /**
     * Releases what initView and initData set up: voice, the photo recommendation popup, the
     * sender, adapter rows, the receiver and the location wrapper; then records the stay and
     * clears SignAjustManager.
     */
    protected void onDestroy() {
        super.onDestroy();
        VoiceControl.myControl().destroy();
        if(recommendPhotoPop != null && recommendPhotoPop.isShowing()){
            recommendPhotoPop.dismiss();
            recommendPhotoPop = null;
        }
        if (messageSender != null) {
            messageSender.destroy();
        }
        if (adapter != null) {
            adapter.clear();
        }
        // Needs initData to have registered the receiver; Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered.
        unregisterReceiver(mMessageReceiver);
        mLocationWrapper.destroy();
        // Sends the visit's start and end to statistics, using enterTime from initData.
        recordExitChatTime();
        SignAjustManager.clear();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // 注册广播接收
        IntentFilter filter = new IntentFilter();
        // Registers the receiver and then restores the group's screen state. The three send-state
        // actions are produced by broadcastRefreshGroupInfo in this class; the others come from
        // elsewhere.
        filter.addAction("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
        filter.addAction("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
        filter.addAction("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");
        // Wifi changes matter only after the sign hint asked to enable wifi.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("com.belvitec.ui.quanzi.ACTION_AJUST_SIGN");
        registerReceiver(mMessageReceiver, filter);


        if (quanZiGroup != null) {
            // Type 6 groups show no input area at all.
            if (quanZiGroup.getType() == 6) {
                bottomInputView.setVisibility(View.GONE);
            } else {
                bottomInputView.setVisibility(View.VISIBLE);
            }
            initUnreadView();


            // A draft saved by onBackPressed as MessageContentInfo type 2 is put back into the box
            // with the send button shown; other types are ignored here.
            String jsonMCI = quanZiGroup.getLastMessageContentInfo();
            if (!TextUtils.isEmpty(jsonMCI)) {
                QuanZiController.MessageContentInfo mMessageContentInfo = GsonUtils.fromJson(jsonMCI, QuanZiController.MessageContentInfo.class);
                if (mMessageContentInfo != null) {
                    switch (mMessageContentInfo.type) {
                        case 2:
                            mEditTextContent.setTextByTempDraft(mMessageContentInfo.content);
                            btnSend.setVisibility(View.VISIBLE);
                            btnMore.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Text passed by intoSingleChat replaces any restored draft.
            String editContent = getIntent().getStringExtra(EXTRA_SIGNLE_CONTENT);
            if (!TextUtils.isEmpty(editContent)) {
                mEditTextContent.setText(editContent);

                if (!TextUtils.isEmpty(editContent)) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnMore.setVisibility(View.INVISIBLE);
                } else {
                    btnSend.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                }

            }

            // Shows send when the box has text and more otherwise. When exactly one character was
            // inserted and the whole text now ends with an at sign, the mention picker opens,
            // except in types 4 and 7; the check looks at the end of the text, not at the cursor.
            mEditTextContent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s)) {
                        btnSend.setVisibility(View.VISIBLE);
                        btnMore.setVisibility(View.INVISIBLE);
                    } else {
                        btnSend.setVisibility(View.GONE);
                        btnMore.setVisibility(View.VISIBLE);
                    }

                    if (count == 1 && (s.toString().endsWith("@") || s.toString().endsWith("＠"))) {
                        if (quanZiGroup != null && quanZiGroup.getType() != 4 && quanZiGroup.getType() != 7) {
                            ChatAtActivity.intoAtForResult(ChatActivity.this, Long.parseLong(groupId), REQUEST_CODE_AT);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            isSharedFromOther = getIntent().getBooleanExtra(EXTRA_SHARE_FROM_OTHER, false);

            // Loads the first page from the database off the UI thread; pull-to-refresh loads the
            // later ones.
            loadHistoryMsgAsync();       //异步获取历史记录数据 刷新界面
            currentFontSize = FontSizeManager.getIns().getFontSize();
            // Start of the visit; recordExitChatTime reports it with the exit time.
            enterTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the unread banner when at least 10 messages are unread. After 1 s it slides in from
     * 500 px to the right. A tap replaces the list with the one message before the first unread, a
     * divider row (type 21) and all unread messages, selects position 1, which is the divider when
     * one earlier message exists, and slides the banner out.
     */
    protected void initUnreadView() {
        int unread = quanZiGroup.getUnread();
        mFirstUnreadTime = quanZiGroup.getFirstUnreadTime();
        btnUnread.setVisibility(View.GONE);
        if (unread >= LIMIT_UNREAD_MSG_COUNT) {
            btnUnread.setTag(unread);
            btnUnread.setText(getString(R.string.chat_unreadmessage, unread));
            btnUnread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnUnread.setVisibility(View.VISIBLE);
                    float curTranslationX = btnUnread.getTranslationX();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", 500 + curTranslationX, curTranslationX);
                    animator.setDuration(1000);
                    animator.start();
                    btnUnread.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Response078.Chat> unreadChatList = getUnreadChatList();
                            if (unreadChatList == null || unreadChatList.size() == 0) {
                                return;
                            }

                            Response078.Chat cDivider = new Response078.Chat();
                            cDivider.contenttype = 21;
                            Response078.Chat firtUnreadChat = unreadChatList.get(0);

                            // Fetches at most one message before the first unread one, matched by
                            // its date and chatid.
                            List<QuanZiChatMessage> historyBefore =
                                    QuanZiController.getHistoryMessageBefore(quanZiGroup.getId(), firtUnreadChat.createdate, 1, firtUnreadChat.chatid);
                            List<Response078.Chat> mUnreadResult = new ArrayList<>();
                            for (QuanZiChatMessage m : historyBefore) {
                                Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
                                mUnreadResult.add(c);
                            }
                            mUnreadResult.add(cDivider);
                            mUnreadResult.addAll(unreadChatList);
                            // Re-enables pull so older pages can still be loaded above the new
                            // first row.
                            isCanOrNeedPullToRefresh = true;
                            adapter.set(mUnreadResult, false);
                            listChat.setSelection(1);

                            btnUnread.setOnClickListener(null);
                            final float curTranslationX = btnUnread.getTranslationX();
                            ObjectAnimator animator =
                                    ObjectAnimator.ofFloat(btnUnread, "translationX", curTranslationX, 500 + curTranslationX);
                            animator.setDuration(1000);
                            animator.start();
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnUnread.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Converts stored unread messages to Chat rows; null means nothing is stored after
     * mFirstUnreadTime, and in that case the banner has been hidden as a side effect.
     */
    private List<Response078.Chat> getUnreadChatList() {
        List<QuanZiChatMessage> unreadMessage  = getUnreadChatMessageList();
        List<Response078.Chat> mUnreadResult = null;
        if (unreadMessage == null) {
            mUnreadResult = null;
        } else {
            mUnreadResult = new ArrayList<>();
            for (QuanZiChatMessage m : unreadMessage) {
                Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
                mUnreadResult.add(c);
            }
        }
        return mUnreadResult;
    }
    private List<QuanZiChatMessage> getUnreadChatMessageList() {
        // Messages newer than mFirstUnreadTime; an empty result is turned into null and hides the
        // banner.
        List<QuanZiChatMessage> unreadMessage = QuanZiController.getHistoryMessageAfter(quanZiGroup.getId(), mFirstUnreadTime);
        if (unreadMessage == null || unreadMessage.size() == 0) {
            unreadMessage = null;
            btnUnread.setVisibility(View.GONE);
        }
        return unreadMessage;
    }

    /**
     * 获取除签到消息外的未读消息数量
     * @return 未读消息数量
     */
    private int getUnreadChatCountWithoutSign(){
        // Counts unread messages other than sign rows (type 6). Example: 12 unread of which 3 are
        // signs gives 9, below the limit of 10, so hiding signs would hide the banner.
        List<QuanZiChatMessage> unreadMessage  = getUnreadChatMessageList();
        int count = 0;
        if (unreadMessage == null) {
            count = 0;
        } else {
            for (QuanZiChatMessage m : unreadMessage) {
                if (m.getType() != 6){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 分页加载历史消息
     */
    protected void loadHistoryMsgAsync() {
        // run() queries one page before the adapter's earliest message date and chatid on a
        // background thread; postForeground replaces the rows with it, re-enables pull, and jumps
        // and scrolls to the last row.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<Response078.Chat>>() {
            @Override
            public void postForeground(List<Response078.Chat> result) {
                isCanOrNeedPullToRefresh = true;
                adapter.set(result, false);
                listChat.setSelection(adapter.getCount() - 1);
                scrollToBottom();
            }            @Override
            public List<Response078.Chat> run() {
                List<Response078.Chat> temporaryChatList = new ArrayList<>();
                List<QuanZiChatMessage> dbMessageList =
                QuanZiController.getHistoryMessageBefore(quanZiGroup.getId(), adapter.getEarlyMessageDate(), adapter.getEarlyMessageChatid());
                for (QuanZiChatMessage m : dbMessageList) {
                    Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
                    temporaryChatList.add(c);
                }
                return temporaryChatList;
            }
        });
    }

    /**
     * 监听消息发送状态
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // hasOnClickListeners, used below, exists only from API 15. Each branch reloads the
        // message from the database by the dbChatId extra instead of reading message data from the
        // intent.
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(final Context context, Intent intent) {

            if ("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS".equals(intent.getAction())
                    ||  "com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL".equals(intent.getAction())) {
                // -9 is the fallback when no result code is attached; code 1 means the user was
                // removed from the group.
                if (intent.getIntExtra("mResultcode",-9) == 1){
                    showBykickedOutDialog();
                }
                long updateGroupId = intent.getLongExtra("groupId", 0);

                // Broadcasts for other groups are ignored. A row already shown is redrawn; an
                // unknown one is appended and the list scrolls to it.
                if (updateGroupId == Long.parseLong(groupId)) {
                    if (adapter != null) {
                        Class<QuanZiChatMessage> c = QuanZiChatMessage.class;
                        long dbChatId = intent.getLongExtra("dbChatId", 0);
                        QuanZiChatMessage m = DataSupport.find(c, dbChatId);
                        if (m != null) {
                            LogUtil.v("根据消息发送状态 更新界面[chatID:" + dbChatId + "][content:" + m.getContent() + "]");
                            Response078.Chat chat = Response078.Chat.convertByQuanZiChatMessage(m);
                            if (adapter.containMsg(chat)) {
                                adapter.updateItemDisplay(chat);
                            } else {
                                adapter.addMsg(chat);
                                scrollToBottom();
                            }
                        }
                    }
                }
            } else if ("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING".equals(intent.getAction())) {
                if (intent.getIntExtra("mResultcode",-9) == 1){
                    showBykickedOutDialog();
                }
                long updateGroupId = intent.getLongExtra("groupId", 0);
                if (updateGroupId == Long.parseLong(groupId)) {
                    if (adapter != null) {
                        Class<QuanZiChatMessage> c = QuanZiChatMessage.class;
                        long dbChatId = intent.getLongExtra("dbChatId", 0);
                        QuanZiChatMessage m = DataSupport.find(c, dbChatId);
                        if (m != null) {
                            LogUtil.v("根据消息发送状态 更新界面[chatID:" + dbChatId + "][content:" + m.getContent() + "]");
                            Response078.Chat chat = Response078.Chat.convertByQuanZiChatMessage(m);
                            if (adapter.containMsg(chat)) {
                                adapter.updateItemDisplay(chat);
                            } else {
                                adapter.addMsg(chat);
                                scrollToBottom();
                            }
                        }
                    }
                }
            } else if ("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE".equals(intent.getAction())) {
                long updateGroupId = intent.getLongExtra("groupId", 0);
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                boolean isPull = intent.getBooleanExtra("isPull",false);
                // Proceeds for this group, or for any group when the adapter is missing; in that
                // case only the mention bookkeeping below can run.
                if (Long.parseLong(groupId) == updateGroupId || adapter == null) {

                    QuanZiChatMessage dbChatMessage = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                    if (dbChatMessage == null) {
                        Log.e("ChatActivity", "can't find specified chat message with chatid: "+dbChatId);
                    } else {
                        // An incoming type 10 message whose remark is exactly "@" mentions the
                        // user and joins the reminder list.
                        if (dbChatMessage.getType() == 10
                                && AT.equals(dbChatMessage.getRemark())) {
                            if (dbAtMeMessageList != null) {
                                dbAtMeMessageList.add(dbChatMessage);
                                layAtRemind.setVisibility(View.VISIBLE);
                                btnAtRemind.setText(getString(R.string.chat_at_remind, dbAtMeMessageList.size()));
                                // Older devices attach a new listener on every mention; from API
                                // 15 one is attached only when the bar has none.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || !layAtRemind.hasOnClickListeners()) {
                                    layAtRemind.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dbAtMeMessageList.size() != 0) {
                                                QuanZiChatMessage qzcm = dbAtMeMessageList.get(dbAtMeMessageList.size() - 1);
                                                requestReadAtMessage(qzcm, true);
                                                dbAtMeMessageList.remove(qzcm);
                                                if (dbAtMeMessageList.size() < 1) {
                                                    layAtRemind.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }

                            }
                        }

                        //收到推送消息后追加到底部
                        if (adapter != null) {
                            Response078.Chat chatByPush = Response078.Chat.convertByQuanZiChatMessage(dbChatMessage);
                            // isPull is passed to the adapter. Auto-scroll happens only while the
                            // user is idle near the end; pulled messages jump the selection with
                            // setSelection.
                            adapter.addMsg(chatByPush, isPull);
                            if (isListIdle && isListBottomShow){
                                listChat.smoothScrollToPosition(adapter.getCount() - 1);
                            }
                            if (isPull){
                                listChat.setSelection(listChat.getBottom());
                            }
                        }

                    }
                }

            } else if ("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(intent.getAction())) {
                int noticetype = intent.getIntExtra("noticeType", 0);
                long updateGroupId = intent.getLongExtra("groupId", 0);
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                boolean isPull = intent.getBooleanExtra("isPull",false);
                if (Long.parseLong(groupId) == updateGroupId || adapter == null) {
                    // Notice types: 2 the user was removed; 1, 4 and 5 add a notice row and
                    // refresh the title count; 20 redraws an existing row; 3 drops the message
                    // from the mention list, then adds it or redraws it, stopping playback first
                    // when VoiceControl.checkSoundMsg matches it.
                    if (noticetype == 2) {
                        //用户被踢出
                        showBykickedOutDialog();
                    } else if (noticetype == 1 || noticetype == 4 || noticetype == 5) {
                        // 插入新通知
                        QuanZiChatMessage dbChatMessage = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                        if (dbChatMessage != null) {
                            //只更新UI 不涉入其他逻辑操作
                            if (adapter != null) {
                                Response078.Chat chatByPush = Response078.Chat.convertByQuanZiChatMessage(dbChatMessage);
                                adapter.addMsg(chatByPush);
                                if (isListIdle && isListBottomShow){
                                    listChat.smoothScrollToPosition(adapter.getCount() - 1);
                                }
                            }
                        }
                        updateQuanziNameDisplay();
                    } else if (noticetype == 20) {
                        QuanZiChatMessage dbChatMessage = DataSupport.find(QuanZiChatMessage.class, dbChatId);

                        if (dbChatMessage != null && adapter != null){
                            Response078.Chat chatByPush = Response078.Chat.convertByQuanZiChatMessage(dbChatMessage);
                            adapter.updateItemDisplay(chatByPush);
                        }

                    } else if (noticetype == 3) {
                        QuanZiChatMessage dbChatMessage = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                        if (dbChatMessage != null && dbAtMeMessageList != null && dbAtMeMessageList.size() > 0) {
                            for (QuanZiChatMessage atMsg :dbAtMeMessageList) {
                                // The loop breaks right after removing from the list it iterates,
                                // which keeps the for-each from continuing over a modified list.
                                if (atMsg.getChatid() == dbChatMessage.getChatid()){
                                    dbAtMeMessageList.remove(atMsg);
                                    btnAtRemind.setText(getString(R.string.chat_at_remind, dbAtMeMessageList.size()));
                                    if (dbAtMeMessageList.size() < 1) {
                                        layAtRemind.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                        }
                        if (dbChatMessage != null && adapter != null) {
                            Response078.Chat chatByPush = Response078.Chat.convertByQuanZiChatMessage(dbChatMessage);
                            if (adapter.indexOfMsg(chatByPush) == -1){
                                adapter.addMsg(chatByPush);
                                if (isPull){
                                    listChat.setSelection(listChat.getBottom());
                                }
                            }else{
                                if ( VoiceControl.myControl().checkSoundMsg(chatByPush)){
                                    VoiceControl.myControl().stopVoice();
                                }
                                adapter.updateItemDisplay(chatByPush);
                            }

                        }
                    }
                }
            }else if ("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START".equals(intent.getAction())) {
                // Shows the title's loading mark while delayed messages are being fetched; the END
                // action hides it.
                if (titleView != null){
                    titleView.setLoadingVisibility(true);
                }
            }else if ("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END".equals(intent.getAction())) {
                if (titleView != null){
                    titleView.setLoadingVisibility(false);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Wifi changes matter only while a sign hint is waiting for wifi to come on.
                if (isEnableWifiForSign) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        ToastUtil.showShort(ChatActivity.this, "wifi打开成功");
                        isEnableWifiForSign = false;
                    }
                }
            } else if ("com.belvitec.ui.quanzi.ACTION_AJUST_SIGN".equals(intent.getAction())) {
                // Sign adjustments reported from elsewhere redraw the row from the database.
                Class<QuanZiChatMessage> c = QuanZiChatMessage.class;
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                QuanZiChatMessage dbChatMessage = DataSupport.find(c, dbChatId);
                if (adapter != null && dbChatMessage != null) {
                    adapter.updateItemDisplay(Response078.Chat.convertByQuanZiChatMessage(dbChatMessage));
                }
            }

        }
    };

    @Override
    public void onBackPressed() {
        if (mEditable) {
            setEditable(false);
        } else {
            super.onBackPressed();
            quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
            String mInputContent = mEditTextContent.getTempDraft();
            if (!TextUtils.isEmpty(mInputContent)) {
                // The draft is trimmed before it is saved; the emptiness test uses the untrimmed
                // draft.
                String result = new Gson().toJson(new QuanZiController.MessageContentInfo(2, mInputContent.trim()));
                quanZiGroup.setLastMessageContentInfo(result);
                quanZiGroup.update(quanZiGroup.getId());
            } else if (dbAtMeMessageList != null && dbAtMeMessageList.size() > 0) {
                quanZiGroup.setLastMessageContentInfo(new Gson().toJson(new QuanZiController.MessageContentInfo(3, "<font color = '#B71414' >[有人@我]</font>")));
            } else {
                quanZiGroup.setLastMessageContentInfo("");
            }

            quanZiGroup.setUnread(0);
            Response078.Chat chat = adapter.getLastMessage();
            if (chat != null) {
                quanZiGroup.saveOrUpdateLastChatMessageInfo(adapter.getLastMessage());
            } else {
                quanZiGroup.saveOrUpdate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location picker returns lon, lat and address, sent as a type 5 message with the
        // LocationInfo JSON.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (resultCode == RESULT_OK) {
                double lon = data.getDoubleExtra("lon", 0);
                double lat = data.getDoubleExtra("lat", 0);
                String address = data.getStringExtra("address");
                Response078.LocationInfo li = new Response078.LocationInfo(lat, lon);
                li.address = address;
                makeTempData(5, GsonUtils.toJson(li), "", "");
            }
        } else if (requestCode == REQUEST_CODE_AT) {
            if (resultCode == RESULT_OK) {
                // Example: with "hi @" in the box and nickname "Tom", "Tom " is appended, giving
                // length 8. The span runs from 8 - 4 - 1 = 3, the at sign typed before the picker
                // opened, to 7, leaving the trailing space outside.
                String atNickName = data.getStringExtra("nikename") + " ";
                String atTxpic = data.getStringExtra("txpic");
                long userId = 0;
                try {
                    // A missing or non-numeric id is logged and left as 0.
                    userId = Long.valueOf(data.getStringExtra("userid"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mEditTextContent.append(atNickName);
                FhAtSpanEditView.AtUser au = new FhAtSpanEditView.AtUser(data.getStringExtra("nikename"), userId, atTxpic);
                // -1 marks the @all entry, whose text comes from the "atAllContent" extra; real
                // members carry an enabled flag instead.
                if (-1 == au.userId){
                    au.content = data.getStringExtra("atAllContent");
                }else{
                    au.isenabled = data.getBooleanExtra("isenabled", true);
                }
                mEditTextContent.setAtSpan( mEditTextContent.length() - atNickName.length() - 1, mEditTextContent.length() - 1, au);
                mEditTextContent.setSelection(mEditTextContent.getText().length());
                // After 30 ms the keyboard is shown again and the list scrolled, unless the box is
                // empty.
                mEditTextContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                            layChatSoftInput.showSoftInput();
                            scrollToBottom();
                        }
                    }
                }, 30);
            }
        } else if (requestCode == REQUEST_CODE_REDIRECT) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showShort("已发送");
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_RECORD) {
            if (resultCode == RESULT_OK) {
                String videoAddress = data.getStringExtra("video_path");
                makeTempData(4, "", videoAddress, "");
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
            // A cancelled chooser or an empty list sends nothing.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                if (photoList == null || photoList.size() == 0) {
                    return;
                }
                layChatSoftInput.hideAll();
                // When the first chosen item is a video (type 2), only that first item is sent,
                // through callback 403; otherwise all items go as images through 402.
                if (photoList.get(0).type == 2) {
                    onViewCallback(403, photoList);
                } else {
                    onViewCallback(402, photoList);
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOMMEND_PHOTO) {
            if(data != null){
                String photoPath = data.getStringExtra("sendLocalPath");
                // inJustDecodeBounds reads only the image size without loading pixels; the size in
                // dip is then fitted by calcImageSize.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);
                int[] result = calcImageSize(BaseUtils.pxToDip(options.outWidth), BaseUtils.pxToDip(options.outHeight));
                makeTempData(2, GsonUtils.toJson(new Response078.ImageInfo(result[0], result[1])), photoPath, "");

            }
        } else if (requestCode == REQUEST_CODE_AJUST_LOCATION) {
            // lastSignAjustId is set by onMsgClick on a sign row; 0 means no adjustment is
            // waiting. A missing result, adapter or stored message also ends the flow.
            if (lastSignAjustId == 0) {
                return;
            }
            if (data == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            QuanZiChatMessage msg = QuanZiController.getQuanZiMessage(lastSignAjustId, quanZiGroup.getGroupId());
            if (msg == null) {
                return;
            }

            Response078.LocationInfo locationInfo = (Response078.LocationInfo) data.getSerializableExtra("location");
            requestAjustSign(msg, locationInfo);
        }else  if (requestCode == REQUEST_CODE_SEND_FILE){
            if (data == null){
                return;
            }

            ExFilePickerParcelObject object = (ExFilePickerParcelObject)data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
            // Only the first chosen file is used; its path is the picker's folder path joined with
            // the name.
            if (object != null && object.count > 0 && object.names.size() >= 1){
                final File tmpFile = new File(object.path + object.names.get(0));
                if (!tmpFile.exists()){
                    ToastUtil.showShort("不能识别的文件");
                    return;
                }
                // Content of a type 9 message: the file name and a readable size.
                final Response078.CommonFileInfo fileInfo = new Response078.CommonFileInfo();
                fileInfo.name = object.names.get(0);
                if (tmpFile.exists()){
                    fileInfo.length = FileUtil.getHumanFileSize(context, tmpFile.length());
                }

                // No network: a dialog and nothing is sent. Not on wifi: ask before sending a file
                // of any size. On wifi, files over 10 MB (10,485,760 bytes) ask first and smaller
                // ones go at once.
                if (!NetUtils.hasNetwork(this)){
                    CommonDialog.newIns(this).setContentText("网络不稳定，发送失败，请稍后重试").setOneBtnText("确定").show();
                }else if (!NetUtils.isWifi(this)){
                    String contentStr = "您当前处于非wifi网络，文件大小为" + FileUtil.getHumanFileSize(context, tmpFile.length()) + "，是否继续发送？";
                    final CommonDialog commonDialog = CommonDialog.newIns(this);
                    commonDialog.setContentText(contentStr)
                            .setCancelText("取消")
                            .setComfirmText("确定")
                            .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    commonDialog.dismiss();
                                    makeTempData(9, GsonUtils.toJson(fileInfo), object.path + object.names.get(0), "");
                                }
                            }).show();
                }else if (tmpFile.length() > 10 * 1024 * 1024){
                    String contentStr = "文件大小为" + FileUtil.getHumanFileSize(context, tmpFile.length()) + "，是否继续发送？";
                    final CommonDialog commonDialog = CommonDialog.newIns(this);
                    commonDialog.setContentText(contentStr)
                            .setCancelText("取消")
                            .setComfirmText("确定")
                            .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    commonDialog.dismiss();
                                    makeTempData(9, GsonUtils.toJson(fileInfo), object.path + object.names.get(0), "");
                                }
                            }).show();
                }else {
                    makeTempData(9, GsonUtils.toJson(fileInfo), object.path + object.names.get(0), "");
                }
            }
        }
    }

    /**
     * request.id is the remark that requestSendSign saved from the server's sign id. On success
     * the new location replaces the content in the database and in the adapter row found by
     * lastSignAjustId; the loading dialog closes in onFinish in either case.
     */
    private void requestAjustSign(final QuanZiChatMessage msg, final Response078.LocationInfo locationInfo) {
        REQ_MODIFY_SIGN request = new REQ_MODIFY_SIGN();
        request.chatId = msg.getChatid();
        request.id = msg.getRemark();
        request.position = locationInfo.address;
        request.latitude = locationInfo.lat;
        request.longitude = locationInfo.lon;

        showLoadingDialog("调整签到地址中");
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_group);
        yqNetWork.postRequest(request, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                LogUtil.error("签到调整成功");
                msg.setContent(GsonUtils.toJson(locationInfo));
                msg.update(msg.getId());
                Response078.Chat signMsg = adapter.getMsg(lastSignAjustId);
                if (signMsg != null) {
                    signMsg.content = GsonUtils.toJson(locationInfo);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                LogUtil.error("签到调整失败");
            }
        });
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        switch (action) {
            case 501:
                btnEmotion.setVisibility(View.VISIBLE);
                isSpeechPatterns = false;
                // isSpeechPatterns was just set false, so the voice icon and visible text box are
                // the outcome.
                btnVoice.setBackgroundResource(isSpeechPatterns ? R.drawable.chatting_setmode_keyboard_btn : R.drawable.chatting_setmode_voice_btn);
                if (isSpeechPatterns) {
                    btnPressedSpeak.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                } else {

                    btnPressedSpeak.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                }
                break;
            case 502:
                if(quanZiGroup.getType() != 4){
                }
                scrollToBottom();
                break;
            case 503:
                if (args.length > 0 && args[0] == btnMore) {
                    //发送图片的推荐
                    Handler handler=new Handler();
                    // The recommendation popup opens 100 ms later above the bottom layout, and is
                    // kept so onDestroy can dismiss it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recommendPhotoPop = RecommendPhotoPop.recommendPhoto(ChatActivity.this, findViewById(R.id.layout_bottom));
                        }
                    },100);
                }
                scrollToBottom();
                break;
            case 403:
                ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) args[0];
                // Only the first video of the list is sent.
                makeVideoData(photoList.get(0));

                break;
            case 140:
                int fileTime = (int) args[0];
                String filePath = (String) args[1];
                // The voice length is sent as text in content and the file path as fileurl.
                makeTempData(3, String.valueOf(fileTime), filePath, "");
                break;
            case 402:
                ArrayList<LocalMedia> filePaths = (ArrayList<LocalMedia>) args[0];
                makeClusterPicData(filePaths);
                break;
            case 401:
                String photoPath = (String) args[0];
                // The stored pixel size is converted to dip and fitted before being sent as
                // ImageInfo.
                int[] whOption = ImageUtils.getImageWidthAndHeight(photoPath);
                int[] result = calcImageSize(BaseUtils.pxToDip(whOption[0]), BaseUtils.pxToDip(whOption[1]));
                makeTempData(2, GsonUtils.toJson(new Response078.ImageInfo(result[0], result[1])), photoPath, "");
                break;
        }
    }

    private void initMessageSender() {
        // Binds the sender to this group, user and group record, with this activity receiving its
        // callbacks, and starts it.
        messageSender = new MessageSender(Long.parseLong(groupId), userId, this, quanZiGroup, this);
        messageSender.start();
    }

    /**
     * Marks at most one of the three buttons: 3 vacation, 2 trip, 1 signed; any other status
     * leaves all three unmarked.
     */
    private void updateJobStatus() {
        UserInfo userinfo = MyApplication.getApplication().getUserInfo();
        btnSign.setSelected(false);
        btnTrip.setSelected(false);
        btnVocation.setSelected(false);
        if (userinfo.jobstatus == 3) {
            btnVocation.setSelected(true);
        } else if (userinfo.jobstatus == 2) {
            btnTrip.setSelected(true);
        } else if (userinfo.jobstatus == 1) {
            btnSign.setSelected(true);
        }
    }

    /**
     * Company groups post to the group server and others to the common one. Code 0 stores
     * jobstatus 3 in the shared user info, updates the marks and adds the local notice; code 5
     * shows the server's message; other replies are ignored.
     */
    private void sendVocationRequest() {
        Request107 request107 = new Request107();
        request107.userId = userId;
        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        MyHttpUtils.post(false, url, request107, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                            userinfo.jobstatus = 3;
                            MyApplication.getApplication().setUserInfo(userinfo);
                            updateJobStatus();
                            addVocationChatMessage();
                        } else if (resp.code == 5) {
                            ToastUtil.showShort(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Local-only notice row (type 7, state 6) stamped with the current time to the millisecond; it
     * is written through update with the converted message's id, recorded as the group's last
     * message and shown at the bottom.
     */
    private void addVocationChatMessage() {
        Response078.Chat chat = new Response078.Chat();
        chat.sendState = 6;
        chat.content = "你已切换为休假模式";
        chat.fileurl = "";
        chat.contenttype = 7;
        chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        adapter.addMsg(chat);
        scrollToBottom();
    }

    /**
     * Same servers and codes as the vacation request, but success only stores jobstatus 2 and
     * updates the marks.
     */
    private void sendTripRequest() {
        Request106 request106 = new Request106();
        request106.userId = userId;
        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        MyHttpUtils.post(false, url, request106, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                            userinfo.jobstatus = 2;
                            MyApplication.getApplication().setUserInfo(userinfo);
                            updateJobStatus();
                        } else if (resp.code == 5) {
                            ToastUtil.showShort(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks a mention as read on the server. On code 0 the group's mention count drops by one, the
     * message remark is cleared so it no longer counts, and the reminder bar updates; other codes
     * toast the server message.
     */
    public void requestReadAtMessage(final QuanZiChatMessage qzcm, final boolean isDoUIRemind) {
        final Response078.Chat atChat = Response078.Chat.convertByQuanZiChatMessage(qzcm);
        Request100 request = new Request100();
        request.userId = Long.parseLong(userId);
        request.chatId = atChat.chatid;
        request.adminId = atChat.userid;
        String requestString = GsonUtils.toJson(request);
        // The reminder is disabled and shows a progress image until the reply arrives.
        layAtRemind.setEnabled(false);
        imgAtRemind.setVisibility(View.VISIBLE);
        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network;
        } else {
            url = CommonServer.server_network;
        }
        MyHttpUtils.post(false, this, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                layAtRemind.setEnabled(true);
                imgAtRemind.setVisibility(View.GONE);
                if (result != null) {
                    Response100 resp = GsonUtils.fromJson(result, Response100.class);
                    if (resp != null) {

                        if (resp.code == 0) {
                            quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
                            quanZiGroup.setAtUnRead(quanZiGroup.getAtUnRead() - 1);
                            quanZiGroup.update(quanZiGroup.getId());
                            qzcm.setRemark("");
                            qzcm.update(qzcm.getId());
                            dbAtMeMessageList.remove(qzcm);
                            if (dbAtMeMessageList.size() < 1) {
                                layAtRemind.setVisibility(View.GONE);
                            } else {
                                btnAtRemind.setText(getString(R.string.chat_at_remind, dbAtMeMessageList.size()));
                            }

                            // displayState 102 asks the adapter to highlight the row when the
                            // reminder bar was tapped.
                            if (isDoUIRemind) {
                                atChat.displayState = 102;
                            }
                            // A loaded message is redrawn and scrolled to one past its index;
                            // otherwise it and the stored messages between it and the earliest
                            // loaded one are added as history and the list selects its second row.
                            int atIndex = adapter.indexOfMsg(atChat);
                            if (atIndex >= 0) {
                                adapter.updateItemDisplay(atChat);
                                listChat.smoothScrollToPosition(atIndex + 1);
                            } else {
                                List<QuanZiChatMessage> atbetween = QuanZiController.getHistoryMessageBetween(quanZiGroup.getId(), qzcm.getCreatedate(), adapter.getEarlyMessageDate());
                                if (atbetween != null) {
                                    List<Response078.Chat> atChatL = new ArrayList<>();
                                    atChatL.add(atChat);
                                    for (QuanZiChatMessage quanZiChatMessage : atbetween) {
                                        atChatL.add(Response078.Chat.convertByQuanZiChatMessage(quanZiChatMessage));
                                    }
                                    adapter.addHistory(atChatL);
                                    listChat.setSelection(1);
                                }
                            }
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads one page older than the adapter's earliest message. The database is read on the UI
     * thread until a page has fewer than 20 rows; after that pages come from the server between
     * the join date and that earliest date. An empty database page sets isDbFetchOver, so the
     * recursive call goes to requestRemoteMsgList and recursion stops after one level.
     */
    private void requestChatList() {
        final String beginDate = quanZiGroup.getJoinDate();
        final String endDate = adapter.getEarlyMessageDate();

        adapter.startLoading();
        if (isDbFetchOver) {
            requestRemoteMsgList(beginDate, endDate);
        } else {
            List<QuanZiChatMessage> dbMessageList =
                    QuanZiController.getHistoryMessageBefore(quanZiGroup.getId(), endDate, adapter.getEarlyMessageChatid());
            if (dbMessageList == null || dbMessageList.size() < 20) {
                isDbFetchOver = true;
            }
            if (dbMessageList != null && dbMessageList.size() > 0) {
                List<Response078.Chat> chatList = new ArrayList<>();
                for (QuanZiChatMessage m : dbMessageList) {
                    Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
                    chatList.add(c);
                }
                lay_ptr_frame.refreshComplete();
                adapter.addHistory(chatList);
                // Selects the last of the added rows; example: 20 rows added selects index 19.
                listChat.setSelection(chatList.size() - 1);
            } else {
                requestChatList();
            }
        }
    }

    /**
     * doInBackground makes a blocking request, reverses the returned list, decrypts each content
     * and saves messages not yet stored (matched by chatid and group), copying the new database id
     * back. onPostExecute ends the pull, then adds the page as history or stops the loading row on
     * null.
     */
    private void requestRemoteMsgList(final String beginDate, final String endDate) {
        new AsyncTask<Void, Void, List<Response078.Chat>>() {
            @Override
            protected List<Response078.Chat> doInBackground(Void... arg0) {
                Request082 request = new Request082();
                request.userId = userId;
                request.beginDate = beginDate;
                if (!TextUtils.isEmpty(endDate)) {
                    request.endDate = endDate;
                }
                request.groupId = groupId;
                String url = null;
                if (quanZiGroup.isCompany()) {
                    url = Servers.server_network_group;
                } else {
                    url = CommonServer.server_network_group;
                }
                MyHttpUtils.Response response = MyHttpUtils.postSync(false, context, url, request);
                if (response.success) {
                    Response082 responses = GsonUtils.fromJson(response.result, Response082.class);
                    if (responses == null) {
                        return null;
                    }
                    if (responses.code == 0) {
                        if ((responses.resultMap != null) && (responses.resultMap.objList != null)) {
                            List<Response078.Chat> objList = responses.resultMap.objList;
                            // The list is reversed before the last element is used as the group's
                            // last message below.
                            Collections.reverse(objList);
                            Response078.Chat chat;
                            long groupId = Long.parseLong(ChatActivity.this.groupId);
                            for (Iterator iterator = objList.iterator(); iterator.hasNext(); ) {
                                chat = (Response078.Chat) iterator.next();
                                chat.groupId = groupId;
                                chat.content = AESOperator.getInstance().decrypt(chat.content);
                                QuanZiChatMessage q = QuanZiController.getQuanZiMessage(chat.chatid, chat.groupId);
                                if (q == null) {
                                    QuanZiChatMessage qzcm = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                                    qzcm.save();
                                    chat.id = qzcm.getId();
                                    chat.nativeGroupId = qzcm.getNativeGroupId();
                                    chat.createdate = qzcm.getCreatedate();
                                }
                            }
                            // An empty page or one with fewer than 20 messages disables further
                            // pulls.
                            if (objList.size() == 0) {
                                isCanOrNeedPullToRefresh = false;
                                return null;
                            } else if (objList.size() < 20) {
                                isCanOrNeedPullToRefresh = false;
                            }
                            // When the adapter holds at most one row, the last element of the
                            // reversed page becomes the group's last message.
                            if (adapter.getCount() <= 1 && quanZiGroup != null) {
                                quanZiGroup.saveOrUpdateLastChatMessageInfo(objList.get(objList.size() - 1));
                            }
                            return objList;
                        }
                    } else if (responses.code == 5) {
                        ToastUtil.showShort(responses.message);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Response078.Chat> result) {
                lay_ptr_frame.refreshComplete();
                if (result != null) {
                    adapter.addHistory(result);
                    listChat.setSelection(result.size() - 1);
                } else {
                    adapter.stopLoading();
                }
            }
        }.execute();
    }

    /**
     * Common path for a single outgoing message: builds a Chat from the current user with a
     * millisecond timestamp, saves it to learn its database id, records it as the group's last
     * message, adds it to the list and sends it. Text types 1, 10 and 11 also clear the input box.
     */
    private void makeTempData(int type, String content, String filePath, String remark) {
        Response078.Chat tmpChat = new Response078.Chat();
        tmpChat.userid = Long.parseLong(userId);
        tmpChat.username = MyApplication.getApplication().getUserInfo().getName();

        // Type 7 groups show a fixed avatar path instead of the user's own.
        if (quanZiGroup.getType() == 7) {
            tmpChat.txpic = "user/app.png";

        } else {
            tmpChat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
        }
        tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        tmpChat.groupId = Long.parseLong(groupId);
        tmpChat.contenttype = type;
        tmpChat.content = content;
        tmpChat.fileurl = filePath;
        tmpChat.localFileUrl = filePath;
        UserInfo userinfo = MyApplication.getApplication().getUserInfo();
        tmpChat.jobstatus = userinfo.jobstatus;
        tmpChat.sendState = 0;
        tmpChat.remark = remark;
        // Video (type 4) replaces the given remark with FileInfo(100, 2, 1).
        if (type == 4 ) {
            tmpChat.remark = GsonUtils.toJson(new Response078.FileInfo(100, 2, 1));
        }
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(tmpChat, Long.parseLong(groupId));
        // Saving before sending fills the database id, which the send-result broadcasts carry as
        // dbChatId to find this row again.
        m.save();
        tmpChat.id = m.getId();
        tmpChat.nativeGroupId = m.getNativeGroupId();
        quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);
        if (type == 1
          || type == 10
          || type == 11) {
            mEditTextContent.getText().clear();
        }
        adapter.addMsg(tmpChat);
        sendMsgInternal(tmpChat);
    }

    /**
     * 发送图片消息 做成集群消息数据
     * @param filePaths 图片列表
     */
    private void makeClusterPicData(final ArrayList<LocalMedia> filePaths){
        // Image sizes are read and each message saved on a new thread; the rows are then added
        // together and sent one by one on the UI thread. These timestamps have second precision,
        // so images in one batch can share the same createdate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Response078.Chat> tmpChatList = new ArrayList<>();

                for (LocalMedia info:filePaths) {
                    // Each image is fitted with calcImageSize after converting its pixel size to
                    // dip.
                    int[] whOptions = ImageUtils.getImageWidthAndHeight(info.path);
                    int[] result = calcImageSize(BaseUtils.pxToDip(whOptions[0]), BaseUtils.pxToDip(whOptions[1]));
                    Response078.ImageInfo ii = new Response078.ImageInfo(result[0], result[1]);
                    Response078.Chat tmpChat = new Response078.Chat();
                    tmpChat.userid = Long.parseLong(userId);
                    tmpChat.username = MyApplication.getApplication().getUserInfo().getName();

                    if (quanZiGroup.getType() == 7) {
                        tmpChat.txpic = "user/app.png";

                    } else {
                        tmpChat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
                    }
                    tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                    tmpChat.groupId = Long.parseLong(groupId);
                    tmpChat.contenttype = 2;
                    tmpChat.content = GsonUtils.toJson(ii);
                    tmpChat.fileurl = info.path;
                    tmpChat.localFileUrl = info.path;
                    tmpChat.isoriginal = info.isOriginal;
                    tmpChat.sendState = 0;
                    UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                    tmpChat.jobstatus = userinfo.jobstatus;
                    QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(tmpChat, Long.parseLong(groupId));
                    m.save();
                    tmpChat.id = m.getId();
                    tmpChat.nativeGroupId = m.getNativeGroupId();
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);
                    tmpChatList.add(tmpChat);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditTextContent.getText().clear();
                        adapter.addClusterMsg(tmpChatList);
                        sendMsgsInternal(tmpChatList);
                    }
                });
            }
        }).start();
    }

    private void makeVideoData(LocalMedia info) {

        // The first frame supplies the width and height stored in VideoInfo with the duration and
        // size; the message goes out as type 14.
        Bitmap videoPic = VideoUtils.getVideoPic(info.path);
        Response078.VideoInfo ii = new Response078.VideoInfo(videoPic.getWidth(),videoPic.getHeight(),
                info.duration,info.size);
        Response078.Chat tmpChat = new Response078.Chat();
        tmpChat.userid = Long.parseLong(userId);
        tmpChat.username = MyApplication.getApplication().getUserInfo().getName();

        if (quanZiGroup.getType() == 7) {
            tmpChat.txpic = "user/app.png";

        } else {
            tmpChat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
        }
        tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        tmpChat.groupId = Long.parseLong(groupId);
        tmpChat.contenttype = 14;
        tmpChat.content = GsonUtils.toJson(ii);
        tmpChat.fileurl = info.path;
        tmpChat.localFileUrl = info.path;
        tmpChat.sendState = 0;
        UserInfo userinfo = MyApplication.getApplication().getUserInfo();
        tmpChat.jobstatus = userinfo.jobstatus;
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(tmpChat, Long.parseLong(groupId));
        m.save();
        tmpChat.id = m.getId();
        tmpChat.nativeGroupId = m.getNativeGroupId();
        quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);
        mEditTextContent.getText().clear();
        adapter.addMsg(tmpChat);
        sendMsgInternal(tmpChat);
    }

    private void sendMsgsInternal(List<Response078.Chat> chats) {
        // Jumps directly to the last row before sending a batch, where single sends scroll
        // smoothly.
        listChat.setSelection(adapter.getCount() - 1);
        for (Response078.Chat chat : chats) {
            sendMsg(chat);
        }
    }

    private void sendMsgInternal(Response078.Chat chat) {
        listChat.smoothScrollToPosition(adapter.getCount() - 1);
        sendMsg(chat);
    }

    /**
     * Types 1, 10, 11, 5, 12 and 8 go through MessageSender; sign (6) is posted by
     * requestSendSign; 2, 3, 4, 9 and 14 go through MessageSender after the fileurl check. Case 6
     * has no break, so requestSendFileAsync also runs for signs; with the empty fileurl that
     * makeTempData gives them it does nothing. Other types are not sent.
     */
    private void sendMsg(Response078.Chat chat) {
        switch (chat.contenttype) {
            case 1:
            case 10:
            case 11:
            case 5:
            case 12:
            case 8:
                requestSendTextOrLocation(chat);
                break;
            case 6:
                requestSendSign(chat);
            case 2:
            case 3:
            case 4:
            case 9:
            case 14:
                requestSendFileAsync(chat);
                break;
            default:
                break;
        }
        // Any send clears the group's deleted flag if it is set.
        checkDeleteState();
    }

    private void requestSendFileAsync(Response078.Chat chat) {
        // Messages without a file path are skipped; the analytics events via TCAgent are recorded
        // only for queued sends.
        if (!TextUtils.isEmpty(chat.fileurl)) {
            if (messageSender == null) {
                initMessageSender();
            }
            messageSender.sendNewMessage(chat);
            if (2 == chat.contenttype) {
                TCAgent.onEvent(this, "图片", "图片");
            } else if (4 == chat.contenttype) {
                TCAgent.onEvent(this, "小视频", "小视频 ");
            } else if (3 == chat.contenttype) {
                TCAgent.onEvent(this, "语音", "语音 ");
            }
        }
    }

    /**
     * Posts a sign-in directly instead of through MessageSender. Type 1 groups use message id
     * "APP087" and send the user token; others use "APP086" with an empty token. The device IMEI
     * is encrypted before sending.
     */
    public void requestSendSign(final Response078.Chat chat) {
        Request086 req = new Request086();
        req.msgId = quanZiGroup.getType() == 1 ? "APP087" : "APP086";
        final Response078.LocationInfo li = GsonUtils.fromJson(chat.content, Response078.LocationInfo.class);
        req.userName = MyApplication.getApplication().getUserInfo().getName();
        req.userId = userId;
        req.groupId = groupId;
        req.latitude = li.lat;
        req.longitude = li.lon;
        req.position = li.address;
        req.city = li.city;
        req.province = li.province;
        req.country = li.country;
        // The sending state and time are saved before the request, and the row is recorded as the
        // group's last message.
        chat.sendState = 1;
        chat.sendTime = System.currentTimeMillis();
        req.imei = AESOperator.getInstance().encrypt(SystemUtils.getIMEI(getApplicationContext()));
        req.token = quanZiGroup.getType() == 1 ? MyApplication.getApplication().getUserInfo().usertoken : "";

        final long groupId = Long.parseLong(this.groupId);
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());

        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        String url = null;
        if (quanZiGroup.getType() == 1) {
            url = Servers.server_network_group;
        } else if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        MyHttpUtils.post(false, url, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty reply counts as failure: the row is stored with state 3 and the fail
                // broadcast carries result code -1.
                if (TextUtils.isEmpty(result)) {
                    failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                    broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -1);
                } else {
                    try {
                        Response083 resp = GsonUtils.fromJson(result, Response083.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                chat.sendState = 2;
                                chat.chatid = resp.resultMap.chatid;

                                // The server's millisecond time is used when positive; otherwise
                                // its date string.
                                if(resp.resultMap.createms > 0) {
                                    chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                                }else{
                                    chat.createdate = resp.resultMap.createdate;
                                }

                                // The server's sign id is kept in remark; requestAjustSign sends
                                // it back when the location is adjusted.
                                chat.remark = String.valueOf(resp.resultMap.id);
                                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                                m.update(m.getId());
                                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                                q.saveOrUpdateLastChatMessageInfo(chat);

                                // Signs outside type 1 groups are registered with SignAjustManager
                                // by chatid; onDestroy clears it.
                                if (q.getType() != 1) {
                                    SignAjustManager.newInst().addSign(m.getChatid());
                                }
                                broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, resp.code);
                                // Passes the new chatid and the previous chat id so MessagePuller
                                // can check for messages missed in between.
                                MessagePuller.checkLostMsg(groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, quanZiGroup.getType() == 1 || quanZiGroup.isCompany());
                            } else {
                                // Code 1 clears the group's stored messages, 5 shows the server
                                // text and 8 sends the user to login; every non-zero code then
                                // stores state 3 and broadcasts a failure with that code.
                                if (resp.code == 1) {
                                    QuanZiController.clearQuanZiMessageByGroupId(groupId);
                                } else if (resp.code == 5) {
                                    ToastUtil.showShort(resp.message);
                                } else if (resp.code == 8) {
                                    LoginHelper.gotoLoginActivity();
                                    ToastUtil.showShort("登录过期，请重新登录。");
                                }
                                failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                                broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, resp.code);
                            }
                        }
                    } catch (Exception e) {
                        // A parse or handling exception is treated as failure with result code -2.
                        e.printStackTrace();
                        failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -2);
                    }
                }
            }
        });
        TCAgent.onEvent(this, "签到", "签到 ");
    }

    /**
     * Creates the sender on first use and queues the message; analytics labels exist only for
     * text, location and type 8.
     */
    private void requestSendTextOrLocation(final Response078.Chat chat) {
        if (messageSender == null) {
            initMessageSender();
        }
        messageSender.sendNewMessage(chat);

        if (1 == chat.contenttype ||
            10 == chat.contenttype) {
            TCAgent.onEvent(ChatActivity.this, "文字", "文字 ");
        } else if (5 == chat.contenttype) {
            TCAgent.onEvent(ChatActivity.this, "位置", "位置 ");
        }else if (8 == chat.contenttype) {
            TCAgent.onEvent(ChatActivity.this, "分享资讯或活动", "分享资讯或活动 ");
        }
    }

    /**
     * Asks the server to recall a message by its chatid. On code 0 the row becomes a notice in
     * memory and in the database; code 1 opens the removed dialog, code 5 toasts the server text,
     * and an empty reply or exception toasts a failure.
     */
    private void requestSendRecall(final Response078.Chat chat) {
        Request092 request = new Request092();
        request.userId = Long.parseLong(userId);
        request.groupId = Long.parseLong(groupId);
        request.id = chat.chatid;
        String requestString = GsonUtils.toJson(request);
        LogUtil.e(" 撤销消息：" + requestString);
        showLoadingDialog("消息撤回中");
        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network;
        } else {
            url = CommonServer.server_network;
        }
        MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (TextUtils.isEmpty(result)) {
                    showToast("消息撤回失败");
                } else {
                    try {
                        final Response092 resp = GsonUtils.fromJson(result, Response092.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                // The row turns into a notice (type 7, state 6) with the server's
                                // notice text and the chatid it returns; the file url is cleared.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chat.sendState = 6;
                                        chat.content = resp.resultMap.noticemsg;
                                        chat.fileurl = "";
                                        chat.chatid = resp.resultMap.chatid;
                                        chat.contenttype = 7;
                                        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
                                        m.update(m.getId());
                                        if (!TextUtils.isEmpty(mSearchDateStr)) {
                                            EventBus.getDefault().post(new Event.RefreshChatState(chat));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            } else if (resp.code == 1) {
                                showBykickedOutDialog();
                            } else if (resp.code == 5) {
                                ToastUtil.showShort(resp.message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("消息撤回失败");
                    }
                }
            }
        });
    }

    /**
     * Failed sends (state 3) turn into deletion notices at once without contacting the server. The
     * rest are deleted on the server in one request and become notices only after code 0. When
     * every selected message had failed, no request is made.
     */
    private void requestSendDelete(List<Response078.Chat> chatlist) {
        List<String> ids = new ArrayList<>();
        final List<Response078.Chat> deleteList = new ArrayList<>();
        for (Response078.Chat chat : chatlist) {
            if (chat.sendState == 3) {
                updateRemoveNoticeMsg(chat);
                adapter.notifyDataSetChanged();
            } else {
                deleteList.add(chat);
                ids.add(String.valueOf(chat.chatid));
            }
        }
        if (ids.size() != 0) {
            Request094 request = new Request094();
            request.userId = Long.parseLong(userId);
            request.groupId = Long.parseLong(groupId);
            request.ids = ids;
            String url = null;
            if (quanZiGroup.isCompany()) {
                url = Servers.server_network;
            } else {
                url = CommonServer.server_network;
            }
            String requestString = GsonUtils.toJson(request);
            MyHttpUtils.post(false, this, url, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    if (TextUtils.isEmpty(result)) {
                        showToast("消息删除失败");
                    } else {
                        BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                        if (resp != null && resp.code == 0) {
                            if (resp.code == 0) {
                                for (Response078.Chat msg : deleteList) {
                                    updateRemoveNoticeMsg(msg);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast("消息删除失败");
                        }
                    }
                }
            });
        }

    }

    /**
     * Rewrites a row as a local notice (type 7, state 6) with the deletion text and no file, and
     * saves it.
     */
    private void updateRemoveNoticeMsg(Response078.Chat msg) {
        msg.sendState = 6;
        msg.content = "你删除了一条消息";
        msg.fileurl = "";
        msg.contenttype = 7;
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(msg, Long.parseLong(groupId));
        m.update(m.getId());
        if (!TextUtils.isEmpty(mSearchDateStr)) {
            EventBus.getDefault().post(new Event.RefreshChatState(2, msg));
        }
    }

    /**
     * Non-cancelable dialog with one button. Confirming clears the group's stored messages,
     * removes the group locally and opens MainActivity.
     */
    private void showBykickedOutDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        Dialog dialog = DialogUtil.getMenuDialog(this, inflater.inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.tx_title)).setText("提示");
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        confirmBtn.setVisibility(View.GONE);
        dialog.findViewById(R.id.line_white).setVisibility(View.GONE);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setBackgroundResource(R.drawable.update_dialog_selector);
        cancelBtn.setText("好吧");
        msgView.setText("您已经被该圈管理员请出");
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupId));
                QuanZiController.exitQuanZiGroupId(Long.parseLong(groupId));
                IntentUtil.goToActivity(MyApplication.getApplication(), MainActivity.class);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The extras "groupId", "dbChatId" and "mResultcode" are the keys mMessageReceiver reads.
     */
    private void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);
        intent.putExtra("mResultcode", resultCode);
        this.sendBroadcast(intent);
    }

    /**
     * Stores a failed state (3 from every caller here) and records the row as the group's last
     * message; video rows also get FileInfo(0, 0, 3).
     */
    private void failRequestAndMakeReqestAgainLogic(long groupId, Response078.Chat chat, int resultState) {
        chat.sendState = resultState;
        if (4 == chat.contenttype) {
            chat.remark = GsonUtils.toJson(new Response078.FileInfo(0, 0, 3));
        }
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {
            q.saveOrUpdateLastChatMessageInfo(chat);
        }
    }

    /**
     * The count is read when the runnable runs 300 ms later, so rows added in between are
     * included.
     */
    protected void scrollToBottom() {
        listChat.postDelayed(new Runnable() {

            @Override
            public void run() {
                listChat.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }, 300);
    }

    @Override
    public void onHeadLongClick(Response078.Chat msg) {
        if (!TextUtils.isEmpty(userId) && (Long.parseLong(userId) == msg.userid)) {
            return;
        }
        if (quanZiGroup == null || (quanZiGroup.getType() == 4 || quanZiGroup.getType() == 6 || quanZiGroup.getType() == 7)) {
            return;
        }
        String atNickName = AT + msg.username + " ";
        mEditTextContent.append(atNickName);
        mEditTextContent.setAtSpan(mEditTextContent.length() - atNickName.length(), mEditTextContent.length() - 1, new FhAtSpanEditView.AtUser(msg.username, msg.userid,msg.txpic));
        mEditTextContent.setSelection(mEditTextContent.getText().length());
        layChatSoftInput.showSoftInput();
        scrollToBottom();
    }

    @Override
    public void onHeadClick(Response078.Chat msg) {
        if (quanZiGroup.getType() == 6 || quanZiGroup.getType() == 7){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(msg.userid));
        IntentUtil.goToActivity(this, QuanZiInfoDetailActivity.class, bundle);
    }

    @Override
    public void onMsgLongClick(final Response078.Chat msg) {
        List<FhMenuDialog.Menu> menuList = new ArrayList<>();
        final boolean isHelpQuan = quanZiGroup.getType() == 6;
        if (!isHelpQuan && (1 == msg.contenttype
                || 10 == msg.contenttype ||11 == msg.contenttype)) {
            menuList.add(new FhMenuDialog.Menu("复制", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("内容已复制到剪切板");
                    // Mention messages copy their text without the JSON wrapper; link messages
                    // copy the parsed url, falling back to the raw content when it does not parse.
                    if (10 == msg.contenttype) {
                        ClipboardUtil.copy(msg.getTxtExt().text, ChatActivity.this);
                    } else if (11 == msg.contenttype) {
                        LinkModel linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);
                        if (linkModel == null){
                            ClipboardUtil.copy(msg.content, ChatActivity.this);
                        }else {
                            ClipboardUtil.copy(linkModel.url, ChatActivity.this);
                        }
                    } else {
                        ClipboardUtil.copy(msg.content, ChatActivity.this);
                    }
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }

        // Forwarding needs more than one stored group and a type other than voice (3), notice (7)
        // or sign (6).
        if (DataSupport.count(QuanZiGroup.class) > 1 && isChatMsgCanRedirect(msg)) {
            menuList.add(new FhMenuDialog.Menu("转发", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectHelper.intoRedirectForResult(ChatActivity.this, msg, REQUEST_CODE_REDIRECT);
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }

        if (!isHelpQuan && 6 == msg.contenttype) {
            menuList.add(new FhMenuDialog.Menu("隐藏", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除本地签到信息状态
                    if (adapter != null) {
                        // Clears the local sign rows; the banner count is then recomputed without
                        // sign messages and the banner hides below 10.
                        adapter.clearSignMessage();
                    }

                    //刷新云圈未读
                    if (btnUnread.getVisibility() == View.VISIBLE) {
                        final int count = getUnreadChatCountWithoutSign();
                        if (count < LIMIT_UNREAD_MSG_COUNT) {
                            btnUnread.setVisibility(View.GONE);
                        } else {
                            btnUnread.setTag(count);
                            btnUnread.setText(getString(R.string.chat_unreadmessage, count));
                        }
                    }

                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }

        // Recall: own message, group not of types 6 or 7, delivered (state 2 or 6), and at most
        // 120 seconds since sendTime.
        if (!isHelpQuan && quanZiGroup.getType() != 7 && (msg.userid == Long.parseLong(userId))
                && !TextUtils.isEmpty(msg.createdate)
                && (msg.sendState == 2 || msg.sendState == 6)
                && (DateUtil.intervalSeconds(new Date(),
                new Date(msg.sendTime))) <= 120) {
            menuList.add(new FhMenuDialog.Menu("撤回", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSendRecall(msg);
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }

        // Collect: a collectible type, and either delivered or sent by someone else.
        if (!isHelpQuan && isChatMsgCanCollect(msg)
                && (msg.sendState == 2
                    || msg.sendState == 6
                    || msg.userid != Long.parseLong(userId))) {
            menuList.add(new FhMenuDialog.Menu("收藏", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                    int type = FavoriteHelper.convertMsgTypeToFavoriteType(msg.contenttype);
                    showLoadingDialog();
                    FavoriteHelper.setFavorite(type, msg, msg.username, mFavCallback);
                }
            }));
        }
        menuList.add(new FhMenuDialog.Menu("删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChatMsgItem(msg);
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
            }
        }));

        if(!isHelpQuan && msg.contenttype == 12){
            final Response078.EmotionInfo image = GsonUtils.fromJson(msg.content, Response078.EmotionInfo.class);
            // Offered unless the emotion description starts with the fixed prefix checked here; a
            // null EmotionInfo still offers it with size 0 by 0.
            if(image == null || (image != null && TextUtils.isEmpty(image.des)) || (image != null && !TextUtils.isEmpty(image.des) && !image.des.startsWith("烽火"))){
                menuList.add(new FhMenuDialog.Menu("添加到表情", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An emotion already stored under the same remote uri is not added again.
                        if(EmotionUtil.existSpecifiedOssUriAsEmotion(msg.fileurl)){
                            ToastUtil.showShort(getApplicationContext(),"已添加过表情");
                        }else{
                            int width = 0;
                            int height = 0;
                            if(image != null) {
                                width = image.w;
                                height = image.h;
                            }
                            requestAddEmotionToServer(msg.localFileUrl,msg.fileurl,width,height);
                        }

                        if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                                dlgMessageMenu.dismiss();
                            }
                        }
                    }));
            }
        }
        if(!isHelpQuan){ //多选
            // Enters multi-select mode with this message selected.
            menuList.add(new FhMenuDialog.Menu("更多", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditable(true);
                    onMsgSelectClick(msg, true);
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }
        //举报
        if(msg.userid != Long.parseLong(userId) && (msg.contenttype == 2
                || msg.contenttype == 4
                || msg.contenttype == 1
                || msg.contenttype == 11) && !isHelpQuan && quanZiGroup.getType() != 7) {
            // Report: another member's text, link, image or video message, outside groups of types
            // 6 and 7.
            menuList.add(new FhMenuDialog.Menu("举报", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                    TipoffTypeActivity.startActivity(ChatActivity.this, "" + msg.chatid, ChatActivity.this.getSource(),2);
                }
            }));
        }
        // The menu is shown before the QR scan below, which can only add to it while it is open.
        dlgMessageMenu = FhMenuDialog.newInst(this)
                .addMenus(menuList)
                .startShow();

        if (!isHelpQuan && msg.contenttype == 2) {
            boolean isCompany = quanZiGroup != null && quanZiGroup.isCompany();
            // The image url is resolved from the relative path with the company flag; a decoded
            // result adds a menu entry that hands it to CaptureResult.
            QRUtils.parseImage(context, ResServer.getAbsResUrl(msg.fileurl, !isCompany), new QRUtils.IParseCallback() {
                @Override
                public void callbak(final String result) {
                    if (!TextUtils.isEmpty(result)) {
                        if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                            dlgMessageMenu.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                                        dlgMessageMenu.dismiss();
                                    }
                                    CaptureResult.handleResult(context, result);
                                }
                            }));
                        }
                    }

                }
            });
        }
    }
    /**
     * Source passed to the report screen: 2 for group types 1 and 2, else 1.
     */
    private int getSource() {
        return quanZiGroup.getType() == 2 || quanZiGroup.getType() == 1 ? 2 : 1;
    }

    /**
     * Switches multi-select mode: the adapter shows selection, the title shows cancel instead of
     * back, and the batch bar replaces the input area; leaving reverses all three.
     */
    private void setEditable(boolean editable) {
        mEditable = editable;
        adapter.setEditable(mEditable);
        if (mEditable) {
            if (mCancelLeftMenuView == null) {
                mCancelLeftMenuView = titleView.createTextMenu(this, R.string.cancel, 10, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            titleView.setLeftMenu(mCancelLeftMenuView);
            mBatchActionView.setVisibility(View.VISIBLE);
            bottomInputView.setVisibility(View.GONE);
        } else {
            titleView.setLeftMenu(mReturnLeftMenuView);
            mBatchActionView.setVisibility(View.GONE);
            bottomInputView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMsgSelectClick(Response078.Chat msg, boolean isSelected) {
        // The adapter records the selection; the batch buttons are then enabled or disabled to
        // match.
        adapter.onMsgSelectedClick(msg, isSelected);
        updateBatchActionView();
    }

    @Override
    public void onMsgClick(Response078.Chat msg) {
        switch (msg.contenttype) {
            case 6:
                Response078.LocationInfo li = GsonUtils.fromJson(msg.content, Response078.LocationInfo.class);
                LocationAjustActivity.intoLocationForResult(ChatActivity.this, li, REQUEST_CODE_AJUST_LOCATION);
                lastSignAjustId = msg.chatid;
                break;
        }
    }

    private void updateBatchActionView() {
        // All three batch buttons share one state: enabled with any selection, disabled with none.
        if (adapter.getSelectedChatList().size() > 0) {
            imgBatchDelete.setEnabled(true);
            imgBatchRedirect.setEnabled(true);
            imgBatchCollect.setEnabled(true);
        } else {
            imgBatchDelete.setEnabled(false);
            imgBatchRedirect.setEnabled(false);
            imgBatchCollect.setEnabled(false);
        }
    }

    /**
     * When nothing selected can be forwarded and the selection is of one kind, that kind's notice
     * is shown and editing ends. A partial selection asks before forwarding the rest; with a mixed
     * selection where none qualify, confirming only ends editing.
     */
    private void batchRedirectMsgs() {
        final List<Response078.Chat> redirectChats = new ArrayList<>();
        for (Response078.Chat chat : adapter.getSelectedChatList()) {
            if (isChatMsgCanRedirect(chat)) {
                redirectChats.add(chat);
            }
        }
        if (redirectChats.size() == 0) {
            ChatHelper.ChatListType type = ChatHelper.parseRedirectChatListType(adapter.getSelectedChatList());
            if (!type.isMixed) {
                final CommonDialog hint = new CommonDialog(context);
                hint.setContentText(type.noticeStr)
                        .setOneBtnText(R.string.confirm2)
                        .setOneBtnClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setEditable(false);
                                hint.dismiss();
                            }
                        }).show();
                return;
            }
        }
        if (redirectChats.size() != adapter.getSelectedChatList().size()) {
            final CommonDialog hint = new CommonDialog(context);
            hint.setContentText("选择的条目中，语音/签到/通知类消息不能转发。确定转发其他内容？")
                    .setComfirmText(R.string.confirm2)
                    .setComfirmClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirectChats.size() > 0) {
                                RedirectHelper.intoRedirectForResult(ChatActivity.this, redirectChats, REQUEST_CODE_REDIRECT,quanZiGroup.isCompany());
                            }
                            setEditable(false);
                            hint.dismiss();
                        }
                    })
                    .setCancelText(R.string.cancel)
                    .show();
        } else {
            RedirectHelper.intoRedirectForResult(this, redirectChats, REQUEST_CODE_REDIRECT,quanZiGroup.isCompany());
            setEditable(false);
        }
    }

    /**
     * Same flow as forwarding with the collect rules; the loading dialog opened before a batch
     * favorite is closed by mFavCallback.
     */
    private void batchCollectMsgs() {
        final List<Response078.Chat> collectChats = new ArrayList<>();
        for (Response078.Chat chat : adapter.getSelectedChatList()) {
            if (isChatMsgCanCollect(chat)) {
                collectChats.add(chat);
            }
        }
        if (collectChats.size() == 0) {
            ChatHelper.ChatListType type = ChatHelper.parseCollectChatListType(adapter.getSelectedChatList());
            if (!type.isMixed) {
                final CommonDialog hint = new CommonDialog(context);
                hint.setContentText(type.noticeStr)
                        .setOneBtnText(R.string.confirm2)
                        .setOneBtnClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setEditable(false);
                                hint.dismiss();
                            }
                        }).show();
                return;
            }
        }
        if (collectChats.size() != adapter.getSelectedChatList().size()) {
            final CommonDialog hint = new CommonDialog(context);
            hint.setContentText("选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？")
                    .setComfirmText(R.string.confirm2)
                    .setComfirmClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (collectChats.size() > 0) {
                                showLoadingDialog();
                                FavoriteHelper.setBatchFavorites(collectChats, quanZiGroup.isCompany(), mFavCallback);
                            }
                            setEditable(false);
                            hint.dismiss();
                        }
                    })
                    .setCancelText(R.string.cancel)
                    .show();
        } else {
            showLoadingDialog();
            FavoriteHelper.setBatchFavorites(collectChats, quanZiGroup.isCompany(), mFavCallback);
            setEditable(false);
        }
    }

    /**
     * Deletes the whole selection after confirmation, using requestSendDelete, and leaves
     * multi-select mode.
     */
    private void batchDeleteMsgs() {
        final CommonDialog hint = new CommonDialog(context);
        hint.setContentText("确认删除？")
                .setComfirmText(R.string.delete)
                .setComfirmClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteChatMsgItems(adapter.getSelectedChatList());
                        setEditable(false);
                        hint.dismiss();
                    }
                })
                .setCancelText(R.string.cancel)
                .show();
    }

    /**
     * Voice (3), notice (7) and sign (6) cannot be forwarded; all other types can.
     */
    private boolean isChatMsgCanRedirect(Response078.Chat msg) {
        boolean ret = true;
        if (3 == msg.contenttype
            || 7 == msg.contenttype
            || 6 == msg.contenttype) {
            ret =false;
        }
        return ret;
    }

    /**
     * Collectible types: 1, 10, 3, 2, 4, 14, 11 and 9; emotions (12), location (5), sign (6) and
     * notices (7) are left out.
     */
    private boolean isChatMsgCanCollect(Response078.Chat msg) {
        boolean ret = false;
        if (msg.contenttype == 1
            || msg.contenttype == 10
            || msg.contenttype == 3
            || msg.contenttype == 2
            || msg.contenttype == 4
            || msg.contenttype == 14
            || msg.contenttype == 11
            || msg.contenttype == 9) {
            ret = true;
        }
        return ret;
    }

    private void deleteChatMsgItems(final List<Response078.Chat> chatList) {
        requestSendDelete(chatList);
    }

    /**
     * A single delete goes through the same batch path with a one-element list.
     */
    private void deleteChatMsgItem(Response078.Chat msg) {
        List<Response078.Chat> chatList = new ArrayList<>();
        chatList.add(msg);
        deleteChatMsgItems(chatList);
    }

    private void addEmotionMenu(final int imageWidth,final int imageHeight,final String localUri,final String ossUri) {
        // Adds the entry only when both sides are under EmotionSelectActivity.MAX_PIXEL_LENGTH;
        // dlgMessageMenu must already exist.
        if(imageWidth < EmotionSelectActivity.MAX_PIXEL_LENGTH && imageHeight < EmotionSelectActivity.MAX_PIXEL_LENGTH) {
            dlgMessageMenu.addMenu(new FhMenuDialog.Menu("添加到表情", new OnClickListener() {
                @Override
                public void onClick(View v) {
                   requestAddEmotionToServer(localUri,ossUri,imageWidth,imageHeight);
                    if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }
    }

    /**
     * Registers the emotion with the server. On code 0 the file is stored in the collector in the
     * background and a success toast shown; other codes show the server message; empty replies are
     * ignored.
     */
    private  void requestAddEmotionToServer(final String localUri,String ossUri,final int width,final int height){
        EmotionUtil.requestAddFavoriteEmotion(userId, ossUri, width, height, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if(!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseFavoriteEmojiAdd response = GsonUtils.fromJson(result, ResponseFavoriteEmojiAdd.class);
                    if(response != null){
                        if(response.code == 0){
                            saveEmotionCollectorFileAsync(response.resultMap.id,localUri,ossUri,width,height);
                            ToastUtil.showShort(getApplicationContext(),"添加成功");
                        }else{
                            ToastUtil.showShort(getApplicationContext(),response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * run() stores the selected emotion on a background thread with its original size;
     * postForeground then posts the collector refresh and adds it to the favorite list.
     */
    private void saveEmotionCollectorFileAsync(final String emotionId,final String localUri,final String ossUri,final int width,final int height){
        BGTaskExecutors.executors().post(new AsyncRunnable<EmotionEntity>() {

            @Override
            public void postForeground(EmotionEntity result) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(result));

                EmotionUtil.addFavoriteEmotion(result);
            }

            @Override
            public EmotionEntity run() {
                EmotionEntity data = EmotionUtil.saveSelectedEmotionToCollectorFile(ChatActivity.this,emotionId,localUri,ossUri);
                data.setEmotionSizeParams(width,height);  //记录原始尺寸
                return data;
            }
        });
    }

    @Override
    public void onMsgResend(Response078.Chat msg) {
        adapter.moveToBottom(msg);
        sendMsgInternal(msg);
    }

    @Override
    public void onImgMsgShow(Response078.Chat msg) {
        List<Response078.Chat> picUrls = QuanZiController.getQuanZiChatPicUrl(quanZiGroup.getId(), msg.chatid);
        int position = picUrls.indexOf(msg);
        Intent i = new Intent(this, PhotoActivity555.class);
        i.putExtra("position", position);
        i.putExtra("isCompany", quanZiGroup.isCompany());
        i.putExtra("urls", (Serializable) picUrls);
        startActivity(i);
    }

    @Override
    public void onDownloadFile(final Response078.Chat chat) {
        final long groupId = quanZiGroup.getGroupId();
        // The saved name is the part after the last slash: "a/b/c.mp4" gives "c.mp4".
        String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);

        String url = ResServer.getAbsResUrl(chat.fileurl, !quanZiGroup.isCompany());
        MyHttpUtils.downloadFile(this, url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {

            private float lastProgress = 0;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Marks the row as downloading before any bytes arrive.
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(100, 2, 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                adapter.updateItemDisplay(chat);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress below 3% counts as 3%, and the row is saved and redrawn only after a
                // further step of at least 3%. Example: from 0, a report of 0.01 becomes 0.03 and
                // passes; a later 0.05 is only 0.02 ahead and is skipped.
                if (progress < 0.03f) {
                    progress = 0.03f;
                }
                if (progress - lastProgress < 0.03f) {
                    return;
                }
                lastProgress = progress;
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(100, (int) (progress * 100), 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                // The database is updated even after the screen is destroyed; only the redraw is
                // skipped.
                if (!isActDestroyed) {
                    adapter.updateItemDisplay(chat);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                chat.sendState = 5;
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(0, 0, 3));
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
                if (q != null) {
                    q.saveOrUpdateLastChatMessageInfo(chat);
                }
                // A partial file is removed; a cancelled call is logged instead of redrawn.
                saveFile.delete();
                if (call != null && call.isCanceled()) {
                    LogUtil.error("canceled");
                } else {
                    if (!isActDestroyed) {
                        adapter.updateItemDisplay(chat);
                    }
                }
            }

            @Override
            public void onResponse(final File response, int id) {
                chat.sendState = 6;
                chat.remark = GsonUtils.toJson(new Response078.FileInfo(0, 0, 2));
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                if (response.exists()) {
                    // The downloaded file is moved to saveFile, whose path is then stored as
                    // localFileUrl in memory and in the database.
                    response.renameTo(saveFile);
                }
                chat.localFileUrl = saveFile.getAbsolutePath();
                m.setLocalFileUrl(saveFile.getAbsolutePath());
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                q.saveOrUpdateLastChatMessageInfo(chat);
                if (!TextUtils.isEmpty(mSearchDateStr)) {
                    EventBus.getDefault().post(new Event.RefreshChatState(chat));
                }
                if (!isActDestroyed) {
                    adapter.updateItemDisplay(chat);
                    ChatPlayVideoActivity.intoPlayVideo(ChatActivity.this, chat);
                }
            }
        });
    }

    /**
     * Compares the trimmed input with fixed strings: two show diagnostic state, one toggles the
     * sign accuracy toast, and "getuserid" fills the box with the user id after 1.5 s. The message
     * itself is still sent.
     */
    private void runTestHook(String c) {
        if ("#*#*2846579*#*#".equals(c)) {
            displayCurrentState();
        } else if ("#*#*2846579*#*#*#".equals(c)) {
            displayCid();
        } else if ("2846579".equals(c)) {
            isDisplayLocationAcurray = !isDisplayLocationAcurray;
        } else if ("getuserid".equals(c)) {
            mEditTextContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditTextContent.setText(MyApplication.getApplication().getUserId_2());
                }
            }, 1500L);
        }
    }

    /**
     * Fills the box with the push client id after 1.5 s and toasts the "regId" value stored in
     * preferences.
     */
    private void displayCid() {
        mEditTextContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditTextContent.setText(PushManager.getInstance().getClientid(getApplicationContext()));
            }
        }, 1500L);

        String prefString = PreferenceUtils.getPrefString(context, "regId", "");
        Toast.makeText(context, "cid in sp:" + prefString, Toast.LENGTH_LONG).show();
    }

    /**
     * Static, so the accuracy toggle is shared by every chat screen for the life of the process.
     */
    private static boolean isDisplayLocationAcurray = false;

    /**
     * Toasts the receive and send thread states, then asks the server for the push state of the
     * stored registration id. A null reply shows "Network Exception"; a reply that does not parse
     * shows nothing.
     */
    private void displayCurrentState() {
        StringBuilder builder = new StringBuilder();
        builder.append("msg receive thread: ");
        builder.append(MessageManager.getInstance().getThreadState());
        builder.append("\n");
        builder.append("msg send thread: ");
        if (messageSender != null) {
            builder.append(messageSender.getCurrentState());
        } else {
            builder.append("not exist");
        }
        Toast.makeText(context, builder.toString(), Toast.LENGTH_LONG).show();

        Request105 request105 = new Request105();
        request105.registrationId = PreferenceUtils.getPrefString(MyApplication.getContext(), "regId", null);

        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network;
        } else {
            url = CommonServer.server_network;
        }
        MyHttpUtils.post(false, url, request105, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                String geTuiState = "Network Exception";
                if (result != null) {
                    Response105 response = GsonUtils.fromJson(result, Response105.class);
                    if (response == null) {
                        return;
                    }
                    if (response.code == 0 && response.resultMap != null) {
                        geTuiState = response.resultMap.status;
                    }
                }
                Toast.makeText(context, "remote getui state:" + geTuiState, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts the chat through makeChatIntent; a non-activity context may need
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void intoChat(Context context, long groupId, boolean isLuckyDraw) {
        Intent intent = makeChatIntent(context, groupId, isLuckyDraw);
        context.startActivity(intent);
    }

    /**
     * Sets only the group id and lucky-draw flag; intoChatAndSign adds the sign flag on top.
     */
    public static Intent makeChatIntent(Context context, long groupId, boolean isLuckyDraw) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra("isLuckyDraw", isLuckyDraw);
        return intent;
    }

    public static void intoChatAndSign(Context context, long groupId, boolean isLuckyDraw) {
        Intent intent = makeChatIntent(context, groupId, isLuckyDraw);
        intent.putExtra(EXTRA_SING_LOCATION, true);
        context.startActivity(intent);
    }

    /**
     * Opens the chat with text preset in the input box; the lucky-draw flag is absent, so shake is
     * hidden.
     */
    public static void intoSingleChat(Context context, long groupId, String editContent) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(ChatActivity.EXTRA_SIGNLE_CONTENT, editContent);
        context.startActivity(intent);
    }

    /**
     * A path starting with "/" counts as local; null is not.
     */
    public static boolean isLocalUrl(String url) {
        return url != null && url.startsWith("/");
    }

    /**
     * NEW_TASK allows starting from a non-activity context, and CLEAR_TOP removes activities above
     * an existing instance of this screen in the task.
     */
    public static void shareFromOtherApp(Context c, Long groupid, int shareType, ArrayList<String> shareContent) {
        Intent intent = new Intent(c, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_GROUP_ID, groupid);
        intent.putExtra(ChatActivity.EXTRA_SHARE_FROM_OTHER, true);
        intent.putExtra(ChatActivity.EXTRA_SHARE_TYPE, shareType);
        intent.putStringArrayListExtra(ChatActivity.EXTRA_SHARE_CONTENT, shareContent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    /**
     * Runs once per share, 600 ms after resume. Share type 2 sends the first string as text or as
     * a link when it is only a URL; any other type treats every string as an image path and sends
     * them as a batch.
     */
    private void checkSharedMsg() {
        if (isSharedFromOther) {
            isSharedFromOther = false;
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = getIntent();
                    if (null != i) {
                        int type = i.getIntExtra(EXTRA_SHARE_TYPE, 0);
                        ArrayList<String> content = i.getStringArrayListExtra(EXTRA_SHARE_CONTENT);
                        if (content.size() != 0) {
                            String msgContent = content.get(0);
                            if (type == 2) {
                                if (SuperLinker.isOnlyUrl(msgContent)){
                                    makeTempData(11, msgContent, "", "");
                                }else {
                                    makeTempData(1, msgContent, "", "");
                                }
                            } else {
                                ArrayList<LocalMedia> pics = new ArrayList<>();
                                for (String s : content) {
                                    pics.add(new LocalMedia(s));
                                }
                                makeClusterPicData(pics);
                            }
                        }
                    }
                }
            }, 600);
        }
    }

    /**
     * Sign-in location results. Success marks the user as signed (jobstatus 1), updates the marks
     * and sends a type 6 message with the location JSON; failure toasts and records an analytics
     * event with the device model.
     */
    private class LocatonCallback implements LocationWrapper.RequestCallback {

        @Override
        public void onSuccess(Response078.LocationInfo location) {

            dismissLoadingDialog();
            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
            userinfo.jobstatus = 1;
            MyApplication.getApplication().setUserInfo(userinfo);
            updateJobStatus();
            makeTempData(6, GsonUtils.toJson(location), "", "");
            if (isDisplayLocationAcurray) {
                ToastUtil.showShort("定位精度：" + location.accuracy);
            }
        }

        @Override
        public void onFailure() {

            dismissLoadingDialog();
            ToastUtil.showShort("签到定位失败，检查一下定位权限是否打开哦");
            TCAgent.onEvent(ChatActivity.this.getApplicationContext(), "签到定位失败", Build.MODEL);
        }
    }

    /**
     * A send brings a group marked deleted back by clearing the flag.
     */
    private void checkDeleteState(){
        if(quanZiGroup.isDeleted()){
            quanZiGroup.setDeleted(false);
            quanZiGroup.update(quanZiGroup.getId());
        }
    }

    /**
     * Reports the group id with the visit's start from initData and the current time;
     * safeParseLong is used for the id here.
     */
    private void recordExitChatTime() {
        StatHelper.addEnterChat(BaseUtils.safeParseLong(groupId), enterTime, System.currentTimeMillis());
    }

    /**
     * Callable from any thread: the row matching the message's chatid and local id is removed on
     * the UI thread, and a null message is ignored.
     */
    public void notifyData(final QuanZiChatMessage quanZiChatMessage) {
        if (quanZiChatMessage != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.deleteMsg(new Response078.Chat(quanZiChatMessage.getChatid(),quanZiChatMessage.getId()));
                }
            });
        }
    }

    /**
     * Multi-select mode flag; setEditable keeps it in step with the adapter and layout, and
     * onBackPressed tests it first.
     */
    private boolean mEditable;

    /**
     * Input area; hidden for type 6 groups in initData and swapped with the batch bar by
     * setEditable.
     */
    private View bottomInputView;
    private LocationWrapper mLocationWrapper;
    private LocatonCallback mLocationCallback;

    /**
     * Kept so onDestroy can dismiss the popup while it is still showing.
     */
    private RecommendPhotoPop recommendPhotoPop;
    private boolean mIsSignImmediately;
    /**
     * Makes the sign-on-open handling in onResume run only once.
     */
    private boolean mIsFirstResume = true;

    private Button btnEmotion;
    /**
     * Font size recorded in initData; onResume redraws rows when the current size differs.
     */
    private int currentFontSize;
    private long enterTime;

    /**
     * Registered in onResume and removed in onPause; both callbacks do nothing while the speak
     * button is held.
     */
    FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            if(isFontChangeEnable){
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                FontSizeManager.getIns().showPopHint(context,rootLay);
            }
        }

        @Override
        public void sizeNotChanged() {
            if(isFontChangeEnable) {
                FontSizeManager.getIns().showPopHint(context, rootLay);
            }
        }
    };

    private CustomTouchRelativeLayout rootLay;
    /**
     * Chatid of the sign row being adjusted; 0 until onMsgClick sets it.
     */
    private long lastSignAjustId = 0;

    /**
     * Shared by single and batch collect; both open the loading dialog first, and either result
     * closes it.
     */
    private FavoriteHelper.FavoriteCallBack mFavCallback = new FavoriteHelper.FavoriteCallBack() {
        @Override
        public void onSuccess(String result) {
            dismissLoadingDialog();
            FavoriteHelper.showFavoriteSuccess(ChatActivity.this);
        }

        @Override
        public void onFailed() {
            dismissLoadingDialog();
        }
    };
}
