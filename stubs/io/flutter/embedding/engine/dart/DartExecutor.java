/*
 * Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart), the engine's messenger.
 * No Dart VM runs here: executeDartEntrypoint does nothing. Every message a
 * channel sends to Dart is recorded as a (channel, message) pair, and each method channel's
 * handler is kept by channel name, for a test to read.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final List<SentMessage> sentMessages = new ArrayList<SentMessage>();
    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers =
            new HashMap<String, MethodChannel.MethodCallHandler>();

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    }

    /**
     * Flutter's messenger takes an encoded ByteBuffer and delivers it to Dart. This stub takes any
     * object and only records it.
     */
    @Override
    public void send(String channel, Object message) {
        sentMessages.add(new SentMessage(channel, message));
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    /** The messages sent to Dart so far, oldest first. */
    public List<SentMessage> getSentMessages() {
        return sentMessages;
    }

    /** The handler set on the method channel of this name, or null. */
    public MethodChannel.MethodCallHandler getMethodCallHandler(String channel) {
        return methodCallHandlers.get(channel);
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    /** One message sent to Dart: the channel's name and the message as the channel was given it. */
    public static class SentMessage {
        public final String channel;
        public final Object message;

        public SentMessage(String channel, Object message) {
            this.channel = channel;
            this.message = message;
        }
    }
}
