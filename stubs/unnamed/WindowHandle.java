package unnamed;

import java.lang.reflect.Method;

/**
 * Stand-in for androidx.window's subscription: dispose takes the proxy off the target again.
 */
public final class WindowHandle {
    public final Method remove;
    public final Object target;
    public final Object proxy;

    public WindowHandle(Method remove, Object target, Object proxy) {
        this.remove = remove;
        this.target = target;
        this.proxy = proxy;
    }

    public void dispose() throws ReflectiveOperationException {
        remove.invoke(target, proxy);
    }
}
