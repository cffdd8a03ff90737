package com.qihoo.browser.v5plugin.api;

import com.qihoo.messenger.annotation.Keep;

/**
 * The host's plug-in fetcher, reached through the messenger.
 */
@Keep
public interface IV5PluginFetcher {
}
