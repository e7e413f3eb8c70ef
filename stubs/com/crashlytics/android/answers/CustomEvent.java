/*
 * Stand-in for Fabric Answers' CustomEvent (com.crashlytics.android.answers): an event with the
 * app's own name; keeps its name and attributes for tests (see AnswersEvent).
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    /**
     * A null name is kept here; the real CustomEvent constructor throws NullPointerException for
     * it.
     */
    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    /** Test helper: the name given to the constructor. */
    public String getEventName() {
        return eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent(" + eventName + ")" + super.toString();
    }
}
