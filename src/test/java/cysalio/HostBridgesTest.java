/*
 * Exercises the bridges between the plug-in and its host under Robolectric. Host facts (Android
 * id, build type, flavor, version) feed the request headers. Theme calls go through the global
 * binder registered under "com.qihoo.browpf.IBrowserHelper". Resource ids resolve through the host
 * manager, channel switches come back with their values, and stats land in the analytics client's
 * recorded lists. The tests share static state, such as the global binder registry and the static
 * EVENTS and REPORTS lists, so each test registers or clears what it reads.
 */
package cysalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.qh.mse.answer.R;
import com.qihoo.browser.Common;
import com.qihoo.browser.HostBinders;
import com.qihoo.browser.plugin.QPluginActivity;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HostBridgesTest {
    @Test
    public void hostInfoFeedsTheHeaders() {
        // Robolectric's secure settings store lets the test fix ANDROID_ID, which getAndroidId
        // then reads back and the headers below reuse.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", new PluginBrowserHost().getAndroidId());
        assertEquals(BuildType.RELEASE, new PluginBrowserHost().getHostBuildType());
        assertEquals(Flavor.NORMAL, new PluginBrowserHost().getHostFlavor());
        // 1010 is the host BuildConfig VERSION_CODE, and the "10.1.0" header below is its
        // VERSION_NAME.
        assertEquals(1010, new PluginBrowserHost().getHostVersionCode());
        assertEquals("host-stand-in-key", Common.getHost().getHostQdasKey());
        assertTrue(Common.debug());

        Map<String, String> headers = new HeaderProvider().getHeaders();
        assertEquals("a1b2c3", headers.get("shouji-cm-43De"));
        // This header carries the MD5 hex of the Android id, so it changes whenever the id
        // changes.
        assertEquals(Md5Util.md5("a1b2c3"), headers.get("shouji-cm-9Bu7"));
        assertEquals(Common.getHost().getUUID(), headers.get("shouji-cm-Gj73"));
        assertEquals("v-" + Common.getHost().getUUID(), headers.get("shouji-cm-5wV4"));
        assertEquals("10.1.0", headers.get("shouji-cm-z8M4"));
        assertEquals("stand_in_channel", headers.get("shouji-cm-QmNP"));
        // Only the length is checked: 32 characters, the length of a hexadecimal MD5 string, while
        // the content is not fixed by the test.
        assertEquals(32, headers.get("shouji-cm-aOPn").length());
    }

    @Test
    public void themeGoesThroughTheHostsBinder() {
        // With the binder removed, the client has no host to call. It must then answer zero
        // brightness, a null color and day mode instead of failing.
        RePlugin.unregisterGlobalBinder("com.qihoo.browpf.IBrowserHelper");
        ThemeBinderClient absent = new ThemeBinderClient();
        assertEquals(0, absent.getNightModeBrightnessValue());
        assertNull(absent.getThemeColor());
        assertFalse(absent.isNightMode());

        // The second client is created only after HostBinders.register has put the helper binder
        // in the registry, so its setters reach that helper.
        HostBinders.Helper helper = HostBinders.register();
        ThemeBinderClient theme = new ThemeBinderClient();
        theme.setThemeMode(1, "#202124");
        theme.setNightModeBrightnessValue(40);
        assertTrue(theme.isNightMode());
        assertEquals("#202124", theme.getThemeColor());
        assertEquals(40, theme.getNightModeBrightnessValue());
        // The brightness set through the client shows up on the host-side helper object, so the
        // call reached the registered binder.
        assertEquals(40, helper.brightness);
    }

    @Test
    public void resourceIdsResolveThroughTheHostManager() {
        HostBinders.register();
        // In this setup the host manager maps each id to itself, so plug-in and host ids compare
        // equal.
        assertEquals(R.string.MODEL_PATH_KEY, new PluginBrowserHost().getResourceId(R.string.MODEL_PATH_KEY));
        assertEquals(R.layout.ocr_float_view, HostManagerClient.getInstance().resolveResourceId(R.layout.ocr_float_view));
    }

    @Test
    public void channelSwitchesComeFromTheHostOrTheirDefaults() {
        ChannelDemandImpl demand = new ChannelDemandImpl();
        assertTrue(demand.badv());
        assertEquals(3, demand.badvt());
        assertEquals(7, demand.iAUT());
        assertTrue(demand.videoXigua());
        assertEquals("home", demand.jumpTo());
        assertFalse(demand.bai());
        assertEquals(0, demand.urlRepeatCount());
        assertEquals("", demand.privacyStatementUrl());
        assertFalse(demand.checkIgnoreAD());
        // hidden strings are handed back as given, never decoded
        assertEquals("hidden-url-text", demand.decodeUrl());
        assertEquals(Arrays.asList("m1", "m2"), demand.getFilterChannels());
    }

    @Test
    public void statsAreReportedToTheAnalyticsClient() {
        StatsReporter reporter = Common.getQdas().init("plugin-key", "host-key", false);
        StatsClient client = reporter.statsClient;
        // A second init with different keys hands back a reporter holding the same StatsClient, so
        // the client is built once and later keys are ignored.
        assertSame(client, reporter.init("other", "other", false).statsClient);
        reporter.report("game007");
        // StatsClient records each track call as "module:label", so report("game007") must track
        // module game007 with label A.
        assertTrue(StatsClient.EVENTS.contains("game007:A"));

        // Setting up and then pausing QPluginActivity must yield two page reports, state 0 for
        // resume and 1 for pause, each tagged with the client's sessionId.
        Robolectric.buildActivity(QPluginActivity.class).setup().pause();
        assertTrue(PageStats.REPORTS.contains(QPluginActivity.class.getName() + ":0:" + client.sessionId));
        assertTrue(PageStats.REPORTS.contains(QPluginActivity.class.getName() + ":1:" + client.sessionId));
    }
}
