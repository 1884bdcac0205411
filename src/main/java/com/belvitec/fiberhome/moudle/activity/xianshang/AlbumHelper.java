/*
 * Process-wide singleton that queries the media store for all external images, newest first, and
 * groups their file paths by bucket display name. The grouped buckets are cached in a map between
 * calls. init must run before getImagesBucketList, because the query needs the stored context.
 */
package com.belvitec.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvitec.fiberhome.model.ImageBucket;
import com.belvitec.fiberhome.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：从媒体库读出图片，按所在相册（bucket）分组
 */
public class AlbumHelper {

    /**
     * Created eagerly, so the cached buckets live as long as the process.
     */
    private static final AlbumHelper instance = new AlbumHelper();

    private Context context;
    /**
     * A LinkedHashMap keeps insertion order, so buckets come out in the order of their newest
     * image.
     */
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<>();
    private boolean loaded;

    public static AlbumHelper getHelper() {
        return instance;
    }

    public void init(Context context) {
        // Only the first context is kept. Its application context is stored, so no activity is
        // retained.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // With refresh false, the cached map is reused once any load has finished.
        if (refresh || !loaded) {
            buckets.clear();
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 is BUCKET_DISPLAY_NAME, as set by the projection order. A null name
                    // is allowed as a LinkedHashMap key and forms its own bucket.
                    String name = cursor.getString(1);
                    ImageBucket bucket = buckets.get(name);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = name;
                        bucket.imageList = new ArrayList<>();
                        buckets.put(name, bucket);
                    }
                    bucket.imageList.add(new ImageItem(cursor.getString(0), false));
                    bucket.count++;
                }
                cursor.close();
            }
            // This is set even when the cursor is null, so later calls with refresh false return
            // the empty cache without retrying.
            loaded = true;
        }
        // A new list is returned, so callers cannot change the cached map's order, although the
        // ImageBucket objects are shared.
        return new ArrayList<>(buckets.values());
    }
}
