/*
 * Declares the account calls a client makes through the messenger. They cover custom auth
 * platforms, login status and last platform, login-change listener registration, refresh, client
 * auth key setup, login, logout and account info. Login, logout and refresh each take a listener
 * object alongside their other arguments.
 */
package com.qihoo.browser.account.api;

import android.os.Bundle;

import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILoginListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IRefreshListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.messenger.annotation.Keep;

/**
 * The account plug-in's manager, reached through the messenger.
 */
@Keep
public interface IAccountManager {
    void addCustomAuthPlatform(String platform, boolean enabled, Bundle extra);

    void removeCustomAuthPlatform(String platform);

    int getStatus();

    String getLastPlatform();

    void clearLastPlatform();

    void registerLoginChangeListener(ILoginChangeListener listener);

    void unRegisterLoginChangeListener(ILoginChangeListener listener);

    void refresh(String qid, String q, String t, Bundle params, IRefreshListener listener);

    void initClientAuthKey(String clientId, String clientQ, Bundle bundle);

    void login(int requestCode, Bundle params, ILoginListener listener);

    void logout(ILogoutListener listener);

    AccountInfo getAccountInfo();
}
