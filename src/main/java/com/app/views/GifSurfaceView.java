/*
 * Shows an animated GIF on a transparent TextureView, fetching it by URL into a cache directory
 * when no file of that name exists yet. loadGif either decodes the cached file at once or
 * downloads it on an OkHttp background thread. After the download it posts back to the view's
 * Handler, which sets path and calls loadMovie. loadMovie decodes the file into a Movie, sizes the
 * view from the GIF size times the zoom factors and starts frameRunnable, which draws one frame
 * and reposts itself. The surface callbacks stop that loop when the texture goes away and restart
 * it when a texture becomes available.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.ViewGroup;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.app.download.DownloadHelper;
import com.app.util.AppPaths;
import com.app.util.CacheDirs;
import com.app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *gif加载自定义TextureView
 */
public class GifSurfaceView extends TextureView implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    private String path;
    private Movie movie;
    /**
     * Created in initView, so it posts to the looper of the thread that built the view; the frame
     * loop and the load after a download both run there.
     */
    private Handler handler;
    /**
     * Until the first frame these come from the setters and size the view in loadMovie; from then
     * on frameRunnable recomputes them each frame, overwriting the setters' values.
     */
    private float heightZoom = 1F, wightZoom = 1F;

    public GifSurfaceView(Context context) {
        super(context);
        initView();
    }

    public GifSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GifSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        handler = new Handler();
        setSurfaceTextureListener(this);
        // Not opaque, so the cleared pixels of each frame show whatever lies behind the view.
        setOpaque(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Restarts only once a Movie exists, because frameRunnable reads movie without a null
        // check; removing first keeps a single copy of the loop queued.
        if (movie != null) {
            handler.removeCallbacks(frameRunnable);
            handler.post(frameRunnable);//重新开始绘制循环
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        handler.removeCallbacks(frameRunnable);//停止绘制循环
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        handler.removeCallbacks(frameRunnable);//停止绘制循环
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 设置hight增长的倍数
     */
    public void setHightZoom(int multiple) {
        heightZoom = multiple;
    }

    /**
     * 设置wight增长的倍数
     */
    public void setWightZoom(int multiple) {
        wightZoom = multiple;
    }

    public void setUrl(String picUrl) {
        loadGif(AppPaths.resolveUrl(picUrl), CacheDirs.getCacheDir());
    }

    /**
     * 加载movie gif资源
     */
    private void loadMovie() {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                InputStream fis = new FileInputStream(file);
                Movie decoded = Movie.decodeStream(fis);//实例化Movie对象
                fis.close();
                if (decoded == null) {
                    Logger.d("XX","gif图片加载失败!");
                    return;
                }
                // The field changes only on a successful decode, so a failed file leaves any
                // earlier Movie in place.
                movie = decoded;
                int width = movie.width();//获取gif图片的宽
                int height = movie.height();//获取gif图片的高
                // For example, a 100x80 GIF with width zoom 2 and height zoom 1 asks for 200x80.
                setMeasuredDimension((int) (width * wightZoom), (int) (height * heightZoom));//修改viewgif的大小
                Logger.i("XX","gif时长:"+movie.duration()+"宽高:"+width+","+height);
                handler.removeCallbacks(frameRunnable);
                handler.post(frameRunnable);//开始绘制循环
            } catch (IOException e) {
                Logger.d("XX",e.toString());
            }
        }
    }

    public void loadGif(final String url, String filePath) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        // The cache name is derived from the URL, so a later call for the same URL finds the file
        // and skips the network.
        final String fileName = DownloadHelper.getFileName(url);
        final File file = new File(filePath, fileName);

        if (file.exists()) {
            path = file.getAbsolutePath();
            loadMovie();
        } else {
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.d("XX",e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    FileOutputStream fos = null;
                    long total = 0;
                    try {
                        // An error status returns before the output file is opened, so nothing is
                        // written; finally still runs with both streams null.
                        if (!response.isSuccessful()) {
                            Logger.d("XX","gif下载失败!");
                            return;
                        }
                        Logger.v("XX","total------>" + response.body().contentLength());
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        for (; ; ) {
                            int len = is.read(buf);
                            if (len == -1) {
                                break;
                            }
                            total += len;
                            fos.write(buf, 0, len);
                            Logger.v("XX","current------>" + total);
                        }
                        fos.flush();
                        // onResponse runs off the view's thread, so setting path and decoding are
                        // handed back to the Handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                path = file.getAbsolutePath();//确定gif资源路径
                                loadMovie();//加载gif资源
                                Logger.i("XX","gif路径:"+path);
                            }
                        });
                    } catch (IOException e) {
                        Logger.d("XX",e.toString());
                        file.delete();//不留下不完整的文件
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            Logger.d("XX",e.toString());
                        }
                    }
                }
            });
        }

    }

    /**
     * 动画循环loop的程序
     */
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            Canvas canvas = lockCanvas();//锁定view视图
            // When no canvas can be locked the frame is skipped, but the runnable still reposts
            // itself, so the loop ends only when a surface callback removes it; the 66 ms delay
            // gives about 15 frames per second.
            if (canvas != null) {
                int gifDuration = movie.duration();
                if (movie.duration()<=0){
                    Logger.d("XX","movie.duration()为0!");
                    // Substituting 500 ms keeps the modulo below from dividing by zero for GIFs
                    // that report no duration.
                    gifDuration = 500;
                }
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);      //清空画布
                canvas.save();
                //根据宽高比例因子进行缩放
                heightZoom = (float) getHeight() / movie.height();
                wightZoom = (float) getWidth() / movie.width();
                // Each axis is stretched on its own to fill the view, so the drawn aspect ratio
                // follows the view rather than the GIF.
                canvas.scale(wightZoom, heightZoom);
                // After scaling, getWidth()/wightZoom equals movie.width(), so both offsets come
                // to about zero: a 300x200 view with a 150x100 GIF gives zoom 2 and 2 and an
                // offset of (150-150)*0.5 = 0.
                movie.draw(canvas, ((getWidth() / wightZoom) - movie.width()) * 0.5f, (getHeight() / heightZoom - movie.height()) * 0.5f);
                // Playback time is wall-clock time modulo the duration, so the animation loops
                // without a stored start time; with a 1000 ms GIF, a clock ending in 345 ms
                // selects the frame at 345 ms. It is set after drawing, so it takes effect on the
                // next run.
                movie.setTime((int) (System.currentTimeMillis() % gifDuration));
                canvas.restore();
                ViewGroup mViewGroup = (ViewGroup) getParent();
                unlockCanvasAndPost(canvas);//解锁画布
            }
            //每66毫秒绘制一帧
            handler.postDelayed(frameRunnable, 66);
        }

    };
}
