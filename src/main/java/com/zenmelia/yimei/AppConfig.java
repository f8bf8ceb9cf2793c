package com.zenmelia.yimei;

import android.os.Environment;

import java.io.File;

/**
 * PHOTO_DIR is computed once, when this class is first loaded.
 */
public class AppConfig {

    /**
     * Picked, taken and cropped photos are written here before they are uploaded.
     */
    public static String PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "yimei" + File.separator + "photo";
}
