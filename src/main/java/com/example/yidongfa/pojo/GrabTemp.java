package com.example.yidongfa.pojo;

/**
 * 待抢订单行（autoOrder 列表和推送消息的 data），转换成 Grab 显示
 */

public class GrabTemp extends OrderTemp {
    private int appointment;       //0实时单 1预约单
    private String longitudeEnd;   //终点经度
    private String latitudeEnd;    //终点纬度

    public int getAppointment() {
        return appointment;
    }

    public String getLongitudeEnd() {
        return longitudeEnd;
    }

    public String getLatitudeEnd() {
        return latitudeEnd;
    }
}
