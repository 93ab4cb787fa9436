/*
 * One timetable period: from and to times, type, subject, allotment flag, period label, attendance
 * totals and the per-student attendance list. Totals are kept as strings, so callers parse them
 * for arithmetic.
 */
package com.lorvarex.parent.models;

import java.util.List;

public class Period {

    private String fromTime;
    private String toTime;
    private String type;
    private String subject;
    /**
     * A string, not a boolean; nothing here limits its values.
     */
    private String isAlloted;
    private String period;
    /**
     * Nothing here checks that totalPresent plus totalAbsent equals totalAtt.
     */
    private String totalAtt;
    private String totalPresent;
    private String totalAbsent;
    /**
     * Stored by reference; getAttList returns the same list, null until set.
     */
    private List<Attendance> attList;

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIsAlloted() {
        return isAlloted;
    }

    public void setIsAlloted(String isAlloted) {
        this.isAlloted = isAlloted;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTotalAtt() {
        return totalAtt;
    }

    public void setTotalAtt(String totalAtt) {
        this.totalAtt = totalAtt;
    }

    public String getTotalPresent() {
        return totalPresent;
    }

    public void setTotalPresent(String totalPresent) {
        this.totalPresent = totalPresent;
    }

    public String getTotalAbsent() {
        return totalAbsent;
    }

    public void setTotalAbsent(String totalAbsent) {
        this.totalAbsent = totalAbsent;
    }

    public List<Attendance> getAttList() {
        return attList;
    }

    public void setAttList(List<Attendance> attList) {
        this.attList = attList;
    }
}
