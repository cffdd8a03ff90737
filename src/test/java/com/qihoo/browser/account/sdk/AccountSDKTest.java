/*
 * Tests AccountSDK against the in-process AccountPlugin from AccountPlugin.serve(), which records
 * each request it receives as an Object array in plugin.requests. Each test starts signed out with
 * an empty log, and last() returns the newest entry, whose argument slots the tests read by index.
 * The tests cover status and account info, login bundles, user-info and web-page requests,
 * defaults when no plugin is registered, and the keys LoginParamsBuilder writes.
 */
package com.qihoo.browser.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.qihoo.browser.account.AccountPlugin;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.browser.account.api.model.QucWebPageParams;
import com.qihoo.browser.account.sdk.helper.LoginParamsBuilder;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccountSDKTest {
    private AccountPlugin plugin;

    @Before
    public void setUp() {
        plugin = AccountPlugin.serve();
        plugin.signIn(null, null);
        plugin.requests.clear();
    }

    /**
     * Throws an index error if nothing was recorded; the tests read slots 1 to 3 as the call's
     * arguments.
     */
    private Object[] last() {
        return plugin.requests.get(plugin.requests.size() - 1);
    }

    @Test
    public void statusAndInfoFollowTheAccount() {
        // Status is 0 signed out and 1 after signIn; logout brings it back to 0, and
        // clearLastPlatform nulls the platform.
        assertEquals(0, AccountSDK.getStatus());
        assertNull(AccountSDK.getAccountInfo());
        AccountInfo info = new AccountInfo();
        info.mQid = "42";
        info.mQ = "q";
        info.mT = "t";
        plugin.signIn(info, "weixin");
        assertEquals(1, AccountSDK.getStatus());
        assertEquals("42", AccountSDK.getAccountInfo().mQid);
        assertEquals("t", AccountSDK.getAccountInfo().mT);
        assertEquals("weixin", AccountSDK.getLastPlatform());
        AccountSDK.logout(null);
        assertEquals(0, AccountSDK.getStatus());
        AccountSDK.clearLastPlatform();
        assertNull(AccountSDK.getLastPlatform());
    }

    @Test
    public void loginWithoutParamsSendsTheDefaultBundle() {
        // With a null bundle, login sends a default one: type 6 gets the umc first page and
        // set-userinfo "2", while type 3 gets another first page.
        AccountSDK.login(6, null, null);
        Bundle sent = (Bundle) last()[2];
        assertEquals(6, last()[1]);
        assertEquals("qihoo_account_umc_login_view", sent.getString("qihoo_account_first_page"));
        assertEquals("2", sent.getString("socialize_login_set_userinfo"));
        AccountSDK.login(3, null, null);
        assertTrue(!"qihoo_account_umc_login_view".equals(((Bundle) last()[2]).getString("qihoo_account_first_page")));

        // A caller's own bundle is sent without defaults merged in, so k stays its only key.
        Bundle own = new Bundle();
        own.putString("k", "v");
        AccountSDK.login(7, own, null);
        assertEquals(Collections.singleton("k"), ((Bundle) last()[2]).keySet());
    }

    @Test
    public void requestsArriveWithTheirArguments() {
        // The listener travels in slot 2; slot 1 holds QucReqParams with the method name and its
        // params.
        AccountSDK.modifyNickname("q", "t", "nick", new IQucUserInfoListener() {
        });
        QucReqParams nick = (QucReqParams) last()[1];
        assertEquals("UserIntf.modifyNickName", nick.method);
        assertEquals("nick", nick.params.get("nickname"));
        assertNotNull(last()[2]);
        // modifyArea takes the qid first, which lands in area.qid, and the area code goes under
        // areacd.
        AccountSDK.modifyArea("42", "q", "t", "010", null);
        QucReqParams area = (QucReqParams) last()[1];
        assertEquals("CommonAccount.modifyUserCustomInfo", area.method);
        assertEquals("010", area.params.get("areacd"));
        assertEquals("42", area.qid);

        // The bind page request keeps the title and request code 9, and builds a URL with fixed
        // query parameters.
        AccountSDK.startBindMobileWebPage("绑定手机", "42", "q", "t", 9, null);
        QucWebPageParams page = (QucWebPageParams) last()[1];
        assertEquals("https://user.example/security/bindmobilewap?client=app&appJumpNotify=2&isShowSuccess=1", page.url);
        assertEquals("绑定手机", page.title);
        assertEquals(9, page.requestCode);

        // addWeiboAuthPlatform records a platform string, the boolean flag, and a bundle with the
        // redirect URL and app id.
        AccountSDK.addWeiboAuthPlatform("app1", "https://cb.example", true, null);
        assertEquals("Sina", last()[1]);
        assertEquals(true, last()[2]);
        assertEquals("https://cb.example", ((Bundle) last()[3]).getString("weibo_redirect_url"));
        assertEquals("app1", ((Bundle) last()[3]).getString("app_id"));
    }

    @Test
    public void withThePluginAbsentGettersGiveDefaults() throws Exception {
        // Unregisters the plugin's binder and puts a new AccountSDK in the nested holder class by
        // reflection, so the calls below go through an instance created with no server. Getters
        // then give -1 or null, and requests are not recorded.
        RePlugin.unregisterGlobalBinder(ReMessenger.wrapServerName(AccountSDK.ACCOUNT_PLUGIN_NAME));
        Class<?> holder = Class.forName("com.qihoo.browser.account.sdk.AccountSDK$holder");
        ReflectionHelpers.setStaticField(holder, "manager", ReflectionHelpers.callConstructor(AccountSDK.class));
        assertEquals(-1, AccountSDK.getStatus());
        assertNull(AccountSDK.getAccountInfo());
        assertNull(AccountSDK.getLastPlatform());
        AccountSDK.login(6, null, null);
        AccountSDK.startBindMobileWebPage("t", "42", "q", "t", 1, null);
        assertTrue(plugin.requests.isEmpty());
        // Restores state for later tests by installing another new instance and serving the plugin
        // again.
        ReflectionHelpers.setStaticField(holder, "manager", ReflectionHelpers.callConstructor(AccountSDK.class));
        AccountPlugin.serve();
    }

    @Test
    public void loginParamsBuilderDefaultsAndTitles() {
        // The builder's defaults differ from login's default bundle: an SMS phone first page,
        // add_email 255, set-userinfo "0", and no add_email_type until emailType is called.
        Bundle defaults = new LoginParamsBuilder().build();
        assertEquals("qihoo_account_sms_phone_login_view", defaults.getString("qihoo_account_first_page"));
        assertEquals(255, defaults.getInt("add_email"));
        assertTrue(!defaults.containsKey("add_email_type"));
        assertEquals("0", defaults.getString("socialize_login_set_userinfo"));
        Bundle email = new LoginParamsBuilder().hasEmailRegister(0xff00).emailType(3).build();
        assertEquals(3, email.getInt("add_email_type"));
        // An empty bind title is kept as "", but an empty background and a null login title are
        // left out of the bundle.
        Bundle titles = new LoginParamsBuilder().bindMobileTitle("").bindMobileTitleBackground("")
                .accountLoginTitle(null).build();
        assertEquals("", titles.getString("qihoo_account_bind_mobile_page_title"));
        assertTrue(!titles.containsKey("qihoo_account_bind_mobile_title_bar_background"));
        assertTrue(!titles.containsKey("qihoo_accounts_account_login_title"));
    }
}
