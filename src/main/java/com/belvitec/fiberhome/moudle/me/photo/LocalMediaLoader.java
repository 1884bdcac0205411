/*
 * Queries the device media store for images, newest first, and groups them into LocalMediaFolder
 * objects by parent directory. A single cursor pass builds both a flat list and the per-directory
 * folders. The folders are then sorted by image count, largest first, and an aggregate folder
 * holding every image is put at index 0. The listener is called synchronously on the calling
 * thread. When the query returns no cursor, it gets only the empty aggregate folder.
 */
package com.belvitec.fiberhome.moudle.me.photo;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从媒体库读出全部图片并按文件夹分组，第一个文件夹是"所有图片"。
 * type 3（选表情）包含 gif，其它只取 jpg/png
 */
public class LocalMediaLoader {

    /**
     * Receives the finished folder list once per loadAllImage call.
     */
    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }

    private final Activity activity;
    private final int type;

    public LocalMediaLoader(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void loadAllImage(LocalMediaLoadListener listener) {
        // Builds an SQL IN clause on the MIME type column. For type 3 the list also includes
        // 'image/gif', giving "... in ('image/jpeg','image/png','image/gif')". Every other type
        // keeps only jpeg and png.
        String selection = MediaStore.Images.Media.MIME_TYPE + " in ('image/jpeg','image/png'" + (type == 3 ? ",'image/gif')" : ")");
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE},
                selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        ArrayList<LocalMediaFolder> folders = new ArrayList<>();
        List<LocalMedia> allImages = new ArrayList<>();
        if (cursor != null) {
            // Indexes 0, 1 and 2 follow the projection order DATA, DATE_ADDED, SIZE, so reordering
            // the projection changes what these reads return. Rows arrive sorted by DATE_ADDED
            // descending, so the preview path set when a folder is created is its newest image.
            while (cursor.moveToNext()) {
                LocalMedia media = new LocalMedia(cursor.getString(0));
                media.type = LocalMedia.TYPE_PIC;
                media.lastUpdateAt = cursor.getLong(1);
                media.size = cursor.getLong(2);
                allImages.add(media);
                LocalMediaFolder folder = getImageFolder(media.path, folders);
                folder.getImages().add(media);
                folder.setImageNum(folder.getImageNum() + 1);
            }
            cursor.close();
        }
        // The aggregate folder gets no path. getImageFolder skips folders whose path is null, so
        // it can never return this one.
        LocalMediaFolder allFolder = new LocalMediaFolder();
        allFolder.setName("所有图片");
        allFolder.setImages(allImages);
        allFolder.setImageNum(allImages.size());
        if (allImages.size() > 0) {
            allFolder.setFirstImagePath(allImages.get(0).path);
        }
        // Sorting before the insert keeps the aggregate folder first whatever its count.
        sortFolder(folders);
        folders.add(0, allFolder);
        listener.loadComplete(folders);
    }

    /**
     * 图片所在文件夹，没有则新建并加入 folders
     */
    public static LocalMediaFolder getImageFolder(String path, ArrayList<LocalMediaFolder> folders) {
        // Searches linearly by absolute parent path. Two directories with the same name in
        // different places therefore stay separate folders. A new folder takes the image's own
        // path as its preview.
        File dir = new File(path).getParentFile();
        for (LocalMediaFolder folder : folders) {
            if (folder.getPath() != null && folder.getPath().equals(dir.getAbsolutePath())) {
                return folder;
            }
        }
        LocalMediaFolder folder = new LocalMediaFolder();
        folder.setName(dir.getName());
        folder.setPath(dir.getAbsolutePath());
        folder.setFirstImagePath(path);
        folders.add(folder);
        return folder;
    }

    /**
     * 按图片数量从多到少排序
     */
    public static void sortFolder(ArrayList<LocalMediaFolder> folders) {
        Collections.sort(folders, new Comparator<LocalMediaFolder>() {
            @Override
            public int compare(LocalMediaFolder lhs, LocalMediaFolder rhs) {
                // Sorts by descending count. For lhs=10 and rhs=3 the result is -7, so the fuller
                // folder comes first. Collections.sort is stable, so folders with equal counts
                // keep first-seen order, which is newest-image order.
                return rhs.getImageNum() - lhs.getImageNum();
            }
        });
    }
}
