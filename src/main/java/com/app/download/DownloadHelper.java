/*
 * Derives a download's file name from its URL, with a hash-based name when the URL has none.
 */
package com.app.download;

/**
 * 下载工具
 */
public class DownloadHelper {

    /**
     * 由url得到文件名: 去掉查询串和锚点后路径的最后一段; 没有时用url的hash生成固定的文件名
     */
    public static String getFileName(String url) {
        String path = url == null ? "" : url;
        // The fragment is cut before the query, so a '?' inside the fragment is never taken as the
        // query start.
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // 去掉协议和主机, 只留路径
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            // A null URL, a URL with no path, or one ending in '/' gets a stable hex name from its
            // hash; null gives "download_0".
            name = "download_" + Integer.toHexString(url == null ? 0 : url.hashCode());
        }
        return name;
    }
}
