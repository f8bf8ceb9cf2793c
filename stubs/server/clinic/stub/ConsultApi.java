/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers the
 * online consultation requests (server-contract §1.8): checkConsultPayment and
 * confirmConsult (the consultation fee a hospital may charge; notify4ACP/simulOrder of CaseOrderApi
 * pay the order by its orderNo), doConsultAD (opens or continues the user's thread with a doctor),
 * getUserConsult (the user's threads), getConsultDetail (a thread's entries) and consultText /
 * consultImg (the user's further entries). Shapes of the records are in Store's header: a thread is
 * one per user and doctor, and Store.consults keeps the threads in order of last activity (oldest
 * first); Store.talks keeps the entries in the order they were written.
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static clinic.stub.Store.bool;
import static clinic.stub.Store.str;

public final class ConsultApi {
    private ConsultApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // ConsultPayInfo {charge, pay, chargeValue}: pay = the user has a paid fee order at this hospital.
        s.on("checkConsultPayment", req -> {
            JsonObject user = store.user(req.required("userId"));
            JsonObject hospital = hospital(store, req.required("hospitalId"));
            JsonObject info = new JsonObject();
            info.addProperty("charge", bool(hospital, "charge"));
            info.addProperty("pay", paid(store, user, hospital));
            info.addProperty("chargeValue", str(hospital, "chargeValue"));
            info.addProperty("orderNo", "");
            return info;
        });

        // The user's unpaid fee order for the hospital (made when there is none): ConsultPayInfo with its orderNo.
        s.on("confirmConsult", req -> {
            JsonObject user = store.user(req.required("userId"));
            JsonObject hospital = hospital(store, req.required("hospitalId"));
            if (!bool(hospital, "charge")) {
                throw new StubServer.Refusal("该医院咨询免费，无需支付");
            }
            if (paid(store, user, hospital)) {
                throw new StubServer.Refusal("咨询费已支付");
            }
            JsonObject order = feeOrder(store, user, hospital, "1");
            if (order == null) {
                order = new JsonObject();
                order.addProperty("_id", store.nextId("co"));
                order.addProperty("orderNo", store.nextId("YM"));
                order.addProperty("userId", id(user));
                order.addProperty("hospitalId", id(hospital));
                order.addProperty("status", "1");
                order.addProperty("chargeValue", str(hospital, "chargeValue"));
                store.consultOrders.add(order);
            }
            JsonObject info = new JsonObject();
            info.addProperty("charge", true);
            info.addProperty("pay", false);
            info.addProperty("chargeValue", str(order, "chargeValue"));
            info.addProperty("orderNo", str(order, "orderNo"));
            return info;
        });

        // Opens or continues the user's thread with the doctor and writes the user's entry (text and photos).
        s.on("doConsultAD", req -> {
            JsonObject user = store.user(req.required("userId"));
            JsonObject hospital = hospital(store, req.required("hospitalId"));
            JsonObject doctor = Store.byId(store.doctors, req.required("doctorId"), "医生不存在");
            if (!same(doctor, "hospitalId", hospital)) {
                throw new StubServer.Refusal("该医生不在所选医院");
            }
            String content = req.required("content");
            String caseId = req.param("caseId");
            if (!caseId.isEmpty() && Store.byId(store.cases, caseId) == null) {
                throw new StubServer.Refusal("案例不存在");
            }
            if (bool(hospital, "charge") && !paid(store, user, hospital)) {
                throw new StubServer.Refusal("请先支付咨询费");
            }
            JsonObject thread = null;
            for (JsonObject t : store.consults) {
                if (same(t, "userId", user) && same(t, "doctorId", doctor)) {
                    thread = t;
                }
            }
            if (thread == null) {
                thread = new JsonObject();
                thread.addProperty("_id", store.nextId("ct"));
                thread.addProperty("userId", id(user));
                thread.addProperty("doctorId", id(doctor));
                store.consults.add(thread);
            }
            thread.addProperty("hospitalId", id(hospital));
            thread.addProperty("caseId", caseId);
            JsonObject entry = addEntry(store, thread, true, content, new ArrayList<>(req.files().values()));
            JsonObject info = consultInfo(store, thread);
            // The app takes the thread's id from doctorContactId; _id names the entry just written.
            info.addProperty("_id", str(entry, "_id"));
            return info;
        });

        // The user's threads, most recently active first (ConsultInfo, _id = doctorContactId = the thread).
        s.on("getUserConsult", req -> {
            JsonObject user = store.user(req.required("userId"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : store.consults) {
                if (same(t, "userId", user)) {
                    mine.add(t);
                }
            }
            Collections.reverse(mine);
            JsonArray out = new JsonArray();
            for (JsonObject t : req.page(mine)) {
                out.add(consultInfo(store, t));
            }
            return out;
        });

        // A thread's entries, newest first (TalkInfo); the doctor's entries sent are read from now on.
        s.on("getConsultDetail", req -> {
            JsonObject thread = thread(store, req);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject e : store.talks) {
                if (same(e, "consultId", thread)) {
                    entries.add(e);
                }
            }
            Collections.reverse(entries);
            JsonArray out = new JsonArray();
            for (JsonObject e : req.page(entries)) {
                JsonObject talk = new JsonObject();
                talk.addProperty("date", str(e, "date"));
                talk.addProperty("flag", e.get("flag").getAsBoolean());
                talk.addProperty("content", str(e, "content"));
                talk.add("images", e.get("images"));
                out.add(talk);
                e.addProperty("read", true);
            }
            return out;
        });

        s.on("consultText", req -> {
            JsonObject thread = thread(store, req);
            addEntry(store, thread, true, req.required("content"), Collections.emptyList());
            return null;
        });

        s.on("consultImg", req -> {
            JsonObject thread = thread(store, req);
            String path = req.file("file");
            if (path.isEmpty()) {
                throw new StubServer.Refusal("缺少参数：file");
            }
            addEntry(store, thread, true, "", Collections.singletonList(path));
            return null;
        });
    }

    /**
     * Test hook (the doctors' side is not part of the app): the doctor writes an unread entry into
     * the thread consultId, which becomes the thread's latest activity.
     */
    public static void addDoctorReply(Store store, String consultId, String content) {
        synchronized (store) {
            JsonObject thread = Store.byId(store.consults, consultId);
            if (thread == null) {
                throw new IllegalArgumentException("no consult thread " + consultId);
            }
            addEntry(store, thread, false, content, Collections.emptyList());
        }
    }

    private static JsonObject addEntry(Store store, JsonObject thread, boolean mine, String content, List<String> images) {
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", store.nextId("tk"));
        entry.addProperty("consultId", id(thread));
        entry.addProperty("flag", mine);
        entry.addProperty("content", content);
        JsonArray paths = new JsonArray();
        images.forEach(paths::add);
        entry.add("images", paths);
        entry.addProperty("date", Store.now());
        entry.addProperty("read", mine);
        store.talks.add(entry);
        // Latest activity: the thread moves to the end of the list.
        store.consults.remove(thread);
        store.consults.add(thread);
        thread.addProperty("time", Store.now());
        return entry;
    }

    /** The thread of consultId, which must be the user's. */
    private static JsonObject thread(Store store, StubServer.Request req) {
        JsonObject user = store.user(req.required("userId"));
        JsonObject thread = Store.byId(store.consults, req.required("consultId"));
        if (thread == null || !same(thread, "userId", user)) {
            throw new StubServer.Refusal("咨询不存在");
        }
        return thread;
    }

    /** ConsultInfo of a thread: the doctor's header fields, with _id and doctorContactId the thread's id. */
    private static JsonObject consultInfo(Store store, JsonObject thread) {
        JsonObject doctor = Store.byId(store.doctors, str(thread, "doctorId"));
        JsonObject info = new JsonObject();
        info.addProperty("_id", id(thread));
        info.addProperty("doctorContactId", id(thread));
        for (String key : new String[]{"doctorName", "department", "position", "releaseYear", "schemeAvg",
                "expertProgram", "caseCount", "avatar", "auth", "cnService"}) {
            info.add(key, doctor.get(key));
        }
        return info;
    }

    /** The user's consult-fee order at the hospital in this status ("1" unpaid, "8" paid), or null. */
    private static JsonObject feeOrder(Store store, JsonObject user, JsonObject hospital, String status) {
        for (JsonObject o : store.consultOrders) {
            if (same(o, "userId", user) && same(o, "hospitalId", hospital) && status.equals(str(o, "status"))) {
                return o;
            }
        }
        return null;
    }

    private static boolean paid(Store store, JsonObject user, JsonObject hospital) {
        return feeOrder(store, user, hospital, "8") != null;
    }

    private static JsonObject hospital(Store store, String hospitalId) {
        return Store.byId(store.hospitals, hospitalId, "医院不存在");
    }

    private static boolean same(JsonObject o, String key, JsonObject target) {
        return id(target).equals(str(o, key));
    }

    private static String id(JsonObject o) {
        return str(o, "_id");
    }
}
