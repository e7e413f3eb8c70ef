/*
 * Test helper that acts as Dart and observes the game from outside. startGame builds AppActivity,
 * which creates the cached engine, and then marks JS as up. call looks up the handler registered
 * on the method channel, calls it synchronously with an Answer, and idles the main looper so that
 * posted work runs. messages and lastMessage read the test engine's sent-message list. scripts and
 * jsArgument read the bridge's log of evalString calls, so the game must be started before any
 * other method is used.
 */
package in.mellavo.testing;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import in.mellavo.AlarmReceiver;
import in.mellavo.Util;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Flutter side for tests: starts the game (which creates and caches the engine), calls
 * the handler the code set on the method channel as Dart would, and reads what Java sent to Dart
 * (the message channel) and to JS (the engine's evalString log).
 */
public final class DartPlayer {
    /**
     * Both channel names must match the ones the game registers, or messages and the handler
     * lookup find nothing.
     */
    public static final String MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    public static final String METHOD_CHANNEL = "in.mellavo.flutter.method";

    private DartPlayer() {
    }

    /** Starts the game from AppActivity and marks its JS as up, so JS callbacks are delivered. */
    public static AppActivity startGame() {
        // Set before the activity is built, so start-up already sees the app as live.
        AlarmReceiver.setAppLive(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Util.initJSComplete();
        // Runs the work posted during start-up before the test continues.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static DartExecutor engine() {
        // Precondition: startGame has run; otherwise there is no cached engine and this line
        // throws.
        return FlutterEngineCache.getInstance().get("ps_flutter_engine").getDartExecutor();
    }

    /** Dart calls method with args on the method channel; the answer is returned. */
    public static Answer call(String method, Object args) {
        Answer answer = new Answer();
        // The handler answers into this Answer. If it never calls back, kind stays null.
        engine().getMethodCallHandler(METHOD_CHANNEL).onMethodCall(new MethodCall(method, args), answer);
        // Idles so that JS calls and messages the handler posted are sent before the caller
        // inspects them.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** The messages sent to Dart on the message channel, oldest first. */
    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (DartExecutor.SentMessage m : engine().getSentMessages()) {
            if (MESSAGE_CHANNEL.equals(m.channel)) {
                messages.add((String) m.message);
            }
        }
        return messages;
    }

    public static String lastMessage() {
        List<String> messages = messages();
        // Returns null when no message has been sent on the message channel.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The scripts Java has sent to JS so far. */
    public static List<String> scripts() {
        // Idles first, so posted evalString calls have been made and logged.
        ShadowLooper.idleMainLooper();
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** The argument of the last script that called function, unquoted; null if none did. */
    public static String jsArgument(String function) {
        String found = null;
        for (String script : scripts()) {
            // Only scripts of the form function("...") match, and a later match replaces an
            // earlier one, so the last call wins.
            if (script.startsWith(function + "(\"") && script.endsWith("\")")) {
                // Skips the function name plus (", and drops the closing ").
                found = script.substring(function.length() + 2, script.length() - 2);
            }
        }
        if (found == null) {
            return null;
        }
        StringBuilder plain = new StringBuilder();
        // Each backslash is removed and the character after it kept as it is, so {\"cc\":\"GB\"}
        // becomes {"cc":"GB"}. A \n becomes a plain n, and a lone backslash at the end is kept.
        for (int i = 0; i < found.length(); i++) {
            char c = found.charAt(i);
            if (c == '\\' && i + 1 < found.length()) {
                c = found.charAt(++i);
            }
            plain.append(c);
        }
        return plain.toString();
    }

    /** A method call's answer as Dart would get it. */
    public static final class Answer implements MethodChannel.Result {
        /**
         * Holds success, error or notImplemented, whichever the handler answered last; it is null
         * until the handler answers.
         */
        public String kind;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the code is kept; the message and details are dropped.
            kind = "error";
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
