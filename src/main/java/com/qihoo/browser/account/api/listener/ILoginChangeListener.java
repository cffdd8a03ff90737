/*
 * Declares no methods; it is passed to register and unregister login-change calls.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.messenger.annotation.Keep;

@Keep
public interface ILoginChangeListener {
}
