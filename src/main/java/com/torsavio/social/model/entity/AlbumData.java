/*
 * Holds one album photo as a type and a URL. It can be passed between Android components as a
 * Parcelable and serves as a multi-type list entry whose item type equals type.
 */
package com.torsavio.social.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 相册图片。type 1 加密（需要会员），2 公开，也是列表的条目类型
 */
public class AlbumData implements Parcelable, MultiItemEntity {

    private int type;
    private String photoUrl;

    /**
     * Only the type is set here; photoUrl stays null until setPhotoUrl is called.
     */
    public AlbumData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, type then photoUrl. Changing one
     * side without the other misreads the parcel.
     */
    protected AlbumData(Parcel in) {
        type = in.readInt();
        photoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel in) {
            return new AlbumData(in);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };
}
