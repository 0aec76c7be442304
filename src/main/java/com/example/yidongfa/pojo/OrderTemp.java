/*
 * Field names must match the server's JSON keys, because parsing maps keys to fields by name.
 * Renaming good_info or user_phone, for example, would leave those values null. Subclasses inherit
 * every field and getter, and toString is the only behaviour here.
 */
package com.example.yidongfa.pojo;

/**
 * 服务器订单行（Gson 按字段名解析），各 *Temp 在此基础上加各自的字段，再由列表页转换成显示用的实体类
 */

public class OrderTemp {
    private String orderId;        //订单id
    private int type;              //下单人类型 1客户 其他队长
    private String distance;       //服务距离
    /**
     * This is in seconds, so multiply by 1000 before building a Date or formatting with
     * Utils.formatDate.
     */
    private long createTime;       //开始时间（秒）
    private String addressStart;   //起始位置
    private String addressEnd;     //目的地
    /**
     * Coordinates arrive as strings and must be parsed to double before any distance math.
     * Utils.GetDistance takes longitude before latitude.
     */
    private String longitudeStart; //起点经度
    private String latitudeStart;  //起点纬度
    private String good_info;      //货物种类
    private String headmoney;      //客户单搬运费
    private String workmoney;      //队长单搬运费
    private String user_name;      //客户姓名
    private String user_phone;     //客户电话
    private String worker_name;    //队长姓名
    private String worker_phone;   //队长电话
    private int peopleState;       //缺人数

    public String getOrderId() {
        return orderId;
    }

    public int getType() {
        return type;
    }

    public String getDistance() {
        return distance;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAddressStart() {
        return addressStart;
    }

    public String getAddressEnd() {
        return addressEnd;
    }

    public String getLongitudeStart() {
        return longitudeStart;
    }

    public String getLatitudeStart() {
        return latitudeStart;
    }

    public String getGood_info() {
        return good_info;
    }

    public String getHeadmoney() {
        return headmoney;
    }

    public String getWorkmoney() {
        return workmoney;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getWorker_name() {
        return worker_name;
    }

    public String getWorker_phone() {
        return worker_phone;
    }

    public int getPeopleState() {
        return peopleState;
    }

    @Override
    public String toString() {
        // getSimpleName reports the runtime subclass, so a GrabTemp prints as "GrabTemp{...}".
        // Only some fields are printed, and names, phone numbers and goods are left out.
        return getClass().getSimpleName() + "{orderId='" + orderId + "', type=" + type
                + ", createTime=" + createTime + ", addressStart='" + addressStart
                + "', addressEnd='" + addressEnd + "', start=" + longitudeStart + "," + latitudeStart
                + ", headmoney=" + headmoney + ", workmoney=" + workmoney + "}";
    }
}
