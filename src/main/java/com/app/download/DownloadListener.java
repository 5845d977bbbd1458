/*
 * Callbacks for each stage of a download task: start, pause, resume, progress, cancel, failure and
 * success.
 */
package com.app.download;

public interface DownloadListener {
	void onDownloadStart(DownloadTask task);
	void onDownloadPaused(DownloadTask task);
	void onDownloadResumed(DownloadTask task);
	void onDownloadUpdated(DownloadTask task);
	void onDownloadCanceled(DownloadTask task);
	void onDownloadFailed(DownloadTask task);
	void onDownloadSuccessed(DownloadTask task);
}
