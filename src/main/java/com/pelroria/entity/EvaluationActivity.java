package com.pelroria.entity;

import java.io.Serializable;

/**
 * Either one mark cell of a progress card (name, mark, grade, TE and CE marks) or one exam of an
 * EvaluationGroup (id and name). Marks and grades stay as the server's text.
 */
public class EvaluationActivity implements Serializable {

    private int id;
    private String name;
    private String mark;
    private String grade;
    private String teMark;
    private String ceMark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTeMark() {
        return teMark;
    }

    public void setTeMark(String teMark) {
        this.teMark = teMark;
    }

    public String getCeMark() {
        return ceMark;
    }

    public void setCeMark(String ceMark) {
        this.ceMark = ceMark;
    }
}
