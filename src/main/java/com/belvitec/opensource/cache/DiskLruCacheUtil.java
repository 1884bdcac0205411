/*
 * Keeps a disk cache of up to 10 MiB in the "http" folder of the app cache directory, with one
 * value per entry. Callers get an instance from open and then read or write streams by any string
 * key. Each key is first hashed by hashKey into 32 lowercase hex digits so that it meets the
 * library's key rules. I/O failures are printed and become a null result or a silent no-op; they
 * are not thrown to the caller.
 */
package com.belvitec.opensource.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 网络请求结果的磁盘缓存(DiskLruCache),key为任意字符串
 */
public class DiskLruCacheUtil {
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; beyond this total the library evicts the least recently
     * used entries.
     */
    private static final long MAX_SIZE = 10 * 1024 * 1024;
    private final DiskLruCache cache;

    private DiskLruCacheUtil(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * 打开缓存目录,失败时返回null
     */
    public static DiskLruCacheUtil open(Context context) {
        try {
            File dir = new File(context.getCacheDir(), "http");
            // The second argument is the app version and the third is the number of values per
            // entry; the fixed index 0 used in read and write depends on that count being 1.
            return new DiskLruCacheUtil(DiskLruCache.open(dir, 1, 1, MAX_SIZE));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取缓存,没有时返回null
     */
    public InputStream read(String key) {
        try {
            DiskLruCache.Snapshot snapshot = cache.get(hashKey(key));
            // A null snapshot means the key was never written or has been evicted.
            return snapshot == null ? null : snapshot.getInputStream(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void write(String key, InputStream in) {
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(hashKey(key));
            // edit returns null while another edit of the same entry is open, and this write is
            // then dropped.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The value stream is closed before commit so that every copied byte reaches the
                // entry's file.
                out.close();
            }
            // commit publishes the entry, and flush writes the journal so the new entry is
            // recorded on disk right away.
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (editor != null) {
                // Any failure after edit leaves the entry uncommitted, and aborting it frees the
                // key for later writes.
                editor.abortUnlessCommitted();
            }
        }
    }

    /** DiskLruCache的key只能是[a-z0-9_-],取md5 */
    private static String hashKey(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // The 16-byte digest becomes a non-negative BigInteger (signum 1) and is zero-padded
            // to 32 hex digits, so a digest that starts with a zero byte keeps its full length.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
