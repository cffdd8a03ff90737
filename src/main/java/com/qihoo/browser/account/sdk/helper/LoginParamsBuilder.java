/*
 * Collects login screen options into one Android Bundle through chained calls that each return the
 * builder. Title and background setters write their keys into the Bundle at once. First page,
 * email entry, last-account display, overseas support, profile completion, icon size and the two
 * field lists are kept in fields with defaults and written only when build() runs. Because build()
 * writes those keys last, they hold the latest setter values no matter in which order the setters
 * were called.
 */
package com.qihoo.browser.account.sdk.helper;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * @描述 : Bundle 参数构造器
 */
public class LoginParamsBuilder {
    //资料必填
    public static final String KEY_MUST_COMPLETE_INFO = "2";
    //允许用户选择跳过资料完善
    public static final String KEY_SKIPED = "1";
    //不用用户进行资料完善
    public static final String KEY_NOT_SKIPED = "0";
    /**
     * The one Bundle that every direct setter writes into and that build() returns; it is not
     * copied, so keys pile up across calls and later setters still change a Bundle already handed
     * out.
     */
    private Bundle mBundle = new Bundle();
    /**
     * 登录成功之后是否完善账户资料，登录成功页面是否展示完善资料入口
     * 0-否
     * 1-是，允许用户选择跳过资料完善
     * 2-是，强制用户必须完善资料
     */
    private String mCompleteUserInfo = "0";
    /**
     * 注册邮箱类型，当add_email值为65280时，该参数配置生效
     */
    private int mEmailType = 0xff00;
    private String mFirstPage = "qihoo_account_sms_phone_login_view";// 登录时显示第一个页面
    /**
     * Compared with 0xff00 (65280) in createDefaultBundle; with the default 255 the email type key
     * is left out.
     */
    private int mHasEmailRegister = 255;//登录页面是否有邮箱注册入口
    /**
     * 头像尺寸，默认q
     */
    private String mHeadIconSize = "q";
    /**
     * 中转的用户信息
     */
    private String mOauthLoginFields = "qid,username,nickname,loginemail,head_pic,mobile";
    //是否需要保存上次登录的账号
    private boolean mSaveLastLogin = true;
    //是否支持海外用户手机登录
    private boolean mSupportOversea = true;
    //用户中心需要支持的字段
    private String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Writes the deferred options into mBundle, replacing any value already under the same keys.
     * add_email_type is added only when mHasEmailRegister equals 0xff00: after
     * hasEmailRegister(65280) both add_email=65280 and add_email_type=mEmailType are sent, while
     * the default 255 sends add_email=255 alone.
     */
    private void createDefaultBundle() {
        mBundle.putString("qihoo_account_first_page", mFirstPage);
        mBundle.putInt("add_email", mHasEmailRegister);
        if (mHasEmailRegister == 0xff00) {
            mBundle.putInt("add_email_type", mEmailType);
        }
        mBundle.putBoolean("show_last_account", mSaveLastLogin);
        mBundle.putBoolean("support_oversea_type", mSupportOversea);
        // Sent as a string code, the same values as the KEY_ constants "0", "1" and "2".
        mBundle.putString("socialize_login_set_userinfo", mCompleteUserInfo);
        mBundle.putString("user_head_icon_size", mHeadIconSize);
        mBundle.putString("user_info_fields", mUserInfoFields);
        mBundle.putString("oauth_user_info_fields", mOauthLoginFields);
    }

    /***bundle 构造方法******/
    public LoginParamsBuilder mid(String mid) {
        // Written at once with no null check, so a null mid is stored as a null string value.
        mBundle.putString("qihoo_browser_mid", mid);
        return this;
    }

    /**
     * 是否自动登录
     */
    public LoginParamsBuilder autoLogin(boolean isAutoLogin) {
        mBundle.putBoolean("qihoo_auto_login", isAutoLogin);
        return this;
    }

