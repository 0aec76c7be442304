package com.example.yidongfa.pojo;

/**
 * 实时单订单行，转换成 Real 显示
 */

public class RealTemp extends OrderTemp {
    private int status;            //0进行中 1已完成 2已取消

    public int getStatus() {
        return status;
    }
}
