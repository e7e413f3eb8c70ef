/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a message
 * with its data map. Tests build one as with the real SDK:
 * new RemoteMessage.Builder(to).addData(k, v).setData(map).build(). A built message has no sender
 * (getFrom() is null) and no notification payload (getNotification() is null), as with the real
 * Builder.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String to;
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String to, String from, Map<String, String> data, Notification notification) {
        this.to = to;
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{to=" + to + ", from=" + from + ", data=" + data + "}";
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<String, String>();

        /**
         * Takes a null or empty destination, where the real Builder throws
         * IllegalArgumentException.
         */
        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /** Replaces the data added so far. */
        public Builder setData(Map<String, String> newData) {
            data.clear();
            data.putAll(newData);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, null, data, null);
        }
    }
}
