/*
 * Part of the server replacement for the app's backend, which can't be had here. This is its state:
 * the catalogue read fresh from stubs/server/catalogue.json (cities, countries, the nine service
 * categories and their services, hospitals, doctors, cases and group deals, seeded comments, banners,
 * messages, one seeded user) and the collections the requests change (users, collections, orders,
 * comments, consult threads and entries, consult-fee orders, messages, feedback, uploads). Everything
 * is a plain JsonObject keyed by the app's model field names (server-contract §2); handlers compute
 * their answers from it on every request. Tests call reset() before each test. The static helpers at
 * the end (str, bool, num, fits, inPlace, sort, offers, array, userView) serve every handler group.
 *
 * Rules shared by the handler groups:
 * - StubServer writes an answer out while it still holds the store's lock, so a handler may answer
 *   records as they are; it answers copies (deepCopy()) where it adds per-user values such as
 *   `collect` or changes the record after answering.
 * - Messages stay keyed by `userName` (seeded ones too): a user's messages are those whose userName
 *   equals the user's userName, so seeded messages reach a user registered later under that name.
 * - New ids come from nextId(prefix); order numbers of case orders and consult-fee orders share one
 *   space: make both with nextId("YM") so notify4ACP/simulOrder can find either by orderNo.
 * - Case orders (CaseOrderApi.confirmOrder): every OrderInfo field (_id "o1xx", orderNo "YM1xx",
 *   orderStatus "1".."8", caseId, caseName, caseDoctorId, caseDoctorName, hospitalId, hospitalName,
 *   salesCount, sale, comment (null until reviewed), totalPrice (number), date, image) + userId, phone,
 *   selectDoctorId, selectNo, inGroup (boolean). CaseOrderApi.pay(store, orderNo) is the test hook that
 *   pays an order ("1" -> "8", as simulOrder does); MineApi.confirmOrder(store, orderId) the one that
 *   confirms it for the hospital ("8" -> "2").
 * - Consult (ConsultApi): consultOrders {_id, orderNo (nextId("YM")), userId, hospitalId,
 *   status "1" unpaid / "8" paid, chargeValue}; notify4ACP/simulOrder set status "8" when paid.
 *   consults (threads) {_id "ct1xx", userId, doctorId, hospitalId, caseId, time (last activity)};
 *   talks (entries) {_id, consultId, flag (true = the user's own, false = the doctor's), content,
 *   images [path], date, read}; unread doctor entries = flag false && read false (checkUnRead's
 *   consultNum counts them over the user's threads). ConsultApi.addDoctorReply(store, consultId,
 *   text) is the test hook that adds a doctor's entry.
 * - Access the store inside a handler (StubServer holds the store's lock while a handler runs);
 *   test hooks that change it should synchronize on it.
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    /** The data file, relative to the repo root (the working directory of tests and of the start). */
    public static final Path DATA_FILE = Paths.get("stubs", "server", "catalogue.json");

    // ---- catalogue (reloaded from the data file on reset) ----
    /** getCityData: CityListInfo {area, cityData:[city]}; the city strings equal the `city` of hospitals, doctors and cases. */
    public final List<JsonObject> cityData = new ArrayList<>();
    /** getAllCity: CountryInfo {country, countryData:[StateInfo {state, city:[city]}]}. */
    public final List<JsonObject> countries = new ArrayList<>();
    /** The nine categories {classId "1".."9", className, serviceList:[ServiceInfo tree, each with classId/className, childServices always an array]}. */
    public final List<JsonObject> categories = new ArrayList<>();
    /** HospitalInfo fields + charge (consult fee due), salesCount (int, for sorting), classes [{classId, className}], services [{serviceId, price}]. */
    public final List<JsonObject> hospitals = new ArrayList<>();
    /** DoctorInfo fields + hospitalId/hospitalName, area, city, salesCount (int), classes [{classId, className}], services [serviceId]. */
    public final List<JsonObject> doctors = new ArrayList<>();
    /**
     * CaseInfo fields (salesCount, price, originalPrice, quantity as strings; group deals inGroup true, with
     * originalPrice and quantity, "" on the others) + classId, area, city; doctorList [CaseDoctorInfo, _id = a doctor id].
     */
    public final List<JsonObject> cases = new ArrayList<>();
    /** getBanner: type ("home", "doctor", "hospital") -> BannerInfo {image, url}. */
    public final Map<String, List<JsonObject>> banners = new LinkedHashMap<>();

    // ---- changed by requests (seeded ones reloaded on reset) ----
    /** Users {_id, userName, password, name, gender, avatar, birthday, country, state, city, experience, email, phone, platformType, platformId}. */
    public final List<JsonObject> users = new ArrayList<>();
    /** Collection records {_id, userId, type "doctor"|"hospital"|"case", contentId, time}. */
    public final List<JsonObject> collections = new ArrayList<>();
    /** Case orders: OrderInfo fields + userId, phone, selectDoctorId, selectNo, inGroup. */
    public final List<JsonObject> orders = new ArrayList<>();
    /** Comments: CommentInfo fields + _id, caseId, orderId, userId (seeded ones have orderId/userId ""). */
    public final List<JsonObject> comments = new ArrayList<>();
    /** Consult threads {_id, userId, doctorId, hospitalId, caseId, time}; _id is ConsultInfo's _id/doctorContactId. */
    public final List<JsonObject> consults = new ArrayList<>();
    /** Consult thread entries: TalkInfo {date, flag (true = the user's), content, images} + _id, consultId, read. */
    public final List<JsonObject> talks = new ArrayList<>();
    /** Consult-fee orders {_id, orderNo, userId, hospitalId, status "1" unpaid / "8" paid, chargeValue}. */
    public final List<JsonObject> consultOrders = new ArrayList<>();
    /** Site messages: MessageInfo {_id, title, text, date, read} + userName (the addressee). */
    public final List<JsonObject> messages = new ArrayList<>();
    /** Feedback {_id, userId, content, date}. */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Captchas sent by sendCaptcha: userName -> code. */
    public final Map<String, String> captchas = new HashMap<>();
    /** Uploaded files: stored path ("/u/<n>.jpg") -> bytes, served under /imageUpload/thumb and /imageUpload/large. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    /** Id counters per prefix; they start at 100 so that new ids never meet the seeded ones. */
    private final Map<String, Integer> counters = new HashMap<>();

    Store() {
        reset();
    }

    /** Drops every change and reloads the catalogue and the seeded records from the data file. */
    public synchronized void reset() {
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(DATA_FILE, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        fill(cityData, root.getAsJsonArray("cityData"));
        fill(countries, root.getAsJsonArray("allCity"));
        fill(categories, root.getAsJsonArray("categories"));
        fill(hospitals, root.getAsJsonArray("hospitals"));
        fill(doctors, root.getAsJsonArray("doctors"));
        fill(cases, root.getAsJsonArray("cases"));
        banners.clear();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("banners").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            fill(list, e.getValue().getAsJsonArray());
            banners.put(e.getKey(), list);
        }
        fill(users, root.getAsJsonArray("users"));
        fill(comments, root.getAsJsonArray("comments"));
        fill(messages, root.getAsJsonArray("messages"));
        collections.clear();
        orders.clear();
        consults.clear();
        talks.clear();
        consultOrders.clear();
        feedback.clear();
        captchas.clear();
        uploads.clear();
        counters.clear();
    }

    /** A new id: prefix + a number from 101 up, counted per prefix. */
    public synchronized String nextId(String prefix) {
        int n = counters.getOrDefault(prefix, 100) + 1;
        counters.put(prefix, n);
        return prefix + n;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss" (the format the app parses in commentDate). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Keeps an uploaded file and returns its stored path "/u/<n>.jpg". */
    public synchronized String storeUpload(byte[] bytes) {
        String path = "/u/" + nextId("") + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    /** The record with this _id in the list, or null. */
    public static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.has("_id") && o.get("_id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The record with this _id in the list; refuses with the message when there is none. */
    static JsonObject byId(List<JsonObject> list, String id, String refusal) {
        JsonObject o = byId(list, id);
        if (o == null) {
            throw new StubServer.Refusal(refusal);
        }
        return o;
    }

    /** The category {classId, className, serviceList} with this classId, or null. */
    public JsonObject category(String classId) {
        for (JsonObject c : categories) {
            if (c.get("classId").getAsString().equals(classId)) {
                return c;
            }
        }
        return null;
    }

    /** The service (first level or child) with this _id anywhere in the category tree, or null. */
    public JsonObject service(String id) {
        return byId(services(), id);
    }

    /** Every service of every category, each parent before its children. */
    List<JsonObject> services() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : categories) {
            flatten(c.getAsJsonArray("serviceList"), all);
        }
        return all;
    }

    private static void flatten(JsonArray services, List<JsonObject> into) {
        for (JsonElement e : services) {
            JsonObject s = e.getAsJsonObject();
            into.add(s);
            flatten(s.getAsJsonArray("childServices"), into);
        }
    }

    /** The ids of the service and of every service under it. */
    static Set<String> subtree(JsonObject service) {
        Set<String> ids = new HashSet<>();
        ids.add(str(service, "_id"));
        for (JsonElement e : service.getAsJsonArray("childServices")) {
            ids.addAll(subtree(e.getAsJsonObject()));
        }
        return ids;
    }

    /** A serviceId filter: null for none (""), else the ids of the service and all under it (none if unknown). */
    Set<String> serviceIds(String serviceId) {
        if (serviceId.isEmpty()) {
            return null;
        }
        JsonObject service = service(serviceId);
        return service == null ? new HashSet<>() : subtree(service);
    }

    /** The user with this id; refuses an unknown one. */
    JsonObject user(String userId) {
        JsonObject user = byId(users, userId);
        if (user == null) {
            throw new StubServer.Refusal("用户不存在，请重新登录");
        }
        return user;
    }

    /** What can be collected under a type: "doctor", "hospital" or "case" (group deals too); refuses any other. */
    List<JsonObject> collectable(String type) {
        switch (type) {
            case "doctor":
                return doctors;
            case "hospital":
                return hospitals;
            case "case":
                return cases;
            default:
                throw new StubServer.Refusal("收藏类型错误");
        }
    }

    /** The collection record of (userId, type, contentId), or null. */
    JsonObject collection(String userId, String type, String contentId) {
        for (JsonObject r : collections) {
            if (userId.equals(str(r, "userId")) && type.equals(str(r, "type"))
                    && contentId.equals(str(r, "contentId"))) {
                return r;
            }
        }
        return null;
    }

    /** Whether userId ("" or unknown: no) has collected the entity of this type and id. */
    boolean collected(String userId, String type, String contentId) {
        return collection(userId, type, contentId) != null;
    }

    private static void fill(List<JsonObject> list, JsonArray from) {
        list.clear();
        if (from != null) {
            for (JsonElement e : from) {
                list.add(e.getAsJsonObject());
            }
        }
    }

    // ---- helpers for the handler groups (static import) ----

    /** The field as a string; "" when the object, the field or its value is missing. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The field as a boolean; false when missing. */
    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** A numeric field stored as a number or a string; 0 when missing or unreadable. */
    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether o's field equals wanted, or wanted is "" (no filter). */
    static boolean fits(JsonObject o, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals(str(o, key));
    }

    /** Whether o lies in the request's city and area (each only when given). */
    static boolean inPlace(JsonObject o, StubServer.Request req) {
        return fits(o, "city", req.param("city")) && fits(o, "area", req.param("area"));
    }

    /**
     * Sorts by an orderby: "salesCount" and "schemeAvg" highest first, "price" lowest first by the
     * field priceKey (not at all when it is null), anything else keeps the list's order.
     */
    static void sort(List<JsonObject> list, String orderby, String priceKey) {
        if (orderby.equals("salesCount") || orderby.equals("schemeAvg")) {
            list.sort(Comparator.comparingDouble((JsonObject o) -> num(o, orderby)).reversed());
        } else if (orderby.equals("price") && priceKey != null) {
            list.sort(Comparator.comparingDouble(o -> num(o, priceKey)));
        }
    }

    /**
     * Whether an offered-services array (a doctor's ids, or a hospital's {serviceId, price}) holds
     * one of the wanted ids: null when not; otherwise the price of exactly the asked service if
     * listed, else the lowest price of the wanted ones ("" for plain ids).
     */
    static String offers(JsonArray services, Set<String> wanted, String asked) {
        String price = null;
        for (JsonElement e : services) {
            boolean priced = e.isJsonObject();
            String id = priced ? str(e.getAsJsonObject(), "serviceId") : e.getAsString();
            if (!wanted.contains(id)) {
                continue;
            }
            String p = priced ? str(e.getAsJsonObject(), "price") : "";
            if (id.equals(asked)) {
                return p;
            }
            if (price == null || (!p.isEmpty() && !price.isEmpty() && Double.parseDouble(p) < Double.parseDouble(price))) {
                price = p;
            }
        }
        return price;
    }

    /** The objects as a JsonArray (not copied). */
    static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** A copy of the user record without its password: the UserInfo answered. */
    static JsonObject userView(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }
}
