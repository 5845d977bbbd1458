/*
 * Holds download tasks and lets a task be found by its URL.
 */
package com.app.download;

public interface DownloadQueue {
	void addTask(DownloadTask task);
	void updateTask(DownloadTask task);
	void removeTask(DownloadTask task);
	DownloadTask getTaskByUrl(String url);
}
