/*
 * Bundles an account-service request for transfer as a Parcelable: four strings, the last being
 * the method name, followed by two String-to-String maps for request parameters and extras.
 * writeToParcel and the Parcel constructor must keep the same order: the four strings, then
 * params, then extra.
 */
package com.qihoo.browser.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 功能：QUC接口请求参数
 */

public class QucReqParams implements Parcelable {
    public String qid;
    public String q;
    public String t;
    public String method;
    public Map<String, String> params;
    /**
     * 扩展参数
     */
    public Map<String, String> extra;

    public QucReqParams() {

    }

    protected QucReqParams(Parcel in) {
        qid = in.readString();
        q = in.readString();
        t = in.readString();
        method = in.readString();
        // readHashMap rebuilds each map as a HashMap using String's class loader, and a null map
        // written by writeMap reads back as null.
        params = in.readHashMap(String.class.getClassLoader());
        extra = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qid);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeString(method);
        dest.writeMap(params);
        dest.writeMap(extra);
    }

    public static final Creator<QucReqParams> CREATOR = new Creator<QucReqParams>() {
        @Override
        public QucReqParams createFromParcel(Parcel in) {
            return new QucReqParams(in);
        }

        @Override
        public QucReqParams[] newArray(int size) {
            return new QucReqParams[size];
        }
    };

}
