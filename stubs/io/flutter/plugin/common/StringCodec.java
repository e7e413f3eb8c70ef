/*
 * Stand-in for Flutter's StringCodec (io.flutter.plugin.common): the codec of String messages.
 */
package io.flutter.plugin.common;

/**
 * Encodes nothing, unlike Flutter's StringCodec, which uses UTF-8.
 */
public final class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
