/*
 * Gives the last path segment with its slash, e.g. "/a/b.mp4" to "/b.mp4" and "b.mp4" to "/b.mp4".
 */
package com.belvitec.fiberhome.common.videoplayer;

/**
 * 视频文件路径工具
 */
public class FileUtils {

    /** 路径最后一段，带前导 "/"，可直接拼在目录后面 */
    public static String getFileName(String path) {
        if (path == null) {
            return "/";
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index) : "/" + path;
    }
}
