/*
 * Plain holder for a date in two string forms, a short display text and a detailed text, plus a
 * flag marking whether that date is today; it has no logic beyond getters and setters.
 */
package com.bratevia.launcher.entity;

public class DateObject {

    private String strShowTime;
    private String strDetailTime;
    private boolean toDay;          //해당 날짜 오늘 여부

    public String getStrShowTime() {
        return strShowTime;
    }

    public void setStrShowTime(String strShowTime) {
        this.strShowTime = strShowTime;
    }

    public String getStrDetailTime() {
        return strDetailTime;
    }

    public void setStrDetailTime(String strDetailTime) {
        this.strDetailTime = strDetailTime;
    }

    public boolean isToDay() {
        return toDay;
    }

    public void setToDay(boolean toDay) {
        this.toDay = toDay;
    }
}
