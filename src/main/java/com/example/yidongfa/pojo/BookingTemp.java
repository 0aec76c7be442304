package com.example.yidongfa.pojo;

/**
 * 预约单行，字段同 OrderTemp，转换成 Booking 显示
 */

public class BookingTemp extends OrderTemp {
}
