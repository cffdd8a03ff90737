/*
 * Declares one call that starts an account web page from a parameter object, passing a listener
 * along with it.
 */
package com.qihoo.browser.account.api;

import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.QucWebPageParams;
import com.qihoo.messenger.annotation.Keep;

/**
 * Opens the account plug-in's web pages.
 */
@Keep
public interface IQucWebPageStarter {
    void startWebPage(QucWebPageParams params, IQucWebPageListener listener);
}
