/*
 * Records the outcome of one method call. call hands a fresh instance to the activity's
 * methodCallHandler and returns it as soon as onMethodCall returns, so a reply given after that
 * point is not yet in the fields the test reads. Each callback sets answered plus its own fields.
 */
package unnamed;

import tj.jura.jura_taxmeter.MainActivity;

/** Test side of the method channel: calls the handler that MainActivity registered and keeps the reply. */
public final class Channel implements MethodResult {
    public boolean answered;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    public static Channel call(MainActivity activity, String method, Object arguments) throws Exception {
        Channel reply = new Channel();
        activity.methodCallHandler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }

    @Override
    public String toString() {
        // notImplemented is checked first, then a non-null errorCode. An error reply with a null
        // code therefore prints as the value, which is usually null.
        return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
    }
}
