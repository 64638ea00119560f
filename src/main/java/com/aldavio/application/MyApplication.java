package com.aldavio.application;

import android.app.Application;
import android.content.Context;

import com.aldavio.utils.ESLog;
import com.aldavio.utils.utils.ApplicationContext;
import com.aldavio.utils.utils.PicassoDownloader;
import com.minovex.lib.MinovexLib;
import com.squareup.picasso.Picasso;

/**
 * The app's start: keeps the application context for the classes that read it without one at
 * hand, and sets up the camera SDK and its device-state callback once per process.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ApplicationContext.Initialize(this);
        // Picasso fetches the camera's thumbnails over its Wi-Fi through PicassoDownloader.
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new PicassoDownloader()).build());

        // The SDK is set up off the main thread, as MainActivity does after a state restore.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ESLog.e("-----------------------   InitMinovexSdk");
                MinovexLib.GetInstance().InitMinovexSdk();
                MinovexLib.GetInstance().MinoVexSetDeviceStateCallback();
            }
        };
        thread.start();
    }

    public static Context getContext() {
        return context;
    }
}
