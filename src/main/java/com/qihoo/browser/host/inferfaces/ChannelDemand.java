/*
 * Lists the switches and values the host reports for its channel: booleans that turn features or
 * blocks on, integers, strings for URLs, intents and titles, and a list of filter channels. Only
 * checkoutIgnoreAutoUpdate takes an argument, a Context; every other method takes none.
 */
package com.qihoo.browser.host.inferfaces;

import android.content.Context;

import com.qihoo.messenger.annotation.Keep;

import java.util.List;

/**
 * The host's channel switches.
 */
@Keep
public interface ChannelDemand {
    boolean badv();

    int badvt();

    boolean bai();

    boolean bcp();

    boolean blank();

    boolean block360Items();

    boolean blockPrivacyDialog();

    boolean bpn();

    boolean checkIgnoreAD();

    boolean checkoutIgnoreAutoUpdate(Context context);

    boolean cleanTab();

    String customPrivacyTitle();

    String decodeIntent();

    String decodeUrl();

    String defaultToolbar();

    boolean deleteZhushouGame();

    String filterChannel();

    List<String> getFilterChannels();

    boolean iAU();

    int iAUT();

    String improvementUrl();

    String intent();

    boolean iph();

    boolean isQikuVendor();

    String jumpTo();

    String privacyStatementUrl();

    int umcLogoDarkResId();

    int umcLogoResId();

    String url();

    int urlRepeatCount();

    String userDealStatementUrl();

    boolean videoXigua();
}
