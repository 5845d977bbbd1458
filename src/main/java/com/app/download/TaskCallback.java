/*
 * Receives a download task once it is ready.
 */
package com.app.download;

public interface TaskCallback {
	void onTaskReady(DownloadTask task);
}
