package com.qihoo.browser.account.api;

import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.messenger.annotation.Keep;

/**
 * User-info requests of the account plug-in; the request's method names what is done.
 */
@Keep
public interface IQucUserInfoApi {
    void request(QucReqParams params, IQucUserInfoListener listener);
}