    public LoginParamsBuilder bindMobileTitle(String mobileTitle) {
        // Only null is rejected here, so an empty title is still stored; the background setters
        // reject empty strings as well.
        if (mobileTitle != null) {
            mBundle.putString("qihoo_account_bind_mobile_page_title", mobileTitle);
        }
        return this;
    }

    public LoginParamsBuilder bindMobileTitleBackground(String bindMobileTitleBackground) {
        // TextUtils.isEmpty is true for both null and "", so such input leaves any earlier value
        // under this key unchanged.
        if(!TextUtils.isEmpty(bindMobileTitleBackground)){
            mBundle.putString("qihoo_account_bind_mobile_title_bar_background", bindMobileTitleBackground);
        }
        return this;
    }

    public LoginParamsBuilder bindMobileSubTitle(String bindMobileSubTitle) {
        if (bindMobileSubTitle != null) {
            mBundle.putString("qihoo_account_bind_mobile_top_tips", bindMobileSubTitle);
        }
        return this;
    }

    public LoginParamsBuilder accountLoginTitle(String accountLoginTitle) {
        if (accountLoginTitle != null) {
            mBundle.putString("qihoo_accounts_account_login_title", accountLoginTitle);
        }
        return this;
    }

    public LoginParamsBuilder accountLoginTitleBackground(String accountLoginTitleBackground) {
        if(! TextUtils.isEmpty(accountLoginTitleBackground)){
            mBundle.putString("qihoo_account_360_login_title_bar_background", accountLoginTitleBackground);
        }
        return this;
    }

    public LoginParamsBuilder smsCodeLoginTitle(String phoneLoginPageTitle) {
        if (phoneLoginPageTitle != null) {
            mBundle.putString("qihoo_account_phone_login_page_title", phoneLoginPageTitle);
        }
        return this;
    }

    public LoginParamsBuilder smsCodeLoginTitleBackground(String smsCodeLoginTitleBackground) {
        if(! TextUtils.isEmpty(smsCodeLoginTitleBackground)){
            mBundle.putString("qihoo_account_sms_login_title_bar_background", smsCodeLoginTitleBackground);
        }
        return this;
    }

    public LoginParamsBuilder phonePwdLoginTitle(String phonePwdLoginTitle) {
        if (phonePwdLoginTitle != null) {
            mBundle.putString("qihoo_accounts_phone_pwd_login_title", phonePwdLoginTitle);
        }
        return this;
    }

    public LoginParamsBuilder phonePwdLoginTitleBackground(String phonePwdLoginTitleBackground) {
        if(! TextUtils.isEmpty(phonePwdLoginTitleBackground)){
            mBundle.putString("qihoo_account_phone_login_title_bar_background", phonePwdLoginTitleBackground);
        }
        return this;
    }

    public LoginParamsBuilder passiveLoginTitle(String passiveLoginTitle) {
        if (passiveLoginTitle != null) {
            mBundle.putString("qihoo_accounts_passive_login_title", passiveLoginTitle);
        }
        return this;
    }

    public LoginParamsBuilder passiveLoginSubTitle(String passiveLoginSubTitle) {
        // Like the other title setters, null is skipped and any other string, empty included,
        // overwrites the previous value.
        if (passiveLoginSubTitle != null) {
            mBundle.putString("qihoo_accounts_passive_login_sub_title", passiveLoginSubTitle);
        }
        return this;
    }

    public LoginParamsBuilder mobileRegisterTitle(String mobileRegisterTitle) {
        if (mobileRegisterTitle != null) {
            mBundle.putString("qihoo_account_mobile_register_page_title", mobileRegisterTitle);
        }
        return this;
    }

    public LoginParamsBuilder mobileRegisterTitleBackground(String mobileRegisterTitleBackground) {
        if(! TextUtils.isEmpty(mobileRegisterTitleBackground)) {
            mBundle.putString("qihoo_account_mobile_register_title_bar_background", mobileRegisterTitleBackground);
        }
        return this;
    }

