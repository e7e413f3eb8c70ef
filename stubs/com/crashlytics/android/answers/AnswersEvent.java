/*
 * Stand-in for Fabric Answers' event base (com.crashlytics.android.answers.AnswersEvent): holds
 * the event's attributes so a test can read what was logged. Predefined attributes (set through
 * the put* methods of each event type) and custom attributes are kept apart, in the order set.
 */
package com.crashlytics.android.answers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {
    private final Map<String, Object> predefinedAttributes = new LinkedHashMap<String, Object>();
    private final Map<String, Object> customAttributes = new LinkedHashMap<String, Object>();

    /**
     * Stores every key and value as given, with no cap on count or length and no null check; the
     * real event validates these and drops attributes it rejects.
     */
    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    T putPredefined(String key, Object value) {
        predefinedAttributes.put(key, value);
        return (T) this;
    }

    /** Test helper: the attributes set through the event type's own put* methods. */
    public Map<String, Object> getPredefinedAttributes() {
        return Collections.unmodifiableMap(predefinedAttributes);
    }

    /** Test helper: the attributes set through putCustomAttribute. */
    public Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(customAttributes);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{predefined=" + predefinedAttributes + ", custom=" + customAttributes + "}";
    }
}
