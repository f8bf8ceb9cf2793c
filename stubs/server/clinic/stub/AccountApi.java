/*
 * Part of the server replacement for the app's backend, which can't be had here. The account
 * requests (server-contract §1.1-1.2): login, thirdLogin, register, sendCaptcha, forgetPas,
 * getUserInfo, updateUserInfo, updateAvatar, saveFeedback and checkUnRead (getAllCity is HomeApi's).
 * Users are Store.users records; the answer is a copy without the password. A user registered by
 * name gets email or phone from that name; one made by thirdLogin has no userName and is found by
 * (platformType, platformId). There is no mail or SMS here, so sendCaptcha's message carries the code.
 */
package clinic.stub;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static clinic.stub.Store.bool;
import static clinic.stub.Store.str;
import static clinic.stub.Store.userView;

final class AccountApi {
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        s.on("login", req -> {
            JsonObject user = byName(store, req.required("userName"));
            if (user == null || !str(user, "password").equals(req.required("password"))) {
                throw new StubServer.Refusal("用户名或密码错误");
            }
            return userView(user);
        });

        s.on("register", req -> {
            String userName = req.required("userName");
            String password = req.required("password");
            if (byName(store, userName) != null) {
                throw new StubServer.Refusal("该账号已注册");
            }
            boolean mail = userName.contains("@");
            JsonObject user = newUser(store, userName, userName);
            user.addProperty("password", password);
            user.addProperty("email", mail ? userName : "");
            user.addProperty("phone", mail ? "" : userName);
            store.users.add(user);
            return userView(user);
        });

        // Finds the user of this platform account, or makes one with the platform's name and icon.
        s.on("thirdLogin", req -> {
            String type = req.required("platformType");
            String id = req.required("platformId");
            for (JsonObject u : store.users) {
                if (str(u, "platformType").equals(type) && str(u, "platformId").equals(id)) {
                    return userView(u);
                }
            }
            JsonObject user = newUser(store, "", req.param("name").isEmpty() ? id : req.param("name"));
            user.addProperty("avatar", req.param("avatarUrl"));
            user.addProperty("platformType", type);
            user.addProperty("platformId", id);
            store.users.add(user);
            return userView(user);
        });

        s.on("sendCaptcha", req -> {
            String userName = req.required("userName");
            if (byName(store, userName) == null) {
                throw new StubServer.Refusal("该账号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.captchas.put(userName, code);
            req.message("验证码已发送至" + userName + "：" + code);
            return null;
        });

        // The code of the last sendCaptcha for this user, once.
        s.on("forgetPas", req -> {
            String userName = req.required("userName");
            String password = req.required("password");
            String code = req.required("capCode");
            JsonObject user = byName(store, userName);
            if (user == null) {
                throw new StubServer.Refusal("该账号未注册");
            }
            if (!code.equals(store.captchas.get(userName))) {
                throw new StubServer.Refusal("验证码错误");
            }
            store.captchas.remove(userName);
            user.addProperty("password", password);
            return userView(user);
        });

        s.on("getUserInfo", req -> userView(store.user(req.required("userId"))));

        s.on("updateUserInfo", req -> {
            JsonObject user = store.user(req.required("userId"));
            String name = req.required("name");
            String gender = req.param("gender");
            if (!gender.equals("male") && !gender.equals("female")) {
                throw new StubServer.Refusal("性别错误");
            }
            for (String key : new String[]{"email", "phone", "country", "state", "city", "birthday", "experience"}) {
                user.addProperty(key, req.param(key));
            }
            user.addProperty("name", name);
            user.addProperty("gender", gender);
            return userView(user);
        });

        s.on("updateAvatar", req -> {
            JsonObject user = store.user(req.required("userId"));
            String path = req.file("file");
            if (path.isEmpty()) {
                throw new StubServer.Refusal("缺少参数：file");
            }
            user.addProperty("avatar", path);
            return userView(user);
        });

        s.on("saveFeedback", req -> {
            JsonObject user = store.user(req.required("userId"));
            String content = req.param("content");
            if (content.trim().isEmpty()) {
                throw new StubServer.Refusal("反馈内容不能为空");
            }
            JsonObject item = new JsonObject();
            item.addProperty("_id", store.nextId("f"));
            item.addProperty("userId", str(user, "_id"));
            item.addProperty("content", content);
            item.addProperty("date", Store.now());
            store.feedback.add(item);
            return null;
        });

        // Unread site messages of the user's userName, and unread doctor entries (flag false, read
        // false) in the user's consult threads.
        s.on("checkUnRead", req -> {
            JsonObject user = store.user(req.required("userId"));
            int msgNum = 0;
            for (JsonObject m : store.messages) {
                if (str(m, "userName").equals(str(user, "userName")) && !bool(m, "read")) {
                    msgNum++;
                }
            }
            Set<String> threads = new HashSet<>();
            for (JsonObject c : store.consults) {
                if (str(c, "userId").equals(str(user, "_id"))) {
                    threads.add(str(c, "_id"));
                }
            }
            int consultNum = 0;
            for (JsonObject t : store.talks) {
                if (threads.contains(str(t, "consultId")) && !bool(t, "flag") && !bool(t, "read")) {
                    consultNum++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("total", msgNum + consultNum);
            out.addProperty("msgNum", msgNum);
            out.addProperty("consultNum", consultNum);
            return out;
        });
    }

    private static JsonObject newUser(Store store, String userName, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("_id", store.nextId("u"));
        user.addProperty("userName", userName);
        user.addProperty("password", "");
        user.addProperty("name", name);
        user.addProperty("gender", "male");
        for (String key : new String[]{"avatar", "birthday", "country", "state", "city", "experience", "email",
                "phone", "platformType", "platformId"}) {
            user.addProperty(key, "");
        }
        return user;
    }

    private static JsonObject byName(Store store, String userName) {
        for (JsonObject u : store.users) {
            if (str(u, "userName").equals(userName)) {
                return u;
            }
        }
        return null;
    }
}
