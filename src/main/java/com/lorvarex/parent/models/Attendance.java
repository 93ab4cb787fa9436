/*
 * Holds one attendance entry as four strings. Only date and attText have getters; id and type can
 * be set but not read back here.
 */
package com.lorvarex.parent.models;

public class Attendance {

    private String id;
    private String type;
    private String date;
    private String attText;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttText() {
        return attText;
    }

    public void setAttText(String attText) {
        this.attText = attText;
    }
}
