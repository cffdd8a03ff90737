package com.qh.mse.plugin.aidl.entity;

import android.os.Bundle;

import com.qihoo.messenger.annotation.Keep;

/**
 * The host's listener of the pop: 10001 opened, 10002 refused or not possible.
 */
@Keep
public interface AnswerListener {
    void onResult(int code, String message, Bundle extra);
}
