/*
 * Builds a title bar entirely in code inside one FrameLayout. It has a left LinearLayout that
 * holds at most one menu, a centred title with an optional loading spinner, and a right LayRight
 * that lines menus up left to right in the order they are added. Icon menus come from
 * createDrawableMenu, which pairs the icon with a caption looked up by resource id. Text menus are
 * either a TextView, remembered in txRight for later updates, or a transparent Button. Sizes given
 * in dp go through dip, and any view passed in is detached from its old parent before it is added.
 */
package com.belvitec.fiberhome.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvitec.R;

/**
 * 标题栏：左侧一个菜单（返回），居中标题（可带加载圈），右侧若干菜单
 */
public class TitleView extends FrameLayout {

    private LinearLayout layLeft;
    /**
     * Exposed through getLayRight, so callers may also add or remove views in it directly.
     */
    private LayRight layRight;
    private TextView txTitle;
    private ProgressBar pbLoading;
    /**
     * Holds only the most recent text menu from addRightText. An earlier one stays in the bar but
     * is no longer reached by updateRightText, and removeAllRightMenu sets this to null.
     */
    private TextView txRight;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set from XML attributes is kept; the default colour applies only when there
        // is none.
        if (getBackground() == null) {
            setBackgroundColor(0xFF00AEEF);
        }
        // This is only a minimum; the real height still follows the layout params the bar is
        // given.
        setMinimumHeight(dip(48));

