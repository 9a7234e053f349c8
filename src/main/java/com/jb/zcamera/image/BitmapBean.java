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

    /** The same picture: the same address (a bean without one is equal only to itself). */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof BitmapBean && mUri != null && mUri.equals(((BitmapBean) o).mUri);
    }

    @Override
    public int hashCode() {
        return mUri != null ? mUri.hashCode() : System.identityHashCode(this);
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

    /** Kinds of ad a preview list may hold in place of a picture; 0 for a picture. */
    private static final int AD_FACEBOOK = 1;
    private static final int AD_ADMOB = 2;
    private static final int AD_NATIVE_CONTENT = 3;
    private static final int AD_NATIVE_APP_INSTALL = 4;

    /** The ad this item stands for, or 0; not kept in a parcel, ads are never passed on. */
    private int mAdKind;

    /** Whether this item is an ad page, not a picture. */
    public boolean isAd() {
        return mAdKind != 0;
    }

    public boolean isFaceBookAd() {
        return mAdKind == AD_FACEBOOK;
    }

    public void setIsFaceBookAd() {
        mAdKind = AD_FACEBOOK;
    }

    public boolean isAdmobAd() {
        return mAdKind == AD_ADMOB;
    }

    public void setIsAdmobAd() {
        mAdKind = AD_ADMOB;
    }

    public boolean isNativeContentAd() {
        return mAdKind == AD_NATIVE_CONTENT;
    }

    public void setIsNativeContentAd() {
        mAdKind = AD_NATIVE_CONTENT;
    }

    public boolean isNativeAppInstallAd() {
        return mAdKind == AD_NATIVE_APP_INSTALL;
    }

    public void setIsNativeAppInstallAd() {
        mAdKind = AD_NATIVE_APP_INSTALL;
    }
}
