/*
 * Stand-in for Fabric Answers' InviteEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent putMethod(String value) {
        return putPredefined("method", value);
    }
}
