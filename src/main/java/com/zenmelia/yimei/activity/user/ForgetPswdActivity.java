/*
 * Resets a forgotten password in two server steps. tv_getcode checks that the account is an email
 * or mobile number and asks ProtocolBill.getCode to send a verification code. Submit checks every
 * field before calling forgetPswd. Each checker shows a toast for the first failing field and
 * returns whether the request may go out. The sendCaptcha reply shows the server's message, and
 * the forgetPas reply closes the screen.
 */
package com.zenmelia.yimei.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.StringUtil;

/**
 * 忘记密码
 */
public class ForgetPswdActivity extends BaseProtocolActivity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_code;
	private EditText et_newpswd;
	private TextView tv_getcode;
	private EditText et_newpswd_confirm;
	private RelativeLayout rl_submit;

	public ForgetPswdActivity() {
		super(R.layout.act_forget_pswd);
	}

	@Override
	public void onTaskSuccess(BaseModel result) {
		// The code request just shows whatever message the server returned.
		if ("sendCaptcha".equals(result.getRequestCode())) {
			showToast(result.getErrorMsg());
		} else if ("forgetPas".equals(result.getRequestCode())) {
			showToast("密码修改成功");
			finishMyActivity();
		}
	}

	@Override
	public void findView() {
		initTitleBar("找回密码");
		et_username = (EditText) findViewById(R.id.et_username);
		et_code = (EditText) findViewById(R.id.et_code);
		et_newpswd = (EditText) findViewById(R.id.et_newpswd);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_newpswd_confirm = (EditText) findViewById(R.id.et_newpswd_confirm);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
	}

	@Override
	public void initViews() {
		tv_getcode.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
	}

	/**
	 * Checks only the account field, which is enough to request a code; empty and badly formed
	 * input get the same toast.
	 */
	private boolean checkForCode() {
		boolean bag = false;
		if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
			showToast("请输入正确的邮箱/手机号");
		} else if (StringUtil.isMail(et_username.getText().toString()) || StringUtil.isMobileNO(et_username.getText().toString())) {
			bag = true;
		} else {
			showToast("请输入正确的邮箱/手机号");
		}
		return bag;
	}


	/**
	 * Checks fields in screen order and stops at the first failure, so only one toast shows per
	 * tap.
	 */
	private boolean check() {
		boolean bag = false;
		if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
			showToast("请输入正确的邮箱/手机号");
		} else if (!StringUtil.isMail(et_username.getText().toString()) && !StringUtil.isMobileNO(et_username.getText().toString())) {
			showToast("请输入正确的邮箱/手机号");
		} else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
			showToast("请输入验证码");
		} else if (TextUtils.isEmpty(et_newpswd.getText().toString().trim())) {
			showToast("密码不能为空！");
		} else if (TextUtils.isEmpty(et_newpswd_confirm.getText().toString().trim())) {
			showToast("请确认密码！");
		} else if (!et_newpswd.getText().toString().equals(et_newpswd_confirm.getText().toString())) {
			showToast("两次密码输入不一样！");
		} else {
			bag = true;
		}
		return bag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_submit:
			if (check()) {
				// The arguments go in the order account, new password, verification code.
				ProtocolBill.getInstance().forgetPswd(this, et_username.getText().toString(), et_newpswd.getText().toString(),
						et_code.getText().toString());
			}
			break;
		case R.id.tv_getcode:
			if (checkForCode()) {
				ProtocolBill.getInstance().getCode(this, et_username.getText().toString());
			}
			break;
		}
	}
}
