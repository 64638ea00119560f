/*
 * Keeps one shared queue of media downloads and runs them one at a time through MinovexLib,
 * writing each to a cache file and then moving it to its final path. downLoad adds a task and
 * posts MESSAGE_NODE to a Handler on a private Looper thread. That handler starts the entry at
 * index 0 when nothing is downloading and some entry still waits with state 1. Progress, success
 * and failure arrive on the library's download callback, which updates the current task, places
 * the finished file and posts the next MESSAGE_NODE. After each change the list is re-sorted by
 * state, so index 0 is the entry the start and stop methods act on.
 */
package com.aldavio.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.bean.DownLoadMediaBean;
import com.aldavio.bean.VideoMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

/**
 * 此类负责多个媒体文件的顺序下载。外部调用接口downLoad即可，如果设置了下载监听，会回调通知下载状态改变，详情参考：DownLoadEventListener
 * 实现单例模式保证只有一个实例，下载任务集合为 downLoadList。
 * 下载在单独的 Looper 线程中按顺序调度，下载进度通过回调更新。
 * 下载任务完成，集合数据更新。
 */
public class MediaDownLoadClass2
{
    /**
     * Single instance, created lazily by getInstance. Its constructor registers the library
     * callback and starts the Looper thread.
     */
    private static MediaDownLoadClass2 instance;
    private DownLoadEventListener downLoadEventListener;
    /**
     * 下载时缓存文件所在的目录路径。
     */
    public static final String FILE_CACHE_PATH = Environment.getExternalStorageDirectory()
                                                                    .getPath() + "/cache/";
    public static final String FILE_CACHE_NAME = "temp.mp4";

    /**
     * Starts with no permits. InitThread releases one after downLoadHandler is set, so the first
     * downLoad call can block until the handler exists.
     */
    private final Semaphore mSemaphore;
    private Handler downLoadHandler;
    /**
     * Static flag, set true by a successful start and cleared on success, failure or a stop. The
     * handler starts a new task only while it is false.
     */
    private static boolean isDownLoading = false;
    /**
     * The only message code the handler acts on. Each send asks it to try starting the next
     * waiting task.
     */
    public static final int MESSAGE_NODE = 0x00000100;
    /**
     * 下载任务集合
     */
    public static ArrayList<DownLoadMediaBean> downLoadList;


    private MediaDownLoadClass2()
    {
        mSemaphore = new Semaphore(0);
        initMediaLoader();
    }

    /**
     * 初始化 媒体下载线程，下载集合
     */
    private void initMediaLoader()
    {
        // The callback is registered before the list and thread exist. It only touches them once a
        // download has been started, which needs both.
        setDownLoadCallBack();
        downLoadList = new ArrayList<>();
        new InitThread().start();

    }

    public static MediaDownLoadClass2 getInstance()
    {
        // Checked again under the class lock so that two callers racing here create only one
        // instance.
        if (instance == null)
        {
            synchronized (MediaDownLoadClass2.class)
            {
                if (instance == null)
                {
                    instance = new MediaDownLoadClass2();
                }
            }
        }
        return instance;
    }

