/*
 * A message with its date string, for one notification.
 */
package com.lorvarex.parent.models;

public class NotificationBean {

    private String message;
    private String date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
