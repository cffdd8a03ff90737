/*
 * Checks that the plug-in finds layouts and resource ids by name. RePluginCompat inflates a layout
 * only when both the plug-in name is RePlugin.PLUGIN_NAME and the layout exists, and gives null
 * otherwise. RePluginResources maps names to the same ids the generated R class holds.
 */
package com.qihoo360.replugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.qh.mse.answer.R;
import com.qihoo360.replugin.utils.RePluginResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RePluginCompatTest {
    @Test
    public void layoutsAndIdsResolveByName() {
        View dialog = RePluginCompat.fetchViewByLayoutName(RePlugin.PLUGIN_NAME, "ocr_dialog_view", null);
        assertNotNull(dialog.findViewById(R.id.ocr_dialog_title));
        // An unknown layout name yields null rather than an exception, so callers must check the
        // result.
        assertNull(RePluginCompat.fetchViewByLayoutName(RePlugin.PLUGIN_NAME, "no_such_layout", null));
        // A plug-in name other than PLUGIN_NAME gets no plug-in context from
        // RePlugin.fetchContext, and no view comes back.
        assertNull(RePluginCompat.fetchViewByLayoutName("other", "ocr_dialog_view", null));
        assertEquals(R.layout.ocr_float_view, RePluginResources.getHostIdentifier("ocr_float_view", "layout", null));
        // Even with an empty package string, the lookup finds the application's own color id.
        assertEquals(R.color.btn_color, RePluginResources.getIdentifier(
                RuntimeEnvironment.getApplication().getResources(), "btn_color", "color", ""));
    }
}
