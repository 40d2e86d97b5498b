package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Stand-in for androidx.window's Consumer proxy handler: accept hands the value to the callback;
 * equals, hashCode and toString act on the proxy's identity.
 */
public final class WindowProxy implements InvocationHandler {
    public final WindowCallback callback;
    public final WindowContext context;

    public WindowProxy(WindowCallback callback, WindowContext context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "accept":
                callback.accept(context.valueType.cast(args[0]));
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "Consumer proxy of " + callback;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
