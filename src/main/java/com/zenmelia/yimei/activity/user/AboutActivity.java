/*
 * Shows the app's version name, read from the package manager, under a title bar. initViews writes
 * into the text views that findView stores, so findView must have run first.
 */
package com.zenmelia.yimei.activity.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

    private TextView tv_version, tv_phone;
    private String versionname;

    public AboutActivity() {
        super(R.layout.act_about);
    }

    @Override
    public void findView() {
        initTitleBar("关于我们");
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    public void initViews() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionname = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // packInfo stays null only when the lookup throws, so the version line falls back to 1.0
        // instead of showing null.
        if (packInfo == null) {
            versionname = "1.0";
        }
        tv_version.setText("当前版本：" + versionname);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
