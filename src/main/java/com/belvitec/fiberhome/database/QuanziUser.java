/*
 * Stores one contact of the logged-in user as a row in the local database through the DataSupport
 * base class. Each row links a contact's user id to the owner's id and carries the contact kind,
 * the add and verify state, and display data such as name, phone and sort letter. Callers fill it
 * through setters and read it back through getters. type and state are plain ints whose values are
 * listed on the fields.
 */
package com.belvitec.fiberhome.database;

import com.belvitec.opensource.litepal.crud.DataSupport;

/**
 * 联系人(好友、家人)(本地数据库)
 */
public class QuanziUser extends DataSupport {
    /** 本地id */
    private long id;
    /** 联系人的用户id */
    private long userId;
    /** 当前登录用户id */
    private long ownerId;
    /** 类型:1家人 2好友 */
    private int type;
    /** 状态:0已添加 1待验证 2待添加 3待邀请 */
    private int state;
    private String name;
    private String mobile;
    private String imgUrl;
    /** 部门 */
    private String dept;
    /** 备注 */
    private String desc;
    /** 家人关系 */
    private String relation;
    /** 索引字母 */
    private String indexChar;

    /**
     * There is no setter for id, so callers of this class cannot choose the local row id.
     */
    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * ownerId has a setter but no getter here, so it can only be read back through database
     * queries, not through this object.
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getIndexChar() {
        return indexChar;
    }

    public void setIndexChar(String indexChar) {
        this.indexChar = indexChar;
    }
}
