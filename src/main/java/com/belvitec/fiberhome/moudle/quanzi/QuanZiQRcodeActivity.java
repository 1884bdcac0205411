/*
 * Shows a QR code for a group and lets the user save it to phone storage. initView reads the group
 * id, type, display name and avatar URL list from the launching Intent. It encodes "groupid#type"
 * (plus "#companyId" when a company id exists and type is not 5) into the QR bitmap, and builds a
 * title-bar toggle icon that opens a popup with one "save" item. That item calls saveQRView, which
 * snapshots the whole qr_view layout into Constant.path and asks the media scanner to index it.
 * The avatar is drawn several times: after 200 ms, through the handler after 600 ms, and on
 * refresh. onDestroy drops pending handler messages and recycles bitmaps under rootView.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.fiberhome.util.RecycleBitmapInLayout;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.DrawerAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class QuanZiQRcodeActivity extends BaseActivity {
    private ImageView quan_qr_code;
    private Bitmap bitmap;
    private String fileName;
    private TextView nameView;
    /**
     * 圈子头像
     */
    private GroupLogoView quan_qr_icon;
    private LinearLayout rootView;
    private List<String> urls;
    private View qr_root_view;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quan_qrcode;
    }

    /**
     * Writes only the generated QR bitmap field, not the surrounding layout, as PNG at quality 90
     * to Constant.path/fileName. It needs initView to have set bitmap and fileName first. If a
     * file with that name already exists, it shows a toast and writes nothing.
     */
    public void saveBitmap() {
        File file = new File(Constant.path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        File f = new File(Constant.path, fileName);
        if (f.exists()) {
            ToastUtil.showShort("该图片已存在");
        } else {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                ToastUtil.showShort("已成功保存在" + Constant.path + "目录下");

                /**
                 * 把文件插入到系统图库
                 */

                MediaScannerConnection.scanFile(this, new String[]{f.toString()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /*
        保存布局到sd卡
     */
    public void saveQRView() {
        File file = new File(Constant.path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        File f = new File(Constant.path, fileName);
        if (f.exists()) {
            ToastUtil.showShort("该图片已存在");
        } else {
            FileOutputStream fileOutputStream = null;

            try {
                qr_root_view.setDrawingCacheEnabled(true);
                qr_root_view.buildDrawingCache();
                // The cache bitmap is copied before the cache is disabled on the next line,
                // because disabling it destroys the drawing cache and the copy keeps the pixels
                // valid for compress.
                final Bitmap tmpBitmap = Bitmap.createBitmap(qr_root_view.getDrawingCache());
                qr_root_view.setDrawingCacheEnabled(false);
                fileOutputStream = new FileOutputStream(f);
                tmpBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                ToastUtil.showShort("已成功保存在" + Constant.path + "目录下");

                /**
                 * 把文件插入到系统图库
                 */

                MediaScannerConnection.scanFile(this, new String[]{f.toString()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            // The copy is recycled only after the scan finishes, by which time the
                            // file has already been written.
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                tmpBitmap.recycle();
                            }
                        });

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private ActionView viewAction;


    @Override
    protected void initView() {
        // Builds a 42 dp icon with 8 dp padding for the title bar; it shows a drawer glyph while
        // the menu is closed and a close glyph while it is open.
        viewAction = new ActionView(QuanZiQRcodeActivity.this);
        final int size = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.WHITE);

        viewAction.setAction(drawerAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon animates to the close glyph and the popup opens below it; the window is
                // then dimmed to alpha 0.7 until the dismiss listener restores it.
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);

                // 菜单弹出时让窗口变暗
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
            }
        });

        View menus = LayoutInflater.from(this).inflate(R.layout.pop_quanzi_info, null);
        TextView viewMenu;
        viewMenu = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        viewMenu.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu.setText("保存到手机");
        viewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRightMenu.dismiss();
                saveQRView();

            }
        });

        // The popup sizes itself to its content; outside touches plus a non-null background let a
        // tap outside or Back dismiss it, which in turn triggers the dismiss listener below.
        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRightMenu.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失
        popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
        // 设置动画
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clicks on the icon are blocked for 200 ms while it animates back, so a quick tap
                // cannot reopen the menu mid-animation; clickability and full window alpha return
                // together afterwards.
                viewAction.setAction(drawerAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewAction != null) viewAction.setClickable(true);
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });

        addLeftReturnMenu();
        titleView.addRightMenu(viewAction);

        qr_root_view = findViewById(R.id.qr_view);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        // getInt("type") returns 0 when the extras lack that key; urls may be null, which every
        // avatar update checks before use.
        String groupid = getIntent().getStringExtra("groupid");
        int type = getIntent().getExtras().getInt("type");
        urls = (List<String>) getIntent().getSerializableExtra("urls");
        String name = getIntent().getStringExtra("group_name");
        quan_qr_code = (ImageView) findViewById(R.id.quan_qr_code);
        quan_qr_icon = (GroupLogoView) findViewById(R.id.quan_qr_icon);
        // The first avatar draw is delayed by 200 ms and repeated through the handler at 600 ms,
        // each time with the same URL array.
        quan_qr_icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (urls != null)
                    quan_qr_icon.setImageDatas(urls.toArray(new String[urls.size()]));
            }
        }, 200);

        // Example: groupid "g1" and type 3 give "qr#g1#3.jpg". With company id "c9" the else
        // branch makes the payload "g1#3#c9" and the file "qr#g1#3#c9.jpg", so each company's code
        // gets its own file for the exists check in the save methods.
        fileName = "qr#" + groupid + "#" + type + ".jpg";

        // 普通二维码
        if (type == 5 || UserSession.session().getCompanyId() == null) {
            bitmap = QRUtils.createQRImage(groupid + "#" + type);
        } else {
            // 增加companyid
            bitmap = QRUtils.createQRImage(groupid + "#" + type + "#" + UserSession.session().getCompanyId());
            fileName = "qr#" + groupid + "#" + type + "#" + UserSession.session().getCompanyId() + ".jpg";
        }
        quan_qr_code.setImageBitmap(bitmap);
        handler.sendEmptyMessageDelayed(0, 600);
        // 设置名称
        if (!TextUtils.isEmpty(name)) {
            nameView = (TextView) findViewById(R.id.quanzi_name);
            nameView.setText(name);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            quan_qr_icon.post(new Runnable() {
                @Override
                public void run() {
                    if (urls != null)
                        quan_qr_icon.setImageDatas(urls.toArray(new String[urls.size()]));
                }
            });
        }
    };
    private PopupWindow popRightMenu;
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();

    @Override
    protected void initData() {

    }

    /**
     * Takes a View so it can serve as a click handler; it re-applies the same URL list to the
     * avatar.
     */
    public void refresh(View v) {
        quan_qr_icon.post(new Runnable() {
            @Override
            public void run() {
                if (urls != null)
                    quan_qr_icon.setImageDatas(urls.toArray(new String[urls.size()]));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed first so that none of them touches views after
        // teardown; after that, bitmaps inside rootView are recycled.
        handler.removeCallbacksAndMessages(null);
        new RecycleBitmapInLayout().recycle(rootView);
    }
}
