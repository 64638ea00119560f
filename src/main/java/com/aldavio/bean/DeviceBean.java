/*
 * Holds a device's identity, socket handle, state, password, Wi-Fi names and network address. The
 * three-argument constructor picks a fixed IP and port from the device type number. The other two
 * constructors take the address from the caller, and the one led by the device id also sets
 * connType to 8 and the port to 6688. Fields a constructor skips keep their defaults: socket
 * handle -1, state 6, type 0, and empty name, Wi-Fi and SSID strings.
 */
package com.aldavio.bean;

/*
 *设备基本信息
 * */
public class DeviceBean {

    /**
     * Boxed handle that reads -1 until setDevice_hSock stores a real one.
     */
    public Integer device_hSock= -1;
    public String device_ID;
    public String device_name="";
    public int device_state = 6;
    public String pwd = "12345678";
    public int deviceTypeInt = 0;
    public String wifi = "";
    public String ssid = "";
    public String IP;
    public int port;
    /**
     * Private, so it can only change through setConnType or the id-led constructor; otherwise it
     * stays 0.
     */
    private int connType;

    public DeviceBean() {
    }


    /**
     * The name is copied from ssid. For example, types 301 to 304 share one IP on port 80. A type
     * matching no branch leaves IP null and port 0.
     */
    public DeviceBean(int deviceTypeInt, String wifi, String ssid) {
        this.deviceTypeInt = deviceTypeInt;
        this.wifi = wifi;
        this.ssid = ssid;
        this.device_name = ssid;
        if (deviceTypeInt == 700) {
            IP = "192.168.166.1";
            port = 8081;
        } else if (deviceTypeInt == 301 ||
                deviceTypeInt == 302 ||
                deviceTypeInt == 303 ||
                deviceTypeInt == 304) {
            IP ="192.168.1.254";
            port = 80;
        } else if (deviceTypeInt == 400) {
            IP = "192.168.42.1";
            port = 5200;
        } else if (deviceTypeInt == 500) {
            IP = "192.168.201.1";
            port = 80;
        }else if (deviceTypeInt == 100 || deviceTypeInt == 101) {
            IP = "192.168.137.1";
            port = 6688;
        }
    }

    /**
     * The caller's IP and port are used as given, with no lookup by type; connType stays 0.
     */
    public DeviceBean(int deviceTypeInt,String wifi,String ssid,String IP,int port){
        this.deviceTypeInt = deviceTypeInt;
        this.wifi = wifi;
        this.ssid = ssid;
        this.IP = IP;
        this.port = port;
        this.device_name = ssid;
    }

    /**
     * Unlike the other constructors this one does not set device_name, which stays an empty
     * string, and the port is fixed regardless of type.
     */
    public DeviceBean(String device_id,String ip,String ssid,String wifi,int deviceTypeInt){
        this.connType = 8;
        this.ssid = ssid;
        this.wifi = wifi;
        this.device_ID = device_id;
        this.deviceTypeInt = deviceTypeInt;
        this.IP = ip;
        this.port = 6688;
    }

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setDevice_hSock(Integer device_hSock) {
        this.device_hSock = device_hSock;
    }

    public void setDevice_ID(String device_ID) {
        this.device_ID = device_ID;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_state(int device_state) {
        this.device_state = device_state;
    }

    public void setDeviceTypeInt(int deviceTypeInt) {
        this.deviceTypeInt = deviceTypeInt;
    }

    public Integer getDevice_hSock() {
        return device_hSock;
    }

    public String getDevice_ID() {
        return device_ID;
    }

    public String getDevice_name() {
        return device_name;
    }

    public int getDevice_state() {
        return device_state;
    }

    public int getDeviceTypeInt() {
        return deviceTypeInt;
    }

    /**
     * The getter and setter for the IP field use the lower-case name Ip.
     */
    public String getIp() {
        return IP;
    }

    public void setIp(String ip) {
        this.IP = ip;
    }

    /**
     * connType is left out of this text.
     */
    @Override
    public String toString() {
        return "DeviceBean{" +
                "device_hSock=" + device_hSock +
                ", device_ID='" + device_ID + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_state=" + device_state +
                ", pwd='" + pwd + '\'' +
                ", deviceTypeInt=" + deviceTypeInt +
                ", wifi='" + wifi + '\'' +
                ", ssid='" + ssid + '\'' +
                ", IP='" + IP + '\'' +
                ", port=" + port +
                '}';
    }
}
