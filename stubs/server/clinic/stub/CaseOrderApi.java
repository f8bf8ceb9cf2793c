/*
 * Part of the server replacement for the app's backend, which can't be had here. The case, group
 * deal, ordering and payment requests (server-contract §1.6–1.7): caseDetail,
 * caseCommentList, getGroupPurchase, groupPurchaseDetail, confirmOrder, notify4ACP and simulOrder
 * (never called by the app; a test's own call uses it to pay an order, as UnionPay would).
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static clinic.stub.Store.array;
import static clinic.stub.Store.bool;
import static clinic.stub.Store.inPlace;
import static clinic.stub.Store.num;
import static clinic.stub.Store.sort;
import static clinic.stub.Store.str;

public final class CaseOrderApi {
    /** How many of the latest comments a case page carries. */
    private static final int DETAIL_COMMENTS = 3;

    private CaseOrderApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // The full case with collect for userId and its latest comments.
        s.on("caseDetail", req -> detail(store, findCase(store, req.required("caseId")), req.param("userId")));

        // A group deal: the same object as caseDetail, for a case that is a deal.
        s.on("groupPurchaseDetail", req -> {
            JsonObject c = findCase(store, req.required("groupPurchaseId"));
            if (!bool(c, "inGroup")) {
                throw new StubServer.Refusal("该聚优惠不存在");
            }
            return detail(store, c, req.param("userId"));
        });

        // Every comment of the case, newest first, a page at a time.
        s.on("caseCommentList", req -> {
            JsonObject c = findCase(store, req.required("caseId"));
            return req.page(comments(store, str(c, "_id")));
        });

        // Group deals on sale, filtered by city, area and service (or any of its sub-services),
        // sorted by sales (most first) or price (lowest first).
        s.on("getGroupPurchase", req -> {
            Set<String> wanted = store.serviceIds(req.param("serviceId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : store.cases) {
                if (bool(c, "inGroup") && bool(c, "sale") && inPlace(c, req)
                        && (wanted == null || wanted.contains(str(c, "serviceId")))) {
                    found.add(c);
                }
            }
            sort(found, req.param("orderby"), "price");
            return req.page(found);
        });

        // A new unpaid order (status "1") of the user for the chosen doctor and package; a group
        // deal (inGroup "true") also takes one from the deal's quantity.
        s.on("confirmOrder", req -> {
            String userId = req.required("userId");
            store.user(userId);
            JsonObject c = findCase(store, req.required("caseId"));
            String phone = req.required("phone");
            if (!bool(c, "sale")) {
                throw new StubServer.Refusal("该案例暂不接受预约");
            }
            JsonArray doctors = c.getAsJsonArray("doctorList");
            if (doctors == null || doctors.isEmpty()) {
                throw new StubServer.Refusal("该案例暂无可选医生");
            }
            JsonObject doctor = doctors.get(0).getAsJsonObject();
            for (JsonElement e : doctors) {
                if (str(e.getAsJsonObject(), "_id").equals(req.param("selectDoctorId"))) {
                    doctor = e.getAsJsonObject();
                }
            }
            JsonArray attributes = doctor.getAsJsonArray("attribute");
            int no;
            try {
                no = Integer.parseInt(req.required("selectNo").trim());
            } catch (NumberFormatException e) {
                no = -1;
            }
            if (attributes == null || no < 0 || no >= attributes.size()
                    || !bool(attributes.get(no).getAsJsonObject(), "inUse")) {
                throw new StubServer.Refusal("所选服务不可用");
            }
            boolean inGroup = "true".equals(req.param("inGroup"));
            if (inGroup) {
                if (!bool(c, "inGroup")) {
                    throw new StubServer.Refusal("该案例不是聚优惠");
                }
                int left = (int) num(c, "quantity");
                if (left <= 0) {
                    throw new StubServer.Refusal("该聚优惠已售完");
                }
                c.addProperty("quantity", String.valueOf(left - 1));
            }
            JsonObject attribute = attributes.get(no).getAsJsonObject();
            JsonObject order = new JsonObject();
            order.addProperty("_id", store.nextId("o"));
            order.addProperty("orderNo", store.nextId("YM"));
            order.addProperty("orderStatus", "1");
            order.addProperty("caseId", str(c, "_id"));
            order.addProperty("caseName", str(c, "caseName"));
            order.addProperty("caseDoctorId", str(doctor, "_id"));
            order.addProperty("caseDoctorName", str(doctor, "caseDoctorName"));
            order.addProperty("hospitalId", str(c, "hospitalId"));
            order.addProperty("hospitalName", str(c, "hospitalName"));
            order.addProperty("salesCount", str(c, "salesCount"));
            order.addProperty("sale", bool(c, "sale"));
            order.add("comment", null);
            order.addProperty("totalPrice", doctor.get("price").getAsFloat() + attribute.get("price").getAsFloat());
            order.addProperty("date", Store.now());
            order.addProperty("image", str(c, "image"));
            order.addProperty("userId", userId);
            order.addProperty("phone", phone);
            order.addProperty("selectDoctorId", str(doctor, "_id"));
            order.addProperty("selectNo", String.valueOf(no));
            order.addProperty("inGroup", inGroup);
            store.orders.add(order);
            return order.deepCopy();
        });

        // A UnionPay transaction number for an unpaid case order or consult-fee order.
        s.on("notify4ACP", req -> {
            unpaid(store, req.required("orderNo"));
            JsonObject out = new JsonObject();
            out.addProperty("tn", store.nextId("TN"));
            return out;
        });

        // Pays an unpaid order as UnionPay's confirmation would: a case order becomes "8" (paid,
        // not yet confirmed) and counts one more sale of its case; a consult-fee order is paid.
        s.on("simulOrder", req -> {
            pay(store, req.required("orderNo"));
            return null;
        });
    }

    /** A test's own call: pays the unpaid order orderNo, as simulOrder does. */
    public static void pay(Store store, String orderNo) {
        synchronized (store) {
            JsonObject order = unpaid(store, orderNo);
            if (store.orders.contains(order)) {
                order.addProperty("orderStatus", "8");
                JsonObject c = Store.byId(store.cases, str(order, "caseId"));
                if (c != null) {
                    c.addProperty("salesCount", String.valueOf((int) num(c, "salesCount") + 1));
                }
            } else {
                order.addProperty("status", "8");
            }
        }
    }

    /** The unpaid (status "1") case order or consult-fee order with this number; refuses otherwise. */
    private static JsonObject unpaid(Store store, String orderNo) {
        for (JsonObject o : store.orders) {
            if (orderNo.equals(str(o, "orderNo"))) {
                return unpaid(o, "orderStatus");
            }
        }
        for (JsonObject o : store.consultOrders) {
            if (orderNo.equals(str(o, "orderNo"))) {
                return unpaid(o, "status");
            }
        }
        throw new StubServer.Refusal("订单不存在");
    }

    private static JsonObject unpaid(JsonObject order, String statusKey) {
        if (!"1".equals(str(order, statusKey))) {
            throw new StubServer.Refusal("该订单已支付或不可支付");
        }
        return order;
    }

    private static JsonObject findCase(Store store, String id) {
        return Store.byId(store.cases, id, "该案例不存在");
    }

    private static JsonObject detail(Store store, JsonObject c, String userId) {
        JsonObject out = c.deepCopy();
        out.addProperty("collect", store.collected(userId, "case", str(c, "_id")));
        List<JsonObject> all = comments(store, str(c, "_id"));
        out.add("commentList", array(all.subList(0, Math.min(DETAIL_COMMENTS, all.size()))));
        return out;
    }

    /**
     * Copies of the case's comments, newest first (on the same date the later added first),
     * anonymous ones under a masked name.
     */
    private static List<JsonObject> comments(Store store, String caseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cm : store.comments) {
            if (caseId.equals(str(cm, "caseId"))) {
                JsonObject copy = cm.deepCopy();
                if (bool(cm, "anonymous")) {
                    copy.addProperty("userName", "匿名用户");
                }
                out.add(copy);
            }
        }
        Collections.reverse(out);
        out.sort(Comparator.comparing((JsonObject cm) -> str(cm, "commentDate")).reversed());
        return out;
    }
}
