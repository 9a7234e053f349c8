package com.jb.zcamera.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of the gallery: where it is, what it is and how it is turned.
 */
public class BitmapBean implements Parcelable {

    public long mId;
    /** One of {@link MediaTypes}. */
    public int mType;
    public String mPath;
    public Uri mUri;
    /** Clockwise rotation in degrees. */
    public int mDegree;
    public long mDate;
    public int mWidth;
    public int mHeight;
    /** Whether the file can be read. */
    public boolean mIsAble = true;

    public BitmapBean() {
    }

    protected BitmapBean(Parcel in) {
        mId = in.readLong();
        mType = in.readInt();
        mPath = in.readString();
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mDegree = in.readInt();
        mDate = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mIsAble = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeString(mPath);
        dest.writeParcelable(mUri, flags);
        dest.writeInt(mDegree);
        dest.writeLong(mDate);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mIsAble ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };
}
