/*
 * Shows the order created on the confirm screen and pays it through the UnionPay plugin. initViews
 * unpacks the case and the order from the data map. The confirm button asks ProtocolBill.getTN for
 * a transaction number for the order, onTaskSuccess starts the plugin with it, and
 * onActivityResult reads the plugin's outcome. A success from either the plugin or a simulOrder
 * response opens PaySuccessActivity with the case.
 */
package com.zenmelia.yimei.activity.caseinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.TnInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.DialogUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

/**
 * 支付
 * 
 * */
public class PayOrderActivity extends BaseProtocolActivity {

	private TextView tv_name, tv_total, tv_hospital, tv_doctor, tv_fee, tv_confirm;
	private OrderInfo order;
	private CaseInfo info;
	private HashMap<String, Object> data;
	private String userId;
	private UserInfo user;
	/**
	 * Passed unchanged as the mode argument to UPPayAssistEx.startPayByJAR.
	 */
	private String mMode = "00";

	public PayOrderActivity() {
		super(R.layout.act_pay_order);
	}

	public void onTaskSuccess(BaseModel result) {
		if ("simulOrder".equals(result.getRequestCode())) {
			showToast("支付成功");
			JumpToActivity(PaySuccessActivity.class, info);
		} else if ("notify4ACP".equals(result.getRequestCode())) {
			TnInfo tninfo = (TnInfo) result.getResult();
			// An absent or empty transaction number means the plugin cannot be started, so an
			// alert is shown instead.
			if(tninfo!=null&&!TextUtils.isEmpty(tninfo.getTn())){
			UPPayAssistEx.startPayByJAR(PayOrderActivity.this, PayActivity.class, null, null, tninfo.getTn(), mMode);
			}else{
                DialogUtil.getAlertDialog(PayOrderActivity.this, "网络连接失败", "确定").show();
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The plugin's result arrives here; a result without an intent is ignored.
        if (data == null) {
            return;
        }
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Matching is case-insensitive, and any value other than the three listed does nothing.
        if (str.equalsIgnoreCase("success")) {
            showToast("支付成功");
            JumpToActivity(PaySuccessActivity.class, info);
        } else if (str.equalsIgnoreCase("fail")) {
            showToast("支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            showToast("支付取消");
        }
    }

	@Override
	public void findView() {
		initTitleBar("支付服务");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctor = (TextView) findViewById(R.id.tv_doctor);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
	}

	@Override
	public void initViews() {
		// Expects the map ConfirmOrderActivity builds, with the CaseInfo under case and the
		// OrderInfo under order.
		data = (HashMap<String, Object>) getIntent().getExtras().get("data");
		order = (OrderInfo) data.get("order");
		info = (CaseInfo) data.get("case");
		user = getNowUser();
		if (user != null && !TextUtils.isEmpty(user.get_id())) {
			userId = user.get_id();
		} else {
			userId = "";
		}
		tv_name.setText("" + info.getCaseName());
		// tv_total shows the order's total scaled by ten, while tv_fee shows it unscaled; a total
		// of 150 gives 1500 after the ￥ sign here and 150 below.
		tv_total.setText("￥" + order.getTotalPrice() * 10.0F);
		tv_hospital.setText("" + info.getHospitalName());
		tv_doctor.setText(info.getCaseDoctorName());
		tv_fee.setText(order.getTotalPrice() + "");
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is stopped here before any request for a transaction number is
				// made.
				if (TextUtils.isEmpty(userId)) {
					showToast("请先登录");
				} else {
					ProtocolBill.getInstance().getTN(PayOrderActivity.this, order.getOrderNo());
				}
			}
		});

	}

}
