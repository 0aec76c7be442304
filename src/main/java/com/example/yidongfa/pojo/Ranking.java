/*
 * One leaderboard row with an avatar path, a name and a finished-order count, filled by
 * name-matched parsing.
 */
package com.example.yidongfa.pojo;

/**
 * 排行榜行（getTopOrder）
 */

public class Ranking {
    private String headImg;  //头像路径（相对服务器地址）
    private String name;     //姓名
    private int count;       //完成单数

    public String getHeadImg() {
        return headImg;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
