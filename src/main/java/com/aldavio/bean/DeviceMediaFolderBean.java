/*
 * Represents one dated folder of a device's media files. The constructor lists the folder's
 * entries into mediaInfos as MediaInfoBean objects.
 */
package com.aldavio.bean;

import com.aldavio.utils.ESLog;

import java.io.File;
import java.util.ArrayList;

public class DeviceMediaFolderBean {
    public String dateName;
    public String filePath;
    public String deviceName;
    public ArrayList<MediaInfoBean> mediaInfos = new ArrayList<>();

    public DeviceMediaFolderBean(String dateName, String deviceName,String filePath) {
        this.dateName = dateName;
        this.deviceName = deviceName;
        this.filePath = filePath;

        File file1 = new File(filePath);
        // A path that is not a directory, or is an empty one, leaves mediaInfos empty. Every
        // entry, subfolders included, is added in listFiles order and tagged with this folder's
        // own name as its parent.
        if(file1.isDirectory()&&file1.list().length>0){

            for (File file:file1.listFiles()
                 ) {
                MediaInfoBean bean = new MediaInfoBean(dateName,deviceName,file1.getName(),file.getAbsolutePath());
                ESLog.e("bean.parentDirpath---->"+bean.parentDirName);
                mediaInfos.add(bean);
            }
        }


    }
}
