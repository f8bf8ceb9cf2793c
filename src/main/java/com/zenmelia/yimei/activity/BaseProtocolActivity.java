package com.zenmelia.yimei.activity;

import com.zenmelia.yimei.net.BaseModel;

/**
 * A screen that talks to the server: BaseAsyncTask hands each successful answer to
 * onTaskSuccess, keyed by request code; failures are shown as a toast and never reach it.
 */
public abstract class BaseProtocolActivity extends BaseActivity {

    public BaseProtocolActivity(int layoutId) {
        super(layoutId);
    }

    /**
     * Results arrive keyed by result.getRequestCode(), so one screen can tell several requests
     * apart.
     */
    public abstract void onTaskSuccess(BaseModel result);
}
