/*
 * Hides the ShareSDK logo on the authorization page once the base setup has run.
 */
package com.zenmelia.yimei.widgets.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAuthorizeAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }
}
