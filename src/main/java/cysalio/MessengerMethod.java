package cysalio;

import java.lang.reflect.Method;

/**
 * An interface method as it travels: its key (name and parameter types) and its types.
 */
public final class MessengerMethod {
    public final Method method;
    public final String key;

    public MessengerMethod(Method method) {
        this.method = method;
        StringBuilder sb = new StringBuilder(method.getName()).append('(');
        for (Class<?> type : method.getParameterTypes()) {
            sb.append(type.getName()).append(',');
        }
        this.key = sb.append(')').toString();
    }
}
