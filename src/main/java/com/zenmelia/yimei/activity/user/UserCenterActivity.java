package com.zenmelia.yimei.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.MsgInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.DialogUtil;
import com.zenmelia.yimei.util.SPUtil;

import java.util.HashSet;
import java.util.Set;

public class UserCenterActivity extends BaseProtocolActivity implements
		View.OnClickListener {

	/**
	 * The layout id is passed to the base class, which inflates it before findView and initViews
	 * run.
	 */
	public UserCenterActivity() {
		super(R.layout.act_user);
	}

	@Override
	public void findView() {
		initTitleBar("用户中心");
		titlebar.getmParentLayout().setBackgroundResource(
				R.drawable.rl_user_title_back);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		rl_quit = (RelativeLayout) findViewById(R.id.rl_quit);
		rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_revise = (TextView) findViewById(R.id.tv_revise);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		tv_order = (TextView) findViewById(R.id.tv_order);
		im_head = (ImageView) findViewById(R.id.user_photo);
		im_msg_dot = (ImageView) findViewById(R.id.im_msg_dot);
		im_consult_dot = (ImageView) findViewById(R.id.im_consult_dot);

	}

	@Override
	public void initViews() {

		user = getNowUser();
		if (user == null) {
			user = new UserInfo();
		}

		rl_message.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		rl_consult.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_revise.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
		rl_quit.setOnClickListener(this);

		// The avatar path is appended straight onto the thumbnail base URL, so a null avatar
		// yields a URL ending in "null" and the loader falls back to the default head image.
		imageLoader.displayImage("http://www.beauty-service.example/imageUpload/thumb" + user.getAvatar(), im_head,
				getImageloaderOptions(R.drawable.default_head, 100));
		// The unread check needs a user id; a placeholder UserInfo created for a missing login has
		// none, so no request is sent.
		if (!TextUtils.isEmpty(user.get_id())) {
			ProtocolBill.getInstance().checkUnRead(this, user.get_id());
		}

	}

	@Override
	public void onTaskSuccess(BaseModel result) {
		// Only the unread-count response is handled here; other request codes are ignored.
		if ("checkUnRead".equals(result.getRequestCode())) {
			MsgInfo msg = (MsgInfo) result.getResult();
			if (msg == null)
				return;
			// The consult dot is shown only when both the total and the consult count are
			// positive, while the message dot depends on the message count alone.
			if (msg.getTotal() > 0) {
				if (msg.getConsultNum() > 0) {
					im_consult_dot.setVisibility(View.VISIBLE);
				}
			}
			if (msg.getMsgNum() > 0) {
				im_msg_dot.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 16: returning from the profile edit screen
		if (requestCode == 16 && resultCode == RESULT_OK) {
			user = getNowUser();
			if (user == null) {
				user = new UserInfo();
			}

			imageLoader.displayImage("http://www.beauty-service.example/imageUpload/thumb" + user.getAvatar(), im_head,
					getImageloaderOptions(R.drawable.default_head, 100));

		}
	}

	private UserInfo user;
	private RelativeLayout rl_message, rl_quit;

	private RelativeLayout rl_consult;
	private TextView tv_collect, tv_revise, tv_about, tv_feedback, tv_order;
	private ImageView im_head, im_msg_dot, im_consult_dot;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collect:
			JumpToActivity(MyCollectionActivity.class);
			break;
		case R.id.rl_consult:
			JumpToActivity(MyConsultListActivity.class);
			break;

		case R.id.rl_message:
			JumpToActivity(MsgCenterActivity.class);
			break;

		case R.id.tv_order:
			JumpToActivity(MyOrderActivity.class);
			break;
		case R.id.tv_revise:
			JumpToActivityForResult(UserModifyActivity.class, null, 16);

			break;
		case R.id.tv_about:
			JumpToActivity(AboutActivity.class);
			break;
		case R.id.tv_feedback:
			JumpToActivity(FeedBackActivity.class);
			break;
		case R.id.rl_quit:

			DialogUtil.getAlertDialog(UserCenterActivity.this, "退出", "是否退出？",
					"是", "否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Clearing the alias with an empty string and empty tag set stops
							// pushes addressed to this user before the stored login is removed.
							JPushInterface.setAliasAndTags(
									UserCenterActivity.this, "",
									new HashSet<String>(), new TagAliasCallback() {
										@Override
										public void gotResult(int arg0,
												String arg1, Set<String> arg2) {

										}
									});

							// Writing null under "key_userinfo" is what logs the user out;
							// getNowUser then returns no user on later screens.
							SPUtil.saveObjectToShare("key_userinfo", null);
							showToast("已退出");
							finishMyActivity();
						}
					}).show();

			break;
		default:
			break;
		}

	}

}
