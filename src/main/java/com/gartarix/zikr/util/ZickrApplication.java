/*
 * Runs once per process before any activity. It sets the default Calligraphy font and configures
 * the shared Universal Image Loader instance. Loads use memory and disk caching and power-of-two
 * downsampling, with a default avatar for empty or failed URIs and a one-second fade-in.
 */
package com.gartarix.zikr.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import com.gartarix.zikr.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ZickrApplication extends Application {
	/**
	 * The Handler is created here on the main thread, so image display callbacks are posted to
	 * that thread.
	 */
	@Override
	public void onCreate() {
		// In the loader configuration, defaultDisplayImageOptions is called twice and the later
		// call with options takes effect. Disk files go unbounded into the app cache directory,
		// named by hash code, and downloads are processed first-in first-out.
		super.onCreate();

		// Initialize the GLOBAL Font here.. FOR RUNTIME
		// CHange of Font
		CalligraphyConfig.initDefault("fonts/montserrat_regular.ttf", R.attr.fontPath);

		// Configurations for the display Image Options
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageForEmptyUri(R.drawable.avatar_default).showImageOnFail(R.drawable.avatar_default)
				.displayer(new FadeInBitmapDisplayer(1000)).handler(new Handler()).build();

		// CACHE Directory
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());

		// Building Impage Loader COnfiguration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.tasksProcessingOrder(QueueProcessingType.FIFO).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getApplicationContext())).imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).defaultDisplayImageOptions(options).build();
		
		// Initializing IMAGE Loader Instance..
		ImageLoader.getInstance().init(config);
	}
}
