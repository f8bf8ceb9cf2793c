/*
 * Robolectric tests drive the consult form through its real screens and then check the stub
 * server's Store for what was recorded. Tapping submit reports the first missing step in a fixed
 * order: login, category, hospital, doctor, then content. Each picker opened from the form hands
 * its choice back through an activity result. A hospital that charges a fee swaps the submit
 * button for a pay button until the user's fee order is paid. Tests that change the Store do so
 * under its lock before the screens read it.
 */
package com.zenmelia.yimei.activity.consult;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.doctor.DoctorActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.activity.service.ServiceDetailActivity;
import com.zenmelia.yimei.activity.user.LoginActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.net.BaseModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import clinic.stub.Store;

public class ConsultActivityTest extends AppTest {

    /**
     * True only when the view's own visibility is VISIBLE, not when a parent hides it. An id
     * missing from the layout fails with a NullPointerException rather than returning false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps ll_hospital, picks the hospital by name in the picker and hands it back. */
    private static void pickHospital(ConsultActivity consult, String name) {
        // The picker is opened from the form so its result returns to the form. The row tap has to
        // come before returnResult, or there is no choice to hand back.
        HospitalConsultActivity picker = open(consult, R.id.ll_hospital);
        tapRow(picker, R.id.lv_doctor, (HospitalInfo h) -> name.equals(h.getHospitalName()));
        returnResult(consult, picker);
    }

    /**
     * Walks the form from logged out to submitted, checking after each step that submit names the
     * next missing field.
     */
    @Test
    public void askDoctorFromConsultTab() throws Exception {
        ConsultActivity consult = open(launch(), R.id.im_menu4);
        // Logged out, submit asks for login first.
        clickExpecting(consult, R.id.rl_submit, "请先登录");
        // Submitting while logged out starts the login screen for a result with request code 10.
        // The test replays that same intent as RESULT_OK once the session exists, so the form
        // treats the user as logged in.
        ShadowActivity.IntentForResult login = takeForResult(consult);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(10, login.requestCode);
        // The user has to be logged in before the result is delivered. The form reacts to the
        // login result and must find a user at that moment.
        logIn();
        shadowOf(consult).receiveResult(login.intent, Activity.RESULT_OK, null);
        clickExpecting(consult, R.id.rl_submit, "请选择类别");

        // Category 微整形 -> 玻尿酸 (has children) -> 玻尿酸丰唇, each picker handing the choice back.
        ServiceFirstActivity first = open(consult, R.id.ll_service);
        // Three screens stack here: category list, first-level services, second-level services.
        // 玻尿酸 has children, so tapping it opens a further picker instead of returning at once.
        ServiceConsultActivity services = open(first, R.id.tv_mini);
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "玻尿酸".equals(s.getServiceName()));
        ServiceSecondConsultActivity second = follow(services);
        tapRow(second, R.id.lv_service_right, (ServiceInfo s) -> "玻尿酸丰唇".equals(s.getServiceName()));
        // Results go back from the innermost picker outward, one screen at a time, matching the
        // order the screens were opened.
        returnResult(services, second);
        returnResult(first, services);
        returnResult(consult, first);
        assertEquals("玻尿酸丰唇", text(consult, R.id.tv_service));
        clickExpecting(consult, R.id.rl_submit, "请选择医院");

        pickHospital(consult, "北京悦颜医疗美容医院");
        assertEquals("北京悦颜医疗美容医院", text(consult, R.id.tv_hospital));
        clickExpecting(consult, R.id.rl_submit, "请选择医生");
        DoctorConsultActivity doctors = open(consult, R.id.ll_doctor);
        tapRow(doctors, R.id.lv_doctor, (DoctorInfo d) -> "刘晓燕".equals(d.getDoctorName()));
        returnResult(consult, doctors);
        assertEquals("刘晓燕", text(consult, R.id.tv_doctor));
        clickExpecting(consult, R.id.rl_submit, "请输入咨询内容");

        type(consult, R.id.et_content, "想咨询丰唇的恢复期");
        byte[][] photos = new byte[5][];
        // Each round taps the add button, then supplies one photo's bytes. The distinct contents
        // (jpeg-0 to jpeg-4) let the upload order be checked on the server.
        for (int i = 0; i < 5; i++) {
            click(consult, R.id.im_add_image);
            photos[i] = ("jpeg-" + i).getBytes(UTF_8);
            addPhoto(consult, i == 0 ? 0 : 1, photos[i]);
        }
        assertEquals(5, ((LinearLayout) consult.findViewById(R.id.ll_pics)).getChildCount());
        // With five photos attached the add button is hidden, so five is the form's limit.
        assertFalse(shown(consult, R.id.im_add_image));

