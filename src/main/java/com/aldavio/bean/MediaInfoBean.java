/*
 * Describes one saved media file: it marks the file as image or recording and takes the bare file
 * name from the absolute path.
 */
package com.aldavio.bean;

public class MediaInfoBean {
    public boolean isChecked = false;//是否勾选
    public boolean isRecord = false; //是否为视频文件
    public String dateName;//日期
    public String DeviceName;//设备名称
    public String filePath;//文件路径
    public String parentDirName;//父文件夹名称
    public String recordName = "";

    public MediaInfoBean(String dateName, String DeviceName, String parentDirName, String theAbsolutePath) {
        this.dateName = dateName;
        this.DeviceName = DeviceName;
        this.filePath = theAbsolutePath;
        this.parentDirName = parentDirName;
        // Anything not ending in lower-case ".png" counts as a recording, so a ".PNG" file is also
        // flagged isRecord.
        if (theAbsolutePath.endsWith(".png")) {
            this.isRecord = false;
        } else {
            this.isRecord = true;
        }
        try {
            // Keeps the text after the last "/": "/x/y/a.mp4" gives "a.mp4". With no slash,
            // lastIndexOf returns -1, so the whole path is kept.
            this.recordName = theAbsolutePath.substring(theAbsolutePath.lastIndexOf("/") + 1, theAbsolutePath.length());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
