/*
 * Wraps each reflected method in a new MessengerMethod, with no caching or filtering.
 */
package cysalio;

import com.qihoo.messenger.MessengerMethodFactory;

import java.lang.reflect.Method;

public final class DefaultMethodFactory implements MessengerMethodFactory {
    @Override
    public MessengerMethod build(Method method) {
        return new MessengerMethod(method);
    }
}
