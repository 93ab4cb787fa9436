/*
 * One document listing: name, category, description, date-time and the list of its file strings.
 */
package com.lorvarex.parent.models;

import java.util.List;

public class DocListBean {

    private String name;
    private String category;
    private String desc;
    private String dateTime;
    /**
     * setFiles stores the passed list itself, so getFiles returns that same object and changes
     * through either side show in both; null until set.
     */
    private List<String> files;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
