/*
 * Plain stand-in for ShareSDK (sign-in through Weibo/QQ): the customisation hook of the
 * authorisation page. There is no such page here; hideShareSDKLogo only records the request.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    private boolean logoHidden;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        logoHidden = true;
    }
}
