/*
 * Shows the current user's consultation records in a pull-to-refresh list, loaded one page at a
 * time. initViews fires the first request, header pulls reload page 1, and footer pulls ask for
 * the next page. onTaskSuccess merges each getUserConsult response into the list the adapter
 * shares. Tapping a row opens its detail screen, and leaving through the title bar or the back key
 * checks the key_jpush preference to decide where to go.
 */
package com.zenmelia.yimei.activity.user;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.consult.ConsultDetailActivity;
import com.zenmelia.yimei.model.ConsultInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.zenmelia.yimei.widgets.PullToRefreshView.OnHeaderRefreshListener;
import com.zenmelia.yimei.widgets.adapter.ConsultListAdapter;

import java.util.ArrayList;

public class MyConsultListActivity extends BaseProtocolActivity implements OnHeaderRefreshListener, OnFooterRefreshListener {
    private PullToRefreshView pull;
    private ListView lv_doctor;

    private UserInfo user;

    /**
     * The same instance is handed to the adapter and is only cleared or appended to after
     * initViews, which is what lets notifyDataSetChanged show new rows.
     */
    private ArrayList<ConsultInfo> list_doctor;

    private ConsultListAdapter adapter_doctor;

    /**
     * Page number sent with each request, starting at 1; onTaskSuccess reads it to decide between
     * replacing and appending.
     */
    private int page = 1;

    public MyConsultListActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getUserConsult".equals(result.getRequestCode())) {
            ArrayList<ConsultInfo> list_temp = (ArrayList<ConsultInfo>) result.getResult();
            // A page-1 response replaces the list, so a header refresh drops old rows, while a
            // later page appends. An empty page 1 therefore leaves the list empty and shows the
            // no-data toast.
            if (page == 1) {
                list_doctor.clear();
            }
            if (list_temp == null || list_temp.size() == 0) {
                showToast("暂无数据");
            } else {
                list_doctor.addAll(list_temp);
            }
            adapter_doctor.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("咨询记录");
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_doctor = (ListView) findViewById(R.id.lv_doctor);
        titlebar.getLeftText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When key_jpush is set, it is cleared and the screen is replaced by HomeActivity
                // instead of simply closing.
                if (SPUtil.getBoolean("key_jpush")) {
                    SPUtil.saveboolean("key_jpush", false);
                    finishMyActivity();
                    JumpToActivity(HomeActivity.class);
                } else {
                    finishMyActivity();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same flag check as the title bar, but the back key opens UserCenterActivity rather than
        // HomeActivity.
        if (SPUtil.getBoolean("key_jpush")) {
            SPUtil.saveboolean("key_jpush", false);
            finishMyActivity();
            JumpToActivity(UserCenterActivity.class);
        } else {
            super.onBackPressed();
            finishMyActivity();
        }
    }

    @Override
    public void initViews() {
        user = getNowUser();
        list_doctor = new ArrayList<ConsultInfo>();
        adapter_doctor = new ConsultListAdapter(this, list_doctor);
        lv_doctor.setAdapter(adapter_doctor);

        lv_doctor.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row's position, used directly as an index into list_doctor.
                JumpToActivity(ConsultDetailActivity.class, list_doctor.get(arg2));
            }
        });

        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);

        // getConsultList reads user.get_id(), so getNowUser must have returned a non-null user
        // above.
        getConsultList();
    }

    private void getConsultList() {
        ProtocolBill.getInstance().getUserConsult(this, user.get_id() + "", page + "");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        view.onFooterRefreshComplete();
        // With nothing loaded yet, a footer pull requests page 1 again. For example, after page 1
        // has returned rows, page becomes 2 and that response is appended.
        if (list_doctor.size() == 0) {
            page = 1;
        } else {
            page++;
        }

        getConsultList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        page = 1;
        getConsultList();
    }

}
