/*
 * Shows an order confirmation screen for the case passed in the intent, lets the user pick one
 * doctor and then one of that doctor's service attributes, and submits the order. initViews fills
 * the labels from the case, marks the first doctor as selected and loads its attributes. The two
 * grid click handlers keep the selection flags, selectDr, selectNo and the shown prices in step.
 * The confirm click sends the order through ProtocolBill, and when onTaskSuccess gets a
 * "confirmOrder" reply carrying an order, it opens PayOrderActivity with both the case and the
 * order.
 */
package com.zenmelia.yimei.activity.favor;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.caseinfo.PayOrderActivity;
import com.zenmelia.yimei.model.AttributeInfo;
import com.zenmelia.yimei.model.CaseDoctorInfo;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.StrParseUtil;
import com.zenmelia.yimei.widgets.MyGridView;
import com.zenmelia.yimei.widgets.adapter.ServiceDoctorGridViewAdapter;
import com.zenmelia.yimei.widgets.adapter.ServiceGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FavorOrderActivity extends BaseProtocolActivity {

    private TextView tv_name, tv_total, tv_hospital, tv_doctor, tv_fee, tv_confirm;
    private EditText et_phone;
    private GridView gv_doctor, gv_service;
    private ServiceDoctorGridViewAdapter adapter_doctor;
    private ServiceGridViewAdapter adapter_service;
    private UserInfo user;
    private String userId;
    /**
     * Position of the chosen attribute in list_attr, or -1 while none is chosen. It goes back to
     * -1 whenever another doctor is picked, and confirming is refused while it is -1.
     */
    private int selectNo = -1;
    /**
     * Only read once an attribute is chosen. That needs a non-empty list_attr, which only comes
     * from a doctor in list_doctor, so this index is then valid.
     */
    private int selectDr; // 选定的医生, the first one to start with
    private CaseInfo info;
    private ArrayList<CaseDoctorInfo> list_doctor;
    private ArrayList<AttributeInfo> list_attr;

    public FavorOrderActivity() {
        super(R.layout.act_confirm_order);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Replies with other request codes are ignored, and a confirmOrder reply whose result is
        // null opens nothing.
        if ("confirmOrder".equals(result.getRequestCode())) {
            OrderInfo order = (OrderInfo) result.getResult();
            if (order != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("case", info);
                data.put("order", order);
                JumpToActivity(PayOrderActivity.class, data);
            }
        }
    }

    @Override
    public void findView() {
        initTitleBar("确认服务");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_phone = (EditText) findViewById(R.id.et_phone);
        gv_doctor = (MyGridView) findViewById(R.id.gv_doctor);
        gv_service = (MyGridView) findViewById(R.id.gv_service);
    }

    @Override
    public void initViews() {
        // The case must arrive as the serializable "data" extra; info is used below without a
        // check, so a missing extra fails on the first call on info.
        info = (CaseInfo) getIntent().getSerializableExtra("data");
        user = getNowUser();
        // userId is empty when nobody is logged in or the user has no id, and the confirm handler
        // treats an empty userId as not logged in.
        if (user != null && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }
        // Before any attribute is chosen, the fee shows ten times the case price, e.g. a price of
        // "300" gives 3000; StrParseUtil turns the price string into the int.
        tv_fee.setText(10 * StrParseUtil.parseInt(info.getPrice()) + "");
        tv_total.setText("￥" + info.getPrice());
        tv_confirm.setText("确认");

        et_phone.setText(user != null && user.getPhone() != null ? user.getPhone() : "");
        tv_name.setText(info.getCaseName() + "");
        tv_hospital.setText(info.getHospitalName() + "");
        tv_doctor.setText(info.getCaseDoctorName());

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: login, then a non-empty trimmed phone, then a chosen
                // attribute. Only the first failing check shows its toast.
                if (TextUtils.isEmpty(userId)) {
                    showToast("请先登录");
                } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    showToast("请输入您的联系电话");
                } else if (selectNo == -1) {
                    showToast("请选择对应服务");
                } else {
                    // The selected attribute is sent by its position in the selected doctor's list,
                    // together with that doctor's id.
                    ProtocolBill.getInstance().confirmOrder(FavorOrderActivity.this, userId, info.get_id(), et_phone.getText().toString(), list_doctor.get(selectDr).get_id(), selectNo + "", "true");
                }
            }
        });

        // A null doctor list becomes an empty one, so the adapter and the click handlers can index
        // it without null checks.
        list_doctor = info.getDoctorList();
        if (list_doctor == null) {
            list_doctor = new ArrayList<>();
        }
        list_attr = new ArrayList<>();

        // The first doctor starts selected, matching the initial 0 in selectDr, and its attributes
        // fill the service grid.
        if (list_doctor.size() != 0) {
            list_doctor.get(0).setSelect(true);
            if (list_doctor.get(0).getAttribute() != null) {
                list_attr.addAll(list_doctor.get(0).getAttribute());
            }
        }

        adapter_doctor = new ServiceDoctorGridViewAdapter(this, list_doctor);
        gv_doctor.setAdapter(adapter_doctor);
        adapter_service = new ServiceGridViewAdapter(this, list_attr);
        gv_service.setAdapter(adapter_service);

        /**
         * 医生列表
         */
        gv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Every flag is cleared first, so exactly one doctor ends up marked selected.
                for (int i = 0; i < list_doctor.size(); i++) {
                    list_doctor.get(i).setSelect(false);
                }
                list_doctor.get(position).setSelect(true);
                selectDr = position;
                // list_attr is the same list object held by adapter_service, so it is cleared and
                // refilled in place. The attribute flags are reset and selectNo goes back to -1,
                // so no attribute from the previous doctor stays chosen; the shown fee and total
                // are left as they were.
                list_attr.clear();
                selectNo = -1;
                if (list_doctor.get(position).getAttribute() != null) {
                    list_attr.addAll(list_doctor.get(position).getAttribute());
                }
                for (int i = 0; i < list_attr.size(); i++) {
                    list_attr.get(i).setSelect(false);
                }
                adapter_doctor.notifyDataSetChanged();
                adapter_service.notifyDataSetChanged();

            }
        });

        /**
         * 项目列表
         */
        gv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Taps on attributes that are not in use are ignored and leave the current
                // selection and prices unchanged.
                if (list_attr.get(position).isInUse()) {
                    for (int i = 0; i < list_attr.size(); i++) {
                        list_attr.get(i).setSelect(false);
                    }
                    list_attr.get(position).setSelect(true);
                    selectNo = position;
                    // The fee is ten times the sum of the chosen attribute price and the selected
                    // doctor's price, e.g. attribute 200 plus doctor 300 gives a total of 500 and
                    // a fee of 5000.
                    tv_fee.setText(10 * (list_attr.get(position).getPrice() + list_doctor.get(selectDr).getPrice()) + "");
                    tv_total.setText("￥" + (list_attr.get(position).getPrice() + list_doctor.get(selectDr).getPrice()));
                    adapter_service.notifyDataSetChanged();
                }
            }
        });
    }
}
