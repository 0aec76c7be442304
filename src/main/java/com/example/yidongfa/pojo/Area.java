/*
 * Mutable record for a district with an id, a display name and a CityID. The no-argument
 * constructor leaves both ints at 0 and the name null until the setters run.
 */
package com.example.yidongfa.pojo;

/**
 * “区”实体类
 */

public class Area {
    private int Id;
    private String DisName;
    private int CityID;
    public Area(int id, String disName, int cityID) {
        Id = id;
        DisName = disName;
        CityID = cityID;
    }
    public Area(){

    }
    public int getId() {
        return Id;
    }
    public void setId(int id) {
        Id = id;
    }
    public String getDisName() {
        return DisName;
    }
    public void setDisName(String disName) {
        DisName = disName;
    }
    public int getCityID() {
        return CityID;
    }
    public void setCityID(int cityID) {
        CityID = cityID;
    }
}
