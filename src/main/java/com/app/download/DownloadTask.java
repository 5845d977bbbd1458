/*
 * Describes one download: its URLs, target file, byte counts, speed, status and display flags.
 * DownloadWorker reads the current URL and downloaded bytes to resume, and writes back the path,
 * sizes, speed and status as it runs. Backup URLs are used up one at a time, and equals and
 * hashCode are based on the current URL.
 */
package com.app.download;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class DownloadTask implements Serializable {

    /**
     * Shared by all tasks: the first task to ask for an id gets 0, the next gets 1, and so on.
     */
    private static int idCounter = -1;

    // download original url 下载URL
    private String url;
    // download next url that will be download if task is fail
    private List<String> backupUrls;
    private String groupId;
    // download current url
    private String currentUrl;
    // download file content type
    private String contentType;
    // download file save path 文件路径
    private String filePath;
    // download file name 文件名
    private String fileName;

    /**
     * Bytes saved so far; when non-zero the worker resumes from this offset.
     */
    private long downloadedBytes = 0;
    /**
     * Stays 0 until the first connection, then may hold -1 when the server gives no length.
     */
    private long totalBytes = 0;

    private long speed = 0;

    // download status
    private int status = 1;

    private int taskId = -1;

    private boolean selected = false;

    private boolean completed = false;

    private int priority = -1;

    private boolean autoInstall = false;

    private boolean showProgress = false;

    /**
     * If either side has both groupId and filePath, tasks match only when group, current URL and
     * path all agree; otherwise the current URL alone decides. Example: one URL in one group with
     * two different paths gives unequal tasks. currentUrl must be set on this task first.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null && obj instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) obj;
            if ((groupId != null && filePath != null) || (task.groupId != null && task.filePath != null)) {
                equal = (Objects.equals(groupId, task.groupId)
                        && currentUrl.equals(task.currentUrl) && Objects
                        .equals(filePath, task.filePath));
            } else {
                equal = currentUrl.equals(task.currentUrl);
            }
        }
        return equal;
    }

    /**
     * Consistent with equals, because both of its branches require equal currentUrl.
     */
    @Override
    public int hashCode() {
        // 相等的任务currentUrl一定相同, groupId不一定比较
        return currentUrl.hashCode();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Also resets the current URL, undoing any switch made by nextBackupUrl.
     */
    public void setUrl(String url) {
        this.url = url;
        this.currentUrl = url;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The id is drawn from the static counter on the first call and stays fixed afterwards.
     */
    public int getTaskId() {
        if (taskId == -1) {
            idCounter++;
            taskId = idCounter;
        }
        return taskId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes the last backup, removes it and makes it current: with [a, b] the calls give b, then
     * a, then an empty result, which the worker reads as no more backups.
     */
    public String nextBackupUrl() {
        String url = "";
        if (backupUrls != null && backupUrls.size() > 0) {
            int index = backupUrls.size() - 1;
            url = backupUrls.get(index);
            backupUrls.remove(index);
            currentUrl = url;
        }
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
