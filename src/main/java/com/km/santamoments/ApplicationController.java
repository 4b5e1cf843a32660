/*
 * Sets up the Universal Image Loader singleton once, when the app process's Application object is
 * created. It builds default display options, wraps them in a loader configuration with a thread
 * pool and memory and disk caches, and passes that configuration to the shared ImageLoader
 * instance. Later ImageLoader.getInstance() calls anywhere in the app then use these settings.
 */
package com.km.santamoments;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        // Default options for every display call: the loader drawable is shown while an image
        // loads, and results are kept both in memory and on disk and scaled EXACTLY to the target
        // view.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.loader);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions defaultOptions = optionsBuilder.build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder loaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Five worker threads decode images, at one step below normal thread priority
        // (NORM_PRIORITY 5 minus 1 gives 4).
        loaderConfig.threadPoolSize(5);
        loaderConfig.threadPriority(Thread.NORM_PRIORITY - 1);
        loaderConfig.denyCacheImageMultipleSizesInMemory();
        loaderConfig.memoryCache(new WeakMemoryCache());
        // The LRU memory cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes.
        loaderConfig.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        loaderConfig.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        loaderConfig.defaultDisplayImageOptions(defaultOptions);
        // This runs in Application.onCreate, ahead of any activity, so screens that request images
        // find the loader already configured.
        imageLoader.init(loaderConfig.build());
    }
}
