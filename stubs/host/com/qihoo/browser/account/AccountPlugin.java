/*
 * Stand-in for the account plug-in "accountx", a sign-in service that is not rebuilt here. It
 * serves IAccountManager, IQucUserInfoApi and IQucWebPageStarter through the messenger under
 * "plugin:accountx:Messenger", keeps one in-memory account (signed out until signIn), answers
 * status, account info and last platform from it, and records every other request it receives
 * in requests as {method, arguments...}.
 */
package com.qihoo.browser.account;

import android.os.Bundle;

import com.qihoo.browser.account.api.IAccountManager;
import com.qihoo.browser.account.api.IQucUserInfoApi;
import com.qihoo.browser.account.api.IQucWebPageStarter;
import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILoginListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.listener.IRefreshListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.browser.account.api.model.QucWebPageParams;
import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountPlugin implements IAccountManager, IQucUserInfoApi, IQucWebPageStarter {
    public final List<Object[]> requests = new CopyOnWriteArrayList<>();
    private AccountInfo account;
    private String lastPlatform;

    private static AccountPlugin served;

    /** The plug-in of this process, served again if its binder was unregistered. */
    public static synchronized AccountPlugin serve() {
        String name = ReMessenger.wrapServerName(AccountSDK.ACCOUNT_PLUGIN_NAME);
        if (served == null) {
            served = new AccountPlugin();
        }
        if (RePlugin.getGlobalBinder(name) == null) {
            new ReMessenger().asServer(name).serve(served);
        }
        return served;
    }

    /** The host part signs an account in. */
    public void signIn(AccountInfo info, String platform) {
        account = info;
        lastPlatform = platform;
    }

    private void record(Object... request) {
        requests.add(request);
    }

    @Override
    public void addCustomAuthPlatform(String platform, boolean enabled, Bundle extra) {
        record("addCustomAuthPlatform", platform, enabled, extra);
    }

    @Override
    public void removeCustomAuthPlatform(String platform) {
        record("removeCustomAuthPlatform", platform);
    }

    @Override
    public int getStatus() {
        return account == null ? 0 : 1;
    }

    @Override
    public String getLastPlatform() {
        return lastPlatform;
    }

    @Override
    public void clearLastPlatform() {
        lastPlatform = null;
    }

    @Override
    public void registerLoginChangeListener(ILoginChangeListener listener) {
        record("registerLoginChangeListener", listener);
    }

    @Override
    public void unRegisterLoginChangeListener(ILoginChangeListener listener) {
        record("unRegisterLoginChangeListener", listener);
    }

    @Override
    public void refresh(String qid, String q, String t, Bundle params, IRefreshListener listener) {
        record("refresh", qid, q, t, params, listener);
    }

    @Override
    public void initClientAuthKey(String clientId, String clientQ, Bundle bundle) {
        record("initClientAuthKey", clientId, clientQ, bundle);
    }

    @Override
    public void login(int requestCode, Bundle params, ILoginListener listener) {
        record("login", requestCode, params, listener);
    }

    @Override
    public void logout(ILogoutListener listener) {
        account = null;
        record("logout", listener);
    }

    @Override
    public AccountInfo getAccountInfo() {
        return account;
    }

    @Override
    public void request(QucReqParams params, IQucUserInfoListener listener) {
        record("request", params, listener);
    }

    @Override
    public void startWebPage(QucWebPageParams params, IQucWebPageListener listener) {
        record("startWebPage", params, listener);
    }
}
