/*
 * Builds a styled Dialog from dialog_common_layout through chained setters. Each setter fills one
 * view, some also make a view or the two-button row visible, and each returns this so calls can
 * end in show(). A selectable line toggles a flag that is written at once through PreferenceUtils
 * under a per-user key.
 */
package com.belvitec.fiberhome.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.util.PreferenceUtils;

public class CommonDialog {

    /**
     * Computed once when the class loads, from the user id the application reports at that moment,
     * so it does not follow a later change of user.
     */
    public static final String state_check = "state_check" + MyApplication.getApplication().getUserId_2();
    Dialog mDialog;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private ViewGroup twoBtnLayout;

    private TextView tv_select;
    private View view_selector;
    /**
     * Starts false in every new dialog and is not read back from the stored value, so the first
     * tap on tv_select always stores true.
     */
    private boolean hasSelected;

    private Button confirmBtn;

    private Button cancelBtn;

    private Button oneBtn;

    public Dialog getmDialog() {
        return mDialog;
    }

    public CommonDialog(final Context context) {
        mDialog = new Dialog(context, R.style.MenuDialogStyle);
        mDialog.setContentView(R.layout.dialog_common_layout);
        titleView = (TextView) mDialog.findViewById(R.id.tx_title);
        contentView = (TextView) mDialog.findViewById(R.id.tx_msg);
        twoBtnLayout = (ViewGroup) mDialog.findViewById(R.id.two_btn);
        confirmBtn = (Button) mDialog.findViewById(R.id.btn_confirm);
        cancelBtn = (Button) mDialog.findViewById(R.id.btn_cancel);
        oneBtn = (Button) mDialog.findViewById(R.id.one_btn);
        timeView = (TextView) mDialog.findViewById(R.id.tx_time);
        view_selector = mDialog.findViewById(R.id.view_selector);
        tv_select = (TextView) mDialog.findViewById(R.id.tv_select);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, mirrors it into the view's selected state and saves it
                // at once, whichever button later closes the dialog.
                hasSelected = !hasSelected;
                if (CommonDialog.this.hasSelected) {
                    tv_select.setSelected(true);
                    PreferenceUtils.setPrefBoolean(context, state_check, true);
                } else {
                    tv_select.setSelected(false);
                    PreferenceUtils.setPrefBoolean(context, state_check, false);
                }
            }
        });
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public CommonDialog setSelecterVisible(int i) {
        view_selector.setVisibility(i);
        return this;
    }

    public static CommonDialog newIns(Context context) {
        return new CommonDialog(context);
    }

    public CommonDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setContentText(String content) {
        contentView.setText(content);
        return this;
    }

    public CommonDialog setTime(String content) {
        timeView.setText(content);
        timeView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setComfirmText(String comfirm) {
        confirmBtn.setText(comfirm);
        // Setting confirm text is what reveals the two-button row.
        twoBtnLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setComfirmText(int resId) {
        confirmBtn.setText(resId);
        twoBtnLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Replaces any listener, including the dismiss listener installed by setCancelText, so call it
     * after setCancelText. The button then closes the dialog only if this listener does so.
     */
    public CommonDialog setCancelClick(View.OnClickListener l) {
        cancelBtn.setOnClickListener(l);
        return this;
    }

    public CommonDialog setComfirmClick(View.OnClickListener l) {
        confirmBtn.setOnClickListener(l);
        return this;
    }

    public CommonDialog setCancelText(String cancel) {
        cancelBtn.setText(cancel);
        // Overwrites any listener set earlier by setCancelClick.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public CommonDialog setCancelText(int resId) {
        cancelBtn.setText(resId);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public CommonDialog setOneBtnText(String text) {
        oneBtn.setText(text);
        oneBtn.setVisibility(View.VISIBLE);
        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public CommonDialog setOneBtnText(int resId) {
        oneBtn.setText(resId);
        oneBtn.setVisibility(View.VISIBLE);
        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Relates to setOneBtnText as setCancelClick does to setCancelText: whichever runs last owns
     * the button's click.
     */
    public CommonDialog setOneBtnClick(View.OnClickListener l) {
        oneBtn.setOnClickListener(l);
        return this;
    }

    public CommonDialog show() {
        mDialog.show();
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        // False stops the back key from closing the dialog.
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Exposes the cancel button for changes no setter covers.
     */
    public Button getCancelBtn() {
        return cancelBtn;
    }

    public CommonDialog dismiss() {
        mDialog.dismiss();
        return this;
    }
}
