/*
 * Holds one row of the home feed list. The int given to the constructor is returned by both
 * getType and getItemType, so the list adapter picks the row layout from it. Every other field
 * keeps its default (null or 0) until a setter fills it, and the class checks none of the values
 * it stores.
 */
package com.torsavio.social.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 首页列表条目。type 1 用户，2 插入的活动，也是列表的条目类型
 */
public class RoundItemData implements MultiItemEntity {

    /**
     * Changing this through setType also changes what getItemType reports, so the adapter picks a
     * different layout the next time it binds this row.
     */
    private int type;
    private String account;
    private String name;
    private String iconUrl;
    private int age;
    private String address;
    /**
     * Flags such as isVIP, isAttention and isLegalizeVideo are plain ints, not booleans, and no
     * range is enforced on them here.
     */
    private int isVIP;
    private int isAttention;
    private int level;
    private int sex;
    private int isLegalizeVideo;
    /**
     * title, content and time sit on the same object as the user fields, and nothing in this class
     * ties either set to a particular type value.
     */
    private String title;
    private String content;
    private String time;

    public RoundItemData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsLegalizeVideo() {
        return isLegalizeVideo;
    }

    public void setIsLegalizeVideo(int isLegalizeVideo) {
        this.isLegalizeVideo = isLegalizeVideo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the same field as getType; MultiItemEntity needs this method so the adapter can map
     * each row to its layout.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
