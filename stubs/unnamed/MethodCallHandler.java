package unnamed;

import java.io.IOException;

import org.json.JSONException;

/**
 * Stand-in for Flutter's method call handler, the receiver of the channel's calls.
 */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result) throws IOException, JSONException;
}
