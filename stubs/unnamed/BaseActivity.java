package unnamed;

import android.app.Activity;

/**
 * Stand-in for the Flutter host activity. The Flutter engine and its Dart UI are not part of this
 * project; this activity only keeps the handler registered for the app's method channel, so the
 * channel calls that the Dart side would send can reach it.
 */
public class BaseActivity extends Activity {
    public MethodCallHandler methodCallHandler;

    public final void setMethodCallHandler(MethodCallHandler handler) {
        this.methodCallHandler = handler;
    }
}
