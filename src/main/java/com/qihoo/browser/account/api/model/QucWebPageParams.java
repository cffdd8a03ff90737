/*
 * Holds the launch settings for a web page (title, url, request code, an extras Bundle and three
 * account strings) and moves them between processes as a Parcelable. writeToParcel and the Parcel
 * constructor share one fixed order: five strings, then the int, then the Bundle.
 */
package com.qihoo.browser.account.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：WEB页面启动参数
 */

public class QucWebPageParams implements Parcelable {
    public String title;
    public String qid;
    public String q;
    public String t;
    /**
     * Defaults to 0 when never set and is parcelled as a plain int.
     */
    public int requestCode;
    public String url;
    public Bundle extras;

    public QucWebPageParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * url is read fifth, before requestCode, mirroring writeToParcel rather than the field
     * declaration order; new fields must be added at the same position in both methods.
     */
    protected QucWebPageParams(Parcel in) {
        title = in.readString();
        qid = in.readString();
        q = in.readString();
        t = in.readString();
        url = in.readString();
        requestCode = in.readInt();
        // extras may be null and reads back as null.
        extras = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(qid);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeString(url);
        dest.writeInt(requestCode);
        dest.writeBundle(extras);
    }

    public static final Creator<QucWebPageParams> CREATOR = new Creator<QucWebPageParams>() {
        @Override
        public QucWebPageParams createFromParcel(Parcel in) {
            return new QucWebPageParams(in);
        }

        @Override
        public QucWebPageParams[] newArray(int size) {
            return new QucWebPageParams[size];
        }
    };

}
