/*
 * Lists the user's service orders, filtered by three tabs and paged by pull-to-refresh, and drives
 * each order's actions: cancel, pay, comment, add comment and refund. Every request goes through
 * ProtocolBill and is answered in onTaskSuccess, which branches on the request code. List
 * responses fill the shared list_order, and a successful cancel, simulated payment or refund
 * reloads page 1 of the current tab. Payment starts the UnionPay screen with a transaction number;
 * its outcome, like that of the comment screens, comes back through onActivityResult.
 */
package com.zenmelia.yimei.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.TnInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.DialogUtil;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.zenmelia.yimei.widgets.PullToRefreshView.OnHeaderRefreshListener;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;
import com.zenmelia.yimei.widgets.adapter.OrderListAdapter;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

public class MyOrderActivity extends BaseProtocolActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
    private PullToRefreshView pull;
    private ListView lv_order;
    private RelativeLayout rl_all, rl_unpay, rl_pay;
    private ImageView im_all, im_unpay, im_pay;

    private UserInfo user;
    /**
     * Order filter sent to getOrders: "0" for the all tab, "1" for unpaid, "2" for paid, as set in
     * onClick.
     */
    private String type;
    private ArrayList<OrderInfo> list_order;
    private OrderListAdapter adapter;

    private int page = 1;

    /**
     * Passed unchanged as the mode argument of UPPayAssistEx.startPayByJAR.
     */
    private String mMode = "00";

    public MyOrderActivity() {
        super(R.layout.act_my_order);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getOrders".equals(result.getRequestCode())) {
            ArrayList<OrderInfo> temp = (ArrayList<OrderInfo>) result.getResult();
            // Page 1 replaces list_order and later pages append; an empty response only shows the
            // no-data toast and leaves the list as it was.
            if (page == 1) {
                list_order.clear();
            }
            if (temp == null || temp.size() == 0) {
                showToast("暂无数据");
            } else {
                list_order.addAll(temp);
            }
            adapter.notifyDataSetChanged();
        } else if ("cancelOrder".equals(result.getRequestCode())) {
            showToast("订单取消成功");
            // Each state-changing response restarts at page 1 of the current tab, so the changed
            // order is shown again from fresh data.
            page = 1;
            getOrders();
        } else if ("simulOrder".equals(result.getRequestCode())) {
            showToast("支付成功");
            page = 1;
            getOrders();
        } else if ("notify4ACP".equals(result.getRequestCode())) {

            TnInfo info = (TnInfo) result.getResult();
            // The payment screen is launched only with a non-empty transaction number; a missing
            // TnInfo or a blank tn shows an alert dialog instead.
            if (info != null && !TextUtils.isEmpty(info.getTn())) {
                UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, info.getTn(), mMode);
            } else {
                DialogUtil.getAlertDialog(this, "网络连接失败", "确定").show();
            }
        } else if ("refundOrder".equals(result.getRequestCode())) {
            showToast("申请退款成功");
            page = 1;
            getOrders();
        }
    }

    @Override
    public void findView() {
        initTitleBar("服务记录");
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_unpay = (RelativeLayout) findViewById(R.id.rl_unpay);
        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        im_all = (ImageView) findViewById(R.id.im_all);
        im_unpay = (ImageView) findViewById(R.id.im_unpay);
        im_pay = (ImageView) findViewById(R.id.im_pay);
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_order = (ListView) findViewById(R.id.lv_order);
        titlebar.getLeftText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When key_jpush is set, it is cleared and HomeActivity is opened in place of this
                // screen.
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
        // Same flag check as the title bar, but the back key opens UserCenterActivity instead.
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
        // Starts on the all-orders filter; the tab indicator images are not changed here.
        type = "0";
        list_order = new ArrayList<OrderInfo>();

        rl_all.setOnClickListener(this);
        rl_unpay.setOnClickListener(this);
        rl_pay.setOnClickListener(this);

        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);

        adapter = new OrderListAdapter(this, list_order);
        lv_order.setAdapter(adapter);

        // Copies the case fields stored on the tapped OrderInfo into a fresh CaseInfo and opens
        // CaseDetailActivity with it.
        adapter.setListener_case(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {
                CaseInfo caseinfo = new CaseInfo();
                caseinfo.set_id(list_order.get(position).getCaseId());
                caseinfo.setCaseName(list_order.get(position).getCaseName());
                caseinfo.setSalesCount(list_order.get(position).getSalesCount());
                caseinfo.setCaseDoctorName(list_order.get(position).getCaseDoctorName());
                caseinfo.setCaseDoctorId(list_order.get(position).getCaseDoctorId());
                caseinfo.setSale(list_order.get(position).isSale());
                caseinfo.setHospitalId(list_order.get(position).getHospitalId());
                caseinfo.setHospitalName(list_order.get(position).getHospitalName());
                JumpToActivity(CaseDetailActivity.class, caseinfo);
            }
        });

        adapter.setListener_left(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {

                // Only status "1" orders react to the left button, and any other status ignores
                // the tap. cancelOrder is sent only from the dialog's listener.
                if ("1".equals(list_order.get(position).getOrderStatus())) {
                    DialogUtil.getAlertDialog(MyOrderActivity.this, null, "确认取消服务", "确认", "再考虑下", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProtocolBill.getInstance().cancelOrder(MyOrderActivity.this, user.get_id(), list_order.get(position).get_id());
                        }
                    }).show();
                }

            }
        });

        adapter.setListener_right(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {

                // The right button's action depends on status: "1" requests a payment transaction
                // number, "2" opens CommentActivity, "3" opens CommentMoreActivity only when the
                // existing comment allows more, and "8" asks to confirm a refund. Any other status
                // does nothing.
                if ("1".equals(list_order.get(position).getOrderStatus())) {
                    ProtocolBill.getInstance().getTN(MyOrderActivity.this, list_order.get(position).getOrderNo());
                } else if ("2".equals(list_order.get(position).getOrderStatus())) {
                    // Request code 100 is what onActivityResult checks to reload the list after
                    // commenting.
                    JumpToActivityForResult(CommentActivity.class, list_order.get(position), 100);
                } else if ("3".equals(list_order.get(position).getOrderStatus())) {
                    if (list_order.get(position).getComment().isCanMoreComment()) {
                        JumpToActivityForResult(CommentMoreActivity.class, list_order.get(position), 100);
                    }
                } else if ("8".equals(list_order.get(position).getOrderStatus())) {
                    DialogUtil.getAlertDialog(MyOrderActivity.this, null, "确认申请退款", "确认", "再考虑下", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProtocolBill.getInstance().refundOrder(MyOrderActivity.this, user.get_id(), list_order.get(position).get_id());
                        }
                    }).show();
                }
            }
        });
        // First load: page 1 of type "0".
        getOrders();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        view.onFooterRefreshComplete();

        // With an empty list, a footer pull asks for page 1 again. Otherwise it asks for the next
        // page, whose rows are appended.
        if (list_order.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        getOrders();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();

        page = 1;
        getOrders();
    }

    /**
     * Hides all three tab indicators so that onClick can show only the selected one.
     */
    private void initBar() {
        im_all.setVisibility(View.INVISIBLE);
        im_unpay.setVisibility(View.INVISIBLE);
        im_pay.setVisibility(View.INVISIBLE);
    }

    private void getOrders() {
        // The user id and the page are sent as strings alongside the type filter.
        ProtocolBill.getInstance().getOrders(this, user.get_id() + "", type, page + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comment screens return under request code 100; on RESULT_OK the list reloads and the
        // payment handling below is skipped.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            page = 1;
            getOrders();
            return;
        }
        // Results with no Intent end here before the extras are read.
        if (data == null) {
            return;
        }
        // result of the UnionPay payment screen
        String str = data.getExtras().getString("pay_result");
        // Matches are case-insensitive, and any other pay_result value is ignored. Only success
        // reloads page 1.
        if (str.equalsIgnoreCase("success")) {
            showToast("支付成功");
            page = 1;
            getOrders();
        } else if (str.equalsIgnoreCase("fail")) {
            showToast("支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            showToast("支付取消");
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab resets page to 1 before fetching, so the new filter's first page replaces the
        // old list in onTaskSuccess.
        switch (v.getId()) {
            case R.id.rl_all:
                initBar();
                im_all.setVisibility(View.VISIBLE);
                type = "0";
                page = 1;
                getOrders();
                break;
            case R.id.rl_unpay:
                initBar();
                im_unpay.setVisibility(View.VISIBLE);
                type = "1";
                page = 1;
                getOrders();
                break;
            case R.id.rl_pay:
                initBar();
                im_pay.setVisibility(View.VISIBLE);
                type = "2";
                page = 1;
                getOrders();
                break;
            default:
                break;
        }
    }

}
