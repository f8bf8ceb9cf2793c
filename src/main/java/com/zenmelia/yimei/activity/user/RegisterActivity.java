/*
 * Registers a new account from an email or mobile number and a password entered twice. Clicking
 * the register row runs checkRegister, and the register request is sent only if every check
 * passes. onTaskSuccess then stores the returned user, sets a JPush alias and tag, and closes the
 * screen with RESULT_OK.
 */
package com.zenmelia.yimei.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class RegisterActivity extends BaseProtocolActivity {
    private EditText et_username, et_pswd, et_pswd_confirm;
    private RelativeLayout rl_register;

    public RegisterActivity() {
        super(R.layout.act_register);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if (result.getRequestCode().equals("register")) {
            UserInfo info = (UserInfo) result.getResult();
            // A null user ends handling silently: no toast is shown and the screen stays open.
            if (info == null) {
                return;
            }
            SPUtil.saveObjectToShare("key_userinfo", info);

            // The user's name becomes the push alias and the gender is the only tag. The callback
            // is empty, so the outcome of that call is not checked.
            Set<String> tag = new HashSet<String>();
            tag.add(info.getGender());
            JPushInterface.setAliasAndTags(RegisterActivity.this, info.getName(), tag, new TagAliasCallback() {
                @Override
                public void gotResult(int arg0, String arg1, Set<String> arg2) {

                }
            });

            showToast("注册成功");
            // Tells the screen that opened this one that registration succeeded.
            setResult(RESULT_OK);
            finishMyActivity();
        }
    }

    @Override
    public void findView() {
        initTitleBar("注册");
        et_username = (EditText) findViewById(R.id.et_username);
        et_pswd = (EditText) findViewById(R.id.et_pswd);
        et_pswd_confirm = (EditText) findViewById(R.id.et_pswd_confirm);
        rl_register = (RelativeLayout) findViewById(R.id.rl_register);
    }

    @Override
    public void initViews() {
        rl_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkRegister()) {
                    // Sends the untrimmed text, exactly as checked by the format and match tests.
                    ProtocolBill.getInstance().register(RegisterActivity.this, et_username.getText().toString(), et_pswd.getText().toString());
                }
            }
        });
    }

    private boolean checkRegister() {
        // Checks run in order and stop at the first failure, each with its own toast. Emptiness is
        // judged on trimmed text, but the format test and the password match use the raw text, so
        // "abc" and "abc " count as different passwords.
        if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
            showToast("请输入正确的邮箱/手机号");
            return false;
        } else if (!StringUtil.isMail(et_username.getText().toString()) && !StringUtil.isMobileNO(et_username.getText().toString())) {
            showToast("请输入正确的邮箱/手机号");
            return false;
        }
        if (TextUtils.isEmpty(et_pswd.getText().toString().trim())) {
            showToast("密码不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(et_pswd_confirm.getText().toString().trim())) {
            showToast("请确认密码！");
            return false;
        }
        if (!et_pswd.getText().toString().equals(et_pswd_confirm.getText().toString())) {
            showToast("两次密码输入不一样！");
            return false;
        }

        return true;
    }

}
