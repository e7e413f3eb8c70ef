/*
 * Stand-in for Fabric Answers' LevelStartEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {

    public LevelStartEvent putLevelName(String value) {
        return putPredefined("levelName", value);
    }
}
