/*
 * Robolectric tests cover registering, logging in with a password or a third-party platform, and
 * resetting a password with a code. Each result is checked in the stub server's Store, in the
 * device user read by deviceUser, and in the push alias and tags. Third-party login reads a
 * platform test user that the test sets and then clears in a finally block, so no other test sees
 * it. storedUser finds a Store user by one field.
 */
package com.zenmelia.yimei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;

/** Register, log in, log in with Weibo/QQ, reset a forgotten password. */
public class AccountTest extends AppTest {

    /**
     * Returns the first user whose field key equals value, or null; every stored user must have
     * that field, since get(key) is read without a check.
     */
    private static JsonObject storedUser(String key, String value) {
        for (JsonObject u : server().store().users) {
            if (u.get(key).getAsString().equals(value)) {
                return u;
            }
        }
        return null;
    }

    @Test
    public void registerStoresTheUserAndLogsIn() {
        LoginActivity login = openUserEntry();
        RegisterActivity reg = open(login, R.id.rl_register);
        // Counting shown dialogs before the invalid tries lets the test prove that none of them
        // sent a request.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int users = server().store().users.size();

        type(reg, R.id.et_username, "mei@example");
        // The checks fire in order: address format, then empty password, then mismatch.
        clickExpecting(reg, R.id.rl_register, "请输入正确的邮箱/手机号");
        type(reg, R.id.et_username, "mei@example.com");
        clickExpecting(reg, R.id.rl_register, "密码不能为空！");
        type(reg, R.id.et_pswd, "secret1");
        type(reg, R.id.et_pswd_confirm, "secret2");
        clickExpecting(reg, R.id.rl_register, "两次密码输入不一样！");
        assertEquals("no request sent", dialogs, ShadowDialog.getShownDialogs().size());

        // A phone number already in the Store is refused; no user is added and none is logged in.
        type(reg, R.id.et_username, "13900000000");
        type(reg, R.id.et_pswd_confirm, "secret1");
        click(reg, R.id.rl_register);
        awaitToast("该账号已注册");
        assertNull(deviceUser());
        assertEquals(users, server().store().users.size());

        type(reg, R.id.et_username, "mei@example.com");
        click(reg, R.id.rl_register);
        awaitToast("注册成功");
        JsonObject stored = storedUser("userName", "mei@example.com");
        // The username becomes the email, and the new user is logged in with it as the push alias.
        assertEquals("secret1", stored.get("password").getAsString());
        assertEquals("mei@example.com", stored.get("email").getAsString());
        assertEquals(stored.get("_id").getAsString(), deviceUser().get_id());
        assertEquals("mei@example.com", JPushInterface.getAlias());
        assertTrue(reg.isFinishing());
        // Handing the register result back makes the login screen finish too.
        returnResult(login, reg);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInStoresTheUserAndHomeThenOpensTheUserCentre() {
        LoginActivity login = openUserEntry();
        type(login, R.id.et_username, "13900000000");
        type(login, R.id.et_pswd, "654321");
        click(login, R.id.rl_login);
        // A wrong password leaves nobody logged in and the login screen open.
        awaitToast("用户名或密码错误");
        assertNull(deviceUser());
        assertFalse(login.isFinishing());

        type(login, R.id.et_pswd, "123456");
        click(login, R.id.rl_login);
        awaitToast("登录成功");
        assertEquals("u1", deviceUser().get_id());
        // The alias is the user's name, and the tags hold the gender.
        assertEquals("李小美", JPushInterface.getAlias());
        assertEquals(Collections.singleton("female"), JPushInterface.getTags());
        assertTrue(login.isFinishing());
        // With a user stored, the user entry opens the user centre instead of login.
        assertTrue(openUserEntry() instanceof UserCenterActivity);
    }

    @Test
    public void thirdLoginFailsUnauthorisedAndFindsOrCreatesThePlatformUser() {
        try {
            LoginActivity login = openUserEntry();
            click(login, R.id.login_sina);
            // Weibo has no test user, so authorisation fails and nobody is logged in.
            awaitToast("授权操作遇到错误");
            assertNull(deviceUser());

            Platform.setTestUser("QQ", "qq-42", "小美QQ", "http://qq.example/icon.png");
            click(login, R.id.login_qq);
            awaitToast("登录成功");
            JsonObject stored = storedUser("platformId", "qq-42");
            // An unknown QQ account creates a user with platform type qq.
            assertEquals("qq", stored.get("platformType").getAsString());
            assertEquals("小美QQ", deviceUser().getName());
            assertEquals(stored.get("_id").getAsString(), deviceUser().get_id());

            // The same platform account again: the same user, none added.
            SPUtil.saveObjectToShare("key_userinfo", null);
            int users = server().store().users.size();
            LoginActivity again = openUserEntry();
            click(again, R.id.login_qq);
            awaitToast("登录成功");
            assertEquals(stored.get("_id").getAsString(), deviceUser().get_id());
            // The same platform id finds the existing user and adds none.
            assertEquals(users, server().store().users.size());
        } finally {
            // Clearing the test user keeps later tests from seeing it.
            Platform.setTestUser("QQ", null, null, null);
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() {
        LoginActivity login = openUserEntry();
        ForgetPswdActivity forget = open(login, R.id.im_forget);
        type(forget, R.id.et_username, "13700000000");
        click(forget, R.id.tv_getcode);
        // An unregistered number gets no code.
        awaitToast("该账号未注册");

        type(forget, R.id.et_username, "13900000000");
        click(forget, R.id.tv_getcode);
        assertTrue(idleUntil(() -> latestToast() != null));
        // The code is read from the Store, and the toast must contain it.
        String code = server().store().captchas.get("13900000000");
        assertTrue(latestToast(), latestToast().contains(code));

        // Appending a digit makes a wrong code, which is refused with a toast.
        type(forget, R.id.et_code, code + "1");
        type(forget, R.id.et_newpswd, "newpass");
        type(forget, R.id.et_newpswd_confirm, "newpass");
        click(forget, R.id.rl_submit);
        awaitToast("验证码错误");
        type(forget, R.id.et_code, code);
        click(forget, R.id.rl_submit);
        awaitToast("密码修改成功");
        assertTrue(forget.isFinishing());

        // The old password now fails and the new one logs in, so the Store's password was
        // replaced.
        type(login, R.id.et_username, "13900000000");
        type(login, R.id.et_pswd, "123456");
        click(login, R.id.rl_login);
        awaitToast("用户名或密码错误");
        type(login, R.id.et_pswd, "newpass");
        click(login, R.id.rl_login);
        awaitToast("登录成功");
    }
}
