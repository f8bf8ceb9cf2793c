/*
 * Builds and launches the app's server requests. Each public request method fills a fresh
 * parameter map from getBaseData and gets a POST RequestConfig from getBaseConfig, whose address
 * ends in the request code. It records the expected result type on that config, either a model
 * class or ArrayList plus an element class, and passes the config to a new BaseAsyncTask bound to
 * the calling BaseProtocolActivity. The methods return void, so any result has to reach the app
 * through that task and activity. One shared instance comes from getInstance and keeps no
 * per-request state, so the methods can be called in any order. Paged lists send gotopage with a
 * fixed pagesize of "10", and upload requests add a separate file map.
 */
package com.zenmelia.yimei.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenmelia.yimei.Constant;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.BannerInfo;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.CityListInfo;
import com.zenmelia.yimei.model.CollectCaseInfo;
import com.zenmelia.yimei.model.CollectDoctorInfo;
import com.zenmelia.yimei.model.CollectHospitalInfo;
import com.zenmelia.yimei.model.CommentInfo;
import com.zenmelia.yimei.model.ConsultInfo;
import com.zenmelia.yimei.model.ConsultPayInfo;
import com.zenmelia.yimei.model.CountryInfo;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.model.MessageInfo;
import com.zenmelia.yimei.model.MsgInfo;
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.model.ServiceSearchList;
import com.zenmelia.yimei.model.TalkInfo;
import com.zenmelia.yimei.model.TnInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.model.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups one method per server endpoint. Apart from the static instance field, the class has no
 * fields, so nothing set by one call is visible to the next.
 */
public class ProtocolBill implements Constant {
    /**
     * Stays null until the first getInstance call, then holds the one object that every later call
     * returns.
     */
    private static ProtocolBill protocolBill;

    /**
     * Creates the object on the first call and returns that same object afterwards. Because
     * ProtocolBill has no instance fields, all callers sharing it get the same behaviour as if
     * each had its own.
     */
    public static ProtocolBill getInstance() {
        if (protocolBill == null) {
            protocolBill = new ProtocolBill();
        }
        return protocolBill;
    }

    /**
     * Stores the request code on the config and also appends it as the last path segment of a
     * fixed HTTPS base address, with method "post". The code string, not the Java method name,
     * picks the endpoint. For example, getCode passes "sendCaptcha", so its request goes to the
     * base address plus "sendCaptcha". Several methods below use a code that differs from their
     * own name.
     */
    private RequestConfig getBaseConfig(String requestcode) {
        RequestConfig config = new RequestConfig();
        config.setRequestCode(requestcode);
        config.setMethod("post");
        config.setWebAddress("https://www.clinic.example/app/" + requestcode);
        return config;
    }

    /**
     * Returns a new empty HashMap on every call, so parameters put by one request never carry into
     * another even though the instance is shared. HashMap accepts null values, so a null argument
     * becomes a key mapped to null instead of failing at put.
     */
    private Map<String, String> getBaseData() {
        return new HashMap<String, String>();
    }

    // ************************************************话题广告图************************************************
    public void getBanner(BaseProtocolActivity protocol, String type) {
        // The task is typed for a list of BannerInfo. Java erases generic types, so the task
        // cannot read that element type at run time. For that reason the config names ArrayList
        // through setCls and BannerInfo through setElement. The second constructor argument is the
        // loading message string passed to the task.
        BaseAsyncTask<ArrayList<BannerInfo>> task = new BaseAsyncTask<ArrayList<BannerInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("type", type);
        RequestConfig config = getBaseConfig("getBanner");
        config.setCls(ArrayList.class);
        config.setElement(BannerInfo.class);
        config.setData(data);
        // Every setter runs before execute, so the task gets a config that already holds cls,
        // element and data.
        task.execute(config);
    }

