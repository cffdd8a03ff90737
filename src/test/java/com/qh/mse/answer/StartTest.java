package com.qh.mse.answer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.qh.mse.plugin.aidl.entity.AnswerApi;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void bootServesAnswerApiWithNoPopShowing() {
        AnswerApi api = new ReMessenger().asClient(RePlugin.PLUGIN_NAME).of(AnswerApi.class);
        assertNotNull(api);
        assertFalse(api.isAnswerPopShowing());
    }
}
