/*
 * Ends the payment flow: back is blocked, and three buttons lead to the home screen, to the user's
 * orders, or to a consultation about the paid case.
 */
package com.zenmelia.yimei.activity.caseinfo;

import android.view.View;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.user.MyOrderActivity;
import com.zenmelia.yimei.model.CaseInfo;

import java.util.HashMap;

/**
 * 支付成功
 * 
 * */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_home, tv_service, tv_consult;
	private CaseInfo caseInfo;

	public PaySuccessActivity() {
		super(R.layout.act_pay_success);
	}

	@Override
	public void findView() {
		initTitleBar("支付成功");
		// Hiding the title bar's left text goes with the suppressed back key, so the three buttons
		// are the only way off this screen.
		titlebar.hideLeftText();
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_consult = (TextView) findViewById(R.id.tv_consult);
	}

	@Override
	public void initViews() {
		// The CaseInfo is read only by the consult button, which copies its fields into the next
		// screen's data.
		caseInfo = (CaseInfo) getIntent().getSerializableExtra("data");
		tv_home.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		tv_consult.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// 支付完成页屏蔽返回键
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_home:
			JumpToActivity(HomeActivity.class);
			break;
		case R.id.tv_service:
			JumpToActivity(MyOrderActivity.class);
			break;
		case R.id.tv_consult:
			// ConsultActivity receives the case's service, hospital and doctor ids and names as
			// strings, plus whereFrom set to case and the case id.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("serviceId", caseInfo.getServiceId());
			data.put("serviceName", caseInfo.getServiceName());
			data.put("hospitalId",caseInfo.getHospitalId());
			data.put("hospitalName",caseInfo.getHospitalName());
			data.put("doctorId", caseInfo.getCaseDoctorId());
			data.put("doctorName", caseInfo.getCaseDoctorName());
			data.put("whereFrom", "case");
			data.put("caseId", caseInfo.get_id());
			JumpToActivity(ConsultActivity.class, data);
			break;

		default:
			break;
		}
	}

}
