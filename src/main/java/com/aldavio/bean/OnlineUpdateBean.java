/*
 * Plain value holder whose constructor copies customID, deviceType, path and name into public,
 * mutable fields.
 */
package com.aldavio.bean;

public class OnlineUpdateBean {
    public Integer customID;
    public Integer deviceType;
    public String path;
    public String name;

    public OnlineUpdateBean(Integer _customID, Integer _deviceType, String _path, String _name) {
        this.customID = _customID;
        this.deviceType = _deviceType;
        this.path = _path;
        this.name = _name;
    }
}
