/*
 * Collects free-text feedback and sends it with the current user's id through
 * ProtocolBill.saveFeedback. When the saveFeedback reply succeeds, it shows a toast and closes the
 * screen.
 */
package com.zenmelia.yimei.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseProtocolActivity {

	private EditText et_feedback;
	private RelativeLayout rl_submit;
	private UserInfo user;

	public FeedBackActivity() {
		super(R.layout.act_feedback);
	}

	@Override
	public void onTaskSuccess(BaseModel result) {
		// Only the saveFeedback reply closes the screen.
		if ("saveFeedback".equals(result.getRequestCode())) {
			showToast("反馈成功");
			finishMyActivity();
		}
	}

	@Override
	public void findView() {
		initTitleBar("意见反馈");
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
	}

	@Override
	public void initViews() {
		// The user is read once at setup, and its id is used at submit time.
		user = getNowUser();
		rl_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected, but the text is sent untrimmed.
				if (TextUtils.isEmpty(et_feedback.getText().toString().trim())) {
					showToast("请输入你的意见...");
				} else {
					ProtocolBill.getInstance().saveFeedback(FeedBackActivity.this, user.get_id(), et_feedback.getText().toString());
				}
			}
		});
	}
}
