/*
 * Lazily created singleton wrapping one LruCache of bitmaps keyed by string.
 */
package com.belvitec.fiberhome.common.loadimage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存（如视频封面），最多占用应用可用内存的 1/8
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> lruCache;

    private ImageLoader() {
        // Cache size and sizeOf both count kilobytes: with a 256 MB heap limit, 262144 KB / 8 =
        // 32768 KB of bitmaps fit before the least recently used ones are evicted.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        lruCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key wins; a later one with the same key is ignored.
        if (key != null && bitmap != null && getBitmapFromLruCache(key) == null) {
            lruCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromLruCache(String key) {
        return key == null ? null : lruCache.get(key);
    }
}
