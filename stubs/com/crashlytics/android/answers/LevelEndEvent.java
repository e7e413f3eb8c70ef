/*
 * Stand-in for Fabric Answers' LevelEndEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {

    public LevelEndEvent putLevelName(String value) {
        return putPredefined("levelName", value);
    }

    public LevelEndEvent putScore(Number value) {
        return putPredefined("score", value);
    }

    public LevelEndEvent putSuccess(boolean value) {
        return putPredefined("success", value);
    }
}
