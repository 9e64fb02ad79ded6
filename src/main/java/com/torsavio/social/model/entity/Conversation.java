/*
 * Mutable record of one chat thread between an owner account and another party, holding the other
 * side's name and icon, the latest content, its update time and an unread count. It extends
 * ConversationTypeEntity, and its type value is passed in only through the int constructor.
 */
package com.torsavio.social.model.entity;

import com.torsavio.social.model.viewtype.ConversationTypeEntity;

public class Conversation extends ConversationTypeEntity {

    private String ownerAcount;
    private String otherAcount;
    private String otherIconUrl;
    private String otherName;
    private String content;


    private long updateTime;
    private int unRead;

    /**
     * Leaves this class's fields at Java defaults: null strings, zero update time and zero unread
     * count.
     */
    public Conversation(){}

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    /**
     * Passes the view type up to ConversationTypeEntity; this class's own fields stay unset until
     * their setters are called.
     */
    public Conversation(int type) {
        super(type);
    }

    public String getOwnerAcount() {
        return ownerAcount;
    }

    public void setOwnerAcount(String ownerAcount) {
        this.ownerAcount = ownerAcount;
    }

    public String getOtherAcount() {
        return otherAcount;
    }

    public void setOtherAcount(String otherAcount) {
        this.otherAcount = otherAcount;
    }

    public String getOtherIconUrl() {
        return otherIconUrl;
    }

    public void setOtherIconUrl(String otherIconUrl) {
        this.otherIconUrl = otherIconUrl;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
