/*
 * Supplies the download queue. create ignores the manager and returns a new in-memory list on each
 * call, so queues are neither shared nor persisted. The queue holds tasks by identity, ignores
 * duplicate adds, and finds a task by either its current or its original URL. Every public method
 * locks on the queue.
 */
package com.app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列工厂
 */
public class DownloadQueueFactory {

    public static DownloadQueue create(DownloadManager manager) {
        return new MemoryQueue();
    }

    /**
     * 内存中的下载队列, 按任务对象比较(任务的equals随currentUrl变化)
     */
    private static class MemoryQueue implements DownloadQueue {
        private final List<DownloadTask> tasks = new ArrayList<>();

        @Override
        public synchronized void addTask(DownloadTask task) {
            // Uses an identity check, so adding the same task object twice keeps only one copy.
            if (indexOf(task) < 0) {
                tasks.add(task);
            }
        }

        @Override
        public synchronized void updateTask(DownloadTask task) {
            // Does the same as add: the list already holds the object itself, so changes made to a
            // task show without replacing it.
            addTask(task);
        }

        @Override
        public synchronized void removeTask(DownloadTask task) {
            int index = indexOf(task);
            if (index >= 0) {
                tasks.remove(index);
            }
        }

        @Override
        public synchronized DownloadTask getTaskByUrl(String url) {
            if (url == null) {
                return null;
            }
            for (DownloadTask task : tasks) {
                // The first task in insertion order whose current or original URL equals url wins.
                if (url.equals(task.getCurrentUrl()) || url.equals(task.getUrl())) {
                    return task;
                }
            }
            return null;
        }

        /**
         * Compares with == so a task stays findable even after its equals result changes.
         */
        private int indexOf(DownloadTask task) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i) == task) {
                    return i;
                }
            }
            return -1;
        }
    }
}
