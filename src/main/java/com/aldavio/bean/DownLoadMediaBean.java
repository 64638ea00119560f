/*
 * Tracks one media download: the media it refers to, its name and paths, byte progress and a state
 * code. The four STATE_ constants are the codes for downloadState.
 */
package com.aldavio.bean;

import com.aldavio.utils.DateUtils;

public class DownLoadMediaBean {

    public static final int STATE_DOWNLOAD_ING = 0;
    public static final int STATE_DOWNLOAD_WAIT = 1;
    public static final int STATE_DOWNLOAD_COMP = 2;
    public static final int STATE_DOWNLOAD_ERROR = 3;

    private String savePath;//下载的保存路径
    private String realPath;//下载的真实路径
    private VideoMedia infoBean;//下载的文件信息
    private String fileName;//下载的文件名字
    private boolean isDownLoading;//是否正在下载
    private boolean isComplete;//是否下载完成
    private long total;
    private long current;

    /**
     * Defaults to 0, which equals STATE_DOWNLOAD_ING, so a new bean reads as downloading until
     * another state is set.
     */
    private int downloadState;//下载状态 0 下载中 1 等待下载 2 下载完成 3 下载错误

    public VideoMedia getInfoBean() {
        return infoBean;
    }

    public void setInfoBean(VideoMedia infoBean) {
        this.infoBean = infoBean;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // The name is stored after DateUtils.formatTime, so getFileName returns the formatted form
        // and not the value passed in.
        this.fileName = DateUtils.formatTime(fileName);
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Takes an int that is widened into the long field, so a total above the int range cannot be
     * passed here.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        // Progress can only go up: with current at 500, passing 300 keeps 500 and passing 800
        // stores 800. Because it starts at 0, negative values never stick.
        this.current = current<this.current?this.current:current;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

}
