/*
 * Names a download's file after the task's current URL, using DownloadHelper.
 */
package com.app.download;

public class DefaultFileNameResolver implements FileNameResolver {

	@Override
	public String resolveFileName(DownloadTask task) {
		return DownloadHelper.getFileName(task.getCurrentUrl());
	}

}
