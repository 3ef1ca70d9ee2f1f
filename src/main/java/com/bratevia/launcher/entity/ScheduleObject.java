package com.bratevia.launcher.entity;

/**
 * One programme of the broadcast schedule: its start time as sent by the server, its title and
 * whether it is on air now.
 */
public class ScheduleObject {
    private String strTitle;
    private String strTime;
    private boolean onair;

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public boolean isOnair() {
        return onair;
    }

    public void setOnair(boolean onair) {
        this.onair = onair;
    }
}
