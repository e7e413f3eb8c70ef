/*
 * Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which Flutter's tooling writes for
 * the app's plugins. No plugins here: registerWith registers nothing.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
