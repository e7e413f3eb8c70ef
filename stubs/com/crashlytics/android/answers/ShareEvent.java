/*
 * Stand-in for Fabric Answers' ShareEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putMethod(String value) {
        return putPredefined("method", value);
    }

    public ShareEvent putContentName(String value) {
        return putPredefined("contentName", value);
    }

    public ShareEvent putContentType(String value) {
        return putPredefined("contentType", value);
    }

    public ShareEvent putContentId(String value) {
        return putPredefined("contentId", value);
    }
}
