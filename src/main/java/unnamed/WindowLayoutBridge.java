/*
 * Registers a window-layout listener on an object known only at runtime, using reflection. The
 * Consumer interface is loaded through the given class loader, and a dynamic proxy implementing it
 * forwards calls to a WindowProxy. The returned handle holds the matching remove method, the
 * target and the proxy, so the same listener can be unregistered later.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.Proxy;

public final class WindowLayoutBridge {
    public final ClassLoader loader;

    public WindowLayoutBridge(ClassLoader classLoader) {
        this.loader = classLoader;
    }

    public WindowHandle register(Object target, WindowCallback windowCallback, Activity activity, WindowContext windowContext) {
        try {
            Object newProxyInstance = Proxy.newProxyInstance(this.loader, new Class[]{this.loader.loadClass("java.util.function.Consumer")}, new WindowProxy(windowCallback, windowContext));
            // The target must expose addWindowLayoutInfoListener(Activity, Consumer). A missing
            // method or a failure inside it surfaces as a reflection exception.
            target.getClass().getMethod("addWindowLayoutInfoListener", Activity.class, this.loader.loadClass("java.util.function.Consumer")).invoke(target, activity, newProxyInstance);
            return new WindowHandle(target.getClass().getMethod("removeWindowLayoutInfoListener", this.loader.loadClass("java.util.function.Consumer")), target, newProxyInstance);
        } catch (Throwable thrown) {
            // Every Throwable, including checked reflection exceptions, is rethrown unchanged; the
            // throw keyword satisfies the compiler's flow analysis.
            throw rethrowUnchecked(thrown);
        }
    }

    // rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as-is and is
        // never wrapped.
        throw (T) thrown;
    }
}
