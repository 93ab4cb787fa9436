/*
 * Id, name, acknowledgement count and colour code of one circular category, all as strings.
 */
package com.lorvarex.parent.models;

public class CircularCategory {

    private String id;
    private String name;
    /**
     * A string, so any numeric use must parse it and handle bad text.
     */
    private String ackCount;
    private String colorCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAckCount() {
        return ackCount;
    }

    public void setAckCount(String ackCount) {
        this.ackCount = ackCount;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}
