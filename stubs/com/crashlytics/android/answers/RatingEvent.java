/*
 * Stand-in for Fabric Answers' RatingEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {

    public RatingEvent putRating(int value) {
        return putPredefined("rating", value);
    }

    public RatingEvent putContentName(String value) {
        return putPredefined("contentName", value);
    }
}
