/*
 * Holds the group list reply and the chat message model, together with the payload types that a
 * message's content JSON is parsed into through GsonUtils. Chat is the centre: it keeps server
 * ids, content and local send and display state, parses its content lazily, and builds one-line
 * previews per content type. It also converts to and from the QuanZiChatMessage database record
 * and a QuanZiGroup's last-message fields. GroupInfo writes server group data into a local
 * QuanZiGroup row, creating or updating it. FileInfo, VideoInfo, ImageInfo and LocationInfo hold
 * media details and transfer progress.
 */
package com.belvitec.fiberhome.http.response;

import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class Response078 extends BaseResponse {
	public ResultMap resultMap;

	/**
	 * total and current measure the progress of one transfer, and state takes one of the STATE_
	 * constants. The STATE_NEW default is always overwritten by the only constructor.
	 */
	public static class FileInfo {
		public static final int STATE_NEW = 0;
		public static final int STATE_UPORDOWN = 1;
		public static final int STATE_SUCCESS = 2;
		public static final int STATE_FAIL = 3;
		public static final int STATE_FINISH = 4;
		public long total;
		public long current;
		public int state = STATE_NEW;

		public FileInfo(long total, long current, int state) {

			this.total = total;
			this.current = current;
			this.state = state;
		}
	}

	/**
	 * Parsed from the content of a TYPE_COMMON_FILE message; only name is read, to build the
	 * preview text.
	 */
	public static class CommonFileInfo {
		public String name;
		public String length;
	}

	public static class VideoInfo {
		public int w, h;
		public long duration;
		public long size;
		public String coverThumnail;

		/**
		 * Sets size, duration and dimensions; coverThumnail stays null until assigned.
		 */
		public VideoInfo(int w, int h, long duration, long size) {
			super();
			this.w = w;
			this.h = h;
			this.duration = duration;
			this.size = size;
		}
	}

	/**
	 * 表情信息
	 */
	public static class EmotionInfo {
		/**
		 * des is read by the preview code, which shows only the part after its first underscore.
		 */
		public int w, h;
		public String des;

		public EmotionInfo(int w, int h) {
			super();
			this.w = w;
			this.h = h;
		}

		/**
		 * Delegates to the two-argument constructor so w and h are set the same way, then adds
		 * des.
		 */
		public EmotionInfo(int w, int h, String des) {
			this(w, h);
			this.des = des;
		}
	}

	public static class ImageInfo {
		public int width, height;
		/**
		 * The object holds two size pairs. The two-argument constructor sets only w and h, leaving
		 * width and height at 0.
		 */
		public int w, h;

		public ImageInfo(int w, int h) {
			this.w = w;
			this.h = h;
		}

		public ImageInfo() {
		}

		public ImageInfo(int w, int h, int width, int height) {
			super();
			this.w = w;
			this.h = h;
			this.width = width;
			this.height = height;
		}
	}

	public static class LocationInfo implements Serializable {
		public String address;
		public float accuracy;
		public double lon, lat;
		public int type;
		/**
		 * 原始地址
		 */
		public String oriAddress;
		public String oriAddressDes;
		/**
		 * 校正地址
		 */
		public String ajustAddress;
		public String ajustAddressDes;

		public String province;
		public String city;
		public String country;

		/**
		 * Takes latitude first, then longitude, which is the reverse of the field declaration
		 * order lon, lat.
		 */
		public LocationInfo(double lat, double lon) {
			super();
			this.lat = lat;
			this.lon = lon;
		}

		public void setAccuracy(float accuracy) {
			this.accuracy = accuracy;
		}

	}

	/**
	 * Parsed from the content of TYPE_TEXT_EXT messages, and its text is what the preview shows.
	 * ext holds a flag value such as AT and is only set through the constructor.
	 */
	public static class TextMessageExt implements Serializable {
		public static final int AT = 1;
		public String text;
		protected int ext = 0;
		public List<Long> at;

		public TextMessageExt(int ext) {
			super();
			this.ext = ext;
		}

		public String toJson() {
			return GsonUtils.toJson(this);
		}
	}

	/**
	 * Parsed from the content of TYPE_HELP_INFO messages. The preview uses the trimmed content, or
	 * title when that is blank.
	 */
	public static class HelpMessageExt implements Serializable {
		public String title;
		public String[] imageUrl;
		public String digest;
		public String content;
		public NewInfo info;

		public String url;
		public int type;
		public int targetType;
		public String targetId;
		public String companyId;
		public String columnid;
	}

	/**
	 * One chat message. content carries either plain text or a JSON payload whose shape depends on
	 * contenttype, which is one of the TYPE_ constants. sendState, displayState and freshState
	 * track local status.
	 */
	public static class Chat implements Serializable {
		/**
		 * Same value as the offset getViewType adds for messages sent by the current user.
		 */
		public static final int FLAG_MYSELF = 100;
		public static final int STATE_DISPLAY_IDLE = 100;
		public static final int STATE_DISPLAY_WORKING = 101;
		public static final int STATE_DISPLAY_REMINDING = 102;

		public static final int STATE_FRESH_NORMAL = 0;
		public static final int STATE_FRESH_FRESH = 2;

		public static final int STATE_SEND_NEW = 0;
		public static final int STATE_SEND_SENDING = 1;
		public static final int STATE_SEND_SUCCESS = 2;
		public static final int STATE_SEND_FAIL = 3;
		public static final int STATE_SEND_DOWNLOADING = 4;
		public static final int STATE_SEND_DOWNLOAD_FAIL = 5;
		public static final int STATE_FROM_NET = 6;

		public static final int LOCAL_STATE_DELETE = 1;
		public static final int LOCAL_STATE_NORMAL = 0;

		public static final int FETCH_COUNT = 20; // 一次拉取消息条数

		/**
		 * Local database id of the group, as opposed to groupId, the server id. It is read back
		 * from the stored record in convertByQuanZiChatMessage.
		 */
		public long nativeGroupId;
		public long id;// 消息id;
		public long chatid;
		public String content;
		public int contenttype = 0;// 消息类型
		public long userid;
		public String username;
		public String name;
		public int type;
		public String txpic;
		public long groupId;
		public String fileurl;
		public String createdate;
		public boolean isoriginal;// 是否原创
		public String remark;
		public int jobstatus;
		public int sendState = STATE_FROM_NET;// 发送状态,0 表示初始，1 表示发送中
												// 2 表示发送成功，3 表示发送失败,
												// 4表示下载中，5表示下载失败,6表示这条消息是从网上拿的
		public int displayState = STATE_DISPLAY_IDLE;
		public int freshState = 2;// 刷新状态,0 表示初始，2 表示刷新的事件
		/**
		 * Lazily parsed views of content, filled on the first call to getTxtExt or getHelpContent.
		 * They are not refreshed if content changes later.
		 */
		private TextMessageExt txtExt;
		private HelpMessageExt helpContent;
		/**
		 * When positive, convertToQuanZiChatMessage formats this into the stored date instead of
		 * using createdate.
		 */
		public long createms;//精确到毫秒
		public long sendTime;
		public boolean isLuckyDraw;
		/**
		 * 存本地绝对路径
		 */
		public String localFileUrl;

		public Chat() {
		}

		public Chat(long chatid, long id) {
			this.chatid = chatid;
			this.id = id;
		}

		/**
		 * Two chats match when they share a nonzero id or a nonzero chatid. For example, two chats
		 * that both have id 0 and chatid 7 are equal, while two with id 0 and chatid 0 are not.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof Chat))
				return false;
			Chat sc = (Chat) o;
			return (id != 0 && id == sc.id)
					|| (chatid != 0 && chatid == sc.chatid);
		}

		/**
		 * Adds 100 to contenttype when the message's userid equals mUserId. A text message (1)
		 * from the current user therefore yields view type 101, and one from anyone else yields 1.
		 */
		public int getViewType(int mUserId) {
			return mUserId == userid ? contenttype + 100 : contenttype;
		}

		/**
		 * For TYPE_TEXT_EXT it prefers the cached parse from getTxtExt. Otherwise, or if that
		 * parse gives null, it uses the static variant, which parses content again.
		 */
		public String getChatBriefMessage() {
			if (contenttype == Chat.TYPE_TEXT_EXT) {
				TextMessageExt ext = this.getTxtExt();
				if (ext != null)
					return ext.text;
				else
					return getChatBriefMessage(contenttype, content);
			} else
				return getChatBriefMessage(contenttype, content);
		}

		/**
		 * Parses content only while txtExt is null, so a null parse result is retried on every
		 * call.
		 */
		public TextMessageExt getTxtExt() {
			if (txtExt == null) {
				txtExt = GsonUtils.fromJson(content, TextMessageExt.class);
			}
			return txtExt;
		}

		/**
		 * Follows the same lazy rule as getTxtExt, for help payloads.
		 */
		public HelpMessageExt getHelpContent() {
			if (helpContent == null) {
				helpContent = GsonUtils.fromJson(content,
						HelpMessageExt.class);
			}
			return helpContent;
		}

		/**
		 * Values of contenttype. getChatBriefMessage maps each listed type to preview text and
		 * sends any other value, such as TYPE_DIVIDER, to the unrecognised-message placeholder.
		 */
		public static final int TYPE_NONE = 0;
		public static final int TYPE_TEXT = 1;
		public static final int TYPE_PIC = 2;
		public static final int TYPE_VOICE = 3;
		public static final int TYPE_VIDEO = 4;
		public static final int TYPE_LOCATION = 5;
		public static final int TYPE_SIGN = 6;
		public static final int TYPE_NOTICE = 7;
		public static final int TYPE_SHARE = 8;
		public static final int TYPE_COMMON_FILE = 9;
		public static final int TYPE_TEXT_EXT = 10;
		public static final int TYPE_TEXT_LINK = 11;
		public static final int TYPE_EMOTION = 12;
		public static final int TYPE_HELP_INFO = 13;
		public static final int TYPE_VIDEO_FILE = 14;

		public static final int TYPE_TOTAL_COUNT = 124;
		public static final int TYPE_DIVIDER = 21;

		/**
		 * Maps a type and its content to a one-line preview. Text and notice types return content
		 * unchanged, and media types return a fixed bracketed tag. Payload types parse content and
		 * build a tag followed by a title, file name or text.
		 */
		public static String getChatBriefMessage(int contenttype, String content) {
			// unparsable content of text/link/help types falls back to the raw content
			String con = content;
			switch (contenttype) {
			case Chat.TYPE_TEXT:
				con = content;
				break;
			case Chat.TYPE_PIC:
				con = "[图片]";
				break;
			case Chat.TYPE_VOICE:
				con = "[语音]";
				break;
			case Chat.TYPE_VIDEO:
			case Chat.TYPE_VIDEO_FILE:
				con = "[视频]";
				break;
			case Chat.TYPE_LOCATION:
				con = "[位置]";
				break;
			case Chat.TYPE_NOTICE:
				con = content;
				break;
			// A null parse yields an empty preview here, whereas text-ext and link types keep the
			// raw content.
			case Chat.TYPE_SHARE: {
				ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(
						content, ShareModel.QuanziShareModel.class);
				if (quanziModel == null)
					con = "";
				else
					con = "[链接]" + quanziModel.title;
			}
				break;
			case Chat.TYPE_COMMON_FILE: {
				CommonFileInfo cf = GsonUtils.fromJson(content,
						CommonFileInfo.class);
				// A null parse still gives the file tag with nothing after it. A parsed object
				// whose name is null appends the text null through string concatenation.
				String fName = "";
				if (cf != null)
					fName = cf.name;
				con = "[文件]" + fName;
			}
				break;
			case Chat.TYPE_TEXT_EXT: {
				TextMessageExt ext = GsonUtils.fromJson(content,
						TextMessageExt.class);
				if (ext != null)
					con = ext.text;
			}
				break;
			case Chat.TYPE_TEXT_LINK:
				LinkModel lm = GsonUtils.fromJson(content, LinkModel.class);
				if (lm != null) {
					// Type 0 shows the bare url; any other type shows the link tag followed by the
					// title.
					if (lm.type == 0) {
						con = lm.url;
					} else
						con = "[链接]" + lm.title;
				}
				break;
			case Chat.TYPE_SIGN: {
				con = "[签到]";
			}
				break;
			case Chat.TYPE_EMOTION: {
				EmotionInfo ei = GsonUtils.fromJson(content, EmotionInfo.class);
				if (ei != null && !TextUtils.isEmpty(ei.des)) {
					StringBuffer sb = new StringBuffer("[");
					// Keeps the text after the first underscore. With no underscore, indexOf gives
					// -1 and substring(0) keeps the whole des. For example, des "face_smile"
					// becomes "[smile]".
					String tmpDes = ei.des.substring(ei.des.indexOf("_") + 1);
					sb.append(tmpDes).append("]");
					con = sb.toString();
				} else
					con = "[表情]";
			}
				break;
			case Chat.TYPE_HELP_INFO: {
				HelpMessageExt helpInfo = GsonUtils.fromJson(content,
						HelpMessageExt.class);
				if (helpInfo != null) {
					String helpContent = helpInfo.content;
					// content is trimmed before the blank check, so whitespace-only content falls
					// back to the title.
					if (helpInfo.content != null)
						helpContent = helpInfo.content.trim();
					if (TextUtils.isEmpty(helpContent)) {
						con = "[链接]" + helpInfo.title;
					} else {
						con = "[链接]" + helpContent;
					}
				}
			}
				break;
			case Chat.TYPE_NONE:
				con = "";
				break;
			default: {
				con = "[不识别的消息]";
			}
			}
			return con;
		}

		/**
		 * Builds a database record for a message in the given server group. nativeGroupId is set
		 * only when QuanZiController finds a local group for groupId; otherwise the record keeps
		 * whatever default it has. The owner is the user id MyApplication reports.
		 */
		public static QuanZiChatMessage convertToQuanZiChatMessage(Chat c,
				long groupId) {
			QuanZiChatMessage qzcm = new QuanZiChatMessage();
			QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(groupId);
			if (quanZiGroup != null)
				qzcm.setNativeGroupId(quanZiGroup.getId());
			qzcm.setId(c.id);// 消息id;
			qzcm.setChatid(c.chatid);//消息服务器对应ID
			qzcm.setGroupId(groupId);//群服务器对应ID
			qzcm.setContent(c.content);
			qzcm.setOwnerId(MyApplication.getApplication().getUserIdLong());
			// Prefers the millisecond timestamp when it is set, formatting it with DateUtil. A
			// zero or negative createms falls back to the server's createdate string.
			if (c.createms > 0) {
				String str = DateUtil.dateToString(c.createms);
				qzcm.setCreatedate(str);
			} else {
				qzcm.setCreatedate(c.createdate);
			}
			qzcm.setUserid(c.userid);
			qzcm.setUsername(c.username);
			qzcm.setTxpic(c.txpic);
			qzcm.setSendTimillis(c.sendTime);
			qzcm.setType(c.contenttype);
			qzcm.setFileurl(c.fileurl);
			qzcm.setFreshState(c.freshState);
			qzcm.setSendState(c.sendState);
			qzcm.setRemark(c.remark);
			qzcm.setOriginal(c.isoriginal);
			qzcm.setJobstatus(c.jobstatus);
			qzcm.setLocalFileUrl(c.localFileUrl);
			return qzcm;
		}

		/**
		 * Reverse mapping from a stored record. createms is not restored and stays 0, so
		 * converting the result back again uses the stored createdate.
		 */
		public static Chat convertByQuanZiChatMessage(QuanZiChatMessage message) {
			Chat c = new Chat();
			c.id = message.getId();
			c.nativeGroupId = message.getNativeGroupId();
			c.chatid = message.getChatid();
			c.contenttype = message.getType();
			c.userid = message.getUserid();
			c.username = message.getUsername();
			c.txpic = message.getTxpic();
			c.groupId = message.getGroupId();
			c.fileurl = message.getFileurl();
			c.content = message.getContent();
			c.createdate = message.getCreatedate();
			c.freshState = message.getFreshState();
			c.sendState = message.getSendState();
			c.remark = message.getRemark();
			c.isoriginal = message.isOriginal();
			c.jobstatus = message.getJobstatus();
			c.sendTime = message.getSendTimillis();
			c.localFileUrl = message.getLocalFileUrl();
			return c;
		}

		/**
		 * Builds a preview Chat from a group's last-message columns. id stays 0, so equals can
		 * match such a Chat only by chatid.
		 */
		public static Chat extractByQuanZiGroup(QuanZiGroup quanZiGroup) {
			Chat c = new Chat();
			c.chatid = quanZiGroup.getLastChatid();
			c.groupId = quanZiGroup.getGroupId();
			c.content = quanZiGroup.getLastMessageContent();
			c.fileurl = quanZiGroup.getLastFileUrl();
			c.createdate = quanZiGroup.getLastMessageDate();
			c.userid = quanZiGroup.getLastUserId();
			c.username = quanZiGroup.getLastUserName();
			c.txpic = quanZiGroup.getLastUserPic();
			c.contenttype = quanZiGroup.getLastMessageType();
			return c;
		}

		/**
		 * Copies the listed fields into a new Chat and shares the already parsed txtExt object
		 * instead of parsing again. helpContent is not carried over and is parsed lazily in the
		 * copy.
		 */
		public Chat copy() {
			Chat chat = new Chat();
			chat.createms = this.createms;
			chat.nativeGroupId = this.nativeGroupId;
			chat.id = this.id;
			chat.sendTime = this.sendTime;
			chat.contenttype = this.contenttype;
			chat.userid = this.userid;
			chat.username = this.username;
			chat.txpic = this.txpic;
			chat.groupId = this.groupId;
			chat.fileurl = this.fileurl;
			chat.content = this.content;
			chat.createdate = this.createdate;
			chat.freshState = this.freshState;
			chat.sendState = this.sendState;
			chat.remark = this.remark;
			chat.isoriginal = this.isoriginal;
			chat.jobstatus = this.jobstatus;
			chat.localFileUrl = this.localFileUrl;
			chat.txtExt = this.txtExt;
			return chat;
		}

	}

	/**
	 * 群组信息
	 */
	public static class GroupInfo implements Serializable {
		/**
		 * txpic and userList are flattened into single strings when saved by
		 * saveOrUpdateToQuanZiGroup.
		 */
		public boolean isLuckyDraw;
		public String index;
		public boolean isDelete;
		public String joindate;
		public String[] txpic;
		public long id;
		public String name;
		public int type;
		public int groupcount;
		public boolean istop;

		/**
		 * 从群组信息转变而得
		 */
		public static QuanZiGroup saveOrUpdateToQuanZiGroup(GroupInfo gi) {
			// Reuses the local group with this server id, or creates one. A group whose type is 6
			// is returned at once, with no update or save.
			QuanZiGroup quanziGroup = QuanZiController.getQuanZiGoup(gi.id);
			if (quanziGroup == null)
				quanziGroup = new QuanZiGroup(gi.id);
			if (quanziGroup.getType() == 6) {
				return quanziGroup;
			}
			// getUserId_2 must hold a decimal integer string; otherwise Integer.parseInt throws
			// NumberFormatException and nothing is saved.
			quanziGroup.setOwnerId(Integer.parseInt(MyApplication
					.getApplication().getUserId_2()));
			// Puts a '#' before each picture string and then strips the first one. For example,
			// {"a","b"} becomes "a#b" and an empty array becomes an empty string. A null array
			// leaves the stored pictures unchanged.
			if (gi.txpic != null) {
				StringBuffer sb = new StringBuffer();
				for (String s : gi.txpic) {
					sb.append("#").append(s);
				}
				quanziGroup.setUsersPic(sb.length() > 0 ? sb.substring("#".length()) : "");
			}
			quanziGroup.setLuckyDraw(gi.isLuckyDraw);
			quanziGroup.setCreateName(gi.name);
			quanziGroup.setJoinDate(gi.joindate);
			quanziGroup.setPlacedTop(gi.istop);
			quanziGroup.setType(gi.type);
			quanziGroup.setGroupCount(gi.groupcount);
			quanziGroup.setDeleted(gi.isDelete);
			// Joins member names the same way with a space separator; a null userList keeps the
			// previous names.
			if (gi.userList != null) {
				StringBuffer sb = new StringBuffer();
				for (GroupMember groupMember : gi.userList) {
					sb.append(" ").append(groupMember.name);
				}
				quanziGroup.setGroupMemberNames(sb.length() > 0 ? sb.substring(" ".length()) : "");
			}
			// A nonzero local id means the row already exists, so it is updated in place;
			// otherwise it is inserted.
			if (quanziGroup.getId() != 0)
				quanziGroup.update(quanziGroup.getId());
			else
				quanziGroup.save();
			return quanziGroup;
		}

		public GroupMember[] userList;
	}

	public static class GroupMember implements Serializable {
		public String nickName;
		public String name;
		public String mobile;
		public long id;
		public long userId;
	}

	/**
	 * fileHelperGroup and remindGroup are single groups returned alongside the main group list in
	 * objList.
	 */
	public class ResultMap {
		public GroupInfo fileHelperGroup;
		// 群列表
		public List<GroupInfo> objList;
		public GroupInfo remindGroup;
	}
}
