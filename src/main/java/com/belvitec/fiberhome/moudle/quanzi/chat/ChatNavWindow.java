/*
 * A full-screen guide dialog for the chat screen, shown only until it has been displayed once. The
 * back key is ignored, so it closes only through its button.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.belvitec.R;

public class ChatNavWindow extends Dialog {
    public ChatNavWindow(Context context) {
        super(context, R.style.dark_fullscreen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_nav);
        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Left empty on purpose, so the guide cannot be skipped with the back key.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回键
    }

    /**
     * Reads the flag from the belvitec_sys preferences and writes it as soon as the dialog is
     * shown. Later calls therefore do nothing while that preference stays stored, however the
     * dialog was closed.
     */
    public static void displayNav(Context context) {
        SharedPreferences sp = context.getSharedPreferences("belvitec_sys", Context.MODE_PRIVATE);
        boolean navShow = sp.getBoolean("nav_show_quanzi", false);
        if (!navShow) {
            ChatNavWindow chatNavWindow = new ChatNavWindow(context);
            chatNavWindow.show();
            sp.edit().putBoolean("nav_show_quanzi", true).apply();
        }
    }
}
