package unnamed;

/**
 * Stand-in for Flutter's method channel result: each call is answered once through it.
 */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
