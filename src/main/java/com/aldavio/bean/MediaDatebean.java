/*
 * Groups the media files of one date folder: the constructor lists every entry under filePath and
 * wraps each one in a MediaInfoBean tagged with the date, the device and the folder's name.
 */
package com.aldavio.bean;

import java.io.File;
import java.util.ArrayList;

public class MediaDatebean {
    public String dateName;//日期
    public String deviceName;//设备名称
    public String filePath;// 日期目录
    public boolean showDate;//显示日期
    public ArrayList<MediaInfoBean> mediaInfos = new ArrayList<>();


    public MediaDatebean(String dateName, String deviceName, String filePath ,boolean showDate) {
        this.dateName = dateName;
        this.deviceName = deviceName;
        this.filePath = filePath;
        this.showDate = showDate;
        File dateFile = new File(filePath);
        // A missing path, a non-directory or an empty folder leaves mediaInfos empty. Subfolders
        // are listed too, and the order is whatever File.listFiles returns.
        if (dateFile.isDirectory() && dateFile.list().length > 0) {
            File[] fileArr = dateFile.listFiles();
            for (File someFile : fileArr) {
                MediaInfoBean mediaInfo = new MediaInfoBean(dateName, deviceName, dateFile.getName(), someFile.getAbsolutePath());
                mediaInfos.add(mediaInfo);
            }
        }
    }

}
