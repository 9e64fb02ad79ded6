/*
 * Describes one video entry that can be shown as a list row and also passed between Android
 * components inside a Parcel. The constructor's int becomes the row type returned by getItemType.
 * The Parcel constructor and writeToParcel move type, videoUrl and iconUrl in the same order.
 */
package com.torsavio.social.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 视频。type 1 加密（需要会员），2 公开，也是列表的条目类型
 */
public class VideoData implements Parcelable, MultiItemEntity {

    private int type;
    private String videoUrl;
    private String iconUrl;

    public VideoData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: an int, then two strings.
     * Reordering either side would shift every later value.
     */
    protected VideoData(Parcel in) {
        type = in.readInt();
        videoUrl = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(videoUrl);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild VideoData objects and to allocate typed arrays of them.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
