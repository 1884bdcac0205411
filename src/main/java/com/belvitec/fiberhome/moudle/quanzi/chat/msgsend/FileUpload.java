/*
 * Uploads chat attachments one at a time. Each file goes to an OSS bucket first, then the app
 * server is told about the message. Each outcome is written to the local message database and
 * reported through CallBackDelivery. addToList queues a Chat and starts send only when nothing is
 * in flight. send polls the queue and routes by content type. The server-response callback, the
 * upload failure callback and the thumbnail failure path each lead back to send, so queued chats
 * are handled strictly one after another. Company groups use the Servers bucket and host, other
 * groups the CommonServer ones. Videos take an extra step: a cover thumbnail is uploaded and
 * recorded in the content JSON before the server call.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgsend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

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
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request083;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.http.response.Response078.FileInfo;
import com.belvitec.fiberhome.http.response.Response078.ImageInfo;
import com.belvitec.fiberhome.http.response.Response078.VideoInfo;
import com.belvitec.fiberhome.http.response.Response083;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyHttpUtils.RequestCallback;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VideoUtils;
import com.belvitec.fiberhome.util.VolleyImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileUpload {
	private CallBackDelivery mDeliver;
	/**
	 * Set when send takes a Chat and cleared when the chain for that chat calls send again;
	 * addToList relies on it so a second upload does not start alongside the first.
	 */
	private boolean isSending;
	private ConcurrentLinkedQueue<Chat> pendingFileChats = new ConcurrentLinkedQueue<Chat>();
	
	private boolean isCompanyGroup;
	
	public FileUpload(CallBackDelivery mDeliver,boolean isCompanyGroup) {
		super();
		this.mDeliver = mDeliver;
		this.isCompanyGroup = isCompanyGroup;
	}
	
	public void addToList(Chat c){
		pendingFileChats.offer(c);
		if(!isSending){
			send();
		}
	}

	public void send(){
		// Cleared before polling so that, when the queue turns out empty, the next addToList call
		// starts sending again.
		isSending = false;
		Chat c = pendingFileChats.poll();
		if(c!=null){
			isSending = true;
			// content types: 2 image, 3 voice, 4/14 video, 9 common file
			switch (c.contenttype) {
			case 2:
				sendImage(c);
				break;
			case 3:
				sendVoice(c);
				break;
			case 4:
			case 14:
				sendVideo(c);
				break;
			case 9:
				sendCommonFile(c);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The suffix keeps the original extension, e.g. "report.pdf" gives ".pdf" and key
	 * "chat/42/files/<seq>.pdf"; a name with no dot gives an empty suffix.
	 */
	private void sendCommonFile(Chat chat){
		File sendfile = new File(chat.fileurl);
		String filename = sendfile.getName();
		String suffix = "";
		int index = filename.lastIndexOf(".");
		if(index!=-1){
			suffix = filename.substring(index);
		}
		String ossname = "chat/" + chat.groupId + "/files/" + get20SeqNum() + suffix;
		UploadAPP083(chat, ossname, chat.fileurl,false);
	}
	
	/**
	 * GIFs upload unchanged. Other images are decoded with rotation applied and re-saved as jpeg
	 * or png in a temporary file that is deleted after upload. Non-original images are also scaled
	 * down, and their new size is written into the content JSON. If the local file does not exist,
	 * fileurl is sent straight to the server as the file name.
	 */
	private void sendImage(final Chat c){
		String picurl = c.fileurl;
		String ossname = null;
		boolean isTempFile = false;
		File sendfile = new File(c.fileurl);
		String filename = sendfile.getName();
		if(sendfile.exists()){
			String pictype = filename.substring(filename.lastIndexOf("."));
			if(pictype!=null &&pictype.toLowerCase().equals(".gif")){
				ossname = "chat/" + c.groupId + "/images/" + get20SeqNum() + ".gif";
			}else{
				String suffix = ".jpeg";
				if (pictype != null && pictype.toLowerCase().equals(".png")) {
					suffix = ".png";
				}
				ossname = "chat/" + c.groupId + "/images/" + get20SeqNum()+ suffix;
				if(!c.isoriginal){
					// The bounds are half the screen width and half the screen height, so a
					// non-original picture is reduced to about a quarter of the screen area before
					// upload.
					Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication())/2, ScreenUtils.getScreenHeight(MyApplication.getApplication())/2);
					if(bitmap!=null){
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						setChatPicWidthAndHeight(width, height, c);
						// Written to the external storage root under a fresh sequence name;
						// isTempFile makes UploadAPP083 delete it once the upload succeeds.
						String picurlnew = Environment.getExternalStorageDirectory() + "/"+ get20SeqNum() + suffix;
						ImageUtil.saveImage(bitmap, picurlnew,suffix);
						picurl = picurlnew;
						isTempFile = true;
					}
				}else{
					Bitmap bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
					if(bitmap!=null){
						String picurlnew = Environment.getExternalStorageDirectory() + "/"+ get20SeqNum() + suffix;
						ImageUtil.saveImage(bitmap, picurlnew,suffix);
						picurl = picurlnew;
						isTempFile = true;
					}
				}
			}
		}else{
			sendFileInternal(c, c.fileurl);
			return;
		}

		// A web URL here means the image needs no OSS upload and only the server call is made.
		if(BaseUtils.isHttpUrl(picurl)){
			sendFileInternal(c, picurl);
		}else{
			UploadAPP083(c, ossname, picurl,isTempFile);
		}
	}

	private void sendVoice(final Chat c){
		String picurl = c.fileurl;
		File sendfile = new File(c.fileurl);
		String filename = sendfile.getName();
		// Voice and video keys reuse the local file's extension under their own folder of the
		// group.
		String ossname = "chat/" + c.groupId + "/voice/" + get20SeqNum() + filename.substring(filename.lastIndexOf("."));
		if(BaseUtils.isHttpUrl(picurl)){
			sendFileInternal(c, picurl);
		}else{
			UploadAPP083(c, ossname, picurl, false);
		}
	}

	private void sendVideo(final Chat c){
		String picurl = c.fileurl;
		File sendfile = new File(c.fileurl);
		String filename = sendfile.getName();
		String ossname = "chat/" + c.groupId + "/video/" + get20SeqNum() + filename.substring(filename.lastIndexOf("."));
		if(BaseUtils.isHttpUrl(picurl)){
			sendFileInternal(c, picurl);
		}else{
			UploadAPP083(c, ossname, picurl,false);
		}
	}

	/**
	 * Grabs a frame from the local video, shrinks it and saves it as a jpeg. It then uploads it
	 * and stores its absolute URL as coverThumnail in the content JSON before calling the server
	 * with the video's OSS key. If the thumbnail upload fails, the message is still sent, just
	 * without a cover.
	 */
	private void sendVideoThumnailCover(final Chat c,final String ossName){
		Bitmap coverImg = VideoUtils.getVideoPic(c.fileurl);
		Bitmap thumImg = coverImg;
		final String bucket;
		YqSize thumSize;
		if(c.contenttype == 14){
			thumSize = BitmapUtil.getThumSize(coverImg.getWidth(),coverImg.getHeight());
		}else{
			thumSize = new YqSize(480, 360);
		}
		// The frame is scaled only when the target is narrower, e.g. a 1920-wide frame of type 4
		// becomes 480x360, while a 320-wide frame is kept as is.
		if(thumSize.width < coverImg.getWidth()){
			thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
		}
		String suffix = ".jpeg";
		String picurl = Environment.getExternalStorageDirectory() + "/"+ get20SeqNum() + suffix;
		ImageUtil.saveImage(thumImg, picurl,suffix);
		final String picurlClone = picurl;
		final String picOssname = "chat/" + c.groupId + "/images/" + get20SeqNum() + suffix;
		if(isCompanyGroup){
			bucket = Servers.ossBucket;
		}else{
			bucket = CommonServer.ossBucket;
		}
		OSSAndroidUpload.upload(bucket, picOssname, picurlClone,new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request,long currentSize, long totalSize) {
			}
		},new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request,ClientException clientExcepion,ServiceException serviceException) {
				sendFileInternal(c, ossName);
			}

			@Override
			public void onSuccess(PutObjectRequest request,PutObjectResult result) {
				// Content that does not parse to VideoInfo is replaced by an all-zero VideoInfo,
				// so the cover URL can still be stored.
				VideoInfo videoInfo = GsonUtils.fromJson(c.content, VideoInfo.class);
				if(videoInfo == null){
					videoInfo = new VideoInfo(0, 0, 0, 0);
				}
				videoInfo.coverThumnail = ResServer.getAbsResUrl(picOssname, !isCompanyGroup);
				c.content = GsonUtils.toJson(videoInfo);
				sendFileInternal(c, ossName);
			}
		});
	}

	/**
	 * Acts only on image chats (type 2). Empty content gets a fresh ImageInfo; otherwise the
	 * existing JSON keeps its other fields and only width and height change. If parsing yields
	 * null, info stays null and that is what is serialized.
	 */
	public static void setChatPicWidthAndHeight(int width, int height,	Chat chat) {
		if (chat != null && chat.contenttype == 2) {
			ImageInfo info;
			if(TextUtils.isEmpty(chat.content)){
				info = new ImageInfo();
				info.width = width;
				info.height = height;
			}else{
				info = GsonUtils.fromJson(chat.content, ImageInfo.class);
				if(info!=null){
					info.width = width;
					info.height = height;
				}
			}
			chat.content = GsonUtils.toJson(info);
		}
		
	}

	@SuppressWarnings("unchecked")
	private void sendFileInternal(final Chat chat,String ossname){
		Request083 request = new Request083();
        request.userId = MyApplication.getApplication().getUserId_2();
        // A null or empty name leaves fileName unset; otherwise the OSS key is turned into an
        // absolute resource URL for the right server.
        if(ossname!=null&&ossname.length()>0){
    		request.fileName = ResServer.getAbsResUrl(ossname, !isCompanyGroup);
        }
        request.type = chat.contenttype;
        request.groupId = chat.groupId;
        request.isOriginal = chat.isoriginal;
        QuanZiGroup group = QuanZiController.getQuanZiGoup(chat.groupId);
		if(group != null){
			request.groupName = group.getCreateName();
		}
        request.content = AESOperator.getInstance().encrypt(chat.content);
        final Gson gson = new Gson();
        String requestString = gson.toJson(request);
        String hostUrl;
        if(isCompanyGroup){
        	hostUrl = Servers.server_network_group;
        }else{
        	hostUrl = CommonServer.server_network_group;
        }
		MyHttpUtils.post(MyApplication.getContext(), hostUrl, requestString,new RequestCallback() {
					@Override
					public void success(String result) {
						// A null result fails the message with -3 and returns early, so send runs
						// once here rather than again at the end.
						if(result==null){
							failRequestAndMakeReqestAgainLogic(chat.groupId, chat,3);
							deliveryCallBack(3, chat.groupId, chat.id, -3);
							send();
							return;
						}
						String response = result;
						if(TextUtils.isEmpty(response)){
							failRequestAndMakeReqestAgainLogic(chat.groupId, chat,3);
							deliveryCallBack(3, chat.groupId, chat.id, -1);
						}else{
							try{
								Response083 resp = gson.fromJson(response, Response083.class);
								// On code 0 the server's chat id and time are adopted and the
								// state becomes 2. Videos get a FileInfo remark with state 2.
								// Images keep their local path in remark before fileurl is
								// replaced by the server URL.
								if(resp.code == 0){
				        			chat.chatid = resp.resultMap.chatid;
									// createms is preferred when positive; otherwise the server's
									// preformatted createdate is used.
									if(resp.resultMap.createms > 0){
							        	chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
									}else{
										chat.createdate = resp.resultMap.createdate;
									}
									chat.sendState = 2;
									
				        			if(4 == chat.contenttype 
				        					|| 14 == chat.contenttype){
										chat.remark = GsonUtils.toJson(new FileInfo(0, 0, 2));
				        			}else if(2 == chat.contenttype){
										chat.remark = chat.fileurl;
				        			}
									chat.fileurl = resp.resultMap.fileurl;
									// The local row and the group's last-message info are updated
									// before the success callback, so listeners that reload from
									// the database see the sent state.
									QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
									m.update(m.getId());
									QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
									if(q!=null){
										q.saveOrUpdateLastChatMessageInfo(chat);
									}
									deliveryCallBack(2, chat.groupId, chat.id, resp.code);
									// Passes the new chat id and prevChatId so MessagePuller can
									// check for messages missing between them.
									MessagePuller.checkLostMsg(chat.groupId,resp.resultMap.chatid,resp.resultMap.prevChatId,isCompanyGroup);
								}else{
									// Code 1 also clears the group's local messages and code 5
									// shows the server message; every non-zero code marks the chat
									// failed with that code as result.
									if(resp.code == 1){
										QuanZiController.clearQuanZiMessageByGroupId(chat.groupId);
									}else if(resp.code == 5){
										ToastUtil.showShort(resp.message);
									}
									failRequestAndMakeReqestAgainLogic(chat.groupId, chat,3);
									deliveryCallBack(3, chat.groupId, chat.id, resp.code);
			    				}
			    			}catch (Exception e) {
			    				// An unparsable response or a missing resultMap ends here and
			    				// reports failure with -2.
			    				e.printStackTrace();
			    				failRequestAndMakeReqestAgainLogic(chat.groupId, chat,3);
			    				deliveryCallBack(3, chat.groupId, chat.id, -2);
			    			}
						}
						// Moves to the next queued chat after either outcome of a non-null
						// response.
						send();
					}
				});
    }
	
	private void deliveryCallBack(int procesCode,long groupId,long dbChatId, int resultCode) {
		if(mDeliver!=null){
			mDeliver.deliver(procesCode, groupId, dbChatId, resultCode);
		}
	}

	/**
	 * Shared failure handling: stores the given state, gives type 4 videos a FileInfo remark with
	 * state 3, then saves the row and the group's last-message info.
	 */
	public static void failRequestAndMakeReqestAgainLogic(long groupId,
            Chat chat, int resultState) {
		chat.sendState = resultState;
		if (4 == chat.contenttype) {
			chat.remark = GsonUtils.toJson(new FileInfo(0, 0, 3));
		}
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
		m.update(m.getId());
		QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
		if (q != null) {
			q.saveOrUpdateLastChatMessageInfo(chat);
		}
	}

	public static String get20SeqNum(){
		// getDateTimeSeq gives 17 digits and the random part is always 100 to 999, so the result
		// is 20 digits long.
		return getDateTimeSeq() + (new Random().nextInt(900)+100);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeSeq(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return format.format(new Date());
	}
	
	/**
	 * Uploads the local file at picurl to the group's bucket under key picname. A failure marks
	 * the chat failed with -3 and moves on. A success deletes a temporary file if asked, then
	 * routes videos through the thumbnail step and sends all others straight to the server.
	 */
	public void UploadAPP083(final Chat c,final String picname,
			final String picurl,final boolean deleteAfterSend) {
		final String bucket;
		if(isCompanyGroup){
			bucket = Servers.ossBucket;
		}else{
			bucket = CommonServer.ossBucket;
		}
		OSSAndroidUpload.upload(bucket, picname, picurl,new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request,long currentSize, long totalSize) {
				if(4 == c.contenttype){
					QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, c.groupId);
		            // Progress is only saved once it passes 2 percent, e.g. 5 of 100 bytes gives
		            // 5, which stores FileInfo(total, current, 1) and reports state 1 with code
		            // 99.
		            if(100*currentSize/totalSize>2){
				        m.setRemark(new Gson().toJson(new FileInfo(totalSize, 
								                currentSize, 1)));
						m.update(m.getId());
						deliveryCallBack(1, c.groupId, c.id,99);
		            }
				}
			}
		}, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request,	ClientException clientExcepion,
					ServiceException serviceException) {
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				failRequestAndMakeReqestAgainLogic(c.groupId, c,3);
				deliveryCallBack(3, c.groupId, c.id,-3);
				send();
			}
			@Override
			public void onSuccess(PutObjectRequest request,PutObjectResult result) {
				if(deleteAfterSend){
					File file = new File(picurl);
					if(file.exists()){
						file.delete();
					}
				}
				// The OSS key, not a URL, is passed on; sendFileInternal turns it into the
				// absolute URL.
				String ossurl = picname;
				// 发送消息到APP服务器
				if (c.contenttype == 4 || c.contenttype == 14) {
					sendVideoThumnailCover(c, ossurl);
				} else {
					sendFileInternal(c, ossurl);
				}
			}
		});
	}
}
