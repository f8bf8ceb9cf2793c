package com.zenmelia.yimei;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ApplicationEx extends Application {

    /**
     * Set in onCreate, and null until the Application object has been created.
     */
    private static ApplicationEx instance;

    public static ApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The camera and crop screens write into PHOTO_DIR but do not create it.
        new File(AppConfig.PHOTO_DIR).mkdirs();
        // ImageLoader is a process-wide singleton; a host that creates the application again
        // (as Robolectric does per test) gets a loader bound to the new context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // This must run before any displayImage call, because every screen takes this singleton
        // when it is constructed.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Screen width in pixels.
     */
    public int getmWidth() {
        // Read on every call, so the value follows the current configuration.
        return getResources().getDisplayMetrics().widthPixels;
    }
}
