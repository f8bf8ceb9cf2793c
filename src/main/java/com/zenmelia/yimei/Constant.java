package com.zenmelia.yimei;

/**
 * BaseActivity implements this interface, so every screen inherits these constants.
 */
public interface Constant {

    // Screens use PHOTO_DIR unqualified; it must be the directory the photo Uris are built from.
    String PHOTO_DIR = AppConfig.PHOTO_DIR;
}
