/*
 * One calendar entry: a date range, category, message and classes, one day's date, and attendance,
 * holiday and competition fields. CalendarCustomView matches an entry to a grid cell by getDate()
 * at day precision, skipping null dates. It then colours the cell from getHoliday() equal to "1",
 * else getPresent() equal to "P" or "A".
 */
package com.lorvarex.parent.models;

import java.util.Date;

public class EventObjects {

    /**
     * The Date objects are stored by reference, so changing a passed Date later also changes this
     * entry.
     */
    private Date fromDate;
    private Date toDate;
    private String categ;
    private String message;
    private String classes;
    /**
     * Left null when not set; the attendance calendar then skips this entry.
     */
    private Date date;
    private String present;
    /**
     * From here on, late, its time, early, its time, special, its time, compName and holidayName
     * have setters only; nothing in this class reads them back.
     */
    private String late;
    private String lateTime;
    private String early;
    private String earlyTime;
    private String special;
    private String specialTime;
    private String compName;
    /**
     * Checked against "1" by the attendance calendar, and that check wins over present.
     */
    private String holiday;
    private String holidayName;

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public void setLate(String late) {
        this.late = late;
    }

    public void setLateTime(String lateTime) {
        this.lateTime = lateTime;
    }

    public void setEarly(String early) {
        this.early = early;
    }

    public void setEarlyTime(String earlyTime) {
        this.earlyTime = earlyTime;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void setSpecialTime(String specialTime) {
        this.specialTime = specialTime;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }
}
