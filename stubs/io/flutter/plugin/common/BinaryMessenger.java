/*
 * Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common), the pipe between Java and
 * Dart. Flutter can't run here, so nothing is encoded or carried: the channels hand their
 * message, or the method-call handler set on them, to the messenger, which keeps them for a test
 * to read (see DartExecutor, the one messenger).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Records a message that a channel sends to Dart. */
    void send(String channel, Object message);

    /** Keeps the handler that answers Dart's calls on a method channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
