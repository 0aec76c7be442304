/*
 * Mutable holder for an order offered for grabbing. It has no customer name, phone or lackPeoper
 * fields, and it adds an appointment flag. The fields are split into two groups in the source, but
 * all of them are plain getter and setter pairs with default values of null or 0. toString is the
 * only method with any logic.
 */
package com.example.yidongfa.pojo;

/**
 * 抢单实体类
 */

public class Grab {
    private String moveId;
    /**
     * The setter accepts any int with no check, so values other than the two described can be
     * stored.
     */
    private int appointment;     //预约时间标识   0实时单   1预约单

    public int getAppointment() {
        return appointment;
    }

    public void setAppointment(int appointment) {
        this.appointment = appointment;
    }

    public String getMoveId() {
        return moveId;
    }

    public void setMoveId(String moveId) {
        this.moveId = moveId;
    }

    /**
     * Text, while orderDistance below is a double, so the two distances are not directly
     * comparable.
     */
    private String moveDistance;
    private String moveTime;
    private String moveStart;
    private double orderDistance;
    private String moveEnd;
    private double moveMoney;
    private String moveGoods;

    public String getMoveDistance() {
        return moveDistance;
    }

    public void setMoveDistance(String moveDistance) {
        this.moveDistance = moveDistance;
    }

    public String getMoveTime() {
        return moveTime;
    }

    public void setMoveTime(String moveTime) {
        this.moveTime = moveTime;
    }

    public String getMoveStart() {
        return moveStart;
    }

    public void setMoveStart(String moveStart) {
        this.moveStart = moveStart;
    }

    public double getOrderDistance() {
        return orderDistance;
    }

    public void setOrderDistance(double orderDistance) {
        this.orderDistance = orderDistance;
    }

    public String getMoveEnd() {
        return moveEnd;
    }

    public void setMoveEnd(String moveEnd) {
        this.moveEnd = moveEnd;
    }

    public double getMoveMoney() {
        return moveMoney;
    }

    public void setMoveMoney(double moveMoney) {
        this.moveMoney = moveMoney;
    }

    public String getMoveGoods() {
        return moveGoods;
    }

    public void setMoveGoods(String moveGoods) {
        this.moveGoods = moveGoods;
    }

    /**
     * Leaves out appointment, so a real-time grab and a booked one with equal other fields print
     * the same. moveDistance is printed without quotes even though it is a String.
     */
    @Override
    public String toString() {
        return "Grab{" +
                "moveId='" + moveId + '\'' +
                ", moveDistance=" + moveDistance +
                ", moveTime='" + moveTime + '\'' +
                ", moveStart='" + moveStart + '\'' +
                ", orderDistance=" + orderDistance +
                ", moveEnd='" + moveEnd + '\'' +
                ", moveMoney=" + moveMoney +
                ", moveGoods='" + moveGoods + '\'' +
                '}';
    }
}
