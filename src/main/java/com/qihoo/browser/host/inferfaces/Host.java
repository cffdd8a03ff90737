/*
 * Contract a host implements to give plugins its device and install identifiers, version, build
 * type, flavor, metadata and resource id lookup. It also fixes the notification channel type
 * codes.
 */
package com.qihoo.browser.host.inferfaces;

import android.os.Bundle;

import cysalio.BuildType;
import cysalio.Flavor;

import com.qihoo.messenger.annotation.Keep;

@Keep
public interface Host {

    /**
     * 通知 channel 类型
     */
    int NRI_DEFAULT = -1;
    /**
     * Channel type codes are plain ints running from -1 for the default up to 4, so callers
     * compare them by value.
     */
    int NRI_DOWNLOAD = 0;
    int NRI_DOWNLOAD_FAILED = 1;
    int NRI_DOWNLOAD_WARN = 2;
    int NRI_TICKET = 3;
    int NRI_TRANSLATE = 4;

    String getM1();

    String getM2();

    int getHostVersionCode();

    String getHostVersionName();

    boolean isHostLogEnable();

    String getHostQdasKey();

    String getAndroidId();

    String getIMEI();

    String getUUID();

    BuildType getHostBuildType();

    int getResourceId(int id);

    String getBid();

    String getChannel();

    String getOAID();

    String getAID();

    String getAAid();

    String getVerifyId();

    Flavor getHostFlavor();

    Bundle getHostMetaData();
}
