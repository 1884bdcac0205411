/*
 * Copies text to and reads text from the system clipboard, choosing the manager class by SDK
 * level. Both directions trim surrounding whitespace.
 */
package com.belvitec.fiberhome.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtil {
	/**
	 * android.content.ClipboardManager exists only from API 11, so older devices use the
	 * android.text one. content must be non-null because it is trimmed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content.trim());
		} else {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content.trim());
		}
	}

	/**
	 * Both branches read the same service and differ only in the cast; the returned text is
	 * trimmed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String paste(Context context) {
		String s = null;
		// 得到剪贴板管理器
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence text = cmb.getText();
			// 剪贴板为空时返回空串
			s = text == null ? "" : text.toString().trim();
		} else {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence text = cmb.getText();
			s = text == null ? "" : text.toString().trim();
		}
		return s;
	}
}
