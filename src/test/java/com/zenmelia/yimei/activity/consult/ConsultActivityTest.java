package com.zenmelia.yimei.activity.consult;

import static com.zenmelia.yimei.activity.consult.ConsultSteps.addPhoto;
import static com.zenmelia.yimei.activity.consult.ConsultSteps.post;
import static com.zenmelia.yimei.activity.consult.ConsultSteps.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceDetailActivity;
import com.zenmelia.yimei.activity.user.LoginActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.model.ServiceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.List;

import clinic.stub.Store;

public class ConsultActivityTest extends AppTest {

    private static ConsultActivity openConsultTab() {
        HomeActivity home = launch();
        home.findViewById(R.id.im_menu4).performClick();
        return follow(home);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void submitExpecting(ConsultActivity consult, String toast) {
        consult.findViewById(R.id.rl_submit).performClick();
        assertEquals(toast, latestToast());
    }

    /** Taps ll_hospital, picks the hospital by name in the picker and hands it back. */
    private static void pickHospital(ConsultActivity consult, String name) {
        consult.findViewById(R.id.ll_hospital).performClick();
        HospitalConsultActivity picker = follow(consult);
        tapRow(picker, R.id.lv_doctor, (HospitalInfo h) -> name.equals(h.getHospitalName()));
        returnResult(consult, picker);
    }

    private static List<JsonObject> talks() {
        return server().store().talks;
    }

    @Test
    public void askDoctorFromConsultTab() throws Exception {
        ConsultActivity consult = openConsultTab();
        // Logged out, submit asks for login first.
        submitExpecting(consult, "请先登录");
        ShadowActivity.IntentForResult login = shadowOf(consult).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(10, login.requestCode);
        logIn();
        shadowOf(consult).receiveResult(login.intent, Activity.RESULT_OK, null);
        submitExpecting(consult, "请选择类别");

        // Category 微整形 -> 玻尿酸 (has children) -> 玻尿酸丰唇, each picker handing the choice back.
        consult.findViewById(R.id.ll_service).performClick();
        ServiceFirstActivity first = follow(consult);
        first.findViewById(R.id.tv_mini).performClick();
        ServiceConsultActivity services = follow(first);
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "玻尿酸".equals(s.getServiceName()));
        ServiceSecondConsultActivity second = follow(services);
        tapRow(second, R.id.lv_service_right, (ServiceInfo s) -> "玻尿酸丰唇".equals(s.getServiceName()));
        returnResult(services, second);
        returnResult(first, services);
        returnResult(consult, first);
        assertEquals("玻尿酸丰唇", text(consult, R.id.tv_service));
        submitExpecting(consult, "请选择医院");

        pickHospital(consult, "北京悦颜医疗美容医院");
        assertEquals("北京悦颜医疗美容医院", text(consult, R.id.tv_hospital));
        submitExpecting(consult, "请选择医生");
        consult.findViewById(R.id.ll_doctor).performClick();
        DoctorConsultActivity doctors = follow(consult);
        tapRow(doctors, R.id.lv_doctor, (DoctorInfo d) -> "刘晓燕".equals(d.getDoctorName()));
        returnResult(consult, doctors);
        assertEquals("刘晓燕", text(consult, R.id.tv_doctor));
        submitExpecting(consult, "请输入咨询内容");

        ((EditText) consult.findViewById(R.id.et_content)).setText("想咨询丰唇的恢复期");
        byte[][] photos = new byte[5][];
        for (int i = 0; i < 5; i++) {
            consult.findViewById(R.id.im_add_image).performClick();
            photos[i] = addPhoto(consult, i == 0 ? 0 : 1);
        }
        assertEquals(5, ((LinearLayout) consult.findViewById(R.id.ll_pics)).getChildCount());
        assertFalse(shown(consult, R.id.im_add_image));

        consult.findViewById(R.id.rl_submit).performClick();
        assertTrue(idleUntil(() -> shadowOf(consult).peekNextStartedActivity() != null));
        assertEquals("咨询内容已提交", latestToast());
        ConsultDetailActivity detail = follow(consult);
        assertEquals("刘晓燕", text(detail, R.id.tv_name));
        JsonObject thread = server().store().consults.get(0);
        assertEquals("d4", thread.get("doctorId").getAsString());
        JsonArray images = talks().get(0).getAsJsonArray("images");
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(photos[i], server().store().uploads.get(images.get(i).getAsString()));
        }
        // The thread shows the message, its first three photos as thumbnails.
        ListView lv = (ListView) detail.findViewById(R.id.lv_talk);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 1));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("想咨询丰唇的恢复期", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(3, ((LinearLayout) row.findViewById(R.id.ll_images)).getChildCount());
    }

    @Test
    public void hospitalFeeMustBePaidBeforeSubmit() throws Exception {
        logIn();
        ConsultActivity consult = openConsultTab();
        pickHospital(consult, "北京悦颜医疗美容医院");
        assertTrue(shown(consult, R.id.rl_submit));
        assertFalse(shown(consult, R.id.rl_pay));

        pickHospital(consult, "北京京华整形医院");
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_pay)));
        assertFalse(shown(consult, R.id.rl_submit));
        assertEquals("咨询费用：￥200元", text(consult, R.id.tv_price));

        // Paying twice: UnionPay answers unpaid each time, and the one unpaid fee order is reused.
        for (int i = 0; i < 2; i++) {
            consult.findViewById(R.id.rl_pay).performClick();
            assertTrue(idleUntil(() -> shadowOf(consult).peekNextStartedActivity() != null));
            Activity pay = follow(consult);
            returnResult(consult, pay);
            assertEquals("支付失败", latestToast());
            assertFalse(shown(consult, R.id.rl_submit));
        }
        List<JsonObject> orders = server().store().consultOrders;
        assertEquals(1, orders.size());
        assertEquals("1", orders.get(0).get("status").getAsString());

        JsonObject paid = post("simulOrder", "orderNo", orders.get(0).get("orderNo").getAsString(), "flag", "false");
        assertTrue(paid.toString(), paid.get("success").getAsBoolean());
        pickHospital(consult, "北京京华整形医院");
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_submit)));
        assertFalse(shown(consult, R.id.rl_pay));
    }

    @Test
    public void loginOnSubmitRechecksFeeAndNewServiceClearsChoices() throws Exception {
        ConsultActivity consult = openConsultTab();
        pickHospital(consult, "北京京华整形医院");
        assertTrue(shown(consult, R.id.rl_submit));
        submitExpecting(consult, "请先登录");
        ShadowActivity.IntentForResult login = shadowOf(consult).getNextStartedActivityForResult();
        logIn();
        shadowOf(consult).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_pay)));
        JsonObject refused = post("doConsultAD", "userId", "u1", "hospitalId", "h1", "doctorId", "d1",
                "caseId", "", "content", "你好");
        assertEquals("请先支付咨询费", refused.get("errorMsg").getAsString());

        // A new service clears the hospital, the doctor and the fee.
        consult.findViewById(R.id.ll_service).performClick();
        ServiceFirstActivity first = follow(consult);
        first.findViewById(R.id.tv_nose).performClick();
        ServiceConsultActivity services = follow(first);
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "302".equals(s.get_id()));
        returnResult(first, services);
        returnResult(consult, first);
        assertEquals("", text(consult, R.id.tv_hospital));
        assertTrue(shown(consult, R.id.rl_submit));
        assertFalse(shown(consult, R.id.rl_pay));
        submitExpecting(consult, "请选择医院");
    }

    private static <T extends Activity> T page(Class<T> cls, Serializable data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("data", data);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T> T model(List<JsonObject> list, String id, Class<T> cls) {
        return new Gson().fromJson(Store.byId(list, id), cls);
    }

    @Test
    public void consultFromDoctorCaseAndServicePages() throws Exception {
        logIn();
        Store store = server().store();
        DoctorDetailActivity doctorPage = page(DoctorDetailActivity.class, model(store.doctors, "d1", DoctorInfo.class));
        doctorPage.findViewById(R.id.rl_consult).performClick();
        ConsultActivity consult = follow(doctorPage);
        assertEquals("", text(consult, R.id.tv_service));
        assertEquals("北京京华整形医院", text(consult, R.id.tv_hospital));
        assertEquals("张明华", text(consult, R.id.tv_doctor));
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_pay)));

        CaseDetailActivity casePage = page(CaseDetailActivity.class, model(store.cases, "c6", CaseInfo.class));
        casePage.findViewById(R.id.rl_consult).performClick();
        ConsultActivity fromCase = follow(casePage);
        assertEquals("光子嫩肤", text(fromCase, R.id.tv_service));
        assertEquals("北京悦颜医疗美容医院", text(fromCase, R.id.tv_hospital));
        assertEquals("陈志强", text(fromCase, R.id.tv_doctor));
        ((EditText) fromCase.findViewById(R.id.et_content)).setText("这个案例的费用是多少");
        fromCase.findViewById(R.id.rl_submit).performClick();
        assertTrue(idleUntil(() -> !store.consults.isEmpty()));
        assertEquals("c6", store.consults.get(0).get("caseId").getAsString());

        ServiceDetailActivity servicePage = page(ServiceDetailActivity.class, new Gson().fromJson(store.service("10101"), ServiceInfo.class));
        servicePage.findViewById(R.id.rl_consult).performClick();
        ConsultActivity fromService = follow(servicePage);
        assertEquals("埋线双眼皮", text(fromService, R.id.tv_service));
        assertEquals("", text(fromService, R.id.tv_hospital));
        // The hospital picker offers only hospitals with that service.
        fromService.findViewById(R.id.ll_hospital).performClick();
        HospitalConsultActivity picker = follow(fromService);
        ListView hospitals = (ListView) picker.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> hospitals.getAdapter().getCount() == 3));
    }
}
