/*
 * Turns a reflected Method into the MessengerMethod that the messenger core works with.
 */
package com.qihoo.messenger;

import cysalio.MessengerMethod;

import com.qihoo.messenger.annotation.Keep;

import java.lang.reflect.Method;

@Keep
public interface MessengerMethodFactory {
    MessengerMethod build(Method method);
}
