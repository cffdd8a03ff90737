package com.qihoo.browser.account.sdk;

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
import com.qihoo.browser.account.sdk.helper.LoginParamsBuilder;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.replugin.ReMessenger;

import java.util.HashMap;
import java.util.Map;

/**
 * AccountSDK，提供账户业务模块的API，通过账户插件客户端调用
 */
public class AccountSDK {

    public static final String ACCOUNT_PACKAGE_NAME = "com.qihoo.browser.account";
    public static final String ACCOUNT_PLUGIN_NAME = "accountx";

    /**
     * The holder class is initialized only on the first call, so the SDK and its messenger client
     * are created lazily and exactly once, even when first calls race.
     */
    public static AccountSDK getInstance() {
        return holder.manager;
    }

    static class holder {
        private static AccountSDK manager = new AccountSDK();

        private holder() {
        }
    }

    private Client client;

    private AccountSDK() {
        // Every interface below is obtained through this one client, bound to the plugin named by
        // ACCOUNT_PLUGIN_NAME.
        client = new ReMessenger().asClient(ACCOUNT_PLUGIN_NAME);
    }

    /**
     * 功能：获取账户模块主客户端
     *
     * @return 本地账户插件客户端
     */
    public static IAccountManager getAccountManager() {
        // Callers in this class treat a null result as the plugin being unreachable: void calls
        // silently do nothing and their listeners are never called, while getters return -1 or
        // null.
        return getInstance().client.of(IAccountManager.class);
    }

    /**
     * 功能：获取QUC用户信息接口
     *
     * @return 本地插件客户端
     */
    public static IQucUserInfoApi getQucUserInfoApi() {
        return getInstance().client.of(IQucUserInfoApi.class);
    }

    /**
     * 功能：获取QUC页面启动接口
     * @return 本地插件客户端
     */
    public static IQucWebPageStarter getQucWebPageStarter() {
        return getInstance().client.of(IQucWebPageStarter.class);
    }

    /* 第三方帐号信息appId、appKey 添加 start */

    /**
     * 功能：添加第三方帐号平台的appId、appKey、appSecret
     * @param extra 其它内容，为空时新建
     */
    public static void addCustomAuthPlatform(String platform, String appId, String appKey, String secret, boolean enabled, Bundle extra) {
        // The caller's bundle is filled in place, not copied, and its app_id, app_key and
        // app_secret entries are overwritten, with null when those arguments are null.
        Bundle bundle = extra;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("app_id", appId);
        bundle.putString("app_key", appKey);
        bundle.putString("app_secret", secret);
        addCustomAuthPlatform(platform, enabled, bundle);
    }

    public static void addWeixinAuthPlatform(String appId, boolean enabled, Bundle extra) {
        // Only the app id is given; app_key and app_secret are still put into the bundle, with
        // null values.
        addCustomAuthPlatform("weixin", appId, null, null, enabled, extra);
    }

    public static void addWeiboAuthPlatform(String appId, String url, boolean enabled, Bundle extra) {
        Bundle bundle = extra;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The redirect URL is written before delegating, so it lands in the same bundle as the id;
        // a bundle passed in by the caller is modified as well.
        bundle.putString("weibo_redirect_url", url);
        addCustomAuthPlatform("Sina", appId, null, null, enabled, bundle);
    }

    public static void addQQAuthPlatform(String appId, boolean enabled, Bundle extra) {
        addCustomAuthPlatform("qq", appId, null, null, enabled, extra);
    }

    /**
     * For cm_login, cu_login and ct_login the onekey flag is passed in the enabled slot. CM sends
     * an app key, while CU and CT send a secret in its place.
     */
    public static void addCMAuthPlatform(String appId, String appKey, boolean onekey, Bundle extra) {
        addCustomAuthPlatform("cm_login", appId, appKey, null, onekey, extra);
    }

    public static void addCUAuthPlatform(String appId, String appSecret, boolean onekey, Bundle extra) {
        addCustomAuthPlatform("cu_login", appId, null, appSecret, onekey, extra);
    }

