/*
 * Pairs a banner's image string with its url string; both are read-only here.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 首页广告图 */
public class BannerInfo implements Serializable {

    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
