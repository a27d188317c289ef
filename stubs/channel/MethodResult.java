// Stand-in for the Flutter engine's method-call result (MethodChannel.Result): one reply to the Dart caller.
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
