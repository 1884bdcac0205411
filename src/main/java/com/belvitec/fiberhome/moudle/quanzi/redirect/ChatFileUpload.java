/*
 * Uploads the files of forwarded chat entities one at a time from a queue, choosing the storage
 * bucket by whether the target group is a company group. send takes the next entity and routes it
 * by content type, either to a plain file upload or to an image path that may first rewrite the
 * picture into a temporary file. Every outcome goes through sendFileUploadCallback, where code 500
 * is used for failure, 501 for progress and 502 for completion. Codes 500 and 502 start the next
 * queued entity, so the queue advances only when the current upload ends. Video types upload a
 * cover thumbnail after the video, and only that second upload finishes them.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.graphics.Bitmap;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.type.YqSize;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.FileUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtil;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.VideoUtils;
import com.belvitec.fiberhome.util.VolleyImageUtil;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/** 第一时间开启OSS上传*/
public class ChatFileUpload {
    /**
     * Entities waiting for upload, added by addToList and removed only by send.
     */
    private ConcurrentLinkedQueue<RedirectManager.ChatEntity> pendingFileChats = new ConcurrentLinkedQueue<>();
    private ChatSender.UploadCallBack mCallback;
    /**
     * True from the moment send polls an entity until that entity's 500 or 502 callback calls send
     * again and finds the queue empty.
     */
    private boolean isSending;
    public ChatFileUpload(ChatSender.UploadCallBack mDeliver){
        this.mCallback = mDeliver;
    }

    public void addToList(final RedirectManager.ChatEntity c){
        pendingFileChats.offer(c);
        // Starts the queue only when idle; otherwise the entity waits for the current upload's
        // final callback.
        if(!isSending){
            send();
        }
    }

    public void send(){
        // Reset first so that an empty queue leaves the uploader idle and the next addToList
        // restarts it.
        isSending = false;
        final RedirectManager.ChatEntity entity = pendingFileChats.poll();
        if(entity != null){
            final Response078.Chat c = entity.msgSend;
            isSending = true;
            // Types 4 and 14 go to the video folder, 3 to voice, 9 to files, and 2 through the
            // image path.
            switch (c.contenttype) {
                case 14:
                case 4:
                    //处理封面等
                    sendFile(entity, "video");
                    break;
                case 3:
                    sendFile(entity, "voice");
                    break;
                case 2:
                    sendImage(entity);
                    break;
                case 9:
                    sendFile(entity, "files");
                    break;
            }
        }
    }

    private void sendFile(RedirectManager.ChatEntity entity, String type) {
        Response078.Chat c = entity.msgSend;
        // Uploads the chat's file unchanged from its local path, under the chat's own groupId.
        String localUrl = c.fileurl;
        File sendfile = new File(c.fileurl);
        if (sendfile.exists()) {
            String filename = sendfile.getName();
            String suffix = "";
            // Keeps the extension with its dot: "rec.amr" gives ".amr"; a name without a dot gives
            // an empty suffix.
            int index = filename.lastIndexOf(".");
            if (index != -1) {
                suffix = filename.substring(index);
            }

            String ossname = getChatFileOssPath(c.groupId, type, suffix);

            fileUpload(entity, ossname, localUrl, false);
        } else {
            // A missing local file counts as a failed upload with result -3, which also moves the
            // queue on.
            sendFileUploadCallback(500, entity, -3);
        }
    }

    public static boolean isGifType(String filename) {
        boolean ret = false;
        String suffix = ImageUtil.getPicSuffixFromFileName(filename);
        // Compares case-insensitively, so "A.GIF" counts as a GIF.
        if (suffix.toLowerCase().equals(".gif")) {
            ret = true;
        }
        return ret;
    }

    public static String getChatFileOssPath(long groupId, String typeFolderName, String suffix) {
        // Example: group 42, folder "video", suffix ".mp4" gives "chat/42/video/" plus the
        // sequence number from FileUpload.get20SeqNum plus ".mp4".
        return "chat" + "/" + groupId
                + "/" + typeFolderName + "/" + FileUpload.get20SeqNum()
                + suffix;
    }

