/*
 * Stand-in for Firebase's RemoteMessage: Firebase is not served here. A push message with its sender, data and
 * notification part, built by whoever delivers it.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Parts are handed in directly and kept as given, whereas Firebase builds RemoteMessage from
     * received extras or RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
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

    public static class Notification {

        private final String body;
        private final String clickAction;
        private final String sound;

        public Notification(String body, String clickAction, String sound) {
            this.body = body;
            this.clickAction = clickAction;
            this.sound = sound;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getSound() {
            return sound;
        }
    }
}
