/*
 * Value object for one saved large emotion. The constructor fixes the event type, id, local and
 * OSS URIs and content. Width and height are set separately through setEmotionSizeParams and stay
 * 0 until that call.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

/**
 * 收藏的大表情，一行一个以 json 存在表情收藏文件中
 */
public class EmotionEntity {

    private int eventType;
    private String id;
    private String localUri;
    private String ossUri;
    private String content;
    private int width;
    private int height;

    public EmotionEntity(int eventType, String id, String localUri, String ossUri, String content) {
        this.eventType = eventType;
        this.id = id;
        this.localUri = localUri;
        this.ossUri = ossUri;
        this.content = content;
    }

    public void setEmotionSizeParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getEventType() {
        return eventType;
    }

    public String getId() {
        return id;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getOssUri() {
        return ossUri;
    }

    public String getContent() {
        return content;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
