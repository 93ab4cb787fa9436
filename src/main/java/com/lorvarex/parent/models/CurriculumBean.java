/*
 * Id, curriculum name and icon path of one curriculum, all strings with plain accessors.
 */
package com.lorvarex.parent.models;

public class CurriculumBean {

    private String id;
    private String curriculumName;
    /**
     * Stored as given; this class neither resolves nor loads it.
     */
    private String iconPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
