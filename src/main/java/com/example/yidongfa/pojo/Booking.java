/*
 * Mutable holder for one booking order, filled field by field through setters. With no constructor
 * other than the default, Strings start as null and numbers as 0 until set. It carries the same
 * fields as Cancel and Complete plus lackPeoper.
 */
package com.example.yidongfa.pojo;

/**
 * 预约单订单实体类
 */

public class Booking {

    private String moveId;        //订单id
    /**
     * Stored as text, unlike orderDistance which is numeric, so it must be parsed before any
     * arithmetic or comparison.
     */
    private String moveDistance;  //服务距离
    private String moveTime;      //开始时间
    private String moveStart;     //起始位置
    private double orderDistance; //订单距离
    private String moveEnd;       //目的地
    /**
     * A double, so amounts are kept as binary floating point rather than exact decimal.
     */
    private double moveMoney;     //搬运费
    private String moveGoods;     //货物种类
    private String moveCustomer; //客户姓名
    private String movePhone;     //客户电话
    /**
     * An int that stays 0 when never set, so an unset value can't be told apart from a real 0.
     */
    private int lackPeoper;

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

    public int getLackPeoper() {
        return lackPeoper;
    }

    public void setLackPeoper(int lackPeoper) {
        this.lackPeoper = lackPeoper;
    }

}
