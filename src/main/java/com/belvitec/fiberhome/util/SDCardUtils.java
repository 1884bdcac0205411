/*
 * Names capture files IMG_<millis>.jpg, so two calls within the same millisecond produce the same
 * name.
 */
package com.belvitec.fiberhome.util;

public class SDCardUtils {
    /**
     * 拍照图片的文件名（不含目录），保存在Constant.path下
     */
    public static String getUniqueCaptureImageName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }
}
