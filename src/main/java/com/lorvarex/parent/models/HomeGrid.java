/*
 * One home grid tile: its text, an int image value and a string count of new items.
 */
package com.lorvarex.parent.models;

public class HomeGrid {

    private String text;
    private int image;
    /**
     * A string, so a caller must parse it before any numeric check.
     */
    private String newCnt;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getNewCnt() {
        return newCnt;
    }

    public void setNewCnt(String newCnt) {
        this.newCnt = newCnt;
    }
}
