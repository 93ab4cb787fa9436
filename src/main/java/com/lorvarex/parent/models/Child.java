/*
 * Plain string holder for one student: id, name, image, class and section with their ids, branch
 * id and class group. Every field has a getter and a setter, none is validated, and each stays
 * null until set.
 */
package com.lorvarex.parent.models;

public class Child {

    private String studentId;
    private String name;
    /**
     * Stored as given; this class neither checks nor loads it.
     */
    private String image;
    private String sclass;
    private String section;
    /**
     * Kept apart from sclass and section; nothing here checks that an id matches its text.
     */
    private String classId;
    private String sectionId;
    private String branchId;
    private String classGroup;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSclass() {
        return sclass;
    }

    public void setSclass(String sclass) {
        this.sclass = sclass;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getClassGroup() {
        return classGroup;
    }

    public void setClassGroup(String classGroup) {
        this.classGroup = classGroup;
    }
}
