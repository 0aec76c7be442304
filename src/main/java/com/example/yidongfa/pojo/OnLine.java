/*
 * Holds one online-time record: a date string plus hours, minutes and seconds. Only the date has a
 * setter, so it can be rewritten in place after parsing.
 */
package com.example.yidongfa.pojo;

/**
 * 上线时间记录（getOnlineTime 的行）
 */

public class OnLine {
    private String endtime;  //日期 yyyy-MM-dd，显示前改为“M月D日”
    private int hour;
    private int minute;
    private int seconds;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSeconds() {
        return seconds;
    }
}
