/*
 * Carries a signed-in account's fields across process boundaries as a Parcelable. writeToParcel
 * flattens the phone-binding flag, ten strings and an optional Bundle in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Key/value data
 * without a public field lives in a private Bundle reached through getExtra, getStringExtra and
 * setExtra.
 */
package com.qihoo.browser.account.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：帐号信息模块
 */

public class AccountInfo implements Parcelable {
    /**
     * 手机号是否绑定
     */
    public boolean isMobileBind;
    /**
     * 操作该帐号的用户id
     */
    public String mQid;
    /**
     * 判断是否登陆态的cookie
     */
    public String mCookie;
    public String mQ;
    public String mT;
    public String mUserName;
    public String mNickName;
    public String mAvatarUrl;
    public String mSecPhoneNumber;
    public String mSecPhoneZone;
    /**
     * 快速登录第三方帐号平台
     */
    public String mPlatform;

    /**
     * May be null; it is written and read as a Bundle, so a null stays null across a parcel round
     * trip.
     */
    private Bundle mExtra;

    public Bundle getExtra() {
        return mExtra;
    }

    /**
     * Returns null both when no extra Bundle is set and when the key is absent, so callers cannot
     * tell the two cases apart.
     */
    public String getStringExtra(String key) {
        if (mExtra != null) {
            return mExtra.getString(key);
        }
        return null;
    }

    public void setExtra(Bundle extra) {
        mExtra = extra;
    }

    public AccountInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order here must match writeToParcel exactly; adding, removing or reordering a field
     * on one side only shifts every later read onto the wrong field.
     */
    protected AccountInfo(Parcel in) {
        // The boolean travels as a byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isMobileBind = in.readByte() != 0;
        mQid = in.readString();
        mCookie = in.readString();
        mQ = in.readString();
        mT = in.readString();
        mUserName = in.readString();
        mNickName = in.readString();
        mAvatarUrl = in.readString();
        mSecPhoneNumber = in.readString();
        mSecPhoneZone = in.readString();
        mPlatform = in.readString();
        mExtra = in.readBundle();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isMobileBind ? 1 : 0));
        dest.writeString(mQid);
        dest.writeString(mCookie);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeString(mUserName);
        dest.writeString(mNickName);
        dest.writeString(mAvatarUrl);
        dest.writeString(mSecPhoneNumber);
        dest.writeString(mSecPhoneZone);
        dest.writeString(mPlatform);
        dest.writeBundle(mExtra);
    }

    /**
     * Android's Parcel framework looks up this static field to rebuild single instances and
     * arrays.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