    // ************************************************ 站内信 请求************************************************
    public void checkUnRead(BaseProtocolActivity protocol, String userId) {
        // Expects one MsgInfo object rather than a list, so only setCls is used and no element
        // class is set. List requests instead pair ArrayList with setElement.
        BaseAsyncTask<MsgInfo> task = new BaseAsyncTask<MsgInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("checkUnRead");
        config.setCls(MsgInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************收藏************************************************
    // 标记收藏
    public void markCollect(BaseProtocolActivity protocol, String userId, String contentId, String type) {
        // Sends contentId together with a type string and reads the reply as a single UserInfo.
        // markCollect and cancelCollect put the same three keys and differ only in their request
        // code.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("contentId", contentId);
        data.put("type", type);
        RequestConfig config = getBaseConfig("markCollect");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 取消收藏
    public void cancelCollect(BaseProtocolActivity protocol, String userId, String contentId, String type) {
        // Mirrors markCollect with the same userId, contentId and type keys. Only the request code
        // "cancelCollect" tells the server which action to take.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("contentId", contentId);
        data.put("type", type);
        RequestConfig config = getBaseConfig("cancelCollect");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 删除收藏
    public void removeCollect(BaseProtocolActivity protocol, String userId, String collectId) {
        // Identifies the entry by collectId alone, with no contentId or type. This differs from
        // cancelCollect, which names the collected content.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("collectId", collectId);
        RequestConfig config = getBaseConfig("removeCollect");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 获取收藏
    public void getCollect(BaseProtocolActivity protocol, String userId, String type, int page) {
        // The config is built before any task because the element class depends on type. "doctor"
        // maps to CollectDoctorInfo and "hospital" to CollectHospitalInfo. Any other value goes to
        // CollectCaseInfo, including null, because "doctor".equals(null) is false. For example,
        // type "hospital" with page 2 sends gotopage "2", pagesize "10" and the element
        // CollectHospitalInfo.
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("type", type);
        // page + "" writes the int as a decimal string, so 3 becomes "3". Zero or negative pages
        // are sent unchanged because nothing here checks the range.
        data.put("gotopage", page + "");
        data.put("pagesize", "10");
        RequestConfig config = getBaseConfig("getCollect");
        config.setCls(ArrayList.class);
        config.setData(data);
        // Each call creates and runs just one of the three tasks. All three branches share the
        // single config, and its element class is set right before that task's execute.
        if ("doctor".equals(type)) {
            BaseAsyncTask<ArrayList<CollectDoctorInfo>> task_d = new BaseAsyncTask<ArrayList<CollectDoctorInfo>>(protocol, "正在加载...");
            config.setElement(CollectDoctorInfo.class);
            task_d.execute(config);
        } else if ("hospital".equals(type)) {
            BaseAsyncTask<ArrayList<CollectHospitalInfo>> task_h = new BaseAsyncTask<ArrayList<CollectHospitalInfo>>(protocol, "正在加载...");
            config.setElement(CollectHospitalInfo.class);
            task_h.execute(config);
        } else {
            BaseAsyncTask<ArrayList<CollectCaseInfo>> task_s = new BaseAsyncTask<ArrayList<CollectCaseInfo>>(protocol, "正在加载...");
            config.setElement(CollectCaseInfo.class);
            task_s.execute(config);
        }

    }

    // ************************************************站内信************************************************
    /**
     * 获取站内信
     */
    public void getMessage(BaseProtocolActivity protocol, String userId, int page) {
        // Requests one page of MessageInfo items. The int page is converted the same way as in
        // getCollect, with the page size fixed at "10".
        BaseAsyncTask<ArrayList<MessageInfo>> task = new BaseAsyncTask<ArrayList<MessageInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("gotopage", page + "");
        data.put("pagesize", "10");
        RequestConfig config = getBaseConfig("getMessage");
        config.setCls(ArrayList.class);
        config.setElement(MessageInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 删除站内信
    public void deleteMessage(BaseProtocolActivity protocol, String userId, String contentId) {
        // Uses a different message string from most other requests and reads the reply as one
        // MessageInfo. The message is chosen by contentId within the given user's messages.
        BaseAsyncTask<MessageInfo> task = new BaseAsyncTask<MessageInfo>(protocol, "正在删除...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("contentId", contentId);
        RequestConfig config = getBaseConfig("deleteMessage");
        config.setCls(MessageInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************frist_launcher_page************************************************
    // 登录
    public void login(BaseProtocolActivity protocol, String userName, String password) {
        // Puts userName and password into the form data exactly as given. This method does no
        // trimming, hashing or empty check, so an empty or null value is sent as is.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在登录...");
        Map<String, String> data = getBaseData();
        data.put("userName", userName);
        data.put("password", password);
        RequestConfig config = getBaseConfig("login");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 第三方登录
    public void thirdLogin(BaseProtocolActivity protocol, String platformType, String name, String platformId, String avatarUrl) {
        // The arguments arrive in the order platformType, name, platformId, avatarUrl, which
        // differs from the order of the puts. Map order does not matter, but all four are Strings,
        // so the compiler cannot catch a caller swapping two of them.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在登录...");
        Map<String, String> data = getBaseData();
        data.put("name", name);
        data.put("platformId", platformId);
        data.put("platformType", platformType);
        data.put("avatarUrl", avatarUrl);
        RequestConfig config = getBaseConfig("thirdLogin");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 注册
    public void register(BaseProtocolActivity protocol, String userName, String password) {
        // Has the same parameters and keys as login and reads the reply as UserInfo as well. The
        // two methods differ only in their request code and message string.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在注册...");
        Map<String, String> data = getBaseData();
        data.put("userName", userName);
        data.put("password", password);
        RequestConfig config = getBaseConfig("register");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************用户信息************************************************
    public void getUserInfo(BaseProtocolActivity protocol, String userId) {
        // Requests the profile for userId as a single UserInfo.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("getUserInfo");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************医生************************************************
    // 医生区域筛选
    public void doctorSift(BaseProtocolActivity protocol, String orderby, String city, String area, String serviceId, String gotopage) {
        // Passes orderby, city, area and serviceId through unchanged, and any of them may be null.
        // Unlike getCollect, gotopage already arrives as a String, so the caller must format the
        // page number.
        BaseAsyncTask<ArrayList<DoctorInfo>> task = new BaseAsyncTask<ArrayList<DoctorInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("orderby", orderby);
        data.put("city", city);
        data.put("area", area);
        data.put("serviceId", serviceId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("doctorSift");
        config.setCls(ArrayList.class);
        config.setElement(DoctorInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 医生详情
    public void getDoctorDetail(BaseProtocolActivity protocol, String userId, String doctorId) {
        // Sends userId along with doctorId and expects one DoctorInfo back.
        BaseAsyncTask<DoctorInfo> task = new BaseAsyncTask<DoctorInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("doctorId", doctorId);
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("getDoctorDetail");
        config.setCls(DoctorInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************医院************************************************
    public void getCityData(BaseProtocolActivity protocol) {
        // Takes no parameters. The empty map is still set as data, so the config has a non-null
        // data map.
        BaseAsyncTask<ArrayList<CityListInfo>> task = new BaseAsyncTask<ArrayList<CityListInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        RequestConfig config = getBaseConfig("getCityData");
        config.setCls(ArrayList.class);
        config.setElement(CityListInfo.class);
        config.setData(data);
        task.execute(config);
    }

    /**
     * Uses the same filters and paging as doctorSift but posts to "hospitalSift" and reads
     * HospitalInfo elements.
     */
    public void hospitalSift(BaseProtocolActivity protocol, String orderby, String city, String area, String serviceId, String gotopage) {
        BaseAsyncTask<ArrayList<HospitalInfo>> task = new BaseAsyncTask<ArrayList<HospitalInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("orderby", orderby);
        data.put("city", city);
        data.put("area", area);
        data.put("serviceId", serviceId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("hospitalSift");
        config.setCls(ArrayList.class);
        config.setElement(HospitalInfo.class);
        config.setData(data);
        task.execute(config);
    }

    /**
     * Takes the same arguments and the same HospitalInfo element class as hospitalSift. Only the
     * request code "hospitalCaseSift" differs, so that code alone selects what the server returns.
     */
    public void hospitalCaseSift(BaseProtocolActivity protocol, String orderby, String city, String area, String serviceId, String gotopage) {
        BaseAsyncTask<ArrayList<HospitalInfo>> task = new BaseAsyncTask<ArrayList<HospitalInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("orderby", orderby);
        data.put("city", city);
        data.put("area", area);
        data.put("serviceId", serviceId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("hospitalCaseSift");
        config.setCls(ArrayList.class);
        config.setElement(HospitalInfo.class);
        config.setData(data);
        task.execute(config);
    }

    /**
     * Sends userId with hospitalId and expects one HospitalInfo.
     */
    public void getHospitalDetail(BaseProtocolActivity protocol, String userId, String hospitalId) {
        BaseAsyncTask<HospitalInfo> task = new BaseAsyncTask<HospitalInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("hospitalId", hospitalId);
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("getHospitalDetail");
        config.setCls(HospitalInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 医院医生列表接口
    public void getDoctors(BaseProtocolActivity protocol, String hospitalId, String gotopage) {
        // Requests one page of the doctors for a single hospitalId, read as DoctorInfo elements
        // like doctorSift.
        BaseAsyncTask<ArrayList<DoctorInfo>> task = new BaseAsyncTask<ArrayList<DoctorInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("hospitalId", hospitalId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getDoctors");
        config.setCls(ArrayList.class);
        config.setElement(DoctorInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************  案例 (点评)************************************************
    public void getCaseDetail(BaseProtocolActivity protocol, String userId, String caseId) {
        // Posts to "caseDetail", not to a path named after the method. The reply is a single
        // CaseInfo for caseId.
        BaseAsyncTask<CaseInfo> task = new BaseAsyncTask<CaseInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("caseId", caseId);
        RequestConfig config = getBaseConfig("caseDetail");
        config.setCls(CaseInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************找回密码************************************************
    // 获取验证码
    public void getCode(BaseProtocolActivity protocol, String userName) {
        // Posts to "sendCaptcha" with userName only and reads the reply as UserInfo.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在获取验证码...");
        Map<String, String> data = getBaseData();
        data.put("userName", userName);
        RequestConfig config = getBaseConfig("sendCaptcha");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 忘记密码
    public void forgetPswd(BaseProtocolActivity protocol, String userName, String password, String capCode) {
        // Posts to "forgetPas". It sends the new password together with capCode for the same
        // userName. getCode is the method in this class that asks the server for a code for that
        // userName.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("userName", userName);
        data.put("password", password);
        data.put("capCode", capCode);
        RequestConfig config = getBaseConfig("forgetPas");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************修改头像************************************************
    public void updateAvatar(BaseProtocolActivity protocol, String userId, String file) {
        // userId goes into the form data, and the file string goes into a separate map under the
        // key "file" that is handed over with setFiles. This method does not check whether the
        // string names an existing file.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        // Builds a map separate from data so that the config keeps uploaded files apart from plain
        // form fields.
        Map<String, String> filemapdata = new HashMap<String, String>();
        filemapdata.put("file", file);
        RequestConfig config = getBaseConfig("updateAvatar");
        config.setCls(UserInfo.class);
        config.setFiles(filemapdata);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************修改个人信息************************************************
    // 修改用户信息
    public void updateUserInfo(BaseProtocolActivity protocol, String userId, String email, String phone, String gender, String name, String country,
                               String state, String city, String birthday, String experience) {
        // Sends all ten profile fields on every call, not just the changed ones. A null argument
        // is put as a null value under its key.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("email", email);
        data.put("phone", phone);
        data.put("gender", gender);
        data.put("name", name);
        data.put("country", country);
        data.put("state", state);
        data.put("city", city);
        data.put("birthday", birthday);
        data.put("experience", experience);
        RequestConfig config = getBaseConfig("updateUserInfo");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************   所有城市列表(包含国家、州、城市列表)************************************************
    public void getAllCity(BaseProtocolActivity protocol) {
        // Takes no parameters and reads a list of CountryInfo. Each CountryInfo is the top of the
        // country, state and city hierarchy named in the section comment.
        BaseAsyncTask<ArrayList<CountryInfo>> task = new BaseAsyncTask<ArrayList<CountryInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        RequestConfig config = getBaseConfig("getAllCity");
        config.setCls(ArrayList.class);
        config.setElement(CountryInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************搜索列表************************************************
    public void getSearchList(BaseProtocolActivity protocol, String searchParam, String searchContent, String gotopage) {
        // Posts to "dataSearch". As in getCollect, the config is built first and searchParam picks
        // the element class. "doctor" maps to DoctorInfo and "hospital" to HospitalInfo, and any
        // other value, null included, maps to ServiceInfo. For example, searchParam "doctor" with
        // gotopage "1" runs only the DoctorInfo task.
        Map<String, String> data = getBaseData();
        data.put("searchParam", searchParam);
        data.put("searchContent", searchContent);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("dataSearch");
        config.setCls(ArrayList.class);
        config.setData(data);
        // Only the task for the matching branch is created. The shared config receives its element
        // class just before that task runs.
        if ("doctor".equals(searchParam)) {
            BaseAsyncTask<ArrayList<DoctorInfo>> task_d = new BaseAsyncTask<ArrayList<DoctorInfo>>(protocol, "正在加载...");
            config.setElement(DoctorInfo.class);
            task_d.execute(config);
        } else if ("hospital".equals(searchParam)) {
            BaseAsyncTask<ArrayList<HospitalInfo>> task_h = new BaseAsyncTask<ArrayList<HospitalInfo>>(protocol, "正在加载...");
            config.setElement(HospitalInfo.class);
            task_h.execute(config);
        } else {
            BaseAsyncTask<ArrayList<ServiceInfo>> task_s = new BaseAsyncTask<ArrayList<ServiceInfo>>(protocol, "正在加载...");
            config.setElement(ServiceInfo.class);
            task_s.execute(config);
        }
    }

    // ************************************************ 医整形服务列表 ************************************************
    // 医整形服务列表
    public void getPlasticService(BaseProtocolActivity protocol, String classId) {
        // Sends classId and reads a list of ServiceInfo.
        BaseAsyncTask<ArrayList<ServiceInfo>> task = new BaseAsyncTask<ArrayList<ServiceInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("classId", classId);
        RequestConfig config = getBaseConfig("getPlasticService");
        config.setCls(ArrayList.class);
        config.setElement(ServiceInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************医整型数据分析************************************************
    // 整型数据分析
    public void getPlasticData(BaseProtocolActivity protocol) {
        // Takes no parameters and reads a list of ServiceSearchList elements.
        BaseAsyncTask<ArrayList<ServiceSearchList>> task = new BaseAsyncTask<ArrayList<ServiceSearchList>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        RequestConfig config = getBaseConfig("getPlasticData");
        config.setCls(ArrayList.class);
        config.setElement(ServiceSearchList.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************服务信息************************************************
    public void getServiceDetail(BaseProtocolActivity protocol, String userId, String serviceId) {
        // Sends serviceId and userId. The config names ServiceInfo through setCls and sets no
        // element class.
        BaseAsyncTask<ArrayList<ServiceInfo>> task = new BaseAsyncTask<ArrayList<ServiceInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("serviceId", serviceId);
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("getServiceDetail");
        config.setCls(ServiceInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************版本助手************************************************
    // 版本检测
    public void checkVersion(BaseProtocolActivity protocol) {
        // Built with the one-argument constructor, so no message string is passed, unlike the
        // other requests. The version sent is the versionName of the app's own package.
        BaseAsyncTask<VersionInfo> task = new BaseAsyncTask<VersionInfo>(protocol);
        Map<String, String> data = getBaseData();
        PackageManager packageManager = protocol.getPackageManager();
        // packInfo starts as null so that the check after the try can tell whether the lookup
        // failed.
        PackageInfo packInfo = null;
        String versionname = null;
        try {
            // Flag 0 requests no extra package details. A NameNotFoundException is printed and
            // leaves packInfo null.
            packInfo = packageManager.getPackageInfo(protocol.getPackageName(), 0);
            versionname = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The fallback "1.0" applies only when the lookup threw. If the lookup succeeds but
        // versionName is null, the version key is sent with a null value.
        if (packInfo == null) {
            versionname = "1.0";
        }
        // os is the fixed string "Android", so the server sees the platform and the version
        // together.
        data.put("os", "Android");
        data.put("version", versionname);
        RequestConfig config = getBaseConfig("checkVersion");
        config.setCls(VersionInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************意见反馈************************************************
    // 用户反馈
    public void saveFeedback(BaseProtocolActivity protocol, String userId, String content) {
        // Sends the feedback content with userId. The config reads the reply as UserInfo.
        BaseAsyncTask<ArrayList<UserInfo>> task = new BaseAsyncTask<ArrayList<UserInfo>>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("content", content);
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("saveFeedback");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************问诊************************************************
    // 问诊支付检测
    public void checkConsultPayment(BaseProtocolActivity protocol, String userId, String hospitalId) {
        // Sends hospitalId and userId and reads one ConsultPayInfo.
        BaseAsyncTask<ConsultPayInfo> task = new BaseAsyncTask<ConsultPayInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("hospitalId", hospitalId);
        data.put("userId", userId);
        RequestConfig config = getBaseConfig("checkConsultPayment");
        config.setCls(ConsultPayInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 发起问诊
    public void doConsultAD(BaseProtocolActivity protocol, String userId, String hospitalId, String doctorId, String caseId, ArrayList<String> files,
                            String content) {
        // Text fields go into data, and the image paths go into a separate file map, as in
        // updateAvatar.
        BaseAsyncTask<ConsultInfo> task = new BaseAsyncTask<ConsultInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("hospitalId", hospitalId);
        data.put("doctorId", doctorId);
        data.put("caseId", caseId);
        data.put("content", content);
        data.put("userId", userId);
        Map<String, String> filemapdata = new HashMap<String, String>();
        // Gives each file a numbered key. With two paths the keys are "files0" and "files1". An
        // empty list leaves the file map empty. A null list throws NullPointerException at
        // files.size() before any task runs.
        for (int i = 0; i < files.size(); i++) {
            filemapdata.put("files" + i, files.get(i));
        }
        RequestConfig config = getBaseConfig("doConsultAD");
        config.setFiles(filemapdata);
        config.setCls(ConsultInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 问诊list
    public void getUserConsult(BaseProtocolActivity protocol, String userId, String gotopage) {
        // Requests one page of the user's ConsultInfo items, with the page size fixed at "10".
        BaseAsyncTask<ArrayList<ConsultInfo>> task = new BaseAsyncTask<ArrayList<ConsultInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getUserConsult");
        config.setCls(ArrayList.class);
        config.setElement(ConsultInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 问诊详情
    public void getConsultDetail(BaseProtocolActivity protocol, String userId, String consultId, String gotopage) {
        // Requests one page of TalkInfo items for one consultId, so the consultation content
        // arrives in pages of 10.
        BaseAsyncTask<ArrayList<TalkInfo>> task = new BaseAsyncTask<ArrayList<TalkInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("consultId", consultId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getConsultDetail");
        config.setCls(ArrayList.class);
        config.setElement(TalkInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 问诊添加图片
    public void consultImg(BaseProtocolActivity protocol, String userId, String consultId, String file) {
        // Adds one file to an existing consultId. The file goes under the key "file" in the file
        // map, and the reply is read as UserInfo.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("consultId", consultId);
        Map<String, String> filemapdata = new HashMap<String, String>();
        filemapdata.put("file", file);
        RequestConfig config = getBaseConfig("consultImg");
        config.setCls(UserInfo.class);
        config.setFiles(filemapdata);
        config.setData(data);
        task.execute(config);
    }

    // 问诊添加文字
    public void consultText(BaseProtocolActivity protocol, String userId, String consultId, String content) {
        // The text counterpart of consultImg: content goes into the form data and no file map is
        // set.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("consultId", consultId);
        data.put("content", content);
        RequestConfig config = getBaseConfig("consultText");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************案例************************************************
    // 确定专家方案
    public void confirmOrder(BaseProtocolActivity protocol, String userId, String caseId, String phone, String selectDoctorId, String selectNo,
                             String inGroup) {
        // Sends the chosen doctor, selectNo, inGroup and a phone number for caseId. All six values
        // are Strings passed through unchanged, and the reply is read as OrderInfo.
        BaseAsyncTask<OrderInfo> task = new BaseAsyncTask<OrderInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("caseId", caseId);
        data.put("phone", phone);
        data.put("selectDoctorId", selectDoctorId);
        data.put("selectNo", selectNo);
        data.put("inGroup", inGroup);
        RequestConfig config = getBaseConfig("confirmOrder");
        config.setCls(OrderInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 案例点评列表
    public void caseCommentList(BaseProtocolActivity protocol, String userId, String caseId, String gotopage) {
        // Requests one page of CommentInfo items for caseId, and sends userId as well.
        BaseAsyncTask<ArrayList<CommentInfo>> task = new BaseAsyncTask<ArrayList<CommentInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("caseId", caseId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("caseCommentList");
        config.setCls(ArrayList.class);
        config.setElement(CommentInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************ 在线问诊 ************************************************
    // 在线问诊
    public void confirmConsult(BaseProtocolActivity protocol, String userId, String hospitalId) {
        // Takes the same userId and hospitalId as checkConsultPayment and reads the same
        // ConsultPayInfo type. Only the request code "confirmConsult" differs.
        BaseAsyncTask<ConsultPayInfo> task = new BaseAsyncTask<ConsultPayInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("hospitalId", hospitalId);
        RequestConfig config = getBaseConfig("confirmConsult");
        config.setCls(ConsultPayInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************ 云流水号 ************************************************
    // 云流水号
    public void getTN(BaseProtocolActivity protocol, String orderNo) {
        // Posts to "notify4ACP" with orderNo alone and reads one TnInfo.
        BaseAsyncTask<TnInfo> task = new BaseAsyncTask<TnInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("orderNo", orderNo);
        RequestConfig config = getBaseConfig("notify4ACP");
        config.setCls(TnInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // ************************************************  我的订单************************************************
    // 我的订单
    public void getOrders(BaseProtocolActivity protocol, String userId, String type, String gotopage) {
        // type narrows the order list, and pages are requested with a fixed size of "10".
        BaseAsyncTask<ArrayList<OrderInfo>> task = new BaseAsyncTask<ArrayList<OrderInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("type", type);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getOrders");
        config.setCls(ArrayList.class);
        config.setElement(OrderInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 案例点评
    public void caseCommentAD(BaseProtocolActivity protocol, String userId, String orderId, String isSecond, String isAnonymous, String comment,
                              String schemeSev, String schemeTec, String schemeEnv, ArrayList<String> files) {
        // The three scheme values, isSecond and isAnonymous are passed as caller-built Strings
        // with no range check here. Images are numbered into the file map the same way as in
        // doConsultAD.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在提交...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("orderId", orderId);
        data.put("isSecond", isSecond);
        data.put("isAnonymous", isAnonymous);
        data.put("comment", comment);
        data.put("schemeSev", schemeSev);
        data.put("schemeTec", schemeTec);
        data.put("schemeEnv", schemeEnv);
        Map<String, String> filemapdata = new HashMap<String, String>();
        // Produces "files0", "files1" and so on in list order. A null files list throws
        // NullPointerException at this line, before the request is made.
        for (int i = 0; i < files.size(); i++) {
            filemapdata.put("files" + i, files.get(i));
        }
        RequestConfig config = getBaseConfig("caseCommentAD");
        config.setCls(UserInfo.class);
        config.setFiles(filemapdata);
        config.setData(data);
        task.execute(config);
    }

    // 取消订单
    public void cancelOrder(BaseProtocolActivity protocol, String userId, String orderId) {
        // Takes the same userId and orderId as refundOrder and extensionOrder. Only the request
        // code selects the action.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("orderId", orderId);
        RequestConfig config = getBaseConfig("cancelOrder");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 测试订单支付成功
    public void simulOrder(BaseProtocolActivity protocol, String orderNo) {
        // Always sends flag as "false", whatever the caller wants. Only orderNo comes from the
        // caller.
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("orderNo", orderNo);
        data.put("flag", "false");
        RequestConfig config = getBaseConfig("simulOrder");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 申请退款
    public void refundOrder(BaseProtocolActivity protocol, String userId, String orderId) {
        // Same shape as cancelOrder, posting to "refundOrder".
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("orderId", orderId);
        RequestConfig config = getBaseConfig("refundOrder");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 延期医生
    public void extensionOrder(BaseProtocolActivity protocol, String userId, String orderId) {
        // Same shape as cancelOrder, posting to "extensionOrder".
        BaseAsyncTask<UserInfo> task = new BaseAsyncTask<UserInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("orderId", orderId);
        RequestConfig config = getBaseConfig("extensionOrder");
        config.setCls(UserInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // *******************************************************************案例*******************************************************************
    // 医生案例
    public void getDoctorCase(BaseProtocolActivity protocol, String userId, String doctorId, String classId, String gotopage) {
        // Requests a page of CaseInfo for one doctorId, filtered by classId.
        BaseAsyncTask<ArrayList<CaseInfo>> task = new BaseAsyncTask<ArrayList<CaseInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("doctorId", doctorId);
        data.put("classId", classId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getDoctorCase");
        config.setCls(ArrayList.class);
        config.setElement(CaseInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 医院案例
    public void getHospitalCase(BaseProtocolActivity protocol, String userId, String hospitalId, String classId, String gotopage) {
        // Mirrors getDoctorCase with hospitalId in place of doctorId.
        BaseAsyncTask<ArrayList<CaseInfo>> task = new BaseAsyncTask<ArrayList<CaseInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("hospitalId", hospitalId);
        data.put("classId", classId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getHospitalCase");
        config.setCls(ArrayList.class);
        config.setElement(CaseInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 团购列表
    public void getGroupPurchase(BaseProtocolActivity protocol, String userId, String orderby, String city, String area, String serviceId,
                                 String gotopage) {
        // Uses the same filters and paging as doctorSift plus userId, and reads CaseInfo elements.
        BaseAsyncTask<ArrayList<CaseInfo>> task = new BaseAsyncTask<ArrayList<CaseInfo>>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("orderby", orderby);
        data.put("city", city);
        data.put("area", area);
        data.put("serviceId", serviceId);
        data.put("pagesize", "10");
        data.put("gotopage", gotopage);
        RequestConfig config = getBaseConfig("getGroupPurchase");
        config.setCls(ArrayList.class);
        config.setElement(CaseInfo.class);
        config.setData(data);
        task.execute(config);
    }

    // 团购详情
    public void groupPurchaseDetail(BaseProtocolActivity protocol, String userId, String groupPurchaseId) {
        // Sends groupPurchaseId and reads a single CaseInfo, the same model used by the case
        // lists.
        BaseAsyncTask<CaseInfo> task = new BaseAsyncTask<CaseInfo>(protocol, "正在加载...");
        Map<String, String> data = getBaseData();
        data.put("userId", userId);
        data.put("groupPurchaseId", groupPurchaseId);
        RequestConfig config = getBaseConfig("groupPurchaseDetail");
        config.setCls(CaseInfo.class);
        config.setData(data);
        task.execute(config);
    }
}
