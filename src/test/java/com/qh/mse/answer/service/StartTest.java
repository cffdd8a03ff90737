/*
 * Checks how opening the answer pop reports back to the host. HostPart.open() and then answer(…,
 * consent) record each message the host hears in host.heard, and host.api reports whether the pop
 * is showing. Granted consent shows the float button, refusal returns null with a toast, and
 * reopening after destroy repeats the granted sequence. The last test covers ReMessenger's client
 * lookup and server registration.
 */
package com.qh.mse.answer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qh.mse.answer.R;
import com.qh.mse.answer.Runs;
import com.qh.mse.plugin.aidl.entity.AnswerApi;
import com.qihoo.browser.Common;
import com.qihoo.browser.HostPart;
import com.qihoo.browser.v5plugin.api.IV5PluginFetcher;
import com.qihoo.messenger.replugin.ReMessenger;

import cysalio.FloatWindowManager;

import device.ScreenDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ProjectionManagerShadow.class, ScreenDevice.ProjectionShadow.class,
        ScreenDevice.DisplayShadow.class, ScreenDevice.FrameShadow.class})
public class StartTest {
    private HostPart host;

    @Before
    public void setUp() {
        Runs.reset();
        host = new HostPart();
    }

    @Test
    public void grantedConsentShowsTheFloatButton() {
        assertFalse(host.api.isAnswerPopShowing());
        AnswerMonitorService service = host.answer(host.open(), true);
        // On success the same message is heard twice, once from open and once when consent is
        // granted.
        assertEquals(Arrays.asList("10001 悬浮窗已经打开", "10001 悬浮窗已经打开"), host.heard);
        assertTrue(host.api.isAnswerPopShowing());
        assertTrue(FloatWindowManager.get("float_view").isShowing());
        assertTrue(service.floatView.isAttachedToWindow());
        assertEquals("识题", service.floatView.getIdentifyTv().getText().toString());
        assertEquals(View.VISIBLE, service.floatView.findViewById(R.id.ocr_float_view_logo).getVisibility());
        assertEquals(View.VISIBLE, service.floatView.findViewById(R.id.ocr_float_view_cancel).getVisibility());
    }

    @Test
    public void refusedConsentReportsAndToasts() {
        // Refusal yields no service; the second message becomes 10002, and the same text is shown
        // as a toast.
        assertNull(host.answer(host.open(), false));
        assertEquals(Arrays.asList("10001 悬浮窗已经打开", "10002 请开启相关权限"), host.heard);
        assertEquals("请开启相关权限", ShadowToast.getTextOfLatestToast());
        assertFalse(host.api.isAnswerPopShowing());
    }

    @Test
    public void secondOpenAfterCloseReportsTheSameWay() {
        host.answer(host.open(), true);
        host.service.destroy();
        assertFalse(host.api.isAnswerPopShowing());
        // Clearing heard after destroy lets the reopen's messages be checked on their own.
        host.heard.clear();
        assertNotNull(host.answer(host.open(), true));
        assertEquals(Arrays.asList("10001 悬浮窗已经打开", "10001 悬浮窗已经打开"), host.heard);
        assertTrue(host.api.isAnswerPopShowing());
    }

    @Test
    public void messengerGivesNullWithoutServerAndProxiesTheHostFetcher() {
        // A client for a server name that is not registered gives null instead of a proxy.
        assertNull(new ReMessenger().asClient("absent").of(AnswerApi.class));
        // Serving an empty IV5PluginFetcher under the wrapped host plugin name is enough for
        // Common.getV5PluginFetcher to return one.
        new ReMessenger().asServer(ReMessenger.wrapServerName(ReMessenger.getHostPluginName()))
                .serve(new IV5PluginFetcher() {
                });
        assertNotNull(Common.getV5PluginFetcher());
    }
}