    public static void addCTAuthPlatform(String appId, String appSecret, boolean onekey, Bundle extra) {
        addCustomAuthPlatform("ct_login", appId, null, appSecret, onekey, extra);
    }

    /**
     * 功能：添加第三方帐号平台
     * @param extra 其它内容，如appKey等
     */
    public static void addCustomAuthPlatform(String platform, boolean enabled, Bundle extra) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.addCustomAuthPlatform(platform, enabled, extra);
        }
    }

    /**
     * 功能：移除第三方帐号平台
     */
    public static void removeCustomAuthPlatform(String platform) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.removeCustomAuthPlatform(platform);
        }
    }

    /* 第三方帐号信息appId、appKey 添加 end */

    /**
     * 功能：登陆状态；无法获取账户管理器时返回-1
     */
    public static int getStatus() {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            return manager.getStatus();
        }
        return -1;
    }

    /**
     * 功能：获取记录的最新登陆帐号
     */
    public static String getLastPlatform() {
        // A null result may also mean the manager was unavailable.
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            return manager.getLastPlatform();
        }
        return null;
    }

    /**
     * 功能：清除记录的最近一次登陆帐号
     */
    public static void clearLastPlatform() {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.clearLastPlatform();
        }
    }

    /**
     * 功能：注册登陆监听器
     */
    public static void registerLoginChangeListener(ILoginChangeListener loginChangeListener) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.registerLoginChangeListener(loginChangeListener);
        }
    }

    /**
     * 功能：反注册登陆监听器
     */
    public static void unRegisterLoginChangeListener(ILoginChangeListener loginChangeListener) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.unRegisterLoginChangeListener(loginChangeListener);
        }
    }

    /**
     * 功能：刷新帐号信息
     */
    public static void refresh(String qid, String q, String t, Bundle params, IRefreshListener listener) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.refresh(qid, q, t, params, listener);
        }
    }

    /**
     * 功能：初始化客户端授权key
     *
     * @param bundle 扩展，保留
     */
    public static void initClientAuthKey(String clientId, String clientQ, Bundle bundle) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.initClientAuthKey(clientId, clientQ, bundle);
        }
    }

    /**
     * 功能：登陆-进入登录或注册页面；未传参数时按requestCode生成默认登录参数
     */
    public static void login(int requestCode, Bundle params, ILoginListener listener) {
        Bundle bundle = params;
        // A caller-supplied bundle is passed through untouched; defaults are built only when
        // params is null.
        if (bundle == null) {

            LoginParamsBuilder loginParamsBuilder = new LoginParamsBuilder();
            // Request codes 6, 7 and 8 open on the qihoo_account_umc_login_view page; any other
            // code keeps the builder's default first page.
            switch (requestCode) {
                case 6:
                case 7:
                case 8:
                    loginParamsBuilder.firstPage("qihoo_account_umc_login_view");
                    break;
                default:
                    break;
            }
            // Every default bundle also carries completeUserInfo set to "2".
            bundle = loginParamsBuilder.completeUserInfo(LoginParamsBuilder.KEY_MUST_COMPLETE_INFO).build();
        }

        // Without a manager the listener is never called, so a caller waiting on it gets no
        // result.
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.login(requestCode, bundle, listener);
        }
    }

    /**
     * 功能：退出登陆
     */
    public static void logout(ILogoutListener listener) {
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            manager.logout(listener);
        }
    }

    /**
     * 功能：用户信息
     */
    public static AccountInfo getAccountInfo() {
        // A null result may come from the manager being unavailable, not only from the plugin.
        IAccountManager manager = getAccountManager();
        if (manager != null) {
            return manager.getAccountInfo();
        }
        return null;
    }

    /* QUC接口 start */

    /**
     * QUC查询用户信息
     *
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param listener 请求回调
     */
    public static void getUserCustomInfo(String qid, String q, String t, IQucUserInfoListener listener) {
        // Only the identity fields and the method are set; params and extra stay null.
        QucReqParams qucReqParams = new QucReqParams();
        qucReqParams.qid = qid;
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.method = "CommonAccount.getUserCustomInfo";
        getUserCustomInfo(qucReqParams, listener);
    }

    /**
     * QUC查询用户信息
     *
     * @param qucReqParams 请求参数
     * @param listener 请求回调
     */
    public static void getUserCustomInfo(QucReqParams qucReqParams, IQucUserInfoListener listener) {
        // Queries and modifications share this single request entry point; the method string alone
        // decides what the plugin does.
        IQucUserInfoApi api = getQucUserInfoApi();
        if (api != null) {
            api.request(qucReqParams, listener);
        }
    }

    /**
     * QUC修改用户信息
     *
     * @param qucReqParams 请求参数
     * @param listener 请求回调
     */
    public static void modifyUserInfo(QucReqParams qucReqParams, IQucUserInfoListener listener) {
        IQucUserInfoApi api = getQucUserInfoApi();
        if (api != null) {
            api.request(qucReqParams, listener);
        }
    }

    /**
     * 修改用户昵称
     *
     * @param q C2
     * @param t Ticket
     * @param nickName 用户昵称
     * @param listener 请求回调
     */
    public static void modifyNickname(String q, String t, String nickName, IQucUserInfoListener listener) {
        // Nickname, username and avatar changes go through UserIntf methods and leave qid null;
        // the other profile fields use CommonAccount.modifyUserCustomInfo and send qid.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("nickname", nickName);

        QucReqParams qucReqParams = new QucReqParams();
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.params = map;
        qucReqParams.method = "UserIntf.modifyNickName";

        modifyUserInfo(qucReqParams, listener);
    }

    /**
     * 修改用户性别
     *
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param gender 性别
     * @param listener 请求回调
     */
    public static void modifyGender(String qid, String q, String t, String gender, IQucUserInfoListener listener) {
        QucReqParams qucReqParams = new QucReqParams();
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("gender", gender);
        qucReqParams.qid = qid;
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.params = map;
        // Gender, birthday, area and signature all share this method; the single key in params
        // selects which field changes.
        qucReqParams.method = "CommonAccount.modifyUserCustomInfo";

        modifyUserInfo(qucReqParams, listener);
    }

    /**
     * 修改用户生日
     *
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param birthday 生日
     * @param listener 请求回调
     */
    public static void modifyBirthday(String qid, String q, String t, String birthday, IQucUserInfoListener listener) {
        QucReqParams qucReqParams = new QucReqParams();
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("birthday", birthday);
        qucReqParams.qid = qid;
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.params = map;
        qucReqParams.method = "CommonAccount.modifyUserCustomInfo";

        modifyUserInfo(qucReqParams, listener);
    }

    /**
     * 修改用户地区
     *
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param area 地区
     * @param listener 请求回调
     */
    public static void modifyArea(String qid, String q, String t, String area, IQucUserInfoListener listener) {
        QucReqParams qucReqParams = new QucReqParams();
        Map<String, String> params = new HashMap<String, String>(1);
        // The key sent is areacd, not area.
        params.put("areacd", area);
        qucReqParams.qid = qid;
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.params = params;
        qucReqParams.method = "CommonAccount.modifyUserCustomInfo";

        modifyUserInfo(qucReqParams, listener);
    }

    /**
     * 修改用户签名
     *
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param signature 签名
     * @param listener 请求回调
     */
    public static void modifySignature(String qid, String q, String t, String signature, IQucUserInfoListener listener) {
        QucReqParams qucReqParams = new QucReqParams();
        Map<String, String> map = new HashMap<String, String>(1);
        // The key sent is sign, not signature.
        map.put("sign", signature);
        qucReqParams.qid = qid;
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.params = map;
        qucReqParams.method = "CommonAccount.modifyUserCustomInfo";

        modifyUserInfo(qucReqParams, listener);
    }

    /**
     * 修改用户头像
     *
     * @param q C2
     * @param t Ticket
     * @param headType 头像类型
     * @param filePath 上传文件路径
     * @param fileType 头像文件类型
     * @param listener 请求回调
     */
    public static void modifyAvatar(String q, String t, String headType, String filePath, String fileType, IQucUserInfoListener listener) {
        QucReqParams qucReqParams = new QucReqParams();
        // Sized for its three entries. Only the local file path string goes into the map at this
        // layer, not the file contents.
        Map<String, String> map = new HashMap<String, String>(3);
        qucReqParams.q = q;
        qucReqParams.t = t;
        map.put("headType", headType);
        map.put("fileType", fileType);
        map.put("filePath",filePath);
        qucReqParams.params = map;
        qucReqParams.method = "UserIntf.modifyUserHeadShot";

        modifyUserInfo(qucReqParams, listener);
    }

    /**
     * 修改用户帐号名
     *
     * @param q C2
     * @param t Ticket
     * @param userName 用户帐号名
     * @param listener 请求回调
     */
    public static void modifyUsername(String q, String t, String userName, IQucUserInfoListener listener) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("username", userName);

        QucReqParams qucReqParams = new QucReqParams();
        qucReqParams.q = q;
        qucReqParams.t = t;
        qucReqParams.params = map;
        qucReqParams.method = "UserIntf.modifyUserName";

        modifyUserInfo(qucReqParams, listener);
    }

    /* QUC接口 end */

    /* Web页面 */

    /**
     * 启动更改登录密码页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startModifyPasswordWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        // Each page URL carries fixed query flags; the bind and modify mobile pages use
        // appJumpNotify=2 and the rest use 1, so keep each value when editing a URL.
        String url = "https://user.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动登录记录页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startLoginRecordsWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/activity/loginrecord?client=app&appJumpNotify=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动安全检测页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startSecurityCheckWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/profile/accountCheck?client=app&appJumpNotify=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动绑定手机页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startBindMobileWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/security/bindmobilewap?client=app&appJumpNotify=2&isShowSuccess=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动修改手机页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startModifyMobileWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/security/changemobilewap?client=app&appJumpNotify=2";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动绑定邮箱页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startBindLoginEmailWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/active/setemailwap?client=app&appJumpNotify=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动忘记密码页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startFindPasswordWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动修改邮箱页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startModifyLoginEmailWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/active/modifyemailwap?client=app&appJumpNotify=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动注销账户页面
     *
     * @param title 页面标题
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 请求码
     * @param listener 页面关闭回调
     */
    public static void startCloseAccountWebPage(String title, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        String url = "https://user.example/cancel/wap?client=app&appJumpNotify=1";
        startWebPage(title, url, qid, q, t, requestCode, listener);
    }

    /**
     * 启动Web页面
     *
     * @param title 客户端页面标题
     * @param url 加载页面地址
     * @param qid Qid
     * @param q C2
     * @param t Ticket
     * @param requestCode 启动请求码
     * @param listener 页面关闭回调
     */
    public static void startWebPage(String title, String url, String qid, String q, String t, int requestCode, IQucWebPageListener listener) {
        // extras is left null; use the QucWebPageParams overload to pass extras.
        QucWebPageParams qucWebPageParams = new QucWebPageParams();
        qucWebPageParams.qid = qid;
        qucWebPageParams.q = q;
        qucWebPageParams.t = t;
        qucWebPageParams.requestCode = requestCode;
        qucWebPageParams.url = url;
        qucWebPageParams.title = title;
        startWebPage(qucWebPageParams, listener);
    }

    /**
     * 启动Web页面
     *
     * @param params Web页面启动参数
     * @param listener 页面关闭回调
     */
    public static void startWebPage(QucWebPageParams params, IQucWebPageListener listener) {
        // With no starter the page is not opened and the listener is never notified.
        IQucWebPageStarter starter = getQucWebPageStarter();
        if (starter != null) {
            starter.startWebPage(params, listener);
        }
    }
}