    /**
     * 外部调用的接口，把 VideoMedia 添加到下载任务集合中，并通知下载线程开始调度。
     * 如果已在集合中且尚未下载完成，则重新置为等待下载。
     */
    public synchronized void downLoad(final VideoMedia videoMedia)
    {
        if (videoMedia == null)
        {
            return;
        }
        else
        {
            // A media already in the list, in any state, is not added a second time. The else
            // branch only re-queues it.
            if (!isAddedToDownLoad(videoMedia))
            {
                removeFromCompletedList(videoMedia);
                String mediaPath = videoMedia.getPath();
                // For a path "/sd/rec/A001.avi" this gives userDefineName "A001.avi" and
                // saveFileName "A001.mp4". A name with no dot makes lastIndexOf return -1, and
                // substring then throws.
                String userDefineName = mediaPath.substring(mediaPath.lastIndexOf(
                    "/") + 1, mediaPath.length());
                String saveFileName = (userDefineName.substring(0, userDefineName.lastIndexOf(
                    "."))) + ".mp4";
                // savePath and realPath both get the path from LocalFileManager. The finished file
                // is moved to realPath.
                String realPath = LocalFileManager.getInstance()
                                                  .getMediaDownLoadPath(BaseActivity.deviceName,
                                                      videoMedia);
                DownLoadMediaBean downLoadMediaBean = new DownLoadMediaBean();
                downLoadMediaBean.setInfoBean(videoMedia);
                downLoadMediaBean.setFileName(saveFileName);
                downLoadMediaBean.setSavePath(realPath);
                downLoadMediaBean.setRealPath(realPath);
                downLoadMediaBean.setComplete(false);
                // 等待下载
                downLoadMediaBean.setDownloadState(1);
                downLoadList.add(downLoadMediaBean);
                // Collections.sort is stable, so the new waiting task stays behind tasks already
                // waiting and ahead of those in states 2 and 3.
                Collections.sort(downLoadList, new SortByState());
                try
                {
                    // 等待下载线程创建好 Handler
                    if (downLoadHandler == null)
                    {
                        // Blocks the caller, which holds the instance lock, until InitThread has
                        // created the handler.
                        mSemaphore.acquire();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Handled on the Looper thread, so the caller returns before any download starts.
                downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
            }
            else
            {
                // Re-queues only when the media reports it is not yet downloaded for its type. The
                // bean becomes state 1 without a re-sort.
                if (!videoMedia.isDownload(videoMedia.getType()))
                {
                    DownLoadMediaBean downLoadedBean = getDownLoadedBean(videoMedia);
                    // 等待下载
                    downLoadedBean.setDownloadState(1);
                    downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
                    if (downLoadEventListener != null)
                    {
                        downLoadEventListener.notifyDataChange();
                    }
                }
            }
        }
    }

    /**
     * Thread that owns the Looper on which every MESSAGE_NODE is handled, so starting tasks
     * happens on one thread, in order.
     */
    class InitThread extends Thread
    {
        @Override
        public void run()
        {
            // 为当前线程创建 Looper，下载调度在此线程中进行
            Looper.prepare();
            // A Handler built with no arguments binds to the Looper prepared just above, so
            // messages sent from any thread run here.
            downLoadHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.what == MESSAGE_NODE)
                    {
                        // The list is shared with the caller's thread and the library's callback
                        // thread, so it is read and changed under the instance's lock.
                        synchronized (MediaDownLoadClass2.this)
                        {
                        //如果当前没有下载，并且集合中的数据有待下载项目
                        if (!isDownLoading && (downLoadList.size() > 0) && !isAllItemDownloaded())
                        {
                            if (downLoadList != null && downLoadList.size() > 0)
                            {
                                // Index 0 is taken as the task to start, which relies on the sort
                                // placing state 0 and state 1 entries first.
                                curDownLoadMediaBean = downLoadList.get(0);
                                startDownLoad(curDownLoadMediaBean);
                            }
                        }
                        }
                    }
                }

                // Returns true when no entry is in state 1, and also for an empty list.
                private boolean isAllItemDownloaded()
                {
                    for (DownLoadMediaBean downLoadMediaBean : downLoadList)
                    {
                        if (downLoadMediaBean.getDownloadState() == 1)
                        {
                            return false;
                        }
                    }
                    return true;
                }

            };
            // Released only after downLoadHandler is assigned, which wakes a downLoad call waiting
            // in acquire.
            mSemaphore.release();
            // Runs the message loop. It does not return while the Looper is running.
            Looper.loop();
        }
    }

    /**
     * 设置下载监听器
     */
    public void setDownLoadEventListener(DownLoadEventListener downLoadEventListener)
    {
        this.downLoadEventListener = downLoadEventListener;
    }

    /**
     * 把该视频对应的任务从下载集合中移除
     */
    private void removeFromCompletedList(VideoMedia videoMedia)
    {
        // Removes every entry equal to the media, not only the first. It goes through the iterator
        // so the list can change while being walked.
        Iterator<DownLoadMediaBean> iterator = downLoadList.iterator();
        while (iterator.hasNext())
        {
            DownLoadMediaBean next = iterator.next();
            if (next.getInfoBean()
                    .equals(videoMedia))
            {
                iterator.remove();
            }
        }
    }

    /**
     * 外部给定的 VideoMedia 是否已经添加到下载任务
     */
    private boolean isAddedToDownLoad(VideoMedia videoMedia)
    {
        // Linear search by VideoMedia.equals that returns on the first match.
        for (DownLoadMediaBean downLoadMediaBean : downLoadList)
        {
            if (downLoadMediaBean.getInfoBean()
                    .equals(videoMedia))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据 VideoMedia 从下载集合中获得下载信息
     */
    private DownLoadMediaBean getDownLoadedBean(VideoMedia videoMedia)
    {
        // Returns null when nothing matches. downLoad calls it only after isAddedToDownLoad found
        // a match.
        for (DownLoadMediaBean downLoadMediaBean : downLoadList)
        {
            if (downLoadMediaBean.getInfoBean()
                    .equals(videoMedia))
            {
                return downLoadMediaBean;
            }
        }
        return null;
    }

    /**
     * The task most recently started. The library callback and updateDownLoadProgress act on it,
     * so it is set before the library call that starts the download.
     */
    private DownLoadMediaBean curDownLoadMediaBean;
    private VideoMedia curDownLoadMedia;

    /**
     * 开始下载
     */
    private void startDownLoad(final DownLoadMediaBean downLoadMediaBean)
    {
        // Deletes the previous temp.mp4 so that data from an earlier download does not stay in the
        // cache file.
        cleanCacheFile();
        curDownLoadMedia = downLoadMediaBean.getInfoBean();
        // A result of 0 counts as a started download. Any other value marks the task failed.
        int result = MinovexLib.GetInstance()
                             .MinoVexStartDownloadRecord(BaseActivity.hSock,
                                 curDownLoadMedia.getPath(), FILE_CACHE_PATH,
                                 FILE_CACHE_NAME);
        ESLog.e("startDownLoad == " + curDownLoadMedia.getPath() + "FILE_CACHE_PATH:" +
            FILE_CACHE_PATH + "    result == " + result);
        if (result == 0)
        {
            downLoadMediaBean.setDownLoading(true);
            downLoadMediaBean.setDownloadState(0);
            isDownLoading = true;
            if (downLoadEventListener != null)
            {
                downLoadEventListener.notifyDataChange();
            }
        }
        else
        {
            // On a failed start, state 3 sorts the task behind the waiting ones. The next
            // MESSAGE_NODE then tries the following task while isDownLoading stays false.
            downLoadMediaBean.setDownloadState(3);
            Collections.sort(downLoadList, new SortByState());
            downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
        }
    }

    /**
     * Removes only temp.mp4. temp2.mp4 from the conversion step is not touched here.
     */
    public void cleanCacheFile()
    {
        File fileCache = new File(FILE_CACHE_PATH + FILE_CACHE_NAME);
        if (fileCache.exists())
        {
            fileCache.delete();
        }
    }

    private void setDownLoadCallBack()
    {
        MinovexLib.GetInstance()
                .setDownloadRemoteRecListener(new MinovexLib.OnDownloadRemoteRecListener()
                {
                    @Override
                    public void OnDownloadRemoteRec(int total, int count, int state)
                    {
                        // A negative total signals failure. Otherwise total and count measure the
                        // progress, and state carries the status code that updateDownLoadProgress
                        // switches on.
                        ESLog.e("   total = " + total + "     count = " + count + "    state = " +
                            state);
                        //接收到下载失败的通知
                        if (total < 0)
                        {
                            // The failure path marks the current task 3 and schedules the next
                            // task under the same lock the other list changes use.
                            synchronized (MediaDownLoadClass2.this)
                            {
                            isDownLoading = false;
                            curDownLoadMediaBean.setDownloadState(3);
                            Collections.sort(downLoadList, new SortByState());
                            downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
                            }
                        }
                        else
                        {
                            // Change in whole percent. For example, 400 of 1000 followed by 404 of
                            // 1000 gives 40 - 40 = 0, so a state 0 update is skipped. 450 of 1000
                            // gives 5 and goes through.
                            long result = progress(conts, totals);
                            conts = count;
                            totals = total;
                            result = progress(conts, totals) - result;
                            //进度百分比有变化或状态变化时更新
                            if (result > 0 || state > 0)
                            {
                                ESLog.e("curDownLoadMediaBean:" + result);
                                updateDownLoadProgress(state, total, count);
                            }
                        }
                    }
                });
    }

    /**
     * Last count and total seen by the callback. They carry over between downloads and are never
     * reset here.
     */
    long conts = 0;
    long totals = 0;

    /**
     * Whole percent by integer division, for example 333 of 1000 gives 33. It returns 0 when
     * totals is 0 so there is no division by zero.
     */
    private long progress(long conts, long totals)
    {
        if (totals != 0)
        {
            // Done in long, so conts * 100 does not overflow for counts above about 21 million.
            return conts * 100 / totals;
        }
        return 0;
    }

    /**
     * 更新数据列表 并且通知更新到界面
     */
    protected synchronized void updateDownLoadProgress(int state, int total, int current)
    {
        ESLog.e("updateDownLoadProgress：更新下载进度:state" + state + "total" + total + "current" +
            current);
        // State 3 is handled only while a download is running, so a repeated notice does nothing.
        if (state == 3)
        {
            if (isDownLoading)
            {
                curDownLoadMediaBean.setDownLoading(false);
                curDownLoadMediaBean.setDownloadState(3);
                Collections.sort(downLoadList, new SortByState());
                // removeFailFile then deletes the file at the real path and drops the task from
                // the list.
                removeFailFile(curDownLoadMediaBean);
                isDownLoading = false;
                if (downLoadEventListener != null)
                {
                    downLoadEventListener.notifyDataChange();
                }
            }
        }
        else if (state == 2)
        {
            ESLog.e("  ----  stopDownload ");
        }
        else if (state == 1)
        {
            // Stops the library's download session before copyFileFromCacheToRealPath moves the
            // cache file and finishes the task.
            int stopDown = MinovexLib.GetInstance()
                                   .MinoVexStopDownloadRecord(BaseActivity.hSock);
            ESLog.e(" --------------ES_DOWNLOAD_STATE_OK  stopDown = " + stopDown);
            copyFileFromCacheToRealPath(curDownLoadMediaBean);
        }
        else if (state == 0)
        {
            // Percent before and after storing the new numbers. The listener hears
            // downloadStateChange only when the whole percent rises.
            long progress = getProgress(curDownLoadMediaBean);
            curDownLoadMediaBean.setTotal(total);
            curDownLoadMediaBean.setCurrent(current);
            long progress1 = getProgress(curDownLoadMediaBean);
            ESLog.e("progressmedia:总共:" + total + "进度:" + current + "状态:" + state +
                "百分比:" + progress1 + "%");
            if (downLoadEventListener != null && (progress1 - progress > 0))
            {
                downLoadEventListener.downloadStateChange();
            }
        }
    }

    /**
     * Same rule as progress, but read from the bean. It returns 0 when the total is 0.
     */
    private long getProgress(DownLoadMediaBean curDownLoadMediaBean)
    {
        if (curDownLoadMediaBean.getTotal() != 0)
        {
            return (curDownLoadMediaBean.getCurrent() * 100) /
                curDownLoadMediaBean.getTotal();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Moves the finished cache file to the task's real path, then marks the task done (2) or
     * failed (3) and schedules the next task.
     */
    private void copyFileFromCacheToRealPath(DownLoadMediaBean downLoadMediaBean)
    {
        File readFile = new File(FILE_CACHE_PATH + FILE_CACHE_NAME);
        File writeFile = new File(downLoadMediaBean.getRealPath());
        // For device types 301–304 the cache file goes through MinoVexTransformMp4PCMAAC into
        // temp2.mp4. If no output file appears, the untransformed temp.mp4 is used instead.
        if (BaseActivity.deviceType == 301 ||
            BaseActivity.deviceType == 302 ||
            BaseActivity.deviceType == 303 ||
            BaseActivity.deviceType == 304)
        {
            String outputFiel = FILE_CACHE_PATH + "temp2.mp4";
            readFile = new File(outputFiel);
            int transResult = MinovexLib.GetInstance()
                                      .MinoVexTransformMp4PCMAAC(FILE_CACHE_PATH + FILE_CACHE_NAME,
                                          FILE_CACHE_PATH + "temp2.mp4");
            ESLog.e("---------------- MinoVexTransformMp4_PCM_AAC == " + transResult);
            if (!readFile.exists())
            {
                readFile = new File(FILE_CACHE_PATH + FILE_CACHE_NAME);
            }
        }
        ESLog.e("renameTo == " + downLoadMediaBean.getRealPath());
        try
        {
            // Tries rename first. If that fails, the parent folders are created and rename is
            // tried again. A byte copy comes last and also works where rename cannot cross file
            // systems.
            boolean moved = readFile.renameTo(writeFile);
            if (!moved)
            {
                File parent = writeFile.getParentFile();
                if (parent != null)
                {
                    parent.mkdirs();
                }
                moved = readFile.renameTo(writeFile) || copyFile(readFile, writeFile);
            }
            // Neither rename nor copy succeeded, so the task is marked failed and the queue moves
            // on at once.
            if (!moved)
            {
                isDownLoading = false;
                downLoadMediaBean.setDownLoading(false);
                downLoadMediaBean.setDownloadState(3);
                Collections.sort(downLoadList, new SortByState());
                downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
                if (downLoadEventListener != null)
                {
                    downLoadEventListener.notifyDataChange();
                }
                return;
            }
            // isDownLoading is cleared before the delayed message so that the handler is free to
            // start the next task.
            isDownLoading = false;
            downLoadMediaBean.setDownLoading(false);
            downLoadMediaBean.setComplete(true);
            downLoadMediaBean.setDownloadState(2);
            Collections.sort(downLoadList, new SortByState());
            //延迟一秒后调度下一个下载任务
            downLoadHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
                }
            }, 1000);
            if (downLoadEventListener != null)
            {
                downLoadEventListener.notifyDataChange();
            }
        }
        catch (Exception e)
        {
            // An exception deletes any partly written destination file.
            if (writeFile.exists())
            {
                writeFile.delete();
            }
        }
    }

    /**
     * Streams src into dst in 8 KB chunks and deletes src afterwards, so success acts as a move.
     * On IOException the partial dst is deleted and false is returned.
     */
    private boolean copyFile(File src, File dst)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            // Closed and set to null inside the try, so a close error counts as failure and
            // finally does not close it again.
            out.close();
            out = null;
            src.delete();
            return true;
        }
        catch (IOException e)
        {
            dst.delete();
            return false;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException ignored)
            {
            }
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * 从下载集合中移除指定的 downLoadModel
     */
    public synchronized void stopCurrentDownLoad(DownLoadMediaBean downLoadModel)
    {
        // Only removes the bean from the list. A download already running for it is not stopped by
        // this call.
        downLoadList.remove(downLoadModel);
        if (downLoadEventListener != null)
        {
            downLoadEventListener.notifyDataChange();
        }
    }

    /**
     * 从下载集合中移除某个视频的下载任务
     */
    public synchronized void stopCurrentDownLoad(VideoMedia infoBean)
    {
        // Removes every entry matching the media and notifies the listener once per removed entry.
        Iterator<DownLoadMediaBean> iterator = downLoadList.iterator();
        while (iterator.hasNext())
        {
            DownLoadMediaBean next = iterator.next();
            if (next.getInfoBean()
                    .equals(infoBean))
            {
                iterator.remove();
                if (downLoadEventListener != null)
                {
                    downLoadEventListener.notifyDataChange();
                }
            }
        }
    }

    /**
     * 移除集合中的第一个任务并调度下一个下载
     */
    public synchronized void stopCurrentDownLoad()
    {
        // Treats index 0 as the running or next task. On an empty list, remove(0) throws
        // IndexOutOfBoundsException.
        downLoadList.remove(0);
        if (isDownLoading)
        {
            int stopDown = MinovexLib.GetInstance()
                                   .MinoVexStopDownloadRecord(BaseActivity.hSock);
            ESLog.e(" -------------- stopCurrentDownLoad stopDown = " + stopDown);
        }
        isDownLoading = false;
        // With isDownLoading cleared, this message lets the handler start the next waiting task
        // right away.
        downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
        if (downLoadEventListener != null)
        {
            downLoadEventListener.notifyDataChange();
        }
    }

    /**
     * Called on whichever thread triggers the change: the caller of downLoad, the Looper thread or
     * the library's callback thread.
     */
    public interface DownLoadEventListener
    {
        void downloadStateChange();

        void downloadError();

        void notifyDataChange();

    }

    /**
     * 停止当前下载的数据
     */
    public synchronized void stopDownLoad(int hSock)
    {
        // Unlike stopCurrentDownLoad, it stops the session on the socket passed in and waits one
        // second before scheduling the next task.
        if (downLoadList != null && downLoadList.size() > 0)
        {
            downLoadList.remove(0);
            isDownLoading = false;
            if (downLoadEventListener != null)
            {
                downLoadEventListener.notifyDataChange();
            }
            int stopDown = MinovexLib.GetInstance()
                                   .MinoVexStopDownloadRecord(hSock);
            ESLog.e(" -------------- stopDown = " + stopDown);

            downLoadHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    downLoadHandler.sendEmptyMessage(MESSAGE_NODE);
                }
            }, 1000);
        }

    }

    /**
     * 下载集合中的第一个任务是否正在下载
     */
    public static boolean hasMediaDownloading()
    {
        // Reads the static list without the instance lock. It is true only when the first entry
        // has state 0.
        if (downLoadList != null && downLoadList.size() > 0)
        {
            int downLoadState = downLoadList.get(0)
                                            .getDownloadState();
            return (downLoadState == 0);
        }
        return false;
    }

    /**
     * 判断该文件是否为下载集合中的第一个任务且正在下载或等待下载
     */
    public static boolean isDownloading(VideoMedia videoMedia)
    {
        if (downLoadList != null && downLoadList.size() != 0)
        {
            int downLoadState = downLoadList.get(0)
                                            .getDownloadState();
            // Only the first entry is checked, and it is matched by getName rather than equals.
            if (downLoadList.get(0)
                            .getInfoBean()
                            .getName()
                            .equals(videoMedia.getName()) &&
                (downLoadState == 0 || downLoadState == 1))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断该文件是不是在下载集合中正在下载或等待下载
     */
    public static boolean isWaitDownloading(VideoMedia videoMedia)
    {
        if (downLoadList != null && downLoadList.size() != 0)
        {
            // Scans every entry for a matching name in state 0 or 1.
            for (DownLoadMediaBean downLoadMediaBean : downLoadList)
            {
                int downLoadState = downLoadMediaBean.getDownloadState();
                if (downLoadMediaBean.getInfoBean()
                                     .getName()
                                     .equals(videoMedia.getName()) &&
                    (downLoadState == 0
                        || downLoadState == 1))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 清空下载集合，如果正在下载则停止当前下载
     */
    public synchronized void cleanDownLownData()
    {
        if (downLoadList != null && downLoadList.size() > 0)
        {
            downLoadList.clear();
        }
        // Stops the library only when a download was running. Files of the cleared tasks stay on
        // disk.
        if (isDownLoading)
        {
            isDownLoading = false;
            int stopDown = MinovexLib.GetInstance()
                                   .MinoVexStopDownloadRecord(BaseActivity.hSock);
            ESLog.e(" --------------cleanDownLownData stopDown = " + stopDown);
        }
        if (downLoadEventListener != null)
        {
            downLoadEventListener.notifyDataChange();
        }
    }

    /**
     * 删除下载失败的文件，并从下载集合中移除
     */
    public synchronized void removeFailFile(DownLoadMediaBean downLoadBean)
    {
        // Deletes the file at the real path, not the cache file.
        File writeFile = new File(downLoadBean.getRealPath());
        if (writeFile.exists())
        {
            writeFile.delete();
        }
        downLoadList.remove(downLoadBean);
        if (downLoadEventListener != null)
        {
            downLoadEventListener.notifyDataChange();
        }
    }

    /**
     * 根据不同的下载状态  对集合中的数据进行排序
     */
    class SortByState implements Comparator
    {

        @Override
        public int compare(Object lhs, Object rhs)
        {
            int lhsState = ((DownLoadMediaBean)lhs).getDownloadState();
            int rhsState = ((DownLoadMediaBean)rhs).getDownloadState();
            // Ascending by state: 0 started, 1 waiting, 2 done, 3 failed, so started and waiting
            // tasks lead the list.
            return lhsState > rhsState ? 1 : (lhsState == rhsState ? 0 : -1);
        }
    }

}
