/*
 * Serializable survey record holding a question text, its options as QuizOption objects, an id, a
 * feed_id and a marked flag. It has plain accessors only and no logic; every field stays at Java's
 * default (null, 0 or false) until set.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable{
    private String survey_question;
    private int feed_id;
    private ArrayList<QuizOption> surveyOptions;
    private int id;
    private boolean isMarked;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public String getSurvey_question() {
        return survey_question;
    }

    public void setSurvey_question(String survey_question) {
        this.survey_question = survey_question;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this survey.
     */
    public ArrayList<QuizOption> getSurveyOptions() {
        return surveyOptions;
    }

    public void setSurveyOptions(ArrayList<QuizOption> surveyOptions) {
        this.surveyOptions = surveyOptions;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }
}
