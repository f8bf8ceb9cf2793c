/*
 * Part of the server replacement for the app's backend, which can't be had here. The requests of
 * the user's own pages (server-contract §1.2, §1.3, §1.6, §1.7): getOrders, cancelOrder,
 * refundOrder, caseCommentAD (the review of an order and its follow-up), getCollect, removeCollect,
 * getMessage and deleteMessage. confirmOrder(store, orderId) is the test hook for the hospital's
 * confirmation of a paid order ("8" -> "2"), which is not part of the app.
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static clinic.stub.Store.str;

public final class MineApi {
    /** A follow-up review is taken for this many days after the first one (the app's own limit). */
    static final int FOLLOW_UP_DAYS = 30;

    private MineApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // The user's orders, newest first: type "0" all, "1" unpaid (status "1"), "2" paid ("2".."8").
        s.on("getOrders", req -> {
            String userId = str(store.user(req.required("userId")), "_id");
            String type = req.required("type");
            if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
                throw new StubServer.Refusal("订单类型错误");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : store.orders) {
                String status = str(o, "orderStatus");
                if (userId.equals(str(o, "userId"))
                        && (type.equals("0") || type.equals("1") == status.equals("1"))) {
                    found.add(o);
                }
            }
            Collections.reverse(found);
            return req.page(found);
        });

        // Cancels (drops) the user's unpaid order.
        s.on("cancelOrder", req -> {
            JsonObject order = order(store, req);
            if (!"1".equals(str(order, "orderStatus"))) {
                throw new StubServer.Refusal("该订单不能取消");
            }
            store.orders.remove(order);
            return null;
        });

        // A refund of a paid order the hospital has not confirmed yet: "8" -> "6".
        s.on("refundOrder", req -> {
            JsonObject order = order(store, req);
            if (!"8".equals(str(order, "orderStatus"))) {
                throw new StubServer.Refusal("该订单不能申请退款");
            }
            order.addProperty("orderStatus", "6");
            return null;
        });

        // The review of a confirmed order ("2" -> "3"), kept on the order and on its case; or, with
        // isSecond "true", its follow-up within 30 days ("3" -> "4"). Pictures come as files0..files4.
        s.on("caseCommentAD", req -> {
            JsonObject order = order(store, req);
            String text = req.required("comment");
            if (text.trim().isEmpty()) {
                throw new StubServer.Refusal("请输入您的评价");
            }
            JsonArray pictures = new JsonArray();
            for (int i = 0; i < 5; i++) {
                if (!req.file("files" + i).isEmpty()) {
                    pictures.add(req.file("files" + i));
                }
            }
            if ("true".equals(req.param("isSecond"))) {
                JsonElement c = order.get("comment");
                if (!"3".equals(str(order, "orderStatus")) || c == null || !c.isJsonObject()) {
                    throw new StubServer.Refusal("该订单不能追加评价");
                }
                JsonObject comment = c.getAsJsonObject();
                if (!withinFollowUp(str(comment, "commentDate"))) {
                    throw new StubServer.Refusal("已超过追加评价的期限");
                }
                comment.addProperty("hasSecond", true);
                comment.addProperty("secondComment", text);
                comment.addProperty("secondCommentDate", Store.now());
                comment.add("secondImage", pictures);
                order.addProperty("orderStatus", "4");
                return null;
            }
            if (!"2".equals(str(order, "orderStatus"))) {
                throw new StubServer.Refusal("该订单不能评价");
            }
            JsonObject user = store.user(str(order, "userId"));
            String name = str(user, "name").isEmpty() ? str(user, "userName") : str(user, "name");
            JsonObject comment = new JsonObject();
            comment.addProperty("_id", store.nextId("cm"));
            comment.addProperty("caseId", str(order, "caseId"));
            comment.addProperty("orderId", str(order, "_id"));
            comment.addProperty("userId", str(order, "userId"));
            comment.addProperty("userName", name);
            comment.addProperty("comment", text);
            comment.addProperty("commentDate", Store.now());
            comment.addProperty("hasSecond", false);
            comment.addProperty("secondComment", "");
            comment.addProperty("secondCommentDate", "");
            comment.add("image", pictures);
            comment.add("secondImage", new JsonArray());
            comment.addProperty("schemeTec", score(req, "schemeTec"));
            comment.addProperty("schemeEnv", score(req, "schemeEnv"));
            comment.addProperty("schemeSev", score(req, "schemeSev"));
            comment.addProperty("anonymous", "true".equals(req.param("isAnonymous")));
            // One record, seen both as the case's comment and as the order's.
            store.comments.add(comment);
            order.add("comment", comment);
            order.addProperty("orderStatus", "3");
            return null;
        });

        // The user's collection records of one type, newest first, each with the whole entity.
        s.on("getCollect", req -> {
            String userId = str(store.user(req.required("userId")), "_id");
            String type = req.required("type");
            List<JsonObject> entities = store.collectable(type);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : store.collections) {
                JsonObject entity = Store.byId(entities, str(r, "contentId"));
                if (entity != null && userId.equals(str(r, "userId")) && type.equals(str(r, "type"))) {
                    JsonObject value = entity.deepCopy();
                    value.addProperty("collect", true);
                    JsonObject item = new JsonObject();
                    item.addProperty("_id", str(r, "_id"));
                    item.add("collectValue", value);
                    found.add(item);
                }
            }
            Collections.reverse(found);
            return req.page(found);
        });

        // Drops one of the user's collection records (by the record's id).
        s.on("removeCollect", req -> {
            String userId = str(store.user(req.required("userId")), "_id");
            JsonObject r = Store.byId(store.collections, req.required("collectId"));
            if (r == null || !userId.equals(str(r, "userId"))) {
                throw new StubServer.Refusal("该收藏不存在");
            }
            store.collections.remove(r);
            return null;
        });

        // The user's site messages, newest first, with their read flag as it was; listing them
        // marks them read (the app never reports a read).
        s.on("getMessage", req -> {
            String userName = str(store.user(req.required("userId")), "userName");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : store.messages) {
                if (userName.equals(str(m, "userName"))) {
                    found.add(m);
                }
            }
            found.sort(Comparator.comparing((JsonObject m) -> str(m, "date")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject m : req.page(found)) {
                out.add(m.deepCopy());
                m.addProperty("read", true);
            }
            return out;
        });

        // Deletes one of the user's messages.
        s.on("deleteMessage", req -> {
            String userName = str(store.user(req.required("userId")), "userName");
            String id = req.required("contentId");
            for (Iterator<JsonObject> it = store.messages.iterator(); it.hasNext(); ) {
                JsonObject m = it.next();
                if (id.equals(str(m, "_id")) && userName.equals(str(m, "userName"))) {
                    it.remove();
                    return null;
                }
            }
            throw new StubServer.Refusal("该消息不存在");
        });
    }

    /** A test's own call, standing for the hospital: confirms the paid order orderId ("8" -> "2"). */
    public static void confirmOrder(Store store, String orderId) {
        synchronized (store) {
            JsonObject order = Store.byId(store.orders, orderId);
            if (order == null || !"8".equals(str(order, "orderStatus"))) {
                throw new IllegalStateException("not a paid, unconfirmed order: " + orderId);
            }
            order.addProperty("orderStatus", "2");
        }
    }

    /** The order orderId of the user userId; refuses otherwise. */
    private static JsonObject order(Store store, StubServer.Request req) {
        String userId = str(store.user(req.required("userId")), "_id");
        JsonObject order = Store.byId(store.orders, req.required("orderId"));
        if (order == null || !userId.equals(str(order, "userId"))) {
            throw new StubServer.Refusal("订单不存在");
        }
        return order;
    }

    /** A rating "1".."5" as the number kept in the comment; refuses anything else. */
    private static float score(StubServer.Request req, String name) {
        try {
            int n = Integer.parseInt(req.param(name).trim());
            if (n >= 1 && n <= 5) {
                return n;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new StubServer.Refusal("评分须为1到5分");
    }

    /** Whether a comment made at date (yyyy-MM-dd HH:mm:ss) is less than 30 days old, as the app counts. */
    private static boolean withinFollowUp(String date) {
        try {
            long days = (new Date().getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime())
                    / (24L * 60 * 60 * 1000);
            return days < FOLLOW_UP_DAYS;
        } catch (ParseException e) {
            return false;
        }
    }
}
