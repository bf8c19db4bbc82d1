/*
 * Share content that can travel in a Parcel, such as an Intent extra; the private constructor
 * reads the fields back in exactly the order writeToParcel writes them.
 */
package com.selsavex.share.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容
 */
public class ShareModel implements Parcelable {
    public String title;
    public String shareUrl;
    public String imagePath;
    public String imageUrl;
    public int applogoId;
    public String userId;
    public String sharePageName;

    public ShareModel() {
    }

    /**
     * Reordering these reads without matching writeToParcel would scramble the fields.
     */
    private ShareModel(Parcel in) {
        title = in.readString();
        shareUrl = in.readString();
        imagePath = in.readString();
        imageUrl = in.readString();
        applogoId = in.readInt();
        userId = in.readString();
        sharePageName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shareUrl);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeInt(applogoId);
        dest.writeString(userId);
        dest.writeString(sharePageName);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel source) {
            return new ShareModel(source);
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };
}
