/*
 * Holds one balance record parsed by field name from the getBalanceInfo data array. It exposes
 * getters only.
 */
package com.example.yidongfa.pojo;

/**
 * 余额明细行（getBalanceInfo）
 */

public class Balance {
    private int type;        //1收入 2提现 3转入保证金
    private String amount;   //金额
    private long addtime;    //时间（秒）

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public long getAddtime() {
        return addtime;
    }
}
