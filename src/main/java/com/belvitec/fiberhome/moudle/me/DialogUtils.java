/*
 * Builds a confirm-style dialog from one fixed layout, placing a caller-supplied view between a
 * title bar and a button row. A caller gets an instance through init, then calls one of the create
 * methods. Create inflates the layout and binds every view field. The caller then chains setters
 * that change visibility, text and listeners on those views, and finally calls show. Every setter
 * and show uses fields that are assigned only in create, so calling them before create fails with
 * a NullPointerException. Each builder holds a single Dialog, and calling create again replaces it
 * and rebinds the views.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.util.DensityUtils;

public class DialogUtils {
    /**
     * Dialog built by create; the default cancel handler sets it back to null after dismissing it.
     */
    private Dialog dialog;
    private View layoutTitle, layoutContent, layoutBtn;
    private TextView txTitle;
    private View txTitleLine;
    private Button btnConfirm, btnCancel;
    private View btnDivider;
    /**
     * Context passed to init; used for the dialog theme, layout inflation and the padding
     * conversion.
     */
    private Context context;

    /**
     * Private, so instances come only from init, which sets the context that every later step
     * needs.
     */
    private DialogUtils() {
    }

    ;

    public static DialogUtils init(Context context) {
        DialogUtils dialogBuilder = new DialogUtils();
        dialogBuilder.context = context;
        return dialogBuilder;
    }


    /**
     * @param content   中间区域显示创建的view
     * @param canCancel 是否能取消（包括点击外部区域）
     * @param shadow    是否使用带阴影的Dialog主题
     * @return
     */
    public DialogUtils create(View content, boolean canCancel, boolean shadow) {
        // The shadow flag only chooses between two dialog themes; the inflated layout is the same
        // either way.
        dialog = new Dialog(context, shadow ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue, null);
        Window win = dialog.getWindow();
        // Padding of DensityUtils.dip2px(context, 30) on each side, together with the MATCH_PARENT
        // width below, leaves a gap at both screen edges.
        win.getDecorView().setPadding(DensityUtils.dip2px(context, 30), 0, DensityUtils.dip2px(context, 30), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width fills the window while height wraps the inflated content.
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        layoutTitle = view.findViewById(R.id.layout_title);
        layoutContent = view.findViewById(R.id.layout_content);
        layoutBtn = view.findViewById(R.id.layout_btn);
        txTitle = (TextView) view.findViewById(R.id.tx_title);
        txTitleLine = view.findViewById(R.id.view_title_line);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDivider = view.findViewById(R.id.btn_divider);
        ((FrameLayout) layoutContent).addView(content);
        // The confirm button and divider start hidden; setConfirmListener shows both, so a dialog
        // built without it shows only the cancel button.
        btnConfirm.setVisibility(View.GONE);
        btnDivider.setVisibility(View.GONE);
        // Default cancel behaviour is to dismiss if showing, then drop the reference.
        // setCancelListener replaces this listener entirely, so a custom listener has to dismiss
        // the dialog itself.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        });
        dialog.setContentView(view);
        // canCancel controls outside taps and the back key together.
        dialog.setCanceledOnTouchOutside(canCancel);
        dialog.setCancelable(canCancel);
        return this;
    }


    /**
     * Also shows the divider, because create hid it along with the confirm button.
     */
    public DialogUtils setConfirmListener(View.OnClickListener confirmListener) {
        btnConfirm.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
        btnConfirm.setOnClickListener(confirmListener);
        return this;
    }

    public DialogUtils setCancelListener(View.OnClickListener cancelListener) {
        btnCancel.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(cancelListener);
        return this;
    }

    public DialogUtils hideTitle() {
        txTitle.setVisibility(View.GONE);
        txTitleLine.setVisibility(View.GONE);
        return this;
    }

    /**
     * Hides the whole title area, whereas hideTitle hides only the title text and its underline
     * inside that area.
     */
    public DialogUtils setNoTitle() {
        layoutTitle.setVisibility(View.GONE);
        return this;
    }

    /**
     * Leaves the divider's visibility as it is.
     */
    public DialogUtils setNoCancelBtn() {
        btnCancel.setVisibility(View.GONE);
        return this;
    }

    public DialogUtils setConfirmBg() {
        btnConfirm.setBackgroundResource(R.drawable.selector_btn_blue_style);
        return this;
    }

    /**
     * Hides the entire button row, whatever the visibility of the individual buttons.
     */
    public DialogUtils setNoBtn() {
        layoutBtn.setVisibility(View.GONE);
        return this;
    }

    public DialogUtils setNoConfirmBtn() {
        btnConfirm.setVisibility(View.GONE);
        return this;
    }

    public DialogUtils setTitleText(int resId) {
        txTitle.setText(resId);
        return this;
    }

    public DialogUtils setConfirmText(int resId) {
        btnConfirm.setText(resId);
        return this;
    }

    public DialogUtils setConfirmText(String text) {
        btnConfirm.setText(text);
        return this;
    }

    public DialogUtils setCancelText(int resId) {
        btnCancel.setText(resId);
        return this;
    }

    public DialogUtils setCancelText(String text) {
        btnCancel.setText(text);
        return this;
    }

    /**
     * Returns the Dialog the builder holds so the caller can dismiss it later.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /**
     * Puts a string resource into the simple-text layout and passes it through create; the
     * inflated root must be a TextView or the cast fails.
     */
    public DialogUtils createSimple(int textId, boolean canCancel, boolean shadow) {
        TextView content = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_style_blue_part_simple_text, null);
        content.setText(textId);
        return create(content, canCancel, shadow);
    }

    public DialogUtils createSimple(String text, boolean canCancel, boolean shadow) {
        TextView content = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_style_blue_part_simple_text, null);
        content.setText(text);
        return create(content, canCancel, shadow);
    }

    /**
     * Same as the String createSimple, but uses the main simple-text layout.
     */
    public DialogUtils createMainSimple(String text, boolean canCancel, boolean shadow) {
        TextView content = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_style_blue_part_main_simple_text, null);
        content.setText(text);
        return create(content, canCancel, shadow);
    }

}
