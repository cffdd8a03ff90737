/*
 * Builds the device and app header map that HeaderSource returns, pulling IDs from the host via
 * Common.getHost(), from StatsReporter and from android.os.Build. INSTANCE is one shared provider
 * whose fields cache those values after the first fill. Each getHeaders call therefore gets a
 * fresh map built from cached data. Header values are never null; missing values become empty
 * strings.
 */
package cysalio;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.browser.Common;

import java.util.HashMap;
import java.util.Map;

final public class HeaderProvider implements HeaderSource {

    /**
     * Shared instance; its fields are filled lazily and without any locking.
     */
    public static final HeaderSource INSTANCE = new HeaderProvider();

    private String androidId;
    private String bid;
    private String brand;
    private String channel;
    private String hashedAndroidId;
    private String model;
    private String oaid;
    private String osApi;
    private String osVersion;
    private String uuid;
    private String verifyId;
    private String versionName;

    private Map<String, String> fillHeaders(Map<String, String> queryMap) {
        // Skips filling when the uuid header is already present. getHeaders always passes an empty
        // map, so there it always fills.
        if (!queryMap.containsKey("shouji-cm-Gj73")) {
            try {
                // Values are fetched once and reused while uuid stays non-empty; an empty uuid
                // makes the next call fetch everything again.
                if (TextUtils.isEmpty(this.uuid)) {
                    this.verifyId = Common.getHost().getVerifyId();
                    this.oaid = Common.getHost().getOAID();
                    StatsReporter.getInstance();
                    this.androidId = StatsReporter.getHostAndroidId();
                    // A null Android ID gives an empty hash instead of calling md5.
                    this.hashedAndroidId = this.androidId == null ? "" : Md5Util.md5(this.androidId);
                    this.uuid = Common.getHost().getUUID();
                    this.versionName = Common.getHost().getHostVersionName();
                    this.bid = Common.getHost().getBid();
                    this.channel = Common.getHost().getChannel();
                    // Concatenating with an empty string turns a null Build field into the text
                    // null before lowercasing. For example, ABC becomes abc and SDK_INT 30 becomes
                    // 30.
                    this.brand = ("" + Build.BRAND).toLowerCase();
                    this.model = ("" + Build.MODEL).toLowerCase();
                    this.osVersion = ("" + Build.VERSION.RELEASE).toLowerCase();
                    this.osApi = ("" + Build.VERSION.SDK_INT).toLowerCase();
                }
                queryMap.put("shouji-cm-5wV4", this.verifyId == null ? "" : this.verifyId);
                queryMap.put("shouji-cm-3M7y", this.oaid == null ? "" : this.oaid);
                queryMap.put("shouji-cm-43De", this.androidId == null ? "" : this.androidId);
                queryMap.put("shouji-cm-9Bu7", this.hashedAndroidId == null ? "" : this.hashedAndroidId);
                queryMap.put("shouji-cm-Gj73", this.uuid == null ? "" : this.uuid);
                queryMap.put("shouji-cm-z8M4", this.versionName == null ? "" : this.versionName);
                queryMap.put("shouji-cm-aOPn", this.bid == null ? "" : this.bid);
                queryMap.put("shouji-cm-QmNP", this.channel == null ? "" : this.channel);
                queryMap.put("shouji-cm-brand", this.brand == null ? "" : this.brand);
                queryMap.put("shouji-cm-model", this.model == null ? "" : this.model);
                queryMap.put("shouji-cm-os-version", this.osVersion == null ? "" : this.osVersion);
                queryMap.put("shouji-cm-os-api", this.osApi == null ? "" : this.osApi);
            } catch (Exception e) {
            }
        }
        // Last chance for the uuid header, used when the cached value was empty or the fill threw.
        // It asks the host again outside the try, so an exception here reaches the caller.
        if (TextUtils.isEmpty(queryMap.get("shouji-cm-Gj73")) && Common.getHost().getUUID() != null) {
            queryMap.put("shouji-cm-Gj73", Common.getHost().getUUID());
        }
        return queryMap;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return fillHeaders(new HashMap<String, String>());
    }

}
