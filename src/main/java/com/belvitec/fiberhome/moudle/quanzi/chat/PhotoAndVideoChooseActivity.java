/*
 * Lets the user pick device images, and videos unless opened in feedback mode, from a grid grouped
 * into folders, then returns the pick as a "photo_list" result. initView starts
 * LocalMediaAsyncTaskLoader through loadAllMedias; it queries the media store off the UI thread
 * and merges images and videos newest first. onLoadFinished then groups the items into folders for
 * FolderWindow and the grid adapter. The adapter, the button handlers and onActivityResult share
 * mSelectedMediaList, isOriginSelect, mCaptureImagPath and the static mAllImageList. initData uses
 * send and fromFeedback, so it has to run after initView has set them.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.activity.PhotoMultiSelectActivity;
import com.belvitec.fiberhome.moudle.me.photo.FolderWindow;
import com.belvitec.fiberhome.moudle.me.photo.ImageFolderAdapter;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.me.photo.LocalMediaFolder;
import com.belvitec.fiberhome.moudle.me.photo.LocalMediaLoader;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the browse and send buttons through onClick; grid cells and the title bar use
 * their own listeners.
 */
public class PhotoAndVideoChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A result code accepted from the browse screen alongside RESULT_OK; after REQUEST_CODE_BROWSE
     * it makes this screen send the returned selection at once.
     */
    public static final int RESULT_CODE_SEND = 101;
    /**
     * setData refills it with only the type 1 items of the folder on display, in display order,
     * and onDestroy clears it; an image click uses it to find the "pos" index it passes to the
     * browse screen. Being static, it is shared by every instance of this activity.
     */
    public static ArrayList<LocalMedia> mAllImageList = new ArrayList<LocalMedia>();
    private FolderWindow folderWindow;
    private View view_text, view_titleview;
    private TextView tx_title;
    private ImageView img_relation;
    private GridView gridView;
    private PhotoGridAdapter adapter;
    private TextView browse, send;
    private FrameLayout bottomFrame;
    /**
     * The current selection in tap order, returned as "photo_list"; grid cells test membership
     * with contains, so matching depends on LocalMedia.equals.
     */
    private ArrayList<LocalMedia> mSelectedMediaList = new ArrayList<LocalMedia>();
    /**
     * The browse code covers the browse button, image taps and the screen opened after a camera
     * capture, so all three results go through the same branch in onActivityResult.
     */
    private final int REQUEST_CODE_BROWSE = 1001;
    private final int REQUEST_CODE_PREVIEW = 1002;
    private final int REQUEST_CODE_CAPTURE_IMAGE = 1003;
    private final int REQUEST_CODE_PREVIEW_VIDEO = 1004;
    /**
     * Set just before the camera app is launched and read when its result arrives;
     * onSaveInstanceState keeps it, so the path survives if this activity is recreated while the
     * camera is in front.
     */
    private String mCaptureImagPath;
    // 是否选择了原始的图片
    private boolean isOriginSelect = false;
    /**
     * Index into the sorted folder list; it picks which folder the loader callback shows after a
     * reload. Index 0 is also the only one given the camera cell.
     */
    private int mCurrentFolderPos = 0;
    /**
     * Read from the intent in initView; when true, the limit is set to 3, the loader skips videos
     * and the title and send labels change.
     */
    private boolean fromFeedback;
    //数据库查询字段
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.SIZE};

    /**
     * The image loader reads IMAGE_PROJECTION by index (0 path, 1 name, 2 date added, 4 size), so
     * that order matters; videos look columns up by name, and both use index 2 to sort newest
     * first.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_video_choose;
    }

    @Override
    protected void initView() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This must be read before the limit, the title and later initData are set, since all of
        // them branch on it.
        fromFeedback = getIntent().getBooleanExtra("fromFeedback", false);
        // DEFAULT_MAX_SELECTED_COUNT is a static field of another class, so the new value is seen
        // everywhere it is read; nothing in this class sets it back.
        if (fromFeedback) PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 3;
        view_titleview = findViewById(R.id.view_titleview);
        view_text = findViewById(R.id.view_text);
        img_relation = (ImageView) findViewById(R.id.img_relation);
        // Starts with the down arrow to match the closed folder window; the dismiss listener
        // switches it whenever the window opens or closes.
        img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
        gridView = ((GridView) findViewById(R.id.gridview));
        tx_title = (TextView) findViewById(R.id.tx_title);
        if (fromFeedback) tx_title.setText("相册");
        folderWindow = new FolderWindow(this);
        folderWindow.setMyDismissListener(new FolderWindow.MyDismissListener() {
            @Override
            public void isDismiss(boolean isDismiss) {
                if (isDismiss) {
                    img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
                } else {
                    img_relation.setBackgroundResource(R.drawable.ic_arroe_white_up);
                }
            }
        });
        view_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderWindow.isShowing()) {
                    folderWindow.dismiss();
                } else {
                    // Shows the folder list under the title bar, shifted 33 dp to the right after
                    // converting to pixels.
                    folderWindow.showAsDropDown(view_titleview, DensityUtils.dip2px(context, 33), 0);
                }
            }
        });

        // The adapter starts empty and is filled only when the loader delivers its first result.
        adapter = new PhotoGridAdapter(this);
        gridView.setAdapter(adapter);

        // The callback picks the folder at mCurrentFolderPos, and only position 0 gets the camera
        // cell. The folder list always contains the all-media folder, even when the device has no
        // media, so index 0 exists on the first load.
        loadAllMedias(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                folderWindow.bindFolder(folders);
                adapter.setData((mCurrentFolderPos == 0), folders.get(mCurrentFolderPos).getImages());
            }
        });

        //文件夹切换
        folderWindow.setOnItemClickListener(new ImageFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String folderName, List<LocalMedia> images) {
                // Closing the window first also turns the arrow back down through the dismiss
                // listener.
                folderWindow.dismiss();
                tx_title.setText(folderName);
                // Position 0 is whichever folder sortFolder put first; only it gets the camera
                // cell.
                adapter.setData((position == 0), images);
                // Saved so that a reload triggered by a media store change keeps showing the same
                // folder.
                mCurrentFolderPos = position;
                // 滑动到顶部
                gridView.smoothScrollToPosition(0);
            }
        });

        browse = (TextView) findViewById(R.id.iamge_browse);
        browse.setOnClickListener(this);
        send = (TextView) findViewById(R.id.iamge_send);
        send.setOnClickListener(this);
        bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame);
    }

    @Override
    protected void initData() {
        // The confirm label replaces the send label in feedback mode; updateButtonState repeats
        // this choice for later counts.
        if (fromFeedback) send.setText("确定");
        // An earlier selection passed in by the caller; it seeds mSelectedMediaList so those items
        // show as checked.
        ArrayList<LocalMedia> myImagePathList = (ArrayList<LocalMedia>) getIntent().getSerializableExtra("myImagePathList");
        if (myImagePathList != null && myImagePathList.size() > 0) {
            // List.remove(Object) drops only the first null, so a list like [a, null, null] still
            // ends up as [a, null].
            if (myImagePathList.contains(null)) {
                myImagePathList.remove(null);
            }
            mSelectedMediaList.addAll(myImagePathList);
            // This runs only when a non-empty list was passed in; otherwise the buttons keep the
            // state the layout gives them until the first tap.
            updateButtonState(mSelectedMediaList.size());
        }
    }

    /**
     * 更新按钮状态
     *
     * @param selectCount
     */
    private void updateButtonState(int selectCount) {
        // With nothing selected, both buttons are dimmed and disabled, and the send label loses
        // its count.
        if (selectCount == 0) {
            int color = Color.parseColor("#66ffffff");
            send.setTextColor(color);
            send.setText(R.string.send);
            if (fromFeedback) send.setText("确定");
            send.setEnabled(false);
            browse.setTextColor(color);
            browse.setEnabled(false);
        } else {
            // With at least one item, both buttons are enabled and the label becomes
            // word(count/max); for example, 2 picks in feedback mode show the confirm word
            // followed by (2/3).
            final int color = Color.parseColor("#007aff");
            send.setTextColor(color);
            send.setEnabled(true);
            browse.setTextColor(Color.parseColor("#ffffff"));
            browse.setEnabled(true);

            StringBuilder nextText = new StringBuilder();
            if (fromFeedback) {
                nextText.append("确定");
            } else {
                nextText.append("发送");
            }
            nextText.append("(");
            nextText.append(String.valueOf(selectCount));
            nextText.append("/");
            nextText.append(String.valueOf(PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT));
            nextText.append(")");
            send.setText(nextText.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamge_browse:
                // The browse screen gets the whole selection and the original flag; its result
                // returns under REQUEST_CODE_BROWSE.
                Bundle bundle = new Bundle();
                bundle.putSerializable("photo_list", mSelectedMediaList);
                bundle.putBoolean("origin_select", isOriginSelect);
                bundle.putBoolean("fromFeedback", fromFeedback);
                IntentUtil.gotoActivityForResult(PhotoAndVideoChooseActivity.this, PhotoAndVideoBrowseActivity.class, REQUEST_CODE_BROWSE, bundle);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.iamge_send:
                // Returns the selection to the caller and closes this screen.
                sendLocalMediaAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled camera or a backed-out browse, is ignored, so
        // the selection stays as it was.
        if (resultCode == RESULT_OK || resultCode == RESULT_CODE_SEND) {
            if (requestCode == REQUEST_CODE_BROWSE && data != null) {
                // The browse screen may change the selection; resetSelectedImages replaces it and
                // refreshes the checkmarks and the buttons together.
                ArrayList<LocalMedia> temps = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                if (temps != null) {
                    adapter.resetSelectedImages(temps);
                }
                // The original flag is taken even when no list came back, and sendLocalMediaAction
                // later copies it onto every item.
                isOriginSelect = data.getBooleanExtra("origin_select", false);
                if (resultCode == RESULT_CODE_SEND) {
                    sendLocalMediaAction();
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_IMAGE) {
                // The camera app may return OK without writing the file, so a missing file does
                // nothing.
                final File temp = new File(mCaptureImagPath);
                if (temp.exists()) {
                    if (fromFeedback) {
                        // Feedback mode adds the new photo straight to the selection once the
                        // media scanner has indexed it; the callback moves to the UI thread before
                        // touching the list and views. The cap of 3 matches the limit set in
                        // initView.
                        MediaScannerConnection.scanFile(this, new String[]{temp.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (mSelectedMediaList.size() < 3) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mSelectedMediaList.add(new LocalMedia(temp.getPath()));
                                                    updateButtonState(mSelectedMediaList.size());
                                                }
                                            });
                                        }
                                    }
                                });
                    } else {
                        // Otherwise the capture opens the browse screen with just this photo and
                        // isCapture set, and its result comes back through the browse branch
                        // above.
                        Bundle bundle = new Bundle();
                        ArrayList<LocalMedia> temps = new ArrayList<LocalMedia>();
                        temps.add(new LocalMedia(mCaptureImagPath));
                        bundle.putBoolean("fromFeedback", fromFeedback);
                        bundle.putBoolean("isCapture", true);
                        bundle.putSerializable("photo_list", temps);
                        IntentUtil.gotoActivityForResult(PhotoAndVideoChooseActivity.this, PhotoAndVideoBrowseActivity.class, REQUEST_CODE_BROWSE, bundle);
                    }
                }
            } else if (requestCode == REQUEST_CODE_PREVIEW_VIDEO) {
                // A previewed video is returned alone as a one-item "photo_list", and this screen
                // closes without going through the image selection.
                LocalMedia localMedia = (LocalMedia) data.getSerializableExtra("video");
                Intent intent = new Intent();
                Bundle bundleSend = new Bundle();
                ArrayList<LocalMedia> temps = new ArrayList<LocalMedia>();
                temps.add(localMedia);
                bundleSend.putSerializable("photo_list", temps);
                intent.putExtras(bundleSend);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Copies isOriginSelect onto each selected item, which changes the same objects held by the
     * list, then returns the list with RESULT_OK and finishes.
     */
    private void sendLocalMediaAction() {
        Intent intent = new Intent();
        Bundle bundleSend = new Bundle();
        for (LocalMedia mediaInfo : mSelectedMediaList) {
            mediaInfo.isOriginal = isOriginSelect;
        }
        bundleSend.putSerializable("photo_list", mSelectedMediaList);
        intent.putExtras(bundleSend);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void loadAllMedias(final LocalMediaLoader.LocalMediaLoadListener imageLoadListener) {
        // Uses loader id 0; if a loader with that id already exists, LoaderManager reuses it and
        // its cached data instead of creating a new one.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<LocalMedia>>() {
            @Override
            public Loader<List<LocalMedia>> onCreateLoader(int i, Bundle bundle) {
                // Videos are queried only outside feedback mode.
                return new LocalMediaAsyncTaskLoader(context, !fromFeedback);
            }

            @Override
            public void onLoadFinished(Loader<List<LocalMedia>> loader, List<LocalMedia> localMediaInfos) {
                //查询所有图片，视频的 文件夹
                List<LocalMedia> allMedias;
                // Holds every loaded item, images and videos in merged newest-first order, and is
                // added next to the per-directory folders.
                LocalMediaFolder allMediaFolder;
                // Passed to getImageFolder with each item's path to get that item's directory
                // folder from this list.
                ArrayList<LocalMediaFolder> published_image_folders = new ArrayList<>();
                allMediaFolder = new LocalMediaFolder();
                LocalMediaFolder allVideoFolder = new LocalMediaFolder();

                // Images are counted into their directory folder; videos go only into the
                // all-video folder and are not added to a directory folder here.
                for (LocalMedia localMediaInfo : localMediaInfos) {
                    LocalMediaFolder localMediaFolder = LocalMediaLoader.getImageFolder(localMediaInfo.path, published_image_folders);
                    Log.i("FolderName", localMediaFolder.getName());
                    if (localMediaInfo.type == 2) {
                        allVideoFolder.getImages().add(localMediaInfo);
                        allVideoFolder.setImageNum(allVideoFolder.getImageNum() + 1);
                    } else {
                        localMediaFolder.getImages().add(localMediaInfo);
                        localMediaFolder.setImageNum(localMediaFolder.getImageNum() + 1);
                    }
                }
                // A fresh copy, so the loader clearing its previous list in deliverResult on a
                // later load does not empty the folders already shown.
                allMedias = new ArrayList<>(localMediaInfos);
                // With no media the folder has no cover and a count of 0, but it is still added,
                // so the callback always finds a folder at index 0.
                if (localMediaInfos.size()>0){
                    allMediaFolder.setFirstImagePath(localMediaInfos.get(0).path);
                }
                if (fromFeedback) {
                    allMediaFolder.setName("所有图片");
                } else {
                    allMediaFolder.setName("图片和视频");
                }
                allMediaFolder.setImages(allMedias);
                allMediaFolder.setImageNum(allMediaFolder.getImages().size());
                published_image_folders.add(allMediaFolder);
                // Added only when at least one video was loaded, so it never appears in feedback
                // mode, where the loader skips videos.
                if (allVideoFolder.getImageNum() > 0) {
                    allVideoFolder.setFirstImagePath(allVideoFolder.getImages().get(0).path);
                    allVideoFolder.setName("全部视频");
                    published_image_folders.add(allVideoFolder);
                }
                // mCurrentFolderPos and the position 0 camera rule both refer to the order
                // sortFolder leaves here.
                LocalMediaLoader.sortFolder(published_image_folders);
                imageLoadListener.loadComplete(published_image_folders);
            }

            @Override
            public void onLoaderReset(Loader<List<LocalMedia>> loader) {
            }
        });
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file path, because an activity recreated while the camera is
        // open would otherwise lose it.
        outState.putString("capture_image_path", mCaptureImagPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path so that the camera result can still find the file.
        mCaptureImagPath = savedInstanceState.getString("capture_image_path");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static image list when the screen goes away.
        if(mAllImageList!=null){
            mAllImageList.clear();
        }
    }

    /**
     * Loads images and optional videos from the media store in the background, keeps the last
     * result for later restarts and reloads when either cursor reports a change.
     */
    private static class LocalMediaAsyncTaskLoader extends AsyncTaskLoader<List<LocalMedia>> {
        boolean hasViedo;
        /**
         * The last delivered list, handed back at once when loading restarts so the grid does not
         * wait for a new query.
         */
        private List<LocalMedia> mData;

        /**
         * Registered on both cursors, so a media store change marks the content as changed, which
         * forces a reload while started or at the next start.
         */
        final Loader<List<LocalMedia>>.ForceLoadContentObserver mObserver;
        Cursor mImageCursor;
        Cursor mViedoCursor;

        public LocalMediaAsyncTaskLoader(Context context, boolean hasViedo) {
            super(context);
            this.hasViedo = hasViedo;
            mObserver = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            if (mData != null) {
                deliverResult(mData);
            }
            if (takeContentChanged()) {
                forceLoad();
            } else if (mData == null) {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<LocalMedia> data) {
            if (isReset()) {
                // An async query came in while the loader is stopped.  We
                // don't need the result.
                if (data != null) {
                }
            }
            // Swaps in the new list and delivers it only while started; the old list is cleared
            // afterwards, and only when it is a different object.
            List<LocalMedia> oldDatas = mData;
            mData = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
            if (oldDatas != null && oldDatas != data) {
                oldDatas.clear();
            }
        }

        @Override
        public void onCanceled(List<LocalMedia> data) {
            super.onCanceled(data);
            // A cancelled load's data is dropped and any further background work is cancelled.
            cancelLoad();
        }

        @Override
        protected void onStopLoading() {
            // Stopping only cancels work; mData and the open cursors are kept for a later restart.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Reset stops the loader and closes both cursors, unregistering the observer first so
            // no closed cursor reports changes.
            super.onReset();
            // Ensure the loader is stopped
            onStopLoading();
            closeAllCursor();
        }

        /**
         * Also runs at the start of each load, so the previous query's cursors are released before
         * new ones replace them.
         */
        private void closeAllCursor() {
            if (mViedoCursor != null && !mViedoCursor.isClosed()) {
                mViedoCursor.unregisterContentObserver(mObserver);
                mViedoCursor.close();
            }

            if (mImageCursor != null && !mImageCursor.isClosed()) {
                mImageCursor.unregisterContentObserver(mObserver);
                mImageCursor.close();
            }
        }

        @Override
        public List<LocalMedia> loadInBackground() {
            // The cursors are left open after the loop so that their observer can report changes;
            // they are closed at the next load or on reset.
            ContentResolver mResolver = getContext().getContentResolver();
            List<LocalMedia> imageList = new ArrayList<>();
            List<LocalMedia> videoList = new ArrayList<>();
            closeAllCursor();
            try {
                mImageCursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        null, null, IMAGE_PROJECTION[2] + " DESC");
                if (mImageCursor != null) {
                    // The do-while is entered only when count is above 0, since it reads the first
                    // row before calling moveToNext.
                    int count = mImageCursor.getCount();
                    mImageCursor.registerContentObserver(mObserver);
                    if (count > 0) {
                        mImageCursor.moveToFirst();
                        do {
                            String path = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                            // Rows whose path is empty or whose file no longer exists on disk are
                            // skipped, so the grid shows only files that exist.
                            if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {

                                String name = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                                long dateTime = mImageCursor.getLong(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                                long size = mImageCursor.getLong(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));

                                LocalMedia info = new LocalMedia();
                               // Type 1 marks an image and type 2 a video; folder grouping and
                               // grid binding both branch on these values.
                               info.type = 1;
                               info.name = name;
                               info.path = path;
                               info.lastUpdateAt = dateTime;
                               info.size = size;
                               imageList.add(info);
                            }
                        } while (mImageCursor.moveToNext());
                    }
                }

                // Video cursor is opened only when hasViedo is true; in feedback mode the result
                // holds images alone.
                if (hasViedo) {
                    mViedoCursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                            null, null, VIDEO_PROJECTION[2] + " DESC");
                    if (mViedoCursor != null) {
                        int count = mViedoCursor.getCount();
                        mViedoCursor.registerContentObserver(mObserver);
                        if (count > 0) {
                            mViedoCursor.moveToFirst();
                            do {
                                String path = mViedoCursor.getString(mViedoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                                    String name = mViedoCursor.getString(mViedoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    long dateTime = mViedoCursor.getLong(mViedoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                    long size = mViedoCursor.getLong(mViedoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    int duration = mViedoCursor.getInt(mViedoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    LocalMedia info;
                                    // Videos reporting a zero size or a zero duration are left
                                    // out.
                                    if (size != 0 && duration != 0) {
                                        info = new LocalMedia();
                                        info.type = 2;
                                        info.name = name;
                                        info.path = path;
                                        info.lastUpdateAt = dateTime;
                                        info.size = size;
                                        // The store reports milliseconds; integer division keeps
                                        // whole seconds, so 65400 becomes 65.
                                        info.duration = duration / 1000;
                                        videoList.add(info);
                                    }
                                }
                            } while (mViedoCursor.moveToNext());
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a refused query, is only logged; whatever was collected
                // before it is still merged and returned.
                e.printStackTrace();
            }
            List<LocalMedia> retList = mergeTwoSortedList(imageList, videoList);
            return retList;
        }

        /**
         * 合并两个按时间降序排列的列表
         */
        private List<LocalMedia> mergeTwoSortedList(List<LocalMedia> alist, List<LocalMedia> blist) {
            // Merges two lists that are already newest first. An empty side returns the other list
            // object itself, not a copy. On equal timestamps the strict comparison takes the
            // second list first: images [300, 100] and videos [200, 100] give 300, 200, video 100,
            // image 100.
            List<LocalMedia> mergeList;
            if (alist == null || alist.size() == 0) {
                mergeList = blist;
            } else if (blist == null || blist.size() == 0) {
                mergeList = alist;
            } else {
                int aLength = alist.size();
                int bLength = blist.size();
                mergeList = new ArrayList<>();
                int i = 0;
                int j = 0;
                while ((i < aLength) && (j < bLength)) {
                    if (alist.get(i).lastUpdateAt > blist.get(j).lastUpdateAt) {
                        mergeList.add(alist.get(i++));
                    } else {
                        mergeList.add(blist.get(j++));
                    }
                }
                while (i < aLength) {
                    mergeList.add(alist.get(i++));
                }
                while (j < bLength) {
                    mergeList.add(blist.get(j++));
                }
            }
            return mergeList;
        }
    }

    /**
     * A non-static inner class, so it reads and changes the activity's selection, flags and
     * capture path directly.
     */
    public class PhotoGridAdapter extends MyBaseAdapter<LocalMedia> {
        /**
         * When true, index 0 of the adapter's list is a null placeholder drawn as the camera cell.
         */
        private boolean canPhoto;

        public PhotoGridAdapter(Context context) {
            super(context, R.layout.item_photo_video_choose_grid);
        }

        public PhotoGridAdapter(Context context, List<LocalMedia> list) {
            super(context, list, R.layout.item_photo_video_choose_grid);
        }

        /**
         * 设置当前文件夹的数据
         *
         * @param canPhoto
         * @param data
         */
        public void setData(boolean canPhoto, List<LocalMedia> data) {
            // For a folder [image A, video V, image B] with canPhoto true, the list becomes [null,
            // A, V, B] and mAllImageList becomes [A, B], so tapping B passes pos 1.
            this.canPhoto = canPhoto;
            // 收集当前文件夹中的图片
            mAllImageList.clear();
            for (LocalMedia item : data) {
                if (item.type == 1) {
                    mAllImageList.add(item);
                }
            }
            clear();
            if (canPhoto) getList().add(null);
            addAll(data);
        }

        @Override
        public void onInitView(View view, int position) {
            // Cells are recycled, so every branch sets the visibility of all three roots on each
            // bind.
            View view_image_root = get(view, R.id.view_image_root);
            View view_photo = get(view, R.id.view_photo);
            View view_video_root = get(view, R.id.video_lay);
            final View view_selected = get(view, R.id.view_selected);
            final ImageView img_picture = (ImageView) get(view, R.id.img_picture);
            ImageView videoCover = (ImageView) get(view, R.id.video_cover);

            final ImageView img_selected = (ImageView) get(view, R.id.img_selected);
            final LocalMedia item = getItem(position);
            // Listeners read the item from this tag rather than from the position they were
            // created with.
            view_selected.setTag(item);
            // The camera cell's item is null, so the canPhoto check must come before any read of
            // item.type.
            if (canPhoto && position == 0) {
                view_photo.setVisibility(View.VISIBLE);
                view_image_root.setVisibility(View.GONE);
                view_video_root.setVisibility(View.GONE);
                view_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 创建一个文件去保存这张照片
                        File fCapturePicture = new File(Constant.path + System.currentTimeMillis() + ".jpg");
                        // Stored before launching, because onActivityResult finds the photo only
                        // through this path; each name is the current time in milliseconds.
                        mCaptureImagPath = fCapturePicture.getPath();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCapturePicture));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
                    }
                });
            } else {
                // Image cells get a thumbnail, a select toggle and a tap that opens the browse
                // screen.
                if (item.type == 1) {
                    view_image_root.setVisibility(View.VISIBLE);
                    view_photo.setVisibility(View.GONE);
                    view_video_root.setVisibility(View.GONE);
                    Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.comment_bg_36).
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(img_picture);
                    // Checkmark state comes from list membership on every bind, not from the
                    // recycled view.
                    boolean isSelected = mSelectedMediaList.contains(item);
                    if (isSelected) {
                        img_selected.setImageResource(R.drawable.ic_select_01);
                    } else {
                        img_selected.setImageResource(R.drawable.ic_unselect_01);
                    }
                    // Deselects when already picked, refuses with a toast once the limit is
                    // reached, otherwise adds. With 3 of 3 picked, a new tap returns before
                    // updateButtonState, so nothing changes.
                    view_selected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalMedia selectItem = (LocalMedia) v.getTag();
                            if (mSelectedMediaList.contains(selectItem)) {
                                img_selected.setImageResource(R.drawable.ic_unselect_01);
                                mSelectedMediaList.remove(selectItem);
                            } else if (mSelectedMediaList.size() >= PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT) {
                                ToastUtil.showShort("最多只能发送" + String.valueOf(PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT) + "张");
                                return;
                            } else {
                                img_selected.setImageResource(R.drawable.ic_select_01);
                                mSelectedMediaList.add(selectItem);
                            }
                            updateButtonState(mSelectedMediaList.size());
                        }
                    });
                    img_picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The selection goes under "select_list" here, while the browse button
                            // uses "photo_list".
                            bundle.putSerializable("select_list", mSelectedMediaList);
                            // indexOf gives -1 when the tagged item is not in the image list.
                            int pos = mAllImageList.indexOf(view_selected.getTag());
                            bundle.putInt("pos", pos);
                            bundle.putBoolean("fromFeedback", fromFeedback);
                            bundle.putBoolean("origin_select", isOriginSelect);
                            IntentUtil.gotoActivityForResult(PhotoAndVideoChooseActivity.this, PhotoAndVideoBrowseActivity.class, REQUEST_CODE_BROWSE, bundle);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                } else if (item.type == 2) {
                    // Video cells show a cover, size and duration, with no select toggle.
                    view_image_root.setVisibility(View.GONE);
                    view_photo.setVisibility(View.GONE);
                    view_video_root.setVisibility(View.VISIBLE);
                    Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.comment_bg_36).crossFade().into(videoCover);

                    TextView videoSize = (TextView) view.findViewById(R.id.video_size);
                    videoSize.setText(VideoUtils.getVideoSize(item.size));
                    TextView videoDuration = (TextView) view.findViewById(R.id.video_duration);
                    // item.duration is already in seconds, from the division in the loader.
                    videoDuration.setText(VideoUtils.getVideoDuration(item.duration));

                    videoCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A video can be previewed and sent only when no image is selected,
                            // since images and videos are not sent together.
                            if (mSelectedMediaList.size() > 0) {
                                ToastUtil.showShort("不能同时选择图片和视频发送");
                                return;
                            }
                            VideoBrowseActivity.intoActivityForResult(PhotoAndVideoChooseActivity.this, item, REQUEST_CODE_PREVIEW_VIDEO);
                            overridePendingTransition(R.anim.scale_center_enter, 0);
                        }
                    });
                }
            }
        }

        /**
         * 重置选中的图片
         *
         * @param list
         */
        public void resetSelectedImages(List<LocalMedia> list) {
            // The caller's list replaces the selection; the buttons and then every visible cell
            // are redrawn to match it.
            mSelectedMediaList.clear();
            mSelectedMediaList.addAll(list);
            updateButtonState(mSelectedMediaList.size());
            notifyDataSetChanged();
        }
    }
}