    public static String getPicFileOssPath(long groupId, String suffix) {
        return getChatFileOssPath(groupId, "images", suffix);
    }

    public static String getSaveTmpPicFilePath(String suffix) {
        // Temporary pictures go in the root of external storage, named by the same sequence number
        // and suffix.
        return Environment.getExternalStorageDirectory()
                + "/" + FileUpload.get20SeqNum() + suffix;
    }

    private void sendImage(final RedirectManager.ChatEntity entity) {
        boolean isTempFile = false;
        Response078.Chat c = entity.msgSend;
        // Unlike sendFile, the storage path here uses the target group's id.
        long targetGroupId = entity.targetQuanziGroup.getGroupId();
        String picurl = c.fileurl;
        File sendfile = new File(picurl);
        if (sendfile.exists()) {
            String suffix = ImageUtil.getPicSuffixFromFileName(picurl);
            String ossname = getPicFileOssPath(targetGroupId, suffix);

            /*
             * GIF直接上传；其他图片非原图时缩小为屏幕的1/2，原图时只调整旋转，保存为临时文件后上传
             */
            if (isGifType(picurl)) {

            } else {
                if (!c.isoriginal) {
                    // Decodes at most half the screen size with rotation corrected, and stores the
                    // resulting width and height on the chat.
                    Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile
                                    .getAbsoluteFile().getAbsolutePath(),
                            ScreenUtils.getScreenWidth(MyApplication
                                    .getApplication()) / 2,
                            ScreenUtils.getScreenHeight(MyApplication
                                    .getApplication()) / 2);

                    // If decoding fails, the original file is uploaded and nothing is deleted
                    // afterwards.
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        FileUpload.setChatPicWidthAndHeight(width, height, c);
                        String picurlnew = getSaveTmpPicFilePath(suffix);
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    }
                } else {
                    Bitmap bitmap = VolleyImageUtil.getBitmapAjustRotate(
                            sendfile.getAbsoluteFile().getAbsolutePath());
                    if (bitmap != null) {
                        String picurlnew = getSaveTmpPicFilePath(suffix);
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    }
                }
            }
            // isTempFile makes fileUpload delete the rewritten picture once the upload succeeds.
            fileUpload(entity, ossname, picurl, isTempFile);
        } else {
            sendFileUploadCallback(500, entity, -3);
        }
    }

    /**
     * 501 only reports progress; 500 and 502 both report and then start the next entity.
     */
    private void sendFileUploadCallback(int procesCode, RedirectManager.ChatEntity entity, int resultCode) {
        if (mCallback != null) {
            mCallback.onFileUploadFinished(procesCode, entity, resultCode);
        }

        if (procesCode == 500
                || procesCode == 502) {
            send();
        }
    }


    public void fileUpload(final RedirectManager.ChatEntity entity, String ossPath, String localPath, final boolean deleteAfterSend) {
        final Response078.Chat c = entity.msgSend;
        // The bucket follows the target group, not the group of the original message.
        boolean isTargetCompany = entity.targetQuanziGroup.isCompany();

        String bucket;
        if(isTargetCompany){
            bucket = Servers.ossBucket;
        }else{
            bucket = CommonServer.ossBucket;
        }

        OSSAndroidUpload.upload(bucket,ossPath
                , localPath, new OSSProgressCallback<PutObjectRequest>() {
                    // One value per upload call, so each file's throttling starts from zero.
                    private float lastProgress = 0.0f;

                    @Override
                    public void onProgress(PutObjectRequest request,
                                           long currentSize, long totalSize) {
                        // Progress is stored only for types 4, 14 and 9.
                        if (4 == c.contenttype
                                || 14 == c.contenttype
                                || 9 == c.contenttype) {
                            QuanZiChatMessage m = Response078.Chat
                                    .convertToQuanZiChatMessage(c, c.groupId);
                            // Whole percent. Nothing is stored until it passes 2, and after that
                            // only when it is at least 3 points above the last stored value: with
                            // 10 stored, 12 is skipped and 13 is saved and reported with result
                            // 99.
                            int progress = (int) (100 * currentSize / totalSize);
                            if (progress > 2) {
                                if (progress - lastProgress < 3) {
                                    return;
                                }
                                lastProgress = progress;
                                m.setRemark(new Gson().toJson(
                                        new Response078.FileInfo(totalSize, currentSize,
                                                1)));
                                m.update(m.getId());
                                sendFileUploadCallback(501, entity, 99);
                            }
                        }
                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        // Only the client exception is printed; a service-side failure is reported
                        // the same way, as 500 with -3.
                        if (clientExcepion != null) {
                            clientExcepion.printStackTrace();
                        }

                        sendFileUploadCallback(500, entity, -3);
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Only temporary files are deleted; the user's original stays.
                        if (deleteAfterSend) {
                            File file = new File(localPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // Videos are not complete yet, because the cover thumbnail upload sends
                        // their final 502; other types swap the local path for the storage path
                        // and complete.
                        if (14 == c.contenttype ||
                                4 == c.contenttype ) {
                            sendVideoThumnailCover(entity,ossPath);
                        } else {
                            entity.msgSend.fileurl = ossPath;
                            sendFileUploadCallback(502, entity, -3);
                        }

                    }
                });
    }

    /**
     * 上传视频封面缩略图
     */
    private void sendVideoThumnailCover(final RedirectManager.ChatEntity entity, final String ossName) {
        final Response078.Chat c = entity.msgSend;
        final boolean isTargetCompany = entity.targetQuanziGroup.isCompany();


        // The frame must be read from the local path before fileurl is overwritten with the
        // storage name on the next line.
        Bitmap coverImg = VideoUtils.getVideoPic(c.fileurl);

        c.fileurl = ossName;
        Bitmap thumImg = coverImg;
        // Without a cover frame the video still completes, with no thumbnail set in its content.
        if (coverImg == null) {
            sendFileUploadCallback(502, entity, -3);
        } else {
            YqSize thumSize;
            // Type 14 sizes come from BitmapUtil.getThumSize; other videos use a fixed 480 by 360
            // target.
            if(c.contenttype == 14){
                thumSize = BitmapUtil.getThumSize(coverImg.getWidth(), coverImg.getHeight());
            }else{
                thumSize = new YqSize(480, 360);
            }

            // Scales only when the target is narrower than the frame, so smaller frames keep their
            // full size.
            if(thumSize.width < coverImg.getWidth()){
                thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
            }

            final String suffix = ".jpeg";
            final String picurl = getSaveTmpPicFilePath(suffix);
            ImageUtil.saveImage(thumImg, picurl, suffix);

            // 上传视频中的图片
            final String picOssname = getPicFileOssPath(c.groupId, suffix);

            String bucket;
            if(isTargetCompany){
                bucket = Servers.ossBucket;
            }else{
                bucket = CommonServer.ossBucket;
            }

            OSSAndroidUpload.upload(bucket, picOssname
                    , picurl, new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request,
                                               long currentSize, long totalSize) {
                        }
                    }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onFailure(PutObjectRequest request,
                                              ClientException clientExcepion, ServiceException serviceException) {
                            // A failed thumbnail upload still completes the video with 502,
                            // without a thumbnail.
                            FileUtil.deleteFile(picurl);
                            sendFileUploadCallback(502, entity, -3);
                        }

                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // Content is read as VideoInfo; when it does not parse, a zeroed
                            // VideoInfo is used so the thumbnail URL can still be stored.
                            Response078.VideoInfo videoInfo = GsonUtils.fromJson(c.content,
                                    Response078.VideoInfo.class);
                            if(videoInfo == null){
                                videoInfo = new Response078.VideoInfo(0, 0, 0, 0);
                            }
                            // The second argument is true for non-company target groups.
                            videoInfo.coverThumnail = ResServer.getAbsResUrl(picOssname,!isTargetCompany?true:false);
                            c.content = GsonUtils.toJson(videoInfo);

                            // The temporary JPEG is removed on both success and failure.
                            FileUtil.deleteFile(picurl);
                            sendFileUploadCallback(502, entity, -3);
                        }
                    });
        }
    }
}
