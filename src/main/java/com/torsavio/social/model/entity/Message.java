/*
 * Holds one chat message as eleven fields with plain getters and setters. It can be passed between
 * Android components as a Parcelable and acts as a multi-type list entry whose item type is type.
 * toString prints every field.
 */
package com.torsavio.social.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 聊天消息。type 为界面类型 0-9（见 MessageTypeEntity），也是列表的条目类型。
 * 收到的消息 json 由 Gson 解析，键为 content、type、second、isDecode、videoUrl
 */
public class Message implements Parcelable, MultiItemEntity {

    private long id;
    private String owner;
    private String account;
    private int type;
    private String content;
    private int state;
    private boolean read;
    private long createTime;
    private String videoUrl;
    private int isDecode;
    private int second;

    /**
     * Leaves every field at 0, null or false, for Gson parsing and for code that fills fields
     * through setters.
     */
    public Message() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getIsDecode() {
        return isDecode;
    }

    public void setIsDecode(int isDecode) {
        this.isDecode = isDecode;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public int getItemType() {
        // Because type is used directly, calling setType also changes how a list presents this
        // message.
        return type;
    }

    /**
     * Reads the eleven fields in exactly the order writeToParcel writes them. A new field must be
     * added at the same position on both sides, or every later field is read from the wrong bytes.
     */
    protected Message(Parcel in) {
        id = in.readLong();
        owner = in.readString();
        account = in.readString();
        type = in.readInt();
        content = in.readString();
        state = in.readInt();
        // read travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back as
        // true.
        read = in.readByte() != 0;
        createTime = in.readLong();
        videoUrl = in.readString();
        isDecode = in.readInt();
        second = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(owner);
        dest.writeString(account);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeInt(state);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeString(videoUrl);
        dest.writeInt(isDecode);
        dest.writeInt(second);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Required by Parcelable: it rebuilds a Message through the parcel constructor, and newArray
     * creates a typed array of the requested size.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public String toString() {
        // Includes content along with every other field, so a logged message shows its full text.
        return "Message{id=" + id + ", owner=" + owner + ", account=" + account + ", type=" + type
                + ", content=" + content + ", state=" + state + ", read=" + read
                + ", createTime=" + createTime + ", videoUrl=" + videoUrl
                + ", isDecode=" + isDecode + ", second=" + second + "}";
    }
}
