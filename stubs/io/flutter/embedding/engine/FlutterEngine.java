/*
 * Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine). No native engine and no Dart
 * VM: the engine only holds its DartExecutor, where channels record what they send.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
