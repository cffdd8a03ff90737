/*
 * Stand-in for the host framework's plug-in activity base (com.qihoo360.replugin.loader.a). The
 * real one routes resources and class loading through the host; in one process it is an Activity.
 */
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
