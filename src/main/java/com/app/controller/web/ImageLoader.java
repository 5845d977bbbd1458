/*
 * Loads images through one shared Picasso instance, either straight into an ImageView or as a
 * Bitmap handed to a callback. getInstance creates the singleton lazily. init must run before
 * display or loadBitmap, because it builds the Picasso object they both use. Bitmap loads are
 * tracked in a set until Picasso reports success or failure.
 */
package com.app.controller.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.controller.ImageService;
import com.app.util.AppPaths;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载
 *
 */
public class ImageLoader implements ImageService {
	private static ImageLoader instance = null;
	private static int requestedConfig = -1;
	private Context context = null;
	private Picasso picasso = null;
	// Picasso只弱引用Target, 加载完成前在这里保留
	private final Set<Target> targets = new HashSet<Target>();

	/**
	 * Creates the singleton on the first call, under the class lock. Every call overwrites
	 * requestedConfig with the given value, so the no-argument form resets it to -1.
	 */
	public static synchronized ImageLoader getInstance(int config) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		requestedConfig = config;

		return instance;
	}

	public static synchronized ImageLoader getInstance() {
		return getInstance(-1);
	}

	public void init(Context c) {
		context = c;

		Picasso.Builder builder = new Picasso.Builder(c);
		// RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888. This halves
		// bitmap memory but drops the alpha channel.
		builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
		picasso = builder.build();
	}
	@Override
	public void display(final String url, final ImageView view,boolean isCache,
			final DataCallback<Boolean> callback) {
		final String resolvedUrl = AppPaths.resolveUrl(url);
		com.squareup.picasso.Callback cback = null;
		if(callback!=null){
			cback = new com.squareup.picasso.Callback() {

				@Override
				public void onError() {
					callback.dataCallback(Boolean.valueOf(false));

				}

				@Override
				public void onSuccess() {
					callback.dataCallback(Boolean.valueOf(true));
				}
			};

		}
		// The cached path is taken only when caching is requested and the resolved URL is
		// non-null. Otherwise the load neither reads nor writes the memory cache or the disk
		// cache, so each display fetches the image again.
		if (isCache&&resolvedUrl!=null) {
			picasso.load(resolvedUrl).noFade().into(view, cback);
		} else {
			picasso.load(resolvedUrl)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE).noFade()
					.into(view, cback);
		}
	}

	@Override
	public void loadBitmap(String url,final DataCallback<Bitmap> callback) {

		Target target = new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// The target is removed on both success and failure, so the set holds it only
				// while the load is pending. The callback receives null when the load fails.
				targets.remove(this);
				callback.dataCallback(bitmap);

			}

			@Override
			public void onBitmapFailed(Drawable drawable) {
				targets.remove(this);
				callback.dataCallback(null);

			}

			@Override
			public void onPrepareLoad(Drawable drawable) {

			}

		};
		targets.add(target);
		picasso.load(url).into(target);
	}

}
