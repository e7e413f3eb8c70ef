/*
 * Stand-in for Flutter's MessageCodec (io.flutter.plugin.common). Nothing is encoded here: a
 * message channel hands its message to the messenger as it is.
 */
package io.flutter.plugin.common;

/**
 * Has no encode or decode methods, unlike Flutter's.
 */
public interface MessageCodec<T> {
}
