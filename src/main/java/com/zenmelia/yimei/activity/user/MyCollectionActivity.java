/*
 * Lists the current user's saved hospitals, doctors and cases under three tabs that share one
 * ListView and one page counter. The type field names the current tab. A tab click hides all
 * indicators, shows its own, resets page to 1, swaps in that tab's adapter and calls getCollect
 * for its type. Pull gestures and removals reload the same type. onTaskSuccess sends each
 * getCollect reply to the current type's list, clearing it on page 1 and appending otherwise. Each
 * adapter's delete callback asks for confirmation and then calls removeCollect with the item id,
 * after which the current tab is reloaded from page 1.
 */
package com.zenmelia.yimei.activity.user;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.CollectCaseInfo;
import com.zenmelia.yimei.model.CollectDoctorInfo;
import com.zenmelia.yimei.model.CollectHospitalInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.DialogUtil;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.CollectCaseListAdapter;
import com.zenmelia.yimei.widgets.adapter.CollectDoctorListAdapter;
import com.zenmelia.yimei.widgets.adapter.CollectHospitalListAdapter;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;

import java.util.ArrayList;

public class MyCollectionActivity extends BaseProtocolActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    // 对应布局定义的组件
    private RelativeLayout rl_hospital, rl_doctor, rl_case;
    /**
     * Tab indicators; initBar and the click handler leave exactly one of them visible.
     */
    private ImageView im_doctor, im_hospital, im_case;
    private ListView lv_collect;
    private PullToRefreshView pull;

    // 需要的变量数据
    private CollectHospitalListAdapter adapter_hos;
    private CollectDoctorListAdapter adapter_doc;
    private CollectCaseListAdapter adapter_case;
    /**
     * Each list backs one adapter and keeps its rows while another tab is shown.
     */
    private ArrayList<CollectHospitalInfo> list_hos;
    private ArrayList<CollectDoctorInfo> list_doctor;
    private ArrayList<CollectCaseInfo> list_case;
    private UserInfo user;
    /**
     * Holds "hospital", "doctor" or "case" and starts as "hospital"; it picks the list in
     * onTaskSuccess and the type sent in each request.
     */
    private String type;
    /**
     * Shared by all three tabs, so it has to be reset to 1 whenever the tab changes.
     */
    private int page = 1;

    public MyCollectionActivity() {
        super(R.layout.act_collection);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击事件,切换状态
            case R.id.rl_hosital:
                initBar();
                im_hospital.setVisibility(View.VISIBLE);
                type = "hospital";

                // Without this reset, the new tab would ask for the page number reached on the
                // previous tab.
                page = 1;
                // The adapter is swapped before the reply arrives, so the tab's previously loaded
                // rows show at once.
                lv_collect.setAdapter(adapter_hos);
                ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);
                break;
            case R.id.rl_doctor:
                initBar();
                im_doctor.setVisibility(View.VISIBLE);
                type = "doctor";

                page = 1;
                lv_collect.setAdapter(adapter_doc);
                ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);
                break;
            case R.id.rl_case:
                initBar();
                im_case.setVisibility(View.VISIBLE);
                type = "case";
                page = 1;
                lv_collect.setAdapter(adapter_case);
                ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);
                break;
        }
    }

    /**
     * Hides all three indicators so the caller can show just its own.
     */
    private void initBar() {
        im_hospital.setVisibility(View.INVISIBLE);
        im_doctor.setVisibility(View.INVISIBLE);
        im_case.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getCollect".equals(result.getRequestCode())) {
            // The reply goes to whichever tab is current when it arrives; a response for the old
            // tab that arrives after a tab switch is dropped.
            ArrayList<?> reply = (ArrayList<?>) result.getResult();
            // The reply's tab is taken from its first item: CollectDoctorInfo means "doctor",
            // CollectHospitalInfo means "hospital" and anything else means "case". For example,
            // doctor items that arrive while type is "case" return here. A null or empty reply
            // cannot be classed and goes to the current tab.
            if (reply != null && reply.size() > 0 && !(reply.get(0) instanceof CollectDoctorInfo ? "doctor"
                    : reply.get(0) instanceof CollectHospitalInfo ? "hospital" : "case").equals(type)) {
                return;
            }
            // All three branches follow one rule: page 1 replaces the list, later pages append,
            // and an empty reply shows a toast and keeps the rows already shown.
            if ("doctor".equals(type)) {
                ArrayList<CollectDoctorInfo> temp = (ArrayList<CollectDoctorInfo>) result.getResult();
                if (page == 1) {
                    list_doctor.clear();
                }
                if (temp == null || temp.size() == 0) {
                    showToast("暂无数据");
                } else {
                    list_doctor.addAll(temp);
                }
                adapter_doc.notifyDataSetChanged();
            } else if ("hospital".equals(type)) {
                ArrayList<CollectHospitalInfo> temp = (ArrayList<CollectHospitalInfo>) result.getResult();
                if (page == 1) {
                    list_hos.clear();
                }
                if (temp == null || temp.size() == 0) {
                    showToast("暂无数据");
                } else {
                    list_hos.addAll(temp);
                }
                adapter_hos.notifyDataSetChanged();
            } else if ("case".equals(type)) {
                ArrayList<CollectCaseInfo> temp = (ArrayList<CollectCaseInfo>) result.getResult();
                if (page == 1) {
                    list_case.clear();
                }
                if (temp == null || temp.size() == 0) {
                    showToast("暂无数据");
                } else {
                    list_case.addAll(temp);
                }
                adapter_case.notifyDataSetChanged();
            }
        } else if ("removeCollect".equals(result.getRequestCode())) {
            showToast("删除收藏成功");
            page = 1;
            ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);
        }
    }

    @Override
    public void findView() {
        initTitleBar("我的收藏");
        rl_hospital = (RelativeLayout) findViewById(R.id.rl_hosital);
        rl_doctor = (RelativeLayout) findViewById(R.id.rl_doctor);
        rl_case = (RelativeLayout) findViewById(R.id.rl_case);
        im_doctor = (ImageView) findViewById(R.id.im_doctor);
        im_hospital = (ImageView) findViewById(R.id.im_hospital);
        im_case = (ImageView) findViewById(R.id.im_case);
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_collect = (ListView) findViewById(R.id.lv_collect);

    }

    @Override
    public void initViews() {
        user = getNowUser();
        // Hospital is the starting tab, which matches adapter_hos set as the list adapter and the
        // first getCollect below.
        type = "hospital";
        rl_hospital.setOnClickListener(this);
        rl_doctor.setOnClickListener(this);
        rl_case.setOnClickListener(this);

        list_hos = new ArrayList<CollectHospitalInfo>();
        list_doctor = new ArrayList<CollectDoctorInfo>();
        list_case = new ArrayList<CollectCaseInfo>();
        adapter_hos = new CollectHospitalListAdapter(this, list_hos);
        // pos is the adapter position, and the item id is read from list_hos only when the user
        // confirms.
        adapter_hos.setListener_delete(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, final int pos) {
                DialogUtil.getAlertDialog(MyCollectionActivity.this, null, "确认删除？", "确认", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ProtocolBill.getInstance().removeCollect(MyCollectionActivity.this, user.get_id(),
                                        list_hos.get(pos).get_id());
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling only redraws the hospital list; no request is sent.
                                adapter_hos.notifyDataSetChanged();
                            }
                        }).show();
            }
        });
        adapter_doc = new CollectDoctorListAdapter(this, list_doctor);
        // Only a confirm action is passed here, unlike the hospital dialog, and its id comes from
        // list_doctor.
        adapter_doc.setListener_delete(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, final int pos) {
                DialogUtil.getAlertDialog(MyCollectionActivity.this, null, "确认删除？", "确认", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ProtocolBill.getInstance().removeCollect(MyCollectionActivity.this, user.get_id(),
                                        list_doctor.get(pos).get_id());
                            }
                        }
                ).show();
            }
        });
        // Same as the doctor callback, with the id read from list_case.
        adapter_case = new CollectCaseListAdapter(this, list_case);
        adapter_case.setListener_delete(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, final int pos) {
                DialogUtil.getAlertDialog(MyCollectionActivity.this, null, "确认删除？", "确认", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ProtocolBill.getInstance().removeCollect(MyCollectionActivity.this, user.get_id(),
                                        list_case.get(pos).get_id());
                            }
                        }
                ).show();
            }
        });
        lv_collect.setAdapter(adapter_hos);
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        // The first load uses type "hospital" and page 1.
        ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The empty test looks only at the current tab's list. For example, with type "doctor" and
        // no doctor rows, page goes back to 1; with rows from page 1 loaded, page becomes 2.
        view.onFooterRefreshComplete();
        if ("hospital".equals(type) && list_hos.size() == 0
                || "doctor".equals(type) && list_doctor.size() == 0
                || "case".equals(type) && list_case.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down reloads page 1 of the current tab, and the reply replaces that tab's list.
        view.onHeaderRefreshComplete();
        page = 1;
        ProtocolBill.getInstance().getCollect(this, user.get_id() + "", type, page);

    }
}
