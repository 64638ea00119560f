package com.aldavio.bean;

/**
 * One entry of res/xml/timezone: the name shown in the list and the zone value sent to the camera.
 */
public class TimeZoneBean {
    public String name;
    public String data;
    public int value;

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
