/*
 * Plain string holder for one circular: id, title, pdf, categ, date, ack, ackdate and colorCode,
 * each with a getter and a setter and null until set.
 */
package com.lorvarex.parent.models;

public class CircularBean {

    private String id;
    private String title;
    private String pdf;
    private String categ;
    private String date;
    /**
     * ack and ackdate are separate strings; nothing here keeps ackdate consistent with ack.
     */
    private String ack;
    private String ackdate;
    /**
     * Stored unparsed; this class never checks its format.
     */
    private String colorCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public String getAckdate() {
        return ackdate;
    }

    public void setAckdate(String ackdate) {
        this.ackdate = ackdate;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}
