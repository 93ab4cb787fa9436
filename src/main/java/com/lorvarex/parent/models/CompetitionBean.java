/*
 * Plain string holder for one competition: id, name, description, accepted flag with its
 * date-time, and last date. Each field has a getter and a setter.
 */
package com.lorvarex.parent.models;

public class CompetitionBean {

    private String id;
    private String name;
    private String desc;
    /**
     * A string, not a boolean; nothing here limits its values.
     */
    private String accepted;
    private String acceptedDateTime;
    /**
     * Kept as text, so no date comparison happens in this class.
     */
    private String lastDate;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getAcceptedDateTime() {
        return acceptedDateTime;
    }

    public void setAcceptedDateTime(String acceptedDateTime) {
        this.acceptedDateTime = acceptedDateTime;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
