/*
 * Picks the file name under which a download task is saved.
 */
package com.app.download;

public interface FileNameResolver {
	String resolveFileName(DownloadTask task);
}
