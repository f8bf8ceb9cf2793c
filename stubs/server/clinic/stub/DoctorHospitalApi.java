/*
 * Part of the server replacement for the app's backend, which can't be had here. The doctor and
 * hospital requests (issue 5, server-contract §1.3 and §1.5), computed from the store on every request:
 * doctorSift / hospitalSift (filters city, area, serviceId; order salesCount or schemeAvg, highest
 * first, else the data file's order; paged), getDoctors (a hospital's doctors, paged), getDoctorDetail /
 * getHospitalDetail (the whole entity with its cases, doctors and the asking user's collect flag),
 * getDoctorCase / getHospitalCase (the cases of a doctor or hospital, optionally in one class, paged)
 * and markCollect / cancelCollect (the collection record of a doctor, hospital or case; both idempotent).
 * getBanner and getCityData are in HomeApi.
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class DoctorHospitalApi {
    private DoctorHospitalApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // orderby, city, area, serviceId (the doctor offers it or a service under it), paged.
        s.on("doctorSift", req -> {
            Set<String> wanted = serviceIds(store, req.param("serviceId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : sift(store.doctors, req)) {
                if (wanted == null || offers(d.getAsJsonArray("services"), wanted, null) != null) {
                    found.add(d);
                }
            }
            return copies(req.page(found));
        });

        // As doctorSift; with a serviceId, chargeValue is the hospital's price of that service.
        s.on("hospitalSift", req -> {
            Set<String> wanted = serviceIds(store, req.param("serviceId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : sift(store.hospitals, req)) {
                if (wanted == null) {
                    found.add(h);
                    continue;
                }
                String price = offers(h.getAsJsonArray("services"), wanted, req.param("serviceId"));
                if (price != null) {
                    JsonObject copy = h.deepCopy();
                    copy.addProperty("chargeValue", price);
                    found.add(copy);
                }
            }
            return copies(req.page(found));
        });

        // The doctors of hospitalId (all doctors when it is empty), paged.
        s.on("getDoctors", req -> {
            String hospitalId = req.param("hospitalId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : store.doctors) {
                if (hospitalId.isEmpty() || hospitalId.equals(str(d, "hospitalId"))) {
                    found.add(d);
                }
            }
            return copies(req.page(found));
        });

        s.on("getDoctorDetail", req -> {
            JsonObject doctor = Store.byId(store.doctors, req.required("doctorId"));
            if (doctor == null) {
                throw new StubServer.Refusal("医生不存在");
            }
            JsonObject out = doctor.deepCopy();
            out.addProperty("collect", collected(store, req.param("userId"), "doctor", str(doctor, "_id")));
            out.add("caseList", cases(store, "caseDoctorId", str(doctor, "_id"), "", req.param("userId")));
            return out;
        });

        s.on("getHospitalDetail", req -> {
            JsonObject hospital = Store.byId(store.hospitals, req.required("hospitalId"));
            if (hospital == null) {
                throw new StubServer.Refusal("医院不存在");
            }
            String id = str(hospital, "_id");
            JsonObject out = hospital.deepCopy();
            out.addProperty("collect", collected(store, req.param("userId"), "hospital", id));
            out.add("caseList", cases(store, "hospitalId", id, "", req.param("userId")));
            JsonArray doctors = new JsonArray();
            for (JsonObject d : store.doctors) {
                if (id.equals(str(d, "hospitalId"))) {
                    doctors.add(d.deepCopy());
                }
            }
            out.add("doctorList", doctors);
            return out;
        });

        // The doctor's own cases (caseDoctorId), in class classId when given, paged.
        s.on("getDoctorCase", req -> page(req, cases(store, "caseDoctorId", req.required("doctorId"),
                req.param("classId"), req.param("userId"))));

        s.on("getHospitalCase", req -> page(req, cases(store, "hospitalId", req.required("hospitalId"),
                req.param("classId"), req.param("userId"))));

        s.on("markCollect", req -> {
            String[] key = collectKey(store, req);
            if (record(store, key) == null) {
                JsonObject r = new JsonObject();
                r.addProperty("_id", store.nextId("col"));
                r.addProperty("userId", key[0]);
                r.addProperty("type", key[1]);
                r.addProperty("contentId", key[2]);
                r.addProperty("time", Store.now());
                store.collections.add(r);
            }
            return user(store, key[0]);
        });

        s.on("cancelCollect", req -> {
            String[] key = collectKey(store, req);
            store.collections.remove(record(store, key));
            return user(store, key[0]);
        });
    }

    /** Whether userId ("" or unknown: no) has collected the entity of this type and id. */
    static boolean collected(Store store, String userId, String type, String contentId) {
        return record(store, new String[]{userId, type, contentId}) != null;
    }

    /** The entries of list that match the request's city and area, sorted by its orderby. */
    private static List<JsonObject> sift(List<JsonObject> list, StubServer.Request req) {
        String city = req.param("city");
        String area = req.param("area");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list) {
            if ((city.isEmpty() || city.equals(str(o, "city"))) && (area.isEmpty() || area.equals(str(o, "area")))) {
                found.add(o);
            }
        }
        String orderby = req.param("orderby");
        if (orderby.equals("salesCount") || orderby.equals("schemeAvg")) {
            found.sort(Comparator.comparingDouble((JsonObject o) -> o.get(orderby).getAsDouble()).reversed());
        }
        return found;
    }

    /** The service and every service under it; null for no filter (""); empty for an unknown id. */
    private static Set<String> serviceIds(Store store, String serviceId) {
        if (serviceId.isEmpty()) {
            return null;
        }
        Set<String> ids = new HashSet<>();
        JsonObject service = store.service(serviceId);
        if (service != null) {
            collect(service, ids);
        }
        return ids;
    }

    private static void collect(JsonObject service, Set<String> into) {
        into.add(str(service, "_id"));
        for (JsonElement e : service.getAsJsonArray("childServices")) {
            collect(e.getAsJsonObject(), into);
        }
    }

    /**
     * Whether an offered-services array (ids, or {serviceId, price}) holds one of the wanted ids: null
     * when not; otherwise the price of exactly the asked service if listed, else the lowest price of
     * the wanted ones ("" for plain ids).
     */
    private static String offers(JsonArray services, Set<String> wanted, String asked) {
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

    /** Copies of the cases whose field equals value, in class classId when given, with userId's collect flag. */
    private static JsonArray cases(Store store, String field, String value, String classId, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.cases) {
            if (value.equals(str(c, field)) && (classId.isEmpty() || classId.equals(str(c, "classId")))) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("collect", collected(store, userId, "case", str(c, "_id")));
                out.add(copy);
            }
        }
        return out;
    }

    private static JsonArray page(StubServer.Request req, JsonArray all) {
        List<JsonElement> list = new ArrayList<>();
        all.forEach(list::add);
        JsonArray out = new JsonArray();
        req.page(list).forEach(out::add);
        return out;
    }

    /** {userId, type, contentId} of a collect request, checked: a known user and an existing entity. */
    private static String[] collectKey(Store store, StubServer.Request req) {
        String userId = req.required("userId");
        String contentId = req.required("contentId");
        String type = req.required("type");
        List<JsonObject> list;
        switch (type) {
            case "doctor":
                list = store.doctors;
                break;
            case "hospital":
                list = store.hospitals;
                break;
            case "case":
                list = store.cases;
                break;
            default:
                throw new StubServer.Refusal("收藏类型错误：" + type);
        }
        user(store, userId);
        if (Store.byId(list, contentId) == null) {
            throw new StubServer.Refusal("收藏的内容不存在");
        }
        return new String[]{userId, type, contentId};
    }

    private static JsonObject record(Store store, String[] key) {
        for (JsonObject r : store.collections) {
            if (key[0].equals(str(r, "userId")) && key[1].equals(str(r, "type")) && key[2].equals(str(r, "contentId"))) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject user(Store store, String userId) {
        JsonObject user = Store.byId(store.users, userId);
        if (user == null) {
            throw new StubServer.Refusal("用户不存在，请重新登录");
        }
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    private static JsonArray copies(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
