/*
 * Carries one chat user's account, name, icon and send count, all as strings, and lets Android
 * pass it between components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the four fields in the same order, because a Parcel is read back in sequence.
 */
package com.torsavio.social.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageUser implements Parcelable{

    private String account;
    private String name;
    private String icon;
    private String sendCount;

    public MessageUser(){}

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSendCount() {
        return sendCount;
    }

    public void setSendCount(String sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * put values into the wrong fields.
     */
    protected MessageUser(Parcel in) {
        account = in.readString();
        name = in.readString();
        icon = in.readString();
        sendCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(sendCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this factory to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<MessageUser> CREATOR = new Creator<MessageUser>() {
        @Override
        public MessageUser createFromParcel(Parcel in) {
            return new MessageUser(in);
        }

        @Override
        public MessageUser[] newArray(int size) {
            return new MessageUser[size];
        }
    };


}
