package com.qh.mse.plugin.aidl.entity;

import com.qihoo.messenger.annotation.Keep;

/**
 * What the plug-in serves to its host through the messenger.
 */
@Keep
public interface AnswerApi {
    void openAnswerPop(AnswerListener listener);

    boolean isAnswerPopShowing();
}
