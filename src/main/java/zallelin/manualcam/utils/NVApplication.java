/*
 * Sets up process-wide services at startup: crash reporting, the image loader with memory and disk
 * caching, the file path list and the ads SDK. It keeps a static handle to itself so other code
 * can get a context. It also registers itself for activity lifecycle callbacks, so a static flag
 * tracks whether an activity is currently resumed.
 */
package zallelin.manualcam.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import zallelin.manualcam.R;

public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static String SHOW_AD = "showAd";

    private static NVApplication instance;
    private static boolean isAnyActivityVisible;

    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // This must be set before initPhotosPaths runs below, because that method calls
        // getContext() to resolve the folder name.
        instance = this;

        // Every image shows the same default drawable while loading, for an empty URI and on
        // failure, and is rotated according to its EXIF data.
        DisplayImageOptions imageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_def)
                .showImageForEmptyUri(R.drawable.ic_def)
                .showImageOnFail(R.drawable.ic_def)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(imageOption)
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .build();
        ImageLoader.getInstance().init(config);

        FileManager.getInstance().initPhotosPaths();


        MobileAds.initialize(this, getString(R.string.app_id));
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }


    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    @Override
    public void onActivityPaused(Activity activity) {
        // When switching activities, the outgoing one pauses before the incoming one resumes, so
        // the flag ends up true.
        isAnyActivityVisible = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isAnyActivityVisible = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public static boolean isAnyActivityVisible() {
        return isAnyActivityVisible;
    }
}
