/*
 * Holds one system notice in fifteen fields: type, text date and time, a numeric createTime, an
 * unread flag, content, and user details such as icon, account, name, level, VIP flag, sex and
 * friend. It can be passed between Android components as a Parcelable and acts as a multi-type
 * list entry whose item type is type.
 */
package com.torsavio.social.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 系统通知。type 1 普通通知，2 交友客服推荐的联系人，也是列表的条目类型
 */
public class NoticeMsg implements Parcelable, MultiItemEntity {

    private int type;
    /**
     * date and time are kept as text, separate from the numeric createTime, and nothing here keeps
     * them in step.
     */
    private String date;
    private String time;
    private long createTime;
    private boolean unRead;
    private String content;
    private String iconUrl;
    private String account;
    private String name;
    private String ownerUser;
    private String otherUser;
    private String level;
    private int isVip;
    private int sex;
    private String friend;

    /**
     * Leaves every field at its default, for code that fills it through setters.
     */
    public NoticeMsg() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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

    public String getOwnerUser() {
        return ownerUser;
    }

    public void setOwnerUser(String ownerUser) {
        this.ownerUser = ownerUser;
    }

    public String getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(String otherUser) {
        this.otherUser = otherUser;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    @Override
    public int getItemType() {
        // Any type other than 1 or 2 is still returned unchanged as the item type.
        return type;
    }

    /**
     * Reads the fifteen fields in the same order writeToParcel writes them: type, date, time,
     * createTime, unRead, content, iconUrl, account, name, ownerUser, otherUser, level, isVip,
     * sex, friend. The two sides must change together, or later fields are read from the wrong
     * bytes.
     */
    protected NoticeMsg(Parcel in) {
        type = in.readInt();
        date = in.readString();
        time = in.readString();
        createTime = in.readLong();
        // unRead is carried as a byte, and any nonzero value reads back as true.
        unRead = in.readByte() != 0;
        content = in.readString();
        iconUrl = in.readString();
        account = in.readString();
        name = in.readString();
        ownerUser = in.readString();
        otherUser = in.readString();
        level = in.readString();
        isVip = in.readInt();
        sex = in.readInt();
        friend = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeLong(createTime);
        // Writes 1 or 0, so the byte read in the parcel constructor restores the flag.
        dest.writeByte((byte) (unRead ? 1 : 0));
        dest.writeString(content);
        dest.writeString(iconUrl);
        dest.writeString(account);
        dest.writeString(name);
        dest.writeString(ownerUser);
        dest.writeString(otherUser);
        dest.writeString(level);
        dest.writeInt(isVip);
        dest.writeInt(sex);
        dest.writeString(friend);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    /**
     * Lets Android rebuild a NoticeMsg from a parcel through the protected constructor and create
     * typed arrays of a given size.
     */
    public static final Creator<NoticeMsg> CREATOR = new Creator<NoticeMsg>() {
        @Override
        public NoticeMsg createFromParcel(Parcel in) {
            return new NoticeMsg(in);
        }

        @Override
        public NoticeMsg[] newArray(int size) {
            return new NoticeMsg[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out createTime, unRead, ownerUser and otherUser, so debugging those fields needs
        // their getters.
        return "NoticeMsg{type=" + type + ", date=" + date + ", time=" + time + ", content=" + content
                + ", iconUrl=" + iconUrl + ", account=" + account + ", name=" + name
                + ", level=" + level + ", isVip=" + isVip + ", sex=" + sex + ", friend=" + friend + "}";
    }
}
