package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in of Firebase Cloud Messaging's RemoteMessage (the push service is not rebuilt
 * here). It carries a data payload only, so getNotification() is always null.
 */
public class RemoteMessage {

    /**
     * The notification payload type. The stand-in never builds one.
     */
    public static class Notification {
        private Notification() {
        }
    }

    private final String from;
    private final Map<String, String> data;

    /**
     * A data message from the given sender (e.g. "/topics/news"); a null map means no data.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<>() : new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }
}
