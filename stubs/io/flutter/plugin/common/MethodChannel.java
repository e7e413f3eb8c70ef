/*
 * Stand-in for Flutter's MethodChannel (io.flutter.plugin.common). No Dart side: the handler set
 * on a channel is kept on the messenger under the channel's name, so that a test can play Dart by
 * fetching it (DartExecutor.getMethodCallHandler) and calling onMethodCall with its own Result.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The handler is stored as it is, unlike Flutter, which wraps it to decode incoming calls.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
