package com.zalvovan.pushnotification;

import java.util.Map;

/** Stand-in for the platform SDK's push payload: title, message and extras of a notification. */
public class PushNotificationPayload {
    private String title;
    private String message;
    private Map<String, Object> extras;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
