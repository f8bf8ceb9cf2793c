/*
 * Signs a user in either with an email or mobile number and a password, or through a Sina Weibo or
 * QQ account via ShareSDK. The password path validates the fields in checkLogin and sends a login
 * request through ProtocolBill. The third-party path runs through authorize, which either reuses
 * the platform's cached user or asks the platform for user info. Platform callbacks post message
 * codes through UIHandler to handleMessage, which turns a login message into a thirdLogin request.
 * Both requests end in onTaskSuccess, which saves the returned user, registers JPush and closes
 * the screen.
 */
package com.zenmelia.yimei.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends BaseProtocolActivity implements View.OnClickListener, PlatformActionListener,
		Handler.Callback {
	private ImageView im_forget, login_sina, login_qq;
	private EditText et_pswd, et_username;
	private RelativeLayout rl_login, rl_register;
	/**
	 * Message codes posted through UIHandler by login and the platform callbacks; handleMessage
	 * treats MSG_USERID_FOUND and MSG_LOGIN the same way.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Holds "sina" or "qq", set by the button that started third-party sign-in, and is the
	 * platform argument handleMessage passes to thirdLogin.
	 */
	private String platformType = "";

	public LoginActivity() {
		super(R.layout.act_login);
	}

	@Override
	public void findView() {
		initTitleBar("登录");
		et_username = (EditText) findViewById(R.id.et_username);
		im_forget = (ImageView) findViewById(R.id.im_forget);
		 login_sina = (ImageView) findViewById(R.id.login_sina);
		 login_qq = (ImageView) findViewById(R.id.login_qq);
		et_pswd = (EditText) findViewById(R.id.et_pswd);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		rl_register = (RelativeLayout) findViewById(R.id.rl_register);
	}

	@Override
	public void initViews() {
		titlebar.hideRightText();
		im_forget.setOnClickListener(this);
		 login_sina.setOnClickListener(this);
		 login_qq.setOnClickListener(this);
		rl_login.setOnClickListener(this);
		rl_register.setOnClickListener(this);
	}

	/**
	 * Serves both the login and thirdLogin replies. A null UserInfo returns with no toast and
	 * leaves the screen open. Otherwise the user goes to shared preferences under key_userinfo,
	 * JPush gets the user name as alias and the gender as its single tag, and the activity
	 * finishes.
	 */
	@Override
	public void onTaskSuccess(BaseModel result) {
		if ("login".equals(result.getRequestCode()) || "thirdLogin".equals(result.getRequestCode())) {
			UserInfo info = (UserInfo) result.getResult();
			if (info == null)
				return;
			SPUtil.saveObjectToShare("key_userinfo", info);
			Set<String> tag = new HashSet<String>();
			tag.add(info.getGender());
			JPushInterface.setAliasAndTags(this, info.getName(), tag, new TagAliasCallback() {
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {

				}
			});
			showToast("登录成功");
			finishMyActivity();
		}
	}

	/**
	 * The request code is not checked, so any RESULT_OK closes this screen as well, such as one
	 * from the register screen opened with request code 3.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finishMyActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_forget:
			JumpToActivity(ForgetPswdActivity.class);
			break;
		case R.id.rl_login:
			// The keyboard is hidden only after validation passes, so a failed check leaves it
			// open for correcting the input.
			if (checkLogin()) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ProtocolBill.getInstance().login(LoginActivity.this, et_username.getText().toString(),
						et_pswd.getText().toString());
			}
			break;
		case R.id.login_sina:
			 // ShareSDK is initialised on every tap, before the platform object is built.
			 ShareSDK.initSDK(this);
			 authorize(new SinaWeibo(this),"02");
			 platformType = "sina";
			break;
		case R.id.login_qq:
			ShareSDK.initSDK(this);
			authorize(new QQ(this),"03");
			platformType = "qq";
			break;
		case R.id.rl_register:
			JumpToActivityForResult(RegisterActivity.class, null, 3);
			break;
		}
	}
	/**
	 * Returns true only when the trimmed username is non-empty and passes StringUtil.isMail or
	 * isMobileNO, and the trimmed password is non-empty. Each failed test shows its toast and
	 * stops there, so a username of spaces gets the first toast and a password of spaces gets the
	 * third.
	 */
	private boolean checkLogin() {
		boolean b = false;
		if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
			showToast("请输入正确的邮箱/手机号");
		} else if (!StringUtil.isMail(et_username.getText().toString())
				&& !StringUtil.isMobileNO(et_username.getText().toString())) {
			showToast("请输入正确的邮箱/手机号");
		} else if (TextUtils.isEmpty(et_pswd.getText().toString().trim())) {
			showToast("密码不能为空！");
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * If the platform is already valid and holds a non-empty user id, that id, name and icon go
	 * straight to login and no listener is set. Otherwise this activity becomes the listener and
	 * showUser(null) requests the user info, which ends in onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat,String logintype) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				login(platformType,userId, plat.getDb().getUserName(), plat.getDb().getUserIcon());
				return;
			}
		}
		plat.setPlatformActionListener(this);
		// Only logintype "02" turns on SSOSetting(true); "03" keeps the platform default.
		if (logintype.equals("02")){
			plat.SSOSetting(true); 
		}
		plat.showUser(null);
	}

	/**
	 * Packs the platform user fields into a map and posts it as MSG_LOGIN, so the thirdLogin
	 * request is sent from handleMessage, which reads userId, userName and userIcon from it.
	 */
	private void login(String plat, String userId, String userName, String userIcon) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("plat", plat);
		data.put("userId", userId);
		data.put("userName", userName);
		data.put("userIcon", userIcon);
		msg.obj = data;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * The two login codes expect msg.obj to be the map built by login; the other codes only show a
	 * toast. Returning false tells the Handler that the message was not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
		case MSG_LOGIN: {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			ProtocolBill.getInstance().thirdLogin(this, platformType, map.get("userName"), map.get("userId"), map.get("userIcon"));
		}
			break;
		case MSG_AUTH_CANCEL: {
			showToast("授权操作已取消");
		}
			break;
		case MSG_AUTH_ERROR: {
			showToast("授权操作遇到错误");
		}
			break;
		case MSG_AUTH_COMPLETE: {
			showToast("授权成功");
		}
			break;
		}
		return false;
	}
	
	/**
	 * Only a failure of the user-info action is shown to the user; the stack trace is printed for
	 * every action.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/**
	 * The success toast is posted before the login message, so it is handled first; actions other
	 * than user info are ignored.
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb()
					.getUserIcon());
		}
	}

	/**
	 * As with errors, only a cancelled user-info action produces a toast.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
}
