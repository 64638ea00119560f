/*
 * Loads preview frames of video files into ImageViews and caches them in memory by path.
 * loadeImageBitmap serves a cached bitmap at once or queues a decode task. A looper thread takes
 * one queued task per message and hands it to a fixed pool, with a semaphore holding the number
 * running to the pool size. Each task decodes a frame, caches it and posts it to the UI handler,
 * which sets it only if the view's tag still names the same path. All callers share one instance
 * from getInstance.
 */
package com.aldavio.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldavio.utils.ESLog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageBitmapLoader {

    private LruCache<String, Bitmap> mLruCache;		//LruCache对象
    private static ImageBitmapLoader instance = null;

    private Semaphore mSemaphoreThreadPool;		//线程池信号量
    private LinkedList<Runnable> mTask;			//任务列表
    private Thread mPoolThread;					//轮询任务的线程
    private Handler mPoolThreadHandler;			//轮询线程的Handler消息处理
    private Handler mUIHandler;					//主线程的Handler，加载图片
    private ExecutorService mThreadPool;			//线程池对象
    /**
     * Starts with zero permits. The pool thread releases one after creating mPoolThreadHandler, so
     * the first addTask can wait for it.
     */
    private Semaphore mSemaphoremPoolThreadHandler = new Semaphore(0);	//等待mPoolThreadHandler创建的同步信号量


    private ImageBitmapLoader() {
        //初始化线程池内容，线程数为3
        initImageLoader(3);
    }

    private void initImageLoader(int cnt) {
        //从任务列表里面去取任务，然后交给线程池执行，每一个任务就是一个runable
        mPoolThread = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                mPoolThreadHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // Taking a permit first blocks the looper thread while three tasks run, so
                        // later messages wait in order. The permit comes back when the task ends,
                        // or at once when the list had no task.
                        if (msg.what == 0x100)
                            try {
                                mSemaphoreThreadPool.acquire();
                                Runnable rrr =  getTask();
                                if (rrr != null){
                                    mThreadPool.execute(rrr);
                                }else{
                                    mSemaphoreThreadPool.release();
                                    ESLog.e("getTask  NoSuchElementException");
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                    }
                };
                mSemaphoremPoolThreadHandler.release();
                Looper.loop();
            }
        };
        mPoolThread.start();

        //图片缓存使用最大内存的1/8，缓存满时移除最久未使用的数据
        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        // Capacity is an eighth of the heap limit in bytes, and sizeOf counts each bitmap's bytes.
        // A 1280 by 720 ARGB_8888 frame takes 5120 x 720 = 3,686,400 bytes, so a 256 MB limit
        // gives a 32 MB cache that holds about nine such frames.
        mLruCache = new LruCache<String, Bitmap>(maxMemory/8){

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes()*value.getHeight();
            }
        };
        mThreadPool = Executors.newFixedThreadPool(cnt);
        mTask = new LinkedList<Runnable>();
        mSemaphoreThreadPool = new Semaphore(cnt);

    }

    /**
     * Tasks leave in the order they were added; returns null when the list is empty.
     */
    private synchronized Runnable getTask() {
        if (!mTask.isEmpty())
            return mTask.removeFirst();
        return null;
    }

    public static ImageBitmapLoader getInstance() {
        if (instance == null) {
            synchronized (ImageBitmapLoader.class) {
                if (instance == null) {
                    instance = new ImageBitmapLoader();
                }
            }
        }
        return instance;
    }

    public void loadeImageBitmap(final String path, final ImageView imageView){
        // The path is stored as the view's tag, so a result that arrives after the view was reused
        // for another path is dropped.
        imageView.setTag(path);
        // Created lazily on the first caller's thread, so the first call must come from a thread
        // with a Looper, normally the main thread. That thread then applies every result.
        if (mUIHandler == null){
            mUIHandler	 = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    ImageBeanHolder holder = (ImageBeanHolder)msg.obj;
                    if (holder.imageView.getTag().toString().equals(holder.path)){
                        holder.imageView.setImageBitmap(holder.bitmap);
                    }
                }
            };
        }

        Bitmap bitmap = getBitmapFromLruCache(path);//从内存缓存中获取图片
        if (bitmap != null){
            refrushBitmap(path,bitmap,imageView);
        }else{
            // The task releases its pool permit at the end, balancing the acquire in the pool
            // thread's handler.
            addTask(new Runnable() {
                @Override
                public void run() {
                    ImageSize imageSize = getImageSize(imageView);
                    Bitmap bm = decodeSampledBitmap(path, imageSize.width, imageSize.height);
                    addBitmapToLruCache(path, bm);
                    refrushBitmap(path, bm, imageView);
                    mSemaphoreThreadPool.release();

                }
            });
        }
    }

    /**
     * Wraps the result so the UI handler can compare path and tag; a null bitmap is passed on too
     * and clears the view if the tag still matches.
     */
    private void refrushBitmap(final String path, Bitmap bm, final ImageView imageView) {
        Message msg = Message.obtain();
        ImageBeanHolder holder = new ImageBeanHolder();
        holder.bitmap = bm;
        holder.path = path;
        holder.imageView = imageView;
        msg.obj = holder;
        mUIHandler.sendMessage(msg);
    }

    private void addBitmapToLruCache(final String path, Bitmap bm) {
        Bitmap bitmap = getBitmapFromLruCache(path);
        // Keeps the first bitmap cached for a path and never stores null, since LruCache rejects
        // null values.
        if (bitmap == null && bm != null) {
            mLruCache.put(path, bm);
        }

    }

    /**
     * Opens the file as video and returns the first sync frame at or after time 0. It returns null
     * when the file is missing or any step throws, and both paths close the descriptor and release
     * the retriever.
     */
    public Bitmap decodeSampledBitmap(final String path,
                                      int reqWidth, int reqHeight) {

        int currentapiVersion=android.os.Build.VERSION.SDK_INT;

        File file = new File(path);
        ESLog.e("--------- decodeSampledBitmap = "+file.exists());
        if (file.exists()) {
            MediaMetadataRetriever media = null;
            FileInputStream mFD = null;
            try {
                media = new MediaMetadataRetriever();
                mFD = new FileInputStream(file.getAbsolutePath());
                media.setDataSource(mFD.getFD());
                mFD.close();
                Bitmap frameAtTime;
                frameAtTime =media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                media.release();
                return frameAtTime;
            } catch (Exception e) {
                ESLog.e("--------- IOException = "+e);
                try {
                    if (mFD != null)
                        mFD.close();
                    if (media != null)
                        media.release();
                } catch (Exception ignored) {
                }
                return null;
            }
        }else {
            return null;
        }

    }

    private class ImageSize {
        int width;
        int height;
    }

    private ImageSize getImageSize(ImageView imageView) {

        ImageSize imageSize = new ImageSize();

        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // Each dimension falls back step by step: measured size, layout parameter, the view's
        // maximum, then the screen. Before layout the width is 0, and MATCH_PARENT (-1) also fails
        // the test, so such a view ends at its maximum or the screen width.
        int width = imageView.getWidth();
        if (width <= 0)
            width = lp.width;
        if (width <= 0)
            width = getImageViewMaxValues(imageView,"mMaxWidth");
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height =imageView.getHeight();
        if (height <= 0)
            height = lp.height;
        if (height <= 0)
            height = getImageViewMaxValues(imageView,"mMaxHeight");
        if (height <= 0)
            height = displayMetrics.heightPixels;
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }



    /**
     * Reads a private ImageView field by reflection. Values at or below 0, Integer.MAX_VALUE and a
     * failed lookup all give 0, so the caller moves on to the next fallback.
     */
    private int getImageViewMaxValues(Object obj,String filedName){
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(filedName);
            field.setAccessible(true);
            value = field.getInt(obj);
            if (value <= 0 || value >= Integer.MAX_VALUE)
                return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    private synchronized void addTask(Runnable runnable){
        mTask.add(runnable);
        try {
            // Only one permit is ever released. That is enough because this method is synchronized
            // and the handler stays set once created, so only the first call can find it missing
            // and wait.
            if (mPoolThreadHandler == null)
                mSemaphoremPoolThreadHandler.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPoolThreadHandler.sendEmptyMessage(0x100);
    }

    private class ImageBeanHolder{
        Bitmap bitmap;
        String path;
        ImageView imageView;
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     */
    private Bitmap getBitmapFromLruCache(String key) {
        return mLruCache.get(key);
    }
}
