/*
 * Runs one download task on a thread. It opens the target file and an HTTP connection, resumes
 * with a Range request when bytes are already saved, copies the body into the file and reports
 * progress to the DownloadManager. Pause and cancel are volatile flags read in the copy loop. On
 * I/O errors it retries the same URL up to the configured limit, then tries each backup URL, and
 * reports failure only when none are left.
 */
package com.app.download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker implements Runnable {

	private DownloadManager listener;
	private DownloadTask task;
	private volatile boolean canceled;
	private volatile boolean paused;
	private int retryCount;
	private String filePath;

	DownloadWorker(DownloadManager manager, DownloadTask task) {
		this.listener = manager;
		this.task = task;
		this.retryCount = 0;
	}

	@Override
	public void run() {
		while (true) {
			RandomAccessFile file = null;
			HttpURLConnection conn = null;
			try {
				file = openFile();
				conn = openConnection();
				conn.connect();
				// A resumed request that gets no 206 reply receives the whole file, so the offset
				// and file position go back to 0.
				if (task.getDownloadedBytes() != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// 服务器不支持断点续传, 从头下载
					task.setDownloadedBytes(0);
					file.seek(0);
				}
				task.setFilePath(filePath);
				if (task.getTotalBytes() == 0) {
					task.setTotalBytes(conn.getContentLength());
				}
				if (TextUtils.isEmpty(task.getContentType()))
					task.setContentType(conn.getContentType());
				// downloading
				task.setStatus(2);
				listener.notifyStart(task);
				InputStream input = conn.getInputStream();
				byte[] buffer = new byte[10240];
				long downloadCount = task.getDownloadedBytes();
				long startCount = downloadCount;
				long startTime = System.currentTimeMillis();
				int readCount;
				// Cancel is checked before each read, so it takes effect within one 10240 byte
				// buffer.
				while (!canceled && (readCount = input.read(buffer)) != -1) {
					// Blocks in wait() on this worker's monitor and reports paused each time it
					// wakes with the flag still set; an interrupt also reports resumed.
					while (paused) {
						listener.notifyPaused(task);
						synchronized (this) {
							try {
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								listener.notifyResumed(task);
							}
						}
					}
					file.write(buffer, 0, readCount);
					downloadCount += readCount;
					// Reports after more than 100 KB. Speed is in bytes per second, e.g. 153600
					// bytes in 750 ms gives 204800, and max with 1 prevents division by zero.
					if (downloadCount - startCount > 100 * 1024) {
						long currentTime = System.currentTimeMillis();
						long speed = (downloadCount - startCount) * 1000
								/ Math.max(1L, currentTime - startTime);
						task.setSpeed(speed);
						startTime = System.currentTimeMillis();
						task.setDownloadedBytes(downloadCount);
						listener.notifyUpdated(task);
						startCount = downloadCount;
					}
				}
				task.setDownloadedBytes(downloadCount);
				long speed = (downloadCount - startCount) * 1000
						/ Math.max(1L, System.currentTimeMillis() - startTime);
				startTime = System.currentTimeMillis();
				task.setSpeed(speed);
				listener.notifyUpdated(task);
				if (canceled)
					listener.notifyCanceled(task);
				else
					listener.notifySucceeded(task);
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			} catch (IOException e) {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				e.printStackTrace();
				// A retry resumes from downloadedBytes, which is saved only at progress reports.
				// With maxRetries 2 each URL gets three attempts.
				if (retryCount < listener.getConfig().getMaxRetries()) {
					retryCount++;
					continue;
				}
				if (!TextUtils.isEmpty(task.nextBackupUrl())) {
					retryCount = 0;
					continue;
				}
				listener.notifyFailed(task);
				return;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Records the path and seeks to the saved offset, so new bytes are appended.
	 */
	private RandomAccessFile openFile() throws IOException {
		RandomAccessFile file;
		String fileName = DownloadHelper.getFileName(task.getCurrentUrl());
		File downloadFile = new File(listener.getConfig().getDownloadDir(), fileName);

		if (!downloadFile.getParentFile().isDirectory()
				&& !downloadFile.getParentFile().mkdirs())
			throw new IOException("cannot create download folder");

		if (downloadFile.exists()) {
		}

		filePath = downloadFile.getAbsolutePath();

		file = new RandomAccessFile(downloadFile, "rw");

		if (task.getDownloadedBytes() != 0)
			file.seek(task.getDownloadedBytes());

		return file;
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) (new URL(
				task.getCurrentUrl())).openConnection();
		conn.setConnectTimeout(1000 * 30);
		conn.setReadTimeout(1000 * 30);
		conn.setUseCaches(true);
		// Open-ended range from the saved offset, e.g. bytes=204800-.
		if (task.getDownloadedBytes() != 0)
			conn.setRequestProperty("Range", "bytes="
					+ task.getDownloadedBytes() + "-");
		return conn;
	}
}
