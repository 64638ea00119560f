package com.aldavio.utils;

/**
 * loadImage calls this from a worker thread, with status 1, only after a successful thumbnail
 * fetch.
 */
public interface ImageDownloadCallback {
    //image download complete
    public void onDownLoad(int status);
}
