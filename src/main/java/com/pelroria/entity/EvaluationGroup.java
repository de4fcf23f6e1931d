package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of exams for the progress card filter. The list of exams starts null.
 * examSpinnerShow is false unless set, so a group without exams hides the exam spinner.
 */
public class EvaluationGroup implements Serializable {

    private int id;
    private String name;
    private boolean examSpinnerShow;
    private ArrayList<EvaluationActivity> evaluationActivities;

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

    public boolean isExamSpinnerShow() {
        return examSpinnerShow;
    }

    public void setExamSpinnerShow(boolean examSpinnerShow) {
        this.examSpinnerShow = examSpinnerShow;
    }

    public ArrayList<EvaluationActivity> getEvaluationActivities() {
        return evaluationActivities;
    }

    public void setEvaluationActivities(ArrayList<EvaluationActivity> evaluationActivities) {
        this.evaluationActivities = evaluationActivities;
    }
}
