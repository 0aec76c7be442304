package com.example.yidongfa.pojo;

/**
 * 已取消订单行，字段同 OrderTemp，转换成 Cancel 显示
 */

public class CancelTemp extends OrderTemp {
}
