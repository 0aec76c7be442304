/*
 * Mutable holder for one completed order, with the same fields and accessors as Cancel. Only the
 * default constructor exists, so Strings start null and the two doubles start at 0 until the
 * setters run.
 */
package com.example.yidongfa.pojo;

/**
 * 已完成订单实体Bean类
 */

public class Complete {

    private String moveId;        //订单id
    /**
     * A String, unlike the numeric orderDistance, so it has to be parsed before any arithmetic.
     */
    private String moveDistance;  //服务距离
    private String moveTime;      //开始时间
    private String moveStart;     //起始位置
    private double orderDistance; //订单距离
    private String moveEnd;       //目的地
    /**
     * A double, so fee values are binary floating point and not exact decimals.
     */
    private double moveMoney;     //搬运费
    private String moveGoods;     //货物种类
    private String moveCustomer; //客户姓名
    /**
     * Like every other field here, it is set only through its setter and stays null otherwise.
     */
    private String movePhone;    //客户电话

    public String getMoveId() {
        return moveId;
    }

    public void setMoveId(String moveId) {
        this.moveId = moveId;
    }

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

    public String getMoveCustomer() {
        return moveCustomer;
    }

    public void setMoveCustomer(String moveCustomer) {
        this.moveCustomer = moveCustomer;
    }

    public String getMovePhone() {
        return movePhone;
    }

    public void setMovePhone(String movePhone) {
        this.movePhone = movePhone;
    }

}
