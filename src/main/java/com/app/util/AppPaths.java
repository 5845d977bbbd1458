/*
 * Maps app URLs to local theme files, remote server addresses or canonical file paths. resolveUrl
 * dispatches on the scheme; image URLs pass through findLocalFile, which strips scheme, host and
 * query via getPathFromUrl and checks the result stays under the themes directory.
 */
package com.app.util;

import android.text.TextUtils;

import com.app.model.RuntimeData;

import java.io.File;
import java.io.IOException;

public class AppPaths {

	public static String getPathFromUrl(String url){
        String path = "";
        if (url != null && !url.isEmpty()) {
            int begin = url.indexOf("://");
            if (begin < 0) {
                begin = 0;
            }
            begin += 3;
            begin = url.indexOf("/", begin);
            int end = url.indexOf("?");

            if (end < 0) {
                end = url.length();
            }
            path = url.substring(begin + 1, end);
        }
        if(path.contains("output/")){
            return path.replaceFirst("output/", "hybrid/yiyuan/");
        }
        return path;
    }

	/**
	 * Returns null when the path escapes basePath (for example through "..") or when the file does
	 * not exist.
	 */
	public static String findLocalFile(String url, String basePath){
	    String path = getPathFromUrl(url);
	    File f = new File(basePath, path);
	    if(!isInsideBase(new File(basePath, "."), f)){
	        return null;
	    }
	    if(f.exists()){
	        return f.getAbsolutePath();
        }else {
        	return null;
		}
    }

	/**
	 * Both sides are canonicalised so links and ".." are resolved before comparing; an IOException
	 * counts as outside.
	 */
	private static boolean isInsideBase(File base, File f){
		try {
			File canonicalBase = base.getCanonicalFile();
			File target = f.getCanonicalFile();
			if (target.equals(canonicalBase)) {
				return true;
			}
			String prefix = canonicalBase.getPath();
			// The trailing separator stops a sibling such as "/base2" matching the prefix "/base".
			if (!prefix.endsWith(File.separator)) {
				prefix += File.separator;
			}
			return target.getPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Creates the directory on first use; the mkdirs result is not checked.
	 */
	public static String getThemesDir(){
		File file = new File(CacheDirs.getBaseDir()+ File.separator+"jsThemes");
		if (!file.exists()){
			file.mkdirs();
		}
		return CacheDirs.getBaseDir()+ File.separator+"jsThemes";
	}

	public static String resolveUrl(String url){
		String ret = url;
		Logger.log("ansen","url_original:"+url);
		if(url.startsWith("image://")){
			ret = resolveImageUrl(url);
		}else if(url.startsWith("js://")){
			String newUrl;
			// a path with a sub-directory after the scheme is resolved against the theme path
			if (url.indexOf("/",5)>0){
				newUrl = url.replace("js://", getThemesDir()+"/");
			}else {
				newUrl = url.replace("js://", RuntimeData.getInstance().getServerConfig().baseUrl+"/");
			}
			Logger.e("XX", "js文件路径: "+url+" 替换成: "+newUrl);
			ret = newUrl;
		}else if(Logger.DEBUG && url.equals("/images/avatar.png")){
			ret = "http://p4.music.126.net/vKFrrLnkvKVRwaAsN8Im-g==/3285340750699489.jpg";
		}
		return ret;
	}

	private  static String resolveImageUrl(String url){
		// The image server address is only used to form the URL; getPathFromUrl drops the host
		// again, so the lookup uses only the path under the themes directory.
		String ret = url.replace("image://", RuntimeData.getInstance().getServerConfig().imageUrl+"/");
		String localPath = findLocalFile(ret, getThemesDir());
		if(!TextUtils.isEmpty(localPath)){
			ret = "file://"+ localPath;
		}
		Logger.d("imagepath",""+localPath);
		return ret;
	}

	/**
	 * All "//" are removed first, so "//a.com/x" becomes "a.com/x" and is accepted because the dot
	 * at 1 precedes the slash at 5.
	 */
	public static boolean looksLikeDomain(String uri){
		boolean isDomain = false;
		String host = uri.replace("//", "");
		int dotPos = host.indexOf(".");
		int slashPos = host.indexOf("/");
		if(dotPos >= 1){
			if(slashPos > 0 ){
				if(dotPos < slashPos){
					isDomain = true;
				}
			}else{
				isDomain = true;
			}
		}
		return isDomain;
	}
}
