/*
 * Gives each screen a shared setup and lifecycle. The subclass constructor passes a layout id, and
 * onCreate sets that layout, adds the activity to a static list, then calls findView before
 * initViews, so views are looked up before they are configured. onDestroy takes the activity off
 * the list, and finishOthers walks that list from the newest entry backwards. The class also
 * builds navigation intents that carry at most one extra under "data", reads the stored user, and
 * builds image loader display options.
 */
package com.zenmelia.yimei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenmelia.yimei.Constant;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen pattern: super(R.layout.x) -> onCreate sets the layout -> findView() -> initViews().
 */
public abstract class BaseActivity extends Activity implements Constant {

    // Every live activity, oldest first; finishOthers cuts it back.
    private static final List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * Set once by the subclass constructor and only read in onCreate.
     */
    private int layoutId;
    /**
     * Null until initTitleBar runs, so a subclass that reads it in findView must call initTitleBar
     * first.
     */
    protected TitleBar titlebar;
    protected MenuBar menubar;
    /**
     * Shares the loader that the application initialises in its onCreate, so every screen uses one
     * cache.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public BaseActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById finds nothing until the layout is set, so this must come before findView.
        setContentView(layoutId);
        // The list keeps a strong reference to the activity until onDestroy removes it.
        activityStack.add(this);
        findView();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Activity does not override equals, so this removes exactly this instance and no other.
        activityStack.remove(this);
        super.onDestroy();
    }

    public abstract void findView();

    public abstract void initViews();

    protected void initTitleBar() {
        titlebar = new TitleBar(this);
    }

    protected void initTitleBar(String title) {
        initTitleBar();
        titlebar.setTitle(title);
    }

    protected void initMenuBar(int type) {
        menubar = new MenuBar(this);
        menubar.showMenu(type);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void finishMyActivity() {
        finish();
    }

    /**
     * Finishes every activity above the newest instance of cls (all of them if there is none).
     */
    public void finishOthers(Class<?> cls) {
        // Loops over a copy so the shared list can change while the loop runs. Example: with
        // [Home, Service, Detail] and cls Home, Detail is finished at i=2, then Service at i=1,
        // and the loop stops at i=0 with Home kept. If no entry matches, every activity is
        // finished, including the caller.
        List<Activity> list = new ArrayList<Activity>(activityStack);
        // isInstance also matches subclasses of cls, so a subclass instance stops the loop as
        // well.
        for (int i = list.size() - 1; i >= 0 && !cls.isInstance(list.get(i)); i--) {
            list.get(i).finish();
        }
    }

    public void JumpToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void JumpToActivity(Class<?> cls, Object data) {
        startActivity(intentWithData(cls, data));
    }

    public void JumpToActivityForResult(Class<?> cls, Object data, int requestCode) {
        startActivityForResult(intentWithData(cls, data), requestCode);
    }

    // Receivers read "data" with getStringExtra for a String, else getSerializableExtra.
    private Intent intentWithData(Class<?> cls, Object data) {
        Intent intent = new Intent(this, cls);
        // Strings are checked first. Any other non-null value must be Serializable or the cast
        // below throws a ClassCastException, and null data adds no extra at all.
        if (data instanceof String) {
            intent.putExtra("data", (String) data);
        } else if (data != null) {
            intent.putExtra("data", (Serializable) data);
        }
        return intent;
    }

    /**
     * The logged-in user, or null when logged out.
     */
    protected UserInfo getNowUser() {
        return (UserInfo) SPUtil.getObjectFromShare("key_userinfo");
    }

    /**
     * res stands in while loading, for an empty address and on failure; roundPx > 0 rounds the
     * corners.
     */
    protected DisplayImageOptions getImageloaderOptions(int res, int roundPx) {
        // cacheInMemory lets the same bitmap be reused when a list row or page is shown again.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnLoading(res)
                .showImageForEmptyUri(res).showImageOnFail(res).cacheInMemory(true);
        // With a radius of zero or less, the builder keeps its default displayer and the corners
        // stay square.
        if (roundPx > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundPx));
        }
        return builder.build();
    }
}
