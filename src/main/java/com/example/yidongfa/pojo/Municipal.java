/*
 * Mutable record for a city with a CityID, a name, a ProID and a CitySort value. The no-argument
 * constructor leaves the name null and the ints at 0.
 */
package com.example.yidongfa.pojo;

/**
 * “市”实体类
 */

public class Municipal {
    private int CityID;
    private String name;
    private int ProID;
    private int CitySort;

    /**
     * Sets all four fields at once, in the parameter order city id, name, ProID, CitySort.
     */
    public Municipal(int cityID, String name, int proID, int citySort) {
        CityID = cityID;
        this.name = name;
        ProID = proID;
        CitySort = citySort;
    }

    public Municipal(){

    }

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProID() {
        return ProID;
    }

    public void setProID(int proID) {
        ProID = proID;
    }

    public int getCitySort() {
        return CitySort;
    }

    public void setCitySort(int citySort) {
        CitySort = citySort;
    }
}