    public LoginParamsBuilder emailRegisterTitle(String emailRegisterTitle) {
        if (emailRegisterTitle != null) {
            mBundle.putString("qihoo_account_email_register_page_title", emailRegisterTitle);
        }
        return this;
    }

    public LoginParamsBuilder emailRegisterTitleBackground(String emailRegisterTitleBackground) {
        if(! TextUtils.isEmpty(emailRegisterTitleBackground)){
            mBundle.putString("qihoo_account_email_register_title_bar_background", emailRegisterTitleBackground);
        }
        return this;
    }

    public LoginParamsBuilder isFullScreen(boolean isFullScreen) {
        // This and the night mode flag have no default, so if their setters are never called the
        // keys are absent from the Bundle.
        mBundle.putBoolean("qihoo_account_is_full_page", isFullScreen);
        return this;
    }

    public LoginParamsBuilder isNightMode(boolean isNightMode) {
        mBundle.putBoolean("qihoo_accounts_is_night_mode", isNightMode);
        return this;
    }

    /**
     * 显示手机登录页面时，是否保留历史登录
     */
    public LoginParamsBuilder saveLastLogin(boolean isSave) {
        // Only recorded here; it reaches the Bundle as show_last_account when build() runs.
        mSaveLastLogin = isSave;
        return this;
    }

    /**
     * 登录成功之后是否完善账户资料，登录成功页面是否展示完善资料入口
     */
    public LoginParamsBuilder completeUserInfo(String type) {
        if (!TextUtils.isEmpty(type)) {
            // Null or empty input keeps the current value (default "0"), so this setter cannot
            // clear a type set earlier.
            mCompleteUserInfo = type;
        }
        return this;
    }

    /**
     * 登录页面是否有邮箱注册入口
     */
    public LoginParamsBuilder hasEmailRegister(int hasEmailRegister) {
        // No range check is made; only 0xff00 changes what build() writes, by adding the email
        // type key.
        mHasEmailRegister = hasEmailRegister;
        return this;
    }

    /**
     * 设置注册邮箱类型
     */
    @Deprecated
    public LoginParamsBuilder emailType(int emailType) {
        // Has effect only if hasEmailRegister holds 0xff00 when build() runs.
        mEmailType = emailType;
        return this;
    }

    /**
     * 登录时显示第一个页面
     */
    public LoginParamsBuilder firstPage(String page) {
        // Null or empty input keeps the SMS phone login page as the first page.
        if (!TextUtils.isEmpty(page)) {
            mFirstPage = page;
        }
        return this;
    }

    /**
     * 构造并返回登录参数 Bundle
     */
    public Bundle build() {
        // Deferred values are written just before returning, so a second build() after more setter
        // calls updates and returns the same Bundle object.
        createDefaultBundle();
        return mBundle;
    }

    /**
     * 设置头像尺寸
     */
    public LoginParamsBuilder headIconSize(String headIconSize) {
        if (!TextUtils.isEmpty(headIconSize)) {
            // Null or empty input keeps the default "q".
            mHeadIconSize = headIconSize;
        }
        return this;
    }

    /**
     * 设置中转信息包含的字段
     */
    @Deprecated
    public LoginParamsBuilder oauthLoginFields(String oauthLoginField) {
        if (!TextUtils.isEmpty(oauthLoginField)) {
            // Deferred to build(); its default list is the same as the user info field list.
            mOauthLoginFields = oauthLoginField;
        }
        return this;
    }

    /**
     * 设置用户信息中支持的字段
     */
    @Deprecated
    public LoginParamsBuilder userInfoFields(String userInfoFields) {
        if (!TextUtils.isEmpty(userInfoFields)) {
            mUserInfoFields = userInfoFields;
        }
        return this;
    }

    /**
     * 是否支持海外用户登录
     */
    @Deprecated
    public LoginParamsBuilder supportOversea(boolean isSupport) {
        // Deferred like the other field-backed options and sent as support_oversea_type.
        mSupportOversea = isSupport;
        return this;
    }

}
