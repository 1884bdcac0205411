/*
 * Clears cached data as soon as the screen opens. initView measures the sizes, draws the ring, and
 * then calls clean. clean deletes every chat-message row, redraws the ring with the earlier app
 * share shown as cleared, and deletes files in the cache folder and its named subfolder. It then
 * clears the WebView cache and shows the freed size before showing the finish button. The first
 * flag and the stored old share carry state between the two count calls.
 */
package com.belvitec.fiberhome.moudle.me;

import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.util.DataCleanManager;
import com.belvitec.fiberhome.util.FileSizeUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.io.File;

public class CleanActivity extends BaseActivity {
	private long belvitecSize;
	private long freeSize;
	private int clear;
	private RingView view;
	private int belvitec;
	private int free;
	private boolean first = true;
	private int old_belvitec;
	private TextView textView;
	private Button btn_clear;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_clean;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		btn_clear = (Button) findViewById(R.id.btn_clear);
		view = (RingView) findViewById(R.id.myTestView);
		textView = (TextView) findViewById(R.id.tv_clear_size);
		btn_clear.setVisibility(View.GONE);
		count();
		clean();// 清理缓存

	}

	/**
	 * Works out each share as a whole percentage of app cache plus free internal space. For
	 * example, a 50 MB cache and 950 MB free give 5 and 95.
	 */
	private void count() {
		freeSize = FileSizeUtil.getAvailableInternalMemorySize();

		belvitecSize = DataCleanManager.getTotalCacheSize2(context);
		System.out.println("belvitecSize;" + belvitecSize);

		belvitec = (int) (belvitecSize * 100 / (freeSize + belvitecSize));
		free = (int) (freeSize * 100 / (freeSize + belvitecSize));
		if (first) {
			clear = 0;
			// The app share is shown as at least 1 percent, so its segment never disappears on the
			// first draw.
			if (belvitec == 0) {
				belvitec = 1;
				free = 99;
			}
			// Integer division can lose a point. For example, thirds give 33 and 66, and the app
			// share is then raised so the two sum to 100.
			if (belvitec + free != 100) {
				belvitec = 100 - free;
			}
			old_belvitec = belvitec;
		} else {
			// On the second pass, the earlier app share is drawn as the cleared segment and the
			// app segment drops to zero.
			clear = old_belvitec;
			belvitec = 0;
			if (clear + free != 100) {
				free = 100 - clear;
			}

		}
		view.update(belvitec, clear, free);
	}

	public void clearAllDataInDataBase() {
		DataSupport.deleteAll(QuanZiChatMessage.class);
	}

	@Override
	protected void initData() {

	}

	public void clean() {
		clearAllDataInDataBase();
		first = false;
		btn_clear.setText("正在清理临时文件……");
		// This first text uses the size measured before clearing; the measured folder sizes
		// replace it below unless an exception is thrown.
		textView.setText("已清理临时文件"
				+ FileSizeUtil.formatFileSize(belvitecSize, false));
		count();
		// 清理缓存
		try {
			String cachePath;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				if (context.getExternalCacheDir() != null) {
					cachePath = context.getExternalCacheDir().getPath();
				} else {
					// A fixed external path is used when the system returns no external cache
					// folder.
					cachePath = "/storage/emulated/0/Android/data/com.belvitec/cache";
				}
			} else {
				cachePath = context.getCacheDir().getPath();
			}
			File httpCache = new File(cachePath, "belvitec");

			File bitmapCache = new File(cachePath);
			long mhttpSize = DataCleanManager.getFolderSize(httpCache);
			long mbitmapSize = DataCleanManager.getFolderSize(bitmapCache);

			DataCleanManager.deleteFilesByDirectory(httpCache);
			DataCleanManager.deleteFilesByDirectory(bitmapCache);
			DataCleanManager.clearWebViewCache(this);
			
			long total = mhttpSize + mbitmapSize;
			textView.setText("已清理临时文件"
					+ FileSizeUtil.formatFileSize(total, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		btn_clear.setVisibility(View.VISIBLE);
		btn_clear.setText("完成");
	}

	/**
	 * Takes a View so that it can serve as a click handler.
	 */
	public void finish(View v) {
		finish();
	}

}
