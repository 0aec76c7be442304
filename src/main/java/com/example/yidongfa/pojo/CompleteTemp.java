package com.example.yidongfa.pojo;

/**
 * 已完成订单行，字段同 OrderTemp，转换成 Complete 显示
 */

public class CompleteTemp extends OrderTemp {
}
