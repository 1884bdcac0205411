/*
 * Builds and launches the intent for ClipImageActivity and reads its result. clipImage returns a
 * ClipImage builder whose input and output calls store the paths as extras. start launches the
 * activity with the given request code, which stays 0 if requestCode is never called. The two
 * extra keys are package-private so that ClipImageActivity reads the same names.
 */
package com.belvitec.fiberhome.moudle.me.cutimage;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片裁剪：PhotoActionHelper.clipImage(activity).input(原图).output(输出路径).requestCode(n).start()，
 * 裁剪完成在 onActivityResult 中以 RESULT_OK 返回，路径用 getInputPath / getOutputPath 取出
 */
public class PhotoActionHelper {

    static final String EXTRA_INPUT = "input_path";
    static final String EXTRA_OUTPUT = "output_path";

    public static ClipImage clipImage(Activity activity) {
        return new ClipImage(activity);
    }

    public static String getInputPath(Intent data) {
        return data.getStringExtra(EXTRA_INPUT);
    }

    public static String getOutputPath(Intent data) {
        return data.getStringExtra(EXTRA_OUTPUT);
    }

    /**
     * 文件后缀（含"."），没有时按 .jpg
     */
    public static String getPicSuffix(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so it counts as no suffix; e.g.
        // "a/b.PNG" gives ".png", while "a.b/c" and null give ".jpg".
        return dot < 0 || dot < path.lastIndexOf('/') ? ".jpg" : path.substring(dot).toLowerCase();
    }

    public static class ClipImage {
        private final Activity activity;
        private final Intent intent;
        private int requestCode;

        ClipImage(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, ClipImageActivity.class);
        }

        public ClipImage input(String path) {
            intent.putExtra(EXTRA_INPUT, path);
            return this;
        }

        public ClipImage output(String path) {
            intent.putExtra(EXTRA_OUTPUT, path);
            return this;
        }

        public ClipImage requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            // The result arrives in the launching activity's onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
