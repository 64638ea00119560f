/*
 * Runs thumbnail fetches in the background through a task queue, a looper thread and a fixed
 * thread pool. loadImage wraps a fetch in a task, and addTask queues it and posts message 0x100.
 * The looper thread's handler then takes a pool permit, pulls one task in FIFO or FILO order and
 * runs it on the pool, and the task gives the permit back when it finishes. The single instance is
 * built with one worker and FIFO order.
 */
package com.aldavio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldavio.bean.VideoMedia;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageDownLoader {
	
	private static ImageDownLoader instance;
	
	/**
	 * 线程池
	 */
	private ExecutorService mThreadPool;
	/**
	 * 队列的调度方式
	 */
	private Type mType = Type.FIFO;
	/**
	 * 任务队列
	 */
	private LinkedList<Runnable> mTask;
	/**
	 * 轮询的线程
	 */
	private Thread mPoolThread;
	private Handler mPoolThreadHandler;
	
	/**
	 * 引入一个初始值为0的信号量，防止mPoolThreadHandler未初始化完成
	 */
	private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);
	/**
	 * 引入一个值为线程数的信号量，由于线程池内部也有一个阻塞线程，防止加入任务的速度过快，使FILO与FIFO失效
	 */
	private Semaphore mSemaphoreThreadPool;
	/**
	 * 队列的调度方式
	 *
	 */
	public enum Type {
		FIFO, FILO;
	}
	
	public static ImageDownLoader getInstance() {
		
		if (instance == null) {
			synchronized (ImageDownLoader.class) {
				if (instance == null) {
					instance = new ImageDownLoader();
				}
			}
		}
		return instance;
	}
	
	private ImageDownLoader() {
		initImageLoader(1, Type.FIFO);
	}

	/**
	 * The handler is created after Looper.prepare on the new thread, so its messages are handled
	 * there one at a time. Because that thread can be slower to start than the first addTask call,
	 * the handler is published through mSemaphorePoolThreadHandler.
	 */
	private void initImageLoader(int threadCount, Type type) {
		// loop thread
		mPoolThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				mPoolThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 请求一个信号量
						if (msg.what == 0x100) {
							try {
								// Blocks the looper thread until a worker is free. Until then,
								// tasks stay in mTask, so the FIFO or FILO order still decides
								// which one runs next.
								mSemaphoreThreadPool.acquire();
								ESLog.e("getTask  mPoolThreadHandler");
								Runnable task = getTask();
								if (task !=null) {
									mThreadPool.execute(task);
								} else {
									// The queue can be empty by now, for example after cleanTask,
									// so the permit is handed back unused.
									mSemaphoreThreadPool.release();
									ESLog.e("getTask  NoSuchElementException");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
						}
					}
				};
				// 释放一个信号量
				mSemaphorePoolThreadHandler.release();
				Looper.loop();
			};
		};
		mPoolThread.start();

		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mTask = new LinkedList<Runnable>();
		mType = type;
		// Permits equal the pool size: with the default of 1, at most one fetch is handed to the
		// pool at a time.
		mSemaphoreThreadPool = new Semaphore(threadCount);
	}

	/**
	 * 按调度方式从任务队列中取出一个任务，队列为空时返回null
	 */
	private synchronized Runnable getTask() {
        if (!mTask.isEmpty()) {
            // FIFO takes the oldest task and FILO the newest, so under FILO the most recently
            // requested thumbnail is fetched first.
            return mType == Type.FIFO ? mTask.removeFirst() : mTask.removeLast();
        }
		return null;
	}
	
	/**
	 * 加载缩略图
	 *
	 * @param context
	 * @param infoBean
	 * @param callback
	 */
	public void loadImage(final Context context, final VideoMedia infoBean, final ImageDownloadCallback callback) {
		// Items whose thumbnail is already marked downloaded are skipped and never call the
		// callback.
		if (!infoBean.isThumbnailDownload()) {
			addTask(() -> {
				int result = MinovexApUtil.getMediaImage(infoBean.getType(), infoBean.getPath(), infoBean.getThumbnailPath());
				ESLog.e("--------- getMediaImage  " + infoBean.getName() + "   result = " + result);
				// The callback fires only on a result of 0, always with status 1, and it runs on
				// the pool thread.
				if (result == 0) {
					callback.onDownLoad(1);
				}
				// Returns the permit taken by the handler, letting the looper thread dispatch the
				// next queued task.
				mSemaphoreThreadPool.release();
			});
		}
	}
	
	public synchronized void cleanTask() {
		// Empties the pending queue. Tasks already running keep running, and the messages already
		// posted for the removed tasks find nothing and release their permits.
		mTask.removeAll(mTask);
	}

	/**
	 * 添加一个任务
	 *
	 * @param runnable
	 */
	private synchronized void addTask(Runnable runnable) {
		mTask.add(runnable);
		try {
			// The permit released after the handler is set up is consumed here only while the
			// handler is still null.
			if (mPoolThreadHandler == null)
				//阻塞方法，如果mPoolThreadHandler未初始化 再waite mSemaphorePoolThreadHandler  初始化之后 release
				mSemaphorePoolThreadHandler.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPoolThreadHandler.sendEmptyMessage(0x100);
	}

}
