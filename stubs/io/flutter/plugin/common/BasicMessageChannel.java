/*
 * Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common). No Dart side: send(T)
 * hands the message to the messenger, which records it with the channel name.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * The codec is ignored here; Flutter encodes each message with it.
     */
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        messenger.send(name, message);
    }
}
