/*
 * Stand-in for Fabric Answers' LoginEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String value) {
        return putPredefined("method", value);
    }

    public LoginEvent putSuccess(boolean value) {
        return putPredefined("success", value);
    }
}
