/*
 * Holds a single process-wide in-memory LRU cache of Bitmaps, reached through getInstance().
 * Entries are weighed by their pixel byte size, and the least recently used are evicted once the
 * total passes half of MemoryUtil.getTotalMemory4app().
 */
package com.belvitec.fiberhome.moudle.me;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.belvitec.fiberhome.util.MemoryUtil;

public class ImageCache {

    protected static final String TAG = "ImageCache";

    // 内存缓存  

    private static final int DEFAULT_MEM_CACHE_SIZE = MemoryUtil.getTotalMemory4app() / 2;
    /**
     * This line must stay below DEFAULT_MEM_CACHE_SIZE. Static fields are set in order, and
     * building the instance earlier would give LruCache a size of 0, which it rejects.
     */
    private static ImageCache cache = new ImageCache();

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return cache;
    }

    /**
     * Because sizeOf returns bytes, the maximum size is measured in bytes too.
     */
    private LruCache<Object, Bitmap> mMemoryCache = new LruCache<Object, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
        @Override
        protected int sizeOf(Object key, Bitmap value) {
            Log.i(TAG, "size:" + getBitmapSize(value));
            return getBitmapSize(value);
        }

        @Override
        protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
            if (evicted)
                Log.i(TAG, "remove:" + key.toString());
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

    };

    // 从缓存中获取图片  
    public Bitmap get(Object key) {
        Bitmap bitmap = mMemoryCache.get(key);
        return bitmap;
    }

    // 添加图片到缓存  
    public void put(Object key, Bitmap bitmap) {
        Log.i(TAG, "put:" + key.toString());
        mMemoryCache.put(key, bitmap);
    }

    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clear() {
        mMemoryCache.evictAll();
    }
}
