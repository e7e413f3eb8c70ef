/*
 * Stand-in for Fabric Answers' ContentViewEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String value) {
        return putPredefined("contentName", value);
    }
}
