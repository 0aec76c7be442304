/*
 * Immutable province record built through its constructor, holding an id, a display name and a
 * sort key. The values are set once and only read afterwards.
 */
package com.example.yidongfa.pojo;

/**
 * “省”实体类
 */

public class Province {
    private int ProID;
    private String name;
    private int ProSort;

    public Province(int proID, String name, int proSort) {
        ProID = proID;
        this.name = name;
        ProSort = proSort;
    }

    public int getProID() {
        return ProID;
    }

    public String getName() {
        return name;
    }

    public int getProSort() {
        return ProSort;
    }
}