        click(consult, R.id.rl_submit);
        awaitToast("咨询内容已提交");
        ConsultDetailActivity detail = follow(consult);
        assertEquals("刘晓燕", text(detail, R.id.tv_name));
        // Server-side check: the stored consult names the chosen doctor d4. The first talk's image
        // paths map, in order, to the uploaded bytes, so photo i landed at images[i].
        JsonObject thread = server().store().consults.get(0);
        assertEquals("d4", thread.get("doctorId").getAsString());
        JsonArray images = server().store().talks.get(0).getAsJsonArray("images");
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(photos[i], server().store().uploads.get(images.get(i).getAsString()));
        }
        // The thread shows the message, its first three photos as thumbnails.
        ListView lv = (ListView) detail.findViewById(R.id.lv_talk);
        // The thread loads asynchronously, so the test waits for its single entry rather than
        // reading the adapter at once.
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 1));
        View row = item(lv, 0);
        assertEquals("想咨询丰唇的恢复期", text(row, R.id.tv_content));
        // All five photos were stored, but the thread row shows only three thumbnails.
        assertEquals(3, ((LinearLayout) row.findViewById(R.id.ll_images)).getChildCount());
    }

    /** Of two services with children, the second-level picker opens on the one tapped last. */
    @Test
    public void servicePickerOpensTheLastTappedParent() {
        // Adds a second parent with children to the eye category. It is a copy of the first
        // service, renamed 104, keeping one child renamed 10401. Parent 101 keeps children 10101
        // and 10102.
        Store store = server().store();
        synchronized (store) {
            JsonArray eye = store.category("1").getAsJsonArray("serviceList");
            JsonObject parent = eye.get(0).getAsJsonObject().deepCopy();
            parent.addProperty("_id", "104");
            JsonArray children = parent.getAsJsonArray("childServices");
            children.remove(1);
            children.get(0).getAsJsonObject().addProperty("_id", "10401");
            eye.add(parent);
        }
        ConsultActivity consult = open(launch(), R.id.im_menu4);
        ServiceConsultActivity services = open(open(consult, R.id.ll_service), R.id.tv_eye);
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "101".equals(s.get_id()));
        ServiceSecondConsultActivity first = follow(services);
        assertRows((ListView) first.findViewById(R.id.lv_service_right), "10101", "10102");
        // The first second-level picker is closed before tapping 104. A stale child list left from
        // 101 would then show up as the wrong rows in the second picker.
        first.finish();
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "104".equals(s.get_id()));
        ServiceSecondConsultActivity second = follow(services);
        assertRows((ListView) second.findViewById(R.id.lv_service_right), "10401");
    }

    @Test
    public void hospitalFeeMustBePaidBeforeSubmit() throws Exception {
        // Logging in first means the fee is checked as soon as a hospital is picked.
        logIn();
        ConsultActivity consult = open(launch(), R.id.im_menu4);
        pickHospital(consult, "北京悦颜医疗美容医院");
        assertTrue(shown(consult, R.id.rl_submit));
        assertFalse(shown(consult, R.id.rl_pay));

        pickHospital(consult, "北京京华整形医院");
        // Picking a charging hospital turns the form to the pay state asynchronously. The price
        // text shows the fee of 200.
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_pay)));
        assertFalse(shown(consult, R.id.rl_submit));
        assertEquals("咨询费用：￥200元", text(consult, R.id.tv_price));

        // Paying twice: UnionPay answers unpaid each time, and the one unpaid fee order is reused.
        for (int i = 0; i < 2; i++) {
            click(consult, R.id.rl_pay);
            // The payment screen is returned without a paid answer each round. So the toast reads
            // 支付失败 and submit stays hidden.
            Activity pay = idleFollow(consult);
            returnResult(consult, pay);
            assertEquals("支付失败", latestToast());
            assertFalse(shown(consult, R.id.rl_submit));
        }
        // A confirmation that carries no order (data null) leaves the form as it is.
        BaseModel empty = new BaseModel();
        empty.setRequestCode("confirmConsult");
        consult.onTaskSuccess(empty);
        assertTrue(shown(consult, R.id.rl_pay));
        // After two payment attempts the Store still holds a single fee order, with status "1".
        // This means the unpaid order was reused, not created again.
        List<JsonObject> orders = server().store().consultOrders;
        assertEquals(1, orders.size());
        assertEquals("1", orders.get(0).get("status").getAsString());

        // Marks the order paid through the stub's simulOrder endpoint; paid.toString() becomes the
        // failure message. Picking the same hospital again re-runs the fee check, which now lets
        // submit through.
        JsonObject paid = post("simulOrder", "orderNo", orders.get(0).get("orderNo").getAsString(), "flag", "false");
        assertTrue(paid.toString(), paid.get("success").getAsBoolean());
        pickHospital(consult, "北京京华整形医院");
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_submit)));
        assertFalse(shown(consult, R.id.rl_pay));
    }

    @Test
    public void loginOnSubmitRechecksFeeAndNewServiceClearsChoices() throws Exception {
        ConsultActivity consult = open(launch(), R.id.im_menu4);
        // Logged out, a charging hospital still shows submit: the fee can't be checked without a
        // user.
        pickHospital(consult, "北京京华整形医院");
        assertTrue(shown(consult, R.id.rl_submit));
        clickExpecting(consult, R.id.rl_submit, "请先登录");
        ShadowActivity.IntentForResult login = takeForResult(consult);
        logIn();
        shadowOf(consult).receiveResult(login.intent, Activity.RESULT_OK, null);
        // Returning from login re-runs the fee check for the hospital already picked, so the pay
        // button appears.
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_pay)));
        // The server refuses a consult to the unpaid hospital h1 on its own. The UI gate isn't the
        // only check.
        assertEquals("请先支付咨询费", refusal("doConsultAD", "userId", "u1", "hospitalId", "h1", "doctorId", "d1",
                "caseId", "", "content", "你好"));

        // A new service clears the hospital, the doctor and the fee.
        ServiceFirstActivity first = open(consult, R.id.ll_service);
        ServiceConsultActivity services = open(first, R.id.tv_nose);
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "302".equals(s.get_id()));
        // A service with no children (302) returns straight from the first-level picker, without a
        // second-level screen.
        returnResult(first, services);
        returnResult(consult, first);
        // Changing the service empties the hospital. It also drops the fee state, so submit is
        // back and asks for a hospital again.
        assertEquals("", text(consult, R.id.tv_hospital));
        assertTrue(shown(consult, R.id.rl_submit));
        assertFalse(shown(consult, R.id.rl_pay));
        clickExpecting(consult, R.id.rl_submit, "请选择医院");
    }

    @Test
    public void consultFromDoctorCaseAndServicePages() throws Exception {
        logIn();
        DoctorActivity doctors = open(launch(), R.id.im_menu3);
        tapRow(doctors, R.id.lv_doctor, (DoctorInfo d) -> "d1".equals(d.get_id()));
        // Opened from doctor d1's page, the form comes filled with that doctor and his hospital
        // but no service. The fee check runs at once.
        ConsultActivity consult = open(follow(doctors), R.id.rl_consult);
        assertEquals("", text(consult, R.id.tv_service));
        assertEquals("北京京华整形医院", text(consult, R.id.tv_hospital));
        assertEquals("张明华", text(consult, R.id.tv_doctor));
        assertTrue(idleUntil(() -> shown(consult, R.id.rl_pay)));

        // h1 charges a fee; the test makes it free so that the case's question can be sent at once.
        Store store = server().store();
        synchronized (store) {
            // Switching h1's charge off under the Store lock lets the case's consult submit
            // without paying. The first form's pay state isn't rechecked.
            Store.byId(store.hospitals, "h1").addProperty("charge", false);
        }
        ConsultActivity fromCase = open(openCase("d1", "全切双眼皮案例：告别肿眼泡"), R.id.rl_consult);
        assertEquals("全切双眼皮", text(fromCase, R.id.tv_service));
        assertEquals("北京京华整形医院", text(fromCase, R.id.tv_hospital));
        assertEquals("张明华", text(fromCase, R.id.tv_doctor));
        type(fromCase, R.id.et_content, "这个案例的费用是多少");
        assertTrue(idleUntil(() -> shown(fromCase, R.id.rl_submit)));
        click(fromCase, R.id.rl_submit);
        assertTrue(idleUntil(() -> !store.consults.isEmpty()));
        // A consult started from a case records that case's id (c1) with the thread.
        assertEquals("c1", store.consults.get(0).get("caseId").getAsString());

        HomeActivity home = launch();
        GridView grid = home.findViewById(R.id.gv_menu);
        // The home grid fills asynchronously; the test waits for all nine entries before clicking
        // the first.
        assertTrue(idleUntil(() -> grid.getChildCount() == 9));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ServiceActivity services = follow(home);
        tapRow(services, R.id.lv_service, (ServiceInfo s) -> "开眼角".equals(s.getServiceName()));
        ServiceDetailActivity servicePage = follow(services);
        ConsultActivity fromService = open(servicePage, R.id.rl_consult);
        assertEquals("开眼角", text(fromService, R.id.tv_service));
        assertEquals("", text(fromService, R.id.tv_hospital));
        // The hospital picker offers only hospitals with that service.
        HospitalConsultActivity picker = open(fromService, R.id.ll_hospital);
        ListView hospitals = (ListView) picker.findViewById(R.id.lv_doctor);
        // From a service page the hospital is left empty. The picker's three rows are the
        // hospitals offering 开眼角.
        assertTrue(idleUntil(() -> hospitals.getAdapter().getCount() == 3));
    }
}
