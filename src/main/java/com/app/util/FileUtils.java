/*
 * Downloads a file over HTTP into a directory and optionally extracts it there as a zip archive,
 * reporting the result through a two-method callback. downloadFile names the target after the
 * theme file name in the shared RuntimeData download info and replaces any existing copy with an
 * empty file. It streams the response body into that file. Only when the body is fully written and
 * the response succeeded does it unzip that same path, holding RuntimeData's unzipping flag true
 * during extraction, and then report the directory.
 */
package com.app.util;

import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.Header;
import com.app.model.net.HttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Response;

public class FileUtils {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Streams each entry straight from the archive into descDir, creating parent folders and
     * overwriting existing files; the comparison prefix ends with a separator, so an entry
     * resolving to a sibling such as out2 does not pass as inside out.
     */
    public static void unzip(String zipPath, String descDir) throws IOException{
        ZipInputStream inZip=new ZipInputStream(new FileInputStream(zipPath));
        String destCanonical = new File(descDir + File.separator).getCanonicalPath() + File.separator;

        ZipEntry zipEntry=null;
        while((zipEntry=inZip.getNextEntry())!=null){
            String name = zipEntry.getName();

            // 跳过会解压到目标目录之外的条目
            if (!new File(descDir + File.separator + name).getCanonicalPath().startsWith(destCanonical)) {
                continue;
            }

            if(zipEntry.isDirectory()){
                // Directory entry names end in a slash, which is cut off here, so a/b/ becomes
                // a/b.
                name = name.substring(0, name.length() - 1);
                Logger.d("dev",name);
                File file = new File(descDir + File.separator + name);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }else{
                Logger.d("dev",descDir + File.separator + name);
                // Creates the parent folders of a file entry whose directory entry may be absent
                // or come later in the archive, e.g. a/b/c.txt gets a/b.
                int index=name.lastIndexOf(File.separator);
                if (index != -1) {
                    File file = new File(descDir + File.separator + name.substring(0, index));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }

                File outFile=new File(descDir + File.separator + name);
                if(outFile.exists()){
                    outFile.delete();
                }
                outFile.createNewFile();

                FileOutputStream out=new FileOutputStream(outFile);
                byte[] buffer=new byte[1024];
                int length;
                // ZipInputStream returns -1 at the end of the current entry, so this loop copies
                // just this one entry.
                while((length=inZip.read(buffer))!=-1){
                    out.write(buffer, 0, length);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    public static void downloadFile(final Boolean needUnZip, String url, final String destDir, final DownloadCallback callback){
        // The local name comes from the shared download info, not from the URL, so every call
        // writes to the same name inside destDir.
        final String fileName = RuntimeData.getInstance().getDownloadInfo().themeFileName;
        final File file = new File(destDir, fileName);
        if(file.exists()){
            Logger.e("dev",file.getAbsolutePath()+" 已下载过");
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Completion is signalled only from onResponse, failures from onFailure; onSuccess is left
        // empty.
        HTTPCaller.Instance().get(url, null, new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.d("dev",e.toString());
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                // Stays false unless the whole body was read and the status was successful; a read
                // error skips the assignment, so finally reports onError before that exception
                // leaves the method.
                boolean completed = false;

                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    for (;;) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    completed = response.isSuccessful();// 读完且服务器没有返回错误
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        // Both streams are closed first, so the archive is fully written to disk
                        // before unzip reopens it.
                        if (completed && file.exists()) {
                            // needUnZip is unboxed here; a null value throws, which the catch
                            // below turns into onError.
                            if (needUnZip) {
                                RuntimeData.getInstance().unzipping = true;
                                FileUtils.unzip(destDir + File.separator + fileName, destDir);
                                RuntimeData.getInstance().unzipping = false;
                            }
                            if (callback != null) {
                                callback.onSuccess(destDir);
                            }
                        } else if (callback != null) {
                            callback.onError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clears the flag in case unzip threw while it was set, so the shared
                        // state does not stay true.
                        RuntimeData.getInstance().unzipping = false;
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载回调接口
     */
    public interface DownloadCallback {
        void onSuccess(String dir);

        void onError();
    }
}
