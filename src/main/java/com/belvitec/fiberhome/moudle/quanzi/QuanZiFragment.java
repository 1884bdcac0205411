/*
 * Runs the group-list tab: a ListView fed by QuanziAdapter, a list header with search,
 * network-error and web-login entries, a top-right plus button that opens a dimming popup menu,
 * and a WebView that is hidden once the adapter has rows. On each resume it loads groups from the
 * local database on a background executor. If none are stored, it fetches them from the server and
 * saves them, and it also fetches the latest call record for the phone row. Broadcasts and
 * EventBus events, registered in onCreate and removed in onDestroy, keep single rows, the
 * connection title and the web-login header in step, while the font-size callback is only
 * registered between onResume and onPause.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseFragment;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.activity.NetworkErrorActivity;
import com.belvitec.fiberhome.common.view.CustomTouchLinearLayout;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request078;
import com.belvitec.fiberhome.http.request.Request124;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response164;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneListActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.PlusAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuanZiFragment extends BaseFragment {

    /**
     * Every touch on this WebView is consumed in initView, and checkIsEmptyQuanZi hides it as soon
     * as the adapter reports any item.
     */
    private WebView mWebView;
    /**
     * Stays null until showWebView first runs, and doubles as a once-only guard so the
     * WebViewClient is installed a single time.
     */
    private WebSettings settings;
    private ListView quanziList;
    private QuanziAdapter quanziAdapter;
    /**
     * This view, searchLay and webChatView live in the inflated list header rather than the
     * fragment layout, so they scroll with the list.
     */
    private ViewGroup networkErrorLay;

    private ViewGroup searchLay;
    private ViewGroup webChatView;
    /**
     * Every touch it dispatches is handed to FontSizeManager, whose scaling state then suppresses
     * group clicks and long presses.
     */
    private CustomTouchLinearLayout rootLay;

    //右上角
    private TitleView titleView;
    /**
     * Shows plusAction while the popup is closed and closeAction while it is open; the click
     * listener and the popup's dismiss listener switch between the two.
     */
    private ActionView viewAction;

    private final Action plusAction = new PlusAction();

    private final Action closeAction = new CloseAction();

    /**
     * Built in initView; the menu click handlers, the dismiss logic and onPause all dismiss it
     * through this field.
     */
    private PopupWindow popRightMenu;

    /**
     * Popup items store their target Activity class in the view tag, so one listener serves
     * several items: it reads the tag, starts that class and closes the popup.
     */
    private View.OnClickListener onPopActClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Class clzz = (Class) v.getTag();
            startActivity(new Intent(getActivity(), clzz));
            popRightMenu.dismiss();
        }
    };
    //是否已经刷新过列表数据
    public static boolean isInit = false;

    @Override
    protected void initData() {

    }

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_quanzi;
    }

    @Override
    protected void initView() {
        mWebView = (WebView) getViewById(R.id.webview);
        //放置屏蔽webview view的点击
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        SystemUtils.removeUnsafeJsIntf(mWebView);

        // Inflated without a parent and added as a header, this view takes list position 0, which
        // is why findNextUnreadPosition adds one to adapter indices.
        View listHeader = LayoutInflater.from(context).inflate(R.layout.quanzi_list_head, null);
        webChatView = (ViewGroup) listHeader.findViewById(R.id.weichat_view);
        webChatView.setOnClickListener(clickListener);
        networkErrorLay = (ViewGroup) listHeader.findViewById(R.id.network_error_layout);
        networkErrorLay.setOnClickListener(clickListener);
        searchLay = (ViewGroup) listHeader.findViewById(R.id.search_layout);
        searchLay.setOnClickListener(clickListener);

        //圈子列表
        quanziList = (ListView) getViewById(R.id.quanzi_list);
        // The header is added before setAdapter; on older Android versions ListView throws if a
        // header is added after an adapter is set.
        quanziList.addHeaderView(listHeader);
        quanziAdapter = new QuanziAdapter(viewCallback);
        quanziList.setAdapter(quanziAdapter);

        //主界面右上角
        titleView = (TitleView) getViewById(R.id.titleView);

        viewAction = new ActionView(getActivity());
        // The action button is a 42dp square with 8dp padding, placed at the left and vertically
        // centred inside the title's menu frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BaseUtils.dip(42), BaseUtils.dip(42));
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.WHITE);
        viewAction.setAction(plusAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps to the close icon, shows the popup under the button, then dims the window
                // behind it to alpha 0.7; both are undone in the popup's dismiss listener.
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);

                //设置有效的屏幕暗漆
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.7f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        // Each text item is tagged with its target class. The scan item also has a tag, but its
        // own listener uses startActivityForResult with request code 1 so that the scanned text
        // comes back to onActivityResult.
        View menus = LayoutInflater.from(getActivity()).inflate(R.layout.pop_activity_detail_menu_56, null);
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        viewMenu1.setTag(AddContactsActivity.class);
        viewMenu1.setText("添加好友");
        viewMenu1.setOnClickListener(onPopActClickListener);
        TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
        viewMenu2.setTag(CaptureActivity.class);
        viewMenu2.setText("扫一扫");
        viewMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 1);
                CaptureActivity.setEnterAnimation(getActivity());
                popRightMenu.dismiss();
            }
        });
        TextView viewMenu3 = (TextView) menus.findViewById(R.id.tx_pop_menu_3);
        viewMenu3.setTag(AddLifeQuanziActivity.class);
        viewMenu3.setText("创建生活圈");
        viewMenu3.setOnClickListener(onPopActClickListener);
        TextView viewMenu4 = (TextView) menus.findViewById(R.id.tx_pop_menu_4);
        viewMenu4.setTag(QuanZiAddMemberActivity.class);
        viewMenu4.setText("创建工作圈");
        viewMenu4.setOnClickListener(onPopActClickListener);
        TextView viewMenu5 = (TextView) menus.findViewById(R.id.tx_pop_menu_5);
        viewMenu5.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu5.setText("查找班车圈");
        viewMenu5.setOnClickListener(onPopActClickListener);
        // Rows pop_menu_4 and pop_menu_5 follow the session flags as they stand when initView
        // runs; a later change to the session does not alter them until the view is built again.
        if (!UserSession.session().enterCompany()) {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.GONE);
        } else {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.VISIBLE);
        }
        if (!UserSession.session().createWorkQZ()) {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.GONE);
        } else {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.VISIBLE);
        }
        // Outside taps dismiss the popup only because a background drawable is also set; on older
        // Android versions a PopupWindow without a background ignores outside touches.
        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the plus icon and blocks clicks for 200 ms, so a tap on the button that
                // closes the popup cannot reopen it at once; the delayed task then re-enables
                // clicks and removes the dimming.
                viewAction.setAction(plusAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task may run after the fragment has lost its activity, so
                        // both the activity and the button are null-checked before the window is
                        // touched.
                        if (activity != null) {
                            if (viewAction != null) {
                                viewAction.setClickable(true);
                            }
                            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                            params.alpha = 1f;
                            activity.getWindow().setAttributes(params);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                    }
                }, 200);

            }
        });
        titleView.addRightMenu(viewAction);

        rootLay = (CustomTouchLinearLayout) this.getViewById(R.id.root_lay);
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
    }

    /**
     * Routes taps on the three header views by id: search opens SearchQuanziActivity with isAll
     * set, the error bar opens NetworkErrorActivity, and the web-login bar opens
     * WeiChatLoginActivity with login set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_layout:
                    Bundle b = new Bundle();
                    b.putBoolean("isAll", true);
                    IntentUtil.goToActivity(getActivity(), SearchQuanziActivity.class, b);
                    // Zero enter and exit animations make the search screen appear without a
                    // transition.
                    getActivity().overridePendingTransition(0, 0);
                    break;
                case R.id.network_error_layout:
                    NetworkErrorActivity.into(getActivity());
                    break;
                case R.id.weichat_view:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("login", true);
                    IntentUtil.goToActivity(getActivity(), WeiChatLoginActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * QuanziAdapter reports row taps, long presses and taps on the phone row through this
     * interface, so navigation and dialogs stay in the fragment.
     */
    public interface IViewCallback {
        void onQuanziClick(View v, QuanZiGroup group);

        void onQuanziLongClick(View v, QuanZiGroup group);

        void onPhoneClick();
    }

    private IViewCallback viewCallback = new IViewCallback() {
        @Override
        public void onQuanziClick(View v, QuanZiGroup group) {
            // A tap is ignored while FontSizeManager reports a scaling gesture, so a pinch that
            // ends on a row does not open a chat.
            if (FontSizeManager.getIns().isScaling()) {
                return;
            }
            if (group == null) {
                return;
            }
            ChatActivity.intoChat(getActivity(), group.getGroupId(), group.isLuckyDraw());
        }

        @Override
        public void onQuanziLongClick(View v, final QuanZiGroup group) {
            if (FontSizeManager.getIns().isScaling()) {
                return;
            }
            List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
            // Groups of type 6 get only the delete entry; all other groups also get a read or
            // unread toggle.
            if (group.getType() != 6) {
                // The label and action depend on the current count. With 3 unread, the entry marks
                // the group read by setting unread to 0. With 0 unread, it sets unread to 1, and
                // if the last message type is 6 it also sets ignoreunread to 1.
                final boolean markRead = group.getUnread() > 0;
                menuList.add(new DialogUtil.CenterMenuBuidler.Menu(markRead ? "标记已读" : "标记未读", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (markRead) {
                            group.setUnread(0);
                        } else {
                            group.setUnread(1);
                            if (group.getLastMessageType() == 6) {
                                group.setIgnoreunread(1);
                            }
                        }
                        // The change is persisted, the list redrawn, then the group id is
                        // broadcast; this fragment's own receiver also gets it and reloads the row
                        // from the database.
                        group.saveOrUpdate();
                        quanziAdapter.notifyDataSetChanged();

                        Intent intent2 = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
                        intent2.putExtra("groupId", group.getGroupId());
                        MyApplication.getApplication().sendBroadcast(intent2);
                        // dlgMessageMenu is read when the item is clicked, not when the menu is
                        // built, so it already holds the dialog assigned below.
                        if (dlgMessageMenu != null) {
                            dlgMessageMenu.dismiss();
                        }
                    }
                }));

            }
            menuList.add(new DialogUtil.CenterMenuBuidler.Menu("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteQuanzi(group);
                    if(dlgMessageMenu != null){
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
            dlgMessageMenu = showOperationDialog(menuList);
        }

        @Override
        public void onPhoneClick() {
            WorkPhoneListActivity.into(getActivity());
        }
    };

    /**
     * Holds the most recent long-press dialog; each long press replaces it, and the menu handlers
     * dismiss it after acting.
     */
    private Dialog dlgMessageMenu;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 is handled: the scanned text is read from the "result" extra and
        // passed to CaptureResult together with the host activity.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(activity, result);
        }
    }

    /**
     * Configures the WebView on its first call only, then loads the network page on every call.
     * The client keeps link navigation inside this view and cancels any load that reports an SSL
     * error.
     */
    private void showWebView() {
        if (settings == null) {
            settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // rather than handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling makes the WebView abort the load instead of continuing past the
                    // certificate error.
                    handler.cancel();
                }
            });
        }
        mWebView.loadUrl(Servers.server_network_webview);
    }

    /**
     * The database query runs on the background executor, and postForeground receives the list
     * back on the UI thread before touching the adapter or ListView.
     */
    private void freshQuanziListFromDbAync() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public List<QuanZiGroup> run() {
                return QuanZiController.getMyQuanziList();
            }

            @Override
            public void postForeground(List<QuanZiGroup> quanZiList) {
                // A null or empty local list means nothing is cached yet, so both the group list
                // and the call record are fetched from the network. Otherwise the cached list is
                // shown, and the call record is fetched only on the first such load in the
                // process, guarded by isInit.
                if (quanZiList == null || quanZiList.size() <= 0) {
                    requestMyQuanZiList();
                    requestLatestRecord();
                } else {
                    quanziAdapter.reloadQuanziFromLocal(quanZiList);
                    if (!isInit) {
                        isInit = true;
                        requestLatestRecord();
                    }
                }
                // The invalidate is posted so it runs after the adapter change has been applied to
                // the list layout.
                if (quanziList != null) {
                    quanziList.post(new Runnable() {
                        @Override
                        public void run() {
                            quanziList.invalidate();
                        }
                    });
                }
            }
        });
    }

    /**
     * A real size change redraws the rows with the new size before the hint is shown; an unchanged
     * size only shows the hint anchored on rootLay.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int mSize) {
            if (quanziAdapter != null) {
                quanziAdapter.notifyDataSetChanged();
            }
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Visibility of the web-login header follows the application-wide flag on every resume;
        // weiChatEvent clears the flag while the fragment is alive.
        if (MyApplication.getApplication().isWebLogin) {
            ViewUtils.setVisible(webChatView, true);
        } else {
            ViewUtils.setVisible(webChatView, false);
        }
        // The error bar and title are set from the current connection on resume, and NetworkEvent
        // updates them while the fragment stays visible.
        if (NetUtils.isNetConnected(getActivity())) {
            networkErrorLay.setVisibility(View.GONE);
            titleView.setTitle("圈子");
        } else {
            networkErrorLay.setVisibility(View.VISIBLE);
            titleView.setTitle("圈子（未连接）");
        }

        FontSizeManager.getIns().registerCb(sizeChangeCb);
        //先从本地获取列表数据，如果没有再从后台加载数据
        freshQuanziListFromDbAync();

        // Lets the adapter pick up a font size that may have changed while the callback was
        // unregistered.
        if (quanziAdapter != null) {
            quanziAdapter.checkFontChange();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Four actions are routed to mMessageReceiver. It is registered on the activity here and
        // must be unregistered on that activity in onDestroy, or the activity leaks the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS");
        filter.addAction("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL");
        getActivity().registerReceiver(mMessageReceiver, filter);

        // greenrobot EventBus delivers events to the onEventMainThread methods below on the UI
        // thread, matched by their parameter type.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mMessageReceiver);
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * Each branch reloads the group from the database by id before updating its row, so rows show
     * stored state rather than the broadcast's contents.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST".equals(intent.getAction())) {
                // Missing ids default to 0 and are ignored; the broadcast sent after a delete
                // carries no id, so it leaves the list unchanged here.
                long updateGroupId = intent.getLongExtra("groupId", 0);
                if (updateGroupId > 0) {
                    QuanZiGroup mQ = QuanZiController.getQuanZiGoup(updateGroupId);
                    if (mQ != null) {
                        quanziAdapter.updateQuanzi(mQ);
                        checkIsEmptyQuanZi();
                    }
                }
            } else if ("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(intent.getAction())) {
                long updateGroupId = intent.getLongExtra("groupId", 0);
                int noticetype = intent.getIntExtra("noticeType", 0);
                // Notice types 1, 3 and 4 reload the row. Type 2 removes it through a QuanZiGroup
                // built from the id alone. Every notice then runs the empty check, whatever its
                // type.
                if (noticetype == 1 || noticetype == 4 || noticetype == 3) {
                    if (updateGroupId > 0) {
                        QuanZiGroup mQ = QuanZiController.getQuanZiGoup(updateGroupId);
                        if (mQ != null) {
                            quanziAdapter.updateQuanzi(mQ);
                        }
                    }
                } else if (noticetype == 2) {
                    QuanZiGroup deleted = new QuanZiGroup(updateGroupId);
                    quanziAdapter.removeQuanzi(deleted);
                }
                checkIsEmptyQuanZi();
            } else if ("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS".equals(intent.getAction())
                    || "com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL".equals(intent.getAction())) {
                long updateGroupId = intent.getLongExtra("groupId", 0);
                if (updateGroupId > 0) {
                    QuanZiGroup mQ = QuanZiController.getQuanZiGoup(updateGroupId);
                    if (mQ != null) {
                        quanziAdapter.updateQuanzi(mQ);
                        checkIsEmptyQuanZi();
                    }
                }
            }
        }
    };

    /**
     * 请求最新列表数据
     */
    private void requestMyQuanZiList() {
        // Posts Request078 for the current user to the common group server, through a YQNetWork
        // bound to this fragment; the reply is parsed with Gson into Response078.
        Request078 req078 = new Request078();
        req078.userId = MyApplication.getApplication().getUserId_2();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_group);
        yqNetWork.postRequest(req078, new YQNetCallBack<Response078>() {
            @Override
            public Response078 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response078.class);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response078 response) {
                super.onSuccess(response);
                // Builds one list: the regular groups first, then the remind group, then the
                // file-helper group. For example, 3 groups plus both special ones give 5 entries
                // in that order.
                List<Response078.GroupInfo> list = new ArrayList<>();
                if (response.resultMap.objList != null && response.resultMap.objList.size() > 0) {
                    list.addAll(response.resultMap.objList);
                }
                if (response.resultMap.remindGroup != null) {
                    list.add(response.resultMap.remindGroup);
                }
                if (response.resultMap.fileHelperGroup != null) {
                    list.add(response.resultMap.fileHelperGroup);
                }
                // initMyData finishes on a background thread, so the check that follows sees the
                // adapter as it was before this response is applied.
                initMyData(list);
                checkIsEmptyQuanZi();
            }
        });
    }

    /**
     * On the background executor, each GroupInfo is saved or updated as a QuanZiGroup while the
     * ids are joined. Ids 12, 34 and 56 build ",12,34,56", the leading comma is stripped to
     * "12,34,56", and an empty list gives "". The string goes to
     * QuanZiController.initQuanziByCollectId before the new list replaces the adapter's contents
     * on the UI thread.
     */
    private void initMyData(final List<Response078.GroupInfo> objList) {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public List<QuanZiGroup> run() {
                List<QuanZiGroup> currDataList = new ArrayList<>();
                StringBuilder correctId = new StringBuilder();
                for (int i = 0; i < objList.size(); i++) {
                    Response078.GroupInfo groupInfo = objList.get(i);
                    QuanZiGroup quanziGroup = Response078.GroupInfo.saveOrUpdateToQuanZiGroup(groupInfo);
                    correctId.append(",").append(groupInfo.id);
                    currDataList.add(quanziGroup);
                }
                String mCorrectId = correctId.length() > 0 ? correctId.substring(",".length()) : "";
                QuanZiController.initQuanziByCollectId(mCorrectId);
                return currDataList;
            }

            @Override
            public void postForeground(List<QuanZiGroup> result) {
                quanziAdapter.updateQuanziList(result);
            }
        });
    }

    /**
     * The WebView is only ever hidden here; nothing in this class makes it visible again when the
     * list empties.
     */
    private void checkIsEmptyQuanZi() {
        if (quanziAdapter.getCount() > 0) {
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Type 2 clears the application-wide web-login flag and hides the header bar, so the next
     * onResume also keeps it hidden.
     */
    public void onEventMainThread(Event.weiChatEvent event) {
        if (event.type == 2) {
            MyApplication.getApplication().isWebLogin = false;
            ViewUtils.setVisible(webChatView, false);
        }
    }

    /**
     * Mirrors the onResume check, using the event's state instead of querying the connection.
     */
    public void onEventMainThread(Event.NetworkEvent event) {
        if (event.type == Event.NETWORK_CONNECTED) {
            networkErrorLay.setVisibility(View.GONE);
            titleView.setTitle("圈子");
        } else {
            networkErrorLay.setVisibility(View.VISIBLE);
            titleView.setTitle("圈子（未连接）");
        }
    }

    /**
     * 刷新我的电话记录
     */
    public void onEventMainThread(Event.RefreshWorkPhone event) {
        // Refreshes only the phone row; the group list is not fetched again.
        requestLatestRecord();
    }


    /**
     * Activity 传递回来点击底部首页icon的事件
     */
    public void clickBottom() {
        // Nothing is scrolled when the adapter is missing or empty.
        if (quanziAdapter == null || quanziAdapter.getList() == null || quanziAdapter.getCount() == 0) {
            return;
        }
        quanziList.smoothScrollToPosition(0);
    }

    /**
     * Activity 传递回来双击底部首页icon的事件
     */
    public void doubleClickBottom() {
        // getChildCount below 1 means the list has no laid-out rows yet, so there is nothing to
        // scroll.
        if (quanziList == null || quanziList.getChildCount() < 1) {
            return;
        }
        // The scroll is posted so it runs on the ListView's message queue after any pending
        // layout.
        final int nextPos = findNextUnreadPosition();
        quanziList.post(new Runnable() {
            @Override
            public void run() {
                quanziList.smoothScrollToPositionFromTop(nextPos, 0);
            }
        });
    }

    /**
     * 找出未读圈子在有效集合中的列表位置
     */
    private int findNextUnreadPosition() {
        // Returning 0 when nothing is unread scrolls the list back to its top.
        int result = 0;

        List<QuanziAdapter.ListItem> itemList = quanziAdapter.getList();
        if (itemList == null || itemList.size() == 0) {
            return result;
        }
        // The first visible list position is used directly as the adapter index where the scan
        // begins, with position 0 (the header) treated as 1.
        int currentPos = quanziList.getFirstVisiblePosition();

        currentPos = currentPos != 0 ? currentPos : 1;

        // The scan runs forward from the start index, then wraps from 0, and only unread rows of
        // itemType 1 count. A match at adapter index i returns list position i + 1 to step over
        // the header. With a start of 4 and unread rows at 2 and 7, it returns 8; with no unread
        // row after the start, the wrap finds 2 and returns 3.
        for (int i = currentPos; i < itemList.size(); i++) {
            QuanziAdapter.ListItem item = itemList.get(i);
            if (item.itemType == 1 && item.quanZiGroup.getUnread() > 0) {
                return i + 1;
            }
        }
        for (int i = 0; i < currentPos; i++) {
            QuanziAdapter.ListItem item = itemList.get(i);
            if (item.itemType == 1 && item.quanZiGroup.getUnread() > 0) {
                return i + 1;
            }
        }
        return result;
    }

    /**
     * 显示操作弹框
     */
    private Dialog showOperationDialog(List<DialogUtil.CenterMenuBuidler.Menu> menuList) {
        // Builds a centred menu dialog from the entries and returns the shown Dialog so callers
        // can dismiss it later.
        return DialogUtil.CenterMenuBuidler.init(getActivity()).create(menuList, true, true).show();
    }

    /**
     * 删除圈子
     */
    private void deleteQuanzi(final QuanZiGroup group) {
        // Company groups are deleted through Servers and other groups through CommonServer, with a
        // loading dialog shown until the reply arrives.
        Request124 req124 = new Request124();
        req124.userId = MyApplication.getApplication().getUserId_2();
        req124.groupId = String.valueOf(group.getGroupId());
        String s = group.isCompany() ? Servers.server_network_group : CommonServer.server_network_group;
        showLoadingDialog("删除中");
        MyHttpUtils.post(false, s, req124, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The dialog is closed first, so a null or unparsable reply simply ends with
                // nothing changed.
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        // Only code 0 marks the group deleted with zero unread, updates its row by
                        // database id, removes it from the list and broadcasts a refresh without a
                        // group id. Any other code shows the server's message.
                        if (response.code == 0) {
                            group.setDeleted(true);
                            group.setUnread(0);
                            group.update(group.getId());
                            quanziAdapter.removeQuanzi(group);
                            Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
                            getActivity().sendBroadcast(intent);
                            checkIsEmptyQuanZi();
                        } else {
                            ToastUtil.showShort(response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取最新的电话记录
     */
    private void requestLatestRecord() {
        // Posts a RequestUserId with msgId "APP164" to the call server and always adds a phone
        // row. The row defaults to a fixed label, an empty latest name and the current time; a
        // code-0 reply with records overwrites these with the first record's name, missed count
        // and creation time. Code 5 also shows the server's message.
        RequestUserId request = new RequestUserId();
        request.msgId = "APP164";
        request.userId = MyApplication.getApplication().getUserId_2();
        MyHttpUtils.post(true, activity, Servers.server_network_call, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                Response164 resp = GsonUtils.fromJson(result, Response164.class);
                QuanziAdapter.WorkPhoneItem item = new QuanziAdapter.WorkPhoneItem();
                item.name = "免费商务电话";
                item.latest = "";
                item.lastTime = DateUtil.getCurrentTime();
                if (resp != null && resp.code == 0 && resp.resultMap != null && resp.resultMap.objList != null && resp.resultMap.objList.size() > 0) {
                    Response164.CallRecord record = resp.resultMap.objList.get(0);
                    item.latest = record.name;
                    item.missCallCnt = record.missednum;
                    item.lastTime = record.datecreated;
                }
                if (resp != null && 5 == resp.code) {
                    ToastUtil.showShort(resp.message);
                }
                quanziAdapter.addWorkPhone(item);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here runs the dismiss listener, which restores the plus icon and removes the
        // window dimming 200 ms later.
        if (popRightMenu != null) {
            popRightMenu.dismiss();
        }
        // Pairs with the registration in onResume, so size changes are not delivered while the
        // fragment is paused.
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }
}
