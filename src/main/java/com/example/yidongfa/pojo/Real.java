package com.example.yidongfa.pojo;

/**
 * 实时单订单实体类
 */

public class Real {

    /**
     * Null until setMoveId runs, because the class has only the default constructor.
     */
    private String moveId;        //订单id
    /**
     * The setter accepts any int without validation, so the value isn't limited to the two
     * described here.
     */
    private int orderType;        //订单类型  0实时单1 预约单
    /**
     * A String, unlike the numeric orderDistance, so it needs parsing before any arithmetic.
     */
    private String moveDistance;  //服务距离
    private String moveTime;      //开始时间
    private String moveStart;     //起始位置
    private double orderDistance; //订单距离
    private String moveEnd;       //目的地
    /**
     * Stored as a double, so amounts are binary floating point rather than exact decimals.
     */
    private double moveMoney;     //搬运费
    private String moveGoods;     //货物种类
    private String moveCustomer; //客户姓名
    private String movePhone;     //客户电话
    /**
     * Defaults to 0 when never set, which reads the same as a real count of zero.
     */
    private int lackPeoper;       //缺人数
    public String getMoveId() {
        return moveId;
    }

    public void setMoveId(String moveId) {
        this.moveId = moveId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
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

    /**
     * Prints every field, but moveDistance, a String, is written without quotes, while lackPeoper,
     * an int, is wrapped in quotes. Anything that parses this text has to allow for both.
     */
    @Override
    public String toString() {
        return "Real{" +
                "moveId='" + moveId + '\'' +
                ", orderType=" + orderType +
                ", moveDistance=" + moveDistance +
                ", moveTime='" + moveTime + '\'' +
                ", moveStart='" + moveStart + '\'' +
                ", orderDistance=" + orderDistance +
                ", moveEnd='" + moveEnd + '\'' +
                ", moveMoney=" + moveMoney +
                ", moveGoods='" + moveGoods + '\'' +
                ", moveCustomer='" + moveCustomer + '\'' +
                ", movePhone='" + movePhone + '\'' +
                ", lackPeoper='" + lackPeoper + '\'' +
                '}';
    }
}