        layLeft = new LinearLayout(context);
        layLeft.setGravity(Gravity.CENTER_VERTICAL);
        // The left area fills the bar's height, so a menu added with MATCH_PARENT gets a
        // full-height touch area.
        addView(layLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));

        LinearLayout layTitle = new LinearLayout(context);
        layTitle.setGravity(Gravity.CENTER);
        txTitle = new TextView(context);
        txTitle.setTextColor(Color.WHITE);
        txTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txTitle.setSingleLine(true);
        txTitle.setEllipsize(TextUtils.TruncateAt.END);
        layTitle.addView(txTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // GONE means the spinner takes no space until setLoadingVisibility(true) adds its 18dp
        // width plus a 6dp gap after the title.
        pbLoading = new ProgressBar(context);
        pbLoading.setVisibility(GONE);
        LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(dip(18), dip(18));
        pbLp.leftMargin = dip(6);
        layTitle.addView(pbLoading, pbLp);
        // The title block is centred, with 80dp reserved on each side for the side menus. On a
        // 360dp-wide bar that leaves 200dp for the title and spinner, and a longer title is cut
        // with an ellipsis at the end.
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleLp.leftMargin = dip(80);
        titleLp.rightMargin = dip(80);
        addView(layTitle, titleLp);

        // LayRight is a horizontal LinearLayout, so each added menu lands to the right of the
        // earlier ones.
        layRight = new LayRight(context);
        layRight.setGravity(Gravity.CENTER_VERTICAL);
        addView(layRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /** 右侧菜单容器 */
    public static class LayRight extends LinearLayout {
        public LayRight(Context context) {
            super(context);
        }
    }

    public LayRight getLayRight() {
        return layRight;
    }

    public void setTitle(String title) {
        txTitle.setText(title);
    }

    public void setTitle(int resId) {
        txTitle.setText(resId);
    }

    public void setTitleColor(int color) {
        txTitle.setTextColor(color);
    }

    public void setLoadingVisibility(boolean visible) {
        pbLoading.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Only sets a solid colour, replacing any background that came from XML.
     */
    public void setBackGround(int color) {
        setBackgroundColor(color);
    }

    public void setBackGround2(int color) {
        setBackgroundColor(color);
    }

    public void setBackgroundColor2(int color) {
        setBackgroundColor(color);
    }

    /** 左侧返回按钮，点击关闭页面 */
    public void addLeftDrawableFinish(final Activity activity) {
        // The back icon is 20×20dp, and menuWord adds its caption. Any existing left menu is
        // replaced.
        addLeftDrawableFinish(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void addLeftDrawableFinish(Activity activity, OnClickListener listener) {
        addLeftDrawableMenu(activity, R.drawable.ic_back, 20, 20, listener);
    }

    /** 左侧图标菜单（替换原有左侧菜单），宽高单位dp */
    public View addLeftDrawableMenu(Context context, int resId, int widthDp, int heightDp, OnClickListener listener) {
        // The returned view lets the caller change the menu later, for example hide it or swap its
        // listener.
        View menu = createDrawableMenu(context, resId, widthDp, heightDp, listener);
        setLeftMenu(menu);
        return menu;
    }

    /**
     * Passing null just empties the left area.
     */
    public void setLeftMenu(View view) {
        layLeft.removeAllViews();
        if (view != null) {
            // A view that already has a parent cannot be added again (addView throws
            // IllegalStateException), so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            layLeft.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** 右侧追加图标菜单，宽高单位dp */
    public View addRightDrawableMenu(Context context, int resId, int widthDp, int heightDp, OnClickListener listener) {
        // The menu is newly built, so it needs no detach step; it is appended as the rightmost
        // entry.
        View menu = createDrawableMenu(context, resId, widthDp, heightDp, listener);
        layRight.addView(menu, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return menu;
    }

    /** 右侧只保留这一个图标菜单 */
    public void setRightDrawableMenu(Activity activity, int resId, int widthDp, int heightDp, OnClickListener listener) {
        // Clearing with false also makes the right area visible again and drops txRight before the
        // single icon is added.
        removeAllRightMenu(false);
        addRightDrawableMenu(activity, resId, widthDp, heightDp, listener);
    }

    /** 右侧追加菜单，占满标题栏高度 */
    public void addRightMenu(View view) {
        // Only the view's existing width is kept, and the height always fills the bar. A button
        // with params of 100px × 40px becomes 100px wide and bar-high; without params it is
        // WRAP_CONTENT wide.
        ViewGroup.LayoutParams old = view.getLayoutParams();
        int width = old != null ? old.width : LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addToRight(view, lp);
    }

    public void addRightMenu(Activity activity, Button button) {
        addRightMenu(button);
    }

    /** 右侧追加菜单，保持菜单自身的宽高 */
    public void addRightMenuWidthOriginal(View view) {
        ViewGroup.LayoutParams old = view.getLayoutParams();
        // MarginLayoutParams are copied with their width, height and margins. Other params keep
        // only width and height, and a view with no params wraps its content. Vertical centring is
        // applied in every case.
        LinearLayout.LayoutParams lp = old instanceof MarginLayoutParams
                ? new LinearLayout.LayoutParams((MarginLayoutParams) old)
                : new LinearLayout.LayoutParams(old != null ? old.width : LayoutParams.WRAP_CONTENT,
                old != null ? old.height : LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addToRight(view, lp);
    }

    /** 右侧追加文字菜单，文字可由 updateRightText 修改 */
    public void addRightText(Activity activity, OnClickListener listener, String text) {
        // Calling this again adds another TextView and moves txRight to the new one.
        txRight = new TextView(activity);
        txRight.setText(text);
        txRight.setTextColor(Color.WHITE);
        txRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txRight.setGravity(Gravity.CENTER);
        txRight.setPadding(dip(12), 0, dip(12), 0);
        txRight.setOnClickListener(listener);
        // An empty or null text adds the menu hidden, and updateRightText can show it later.
        txRight.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        layRight.addView(txRight, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing if addRightText was never called or if removeAllRightMenu has run since.
     */
    public void updateRightText(String text) {
        if (txRight != null) {
            txRight.setText(text);
            txRight.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    /**
     * A new Button has no layout params, so addRightMenu makes it WRAP_CONTENT wide and bar-high.
     */
    public void addRightTextMenu(Activity activity, int textResId, int paddingDp, OnClickListener listener) {
        addRightMenu(createTextMenu(activity, textResId, paddingDp, listener));
    }

    /** 创建文字按钮菜单（不添加），左右内边距单位dp */
    public Button createTextMenu(Activity activity, int textResId, int paddingDp, OnClickListener listener) {
        // Builds the button but does not add it; the caller places it, for example through
        // addRightMenu.
        Button button = new Button(activity);
        button.setText(textResId);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setBackgroundColor(Color.TRANSPARENT);
        // Both minimum widths are zeroed so the Button shrinks to its text plus the given padding
        // instead of the platform's default button minimum.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dip(paddingDp), 0, dip(paddingDp), 0);
        button.setOnClickListener(listener);
        return button;
    }

    /** 移除右侧全部菜单；hide 为 true 时同时隐藏右侧区域 */
    public void removeAllRightMenu(boolean hide) {
        layRight.removeAllViews();
        // txRight is cleared together with the views, so updateRightText cannot change a text view
        // that was removed.
        txRight = null;
        layRight.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Detaches a view from any earlier parent, including this bar, so re-adding the same view
     * moves it instead of throwing.
     */
    private void addToRight(View view, LinearLayout.LayoutParams lp) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layRight.addView(view, lp);
    }

    /**
     * The whole container receives the click listener, so the icon, the caption and the 12dp
     * horizontal padding all respond to taps. The icon is sized in dp, and the caption, when one
     * exists, sits to its right.
     */
    private View createDrawableMenu(Context context, int resId, int widthDp, int heightDp, OnClickListener listener) {
        LinearLayout menu = new LinearLayout(context);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        menu.setPadding(dip(12), 0, dip(12), 0);
        ImageView icon = new ImageView(context);
        icon.setImageResource(resId);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        menu.addView(icon, new LinearLayout.LayoutParams(dip(widthDp), dip(heightDp)));
        // A null caption leaves the menu as the icon alone.
        String word = menuWord(resId);
        if (word != null) {
            TextView txWord = new TextView(context);
            txWord.setText(word);
            txWord.setTextColor(Color.WHITE);
            txWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txWord.setShadowLayer(2, 0, 1, 0x99000000);
            txWord.setPadding(dip(4), 0, 0, 0);
            menu.addView(txWord, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        menu.setOnClickListener(listener);
        return menu;
    }

    /** 图标菜单旁的文字，说明按下它做什么 */
    private static String menuWord(int resId) {
        // Several icons share one caption, and any id not listed returns null.
        if (resId == R.drawable.ic_back || resId == R.drawable.btn_back) return "返回";
        if (resId == R.drawable.ic_menu) return "更多";
        if (resId == R.drawable.ic_share) return "分享";
        if (resId == R.drawable.serch) return "搜索";
        if (resId == R.drawable.trash) return "删除";
        if (resId == R.drawable.ic_add) return "添加";
        if (resId == R.drawable.ic_down) return "保存";
        if (resId == R.drawable.ic_edit_4) return "编辑";
        if (resId == R.drawable.ic_group_information) return "详情";
        if (resId == R.drawable.icon_data_select || resId == R.drawable.icon_data_select2
                || resId == R.drawable.ic_select_01 || resId == R.drawable.gou_unselect_white) return "选择";
        return null;
    }

    /**
     * Rounds to the nearest pixel for positive values: 48dp at density 3.0 gives 144.5, which
     * becomes 144; 18dp at density 1.5 gives 27.5, which becomes 27.
     */
    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
