/*
 * Stand-in for Fabric Answers' SignUpEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String value) {
        return putPredefined("method", value);
    }

    public SignUpEvent putSuccess(boolean value) {
        return putPredefined("success", value);
    }
}
