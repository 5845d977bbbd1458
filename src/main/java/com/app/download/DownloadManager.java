/*
 * Singleton that accepts download tasks, runs each on a fixed-size daemon thread pool, and relays
 * progress events to that task's listener on the main thread. addTask records the task in the
 * config's queue and its listener under one lock, then submits a DownloadWorker. The notify
 * methods all funnel into post. removeTask drops both the queue entry and the listener, after
 * which post quietly discards that task's events.
 */
package com.app.download;

import android.os.Handler;
import android.os.Looper;

import com.app.util.Logger;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载管理: 任务排队后在线程池中下载, 监听在主线程回调
 */
public class DownloadManager {
    private static final String TAG = "download";
    /**
     * Event codes passed only from the notify methods to post. They just need to be distinct, and
     * any code that is not matched is treated as a failure.
     */
    private static final int START = 0;
    private static final int PAUSED = 1;
    private static final int RESUMED = 2;
    private static final int UPDATED = 3;
    private static final int CANCELED = 4;
    private static final int SUCCEEDED = 5;
    private static final int FAILED = 6;

    private static DownloadManager instance = null;

    private final DownloadConfig config;
    private final ExecutorService executor;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever worker raised
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 按任务对象保存监听: 任务的equals/hashCode随currentUrl变化, 不能用作普通Map的键
     */
    private final Map<DownloadTask, DownloadListener> listeners = new IdentityHashMap<>();

    private DownloadManager() {
        config = DownloadConfig.create(this);
        // Uses at least one thread even when the config asks for zero or fewer, since
        // newFixedThreadPool rejects sizes below 1. Threads are named download-1, download-2 and
        // so on, and newThread is synchronized so concurrent creation still gets distinct numbers.
        // As daemon threads they do not keep the process alive.
        executor = Executors.newFixedThreadPool(Math.max(1, config.getThreadCount()), new ThreadFactory() {
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "download-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public DownloadConfig getConfig() {
        return config;
    }

    /**
     * 添加并开始下载; 当前url已在队列中的任务忽略
     */
    public void addTask(DownloadTask task, DownloadListener listener) {
        // The duplicate check and both insertions share one lock, so two concurrent calls with the
        // same URL cannot both pass the check. The worker is submitted outside the lock.
        synchronized (this) {
            DownloadQueue queue = config.getQueue(this);
            // A duplicate means the same current URL, not the same object: a second task for a
            // queued URL is dropped and its listener is never called.
            if (queue.getTaskByUrl(task.getCurrentUrl()) != null) {
                Logger.d(TAG, "already queued: " + task.getCurrentUrl());
                return;
            }
            queue.addTask(task);
            listeners.put(task, listener);
        }
        executor.execute(new DownloadWorker(this, task));
    }

    /**
     * 从队列中删除任务, 之后不再回调它的监听
     */
    public synchronized void removeTask(DownloadTask task) {
        // Nothing here interrupts a worker that is already submitted; its later events are dropped
        // by post because the listener is gone.
        config.getQueue(this).removeTask(task);
        listeners.remove(task);
    }

    public void notifyStart(DownloadTask task) {
        post(task, START);
    }

    public void notifyPaused(DownloadTask task) {
        post(task, PAUSED);
    }

    public void notifyResumed(DownloadTask task) {
        post(task, RESUMED);
    }

    public void notifyUpdated(DownloadTask task) {
        post(task, UPDATED);
    }

    public void notifyCanceled(DownloadTask task) {
        post(task, CANCELED);
    }

    public void notifySucceeded(DownloadTask task) {
        post(task, SUCCEEDED);
    }

    public void notifyFailed(DownloadTask task) {
        post(task, FAILED);
    }

    /**
     * 把下载线程的通知交给主线程上的监听
     */
    private void post(final DownloadTask task, final int event) {
        final DownloadListener listener;
        synchronized (this) {
            // The listener is looked up when the event is raised, not when it runs, so an event
            // posted just before removeTask still reaches the old listener.
            listener = listeners.get(task);
        }
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case START:
                        listener.onDownloadStart(task);
                        break;
                    case PAUSED:
                        listener.onDownloadPaused(task);
                        break;
                    case RESUMED:
                        listener.onDownloadResumed(task);
                        break;
                    case UPDATED:
                        listener.onDownloadUpdated(task);
                        break;
                    case CANCELED:
                        listener.onDownloadCanceled(task);
                        break;
                    case SUCCEEDED:
                        listener.onDownloadSuccessed(task);
                        break;
                    // FAILED and any unknown code both end up here.
                    default:
                        listener.onDownloadFailed(task);
                        break;
                }
            }
        });
    }
}
