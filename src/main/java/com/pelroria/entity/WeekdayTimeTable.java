/*
 * Groups the TimeTable entries for one day label with two Boolean flags, as a bean that can be
 * serialized and cloned. The flags are boxed Booleans, so each can be null as well as true or
 * false. Unboxing an unset flag into a boolean throws NullPointerException.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class WeekdayTimeTable implements Serializable,Cloneable {

    private String weakDay;
    private Boolean isClassTimeTable;
    private ArrayList<TimeTable> timeTableArrayList;
    private Boolean needToshow;

    public WeekdayTimeTable() {
    }

    public Boolean getNeedToshow() {
        return needToshow;
    }

    public void setNeedToshow(Boolean needToshow) {
        this.needToshow = needToshow;
    }

    public String getWeakDay() {
        return weakDay;
    }

    public void setWeakDay(String weakDay) {
        this.weakDay = weakDay;
    }

    public ArrayList<TimeTable> getTimeTableArrayList() {
        return timeTableArrayList;
    }

    public void setTimeTableArrayList(ArrayList<TimeTable> timeTableArrayList) {
        this.timeTableArrayList = timeTableArrayList;
    }

    public Boolean getIsClassTimeTable() {
        return isClassTimeTable;
    }

    public void setIsClassTimeTable(Boolean isClassTimeTable) {
        this.isClassTimeTable = isClassTimeTable;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same timeTableArrayList as the
     * original; adding to one changes the other. The method stays protected, so only this package
     * and subclasses can call it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
