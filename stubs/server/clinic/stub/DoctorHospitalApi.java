/*
 * Part of the server replacement for the app's backend, which can't be had here. The doctor and
 * hospital requests (server-contract §1.3 and §1.5), computed from the store on every request:
 * doctorSift / hospitalSift (filters city, area, serviceId; order salesCount or schemeAvg, highest
 * first, else the data file's order; paged), getDoctors (a hospital's doctors, paged), getDoctorDetail /
 * getHospitalDetail (the whole entity with its cases, doctors and the asking user's collect flag),
 * getDoctorCase / getHospitalCase (the cases of a doctor or hospital, optionally in one class, paged)
 * and markCollect / cancelCollect (the collection record of a doctor, hospital or case; both idempotent).
 * getBanner and getCityData are in HomeApi.
 */
package clinic.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static clinic.stub.Store.array;
import static clinic.stub.Store.fits;
import static clinic.stub.Store.inPlace;
import static clinic.stub.Store.offers;
import static clinic.stub.Store.sort;
import static clinic.stub.Store.str;
import static clinic.stub.Store.userView;

final class DoctorHospitalApi {
    private DoctorHospitalApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // orderby, city, area, serviceId (the doctor offers it or a service under it), paged.
        s.on("doctorSift", req -> {
            Set<String> wanted = store.serviceIds(req.param("serviceId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : store.doctors) {
                if (inPlace(d, req) && (wanted == null || offers(d.getAsJsonArray("services"), wanted, null) != null)) {
                    found.add(d);
                }
            }
            sort(found, req.param("orderby"), null);
            return req.page(found);
        });

        // As doctorSift; with a serviceId, chargeValue is the hospital's price of that service.
        s.on("hospitalSift", req -> {
            Set<String> wanted = store.serviceIds(req.param("serviceId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : store.hospitals) {
                if (!inPlace(h, req)) {
                    continue;
                }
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
            sort(found, req.param("orderby"), null);
            return req.page(found);
        });

        // The doctors of hospitalId (all doctors when it is empty), paged.
        s.on("getDoctors", req -> {
            String hospitalId = req.param("hospitalId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : store.doctors) {
                if (fits(d, "hospitalId", hospitalId)) {
                    found.add(d);
                }
            }
            return req.page(found);
        });

        s.on("getDoctorDetail", req -> {
            JsonObject doctor = Store.byId(store.doctors, req.required("doctorId"), "医生不存在");
            String id = str(doctor, "_id");
            JsonObject out = doctor.deepCopy();
            out.addProperty("collect", store.collected(req.param("userId"), "doctor", id));
            out.add("caseList", array(cases(store, "caseDoctorId", id, "", req.param("userId"))));
            return out;
        });

        s.on("getHospitalDetail", req -> {
            JsonObject hospital = Store.byId(store.hospitals, req.required("hospitalId"), "医院不存在");
            String id = str(hospital, "_id");
            List<JsonObject> doctors = new ArrayList<>();
            for (JsonObject d : store.doctors) {
                if (id.equals(str(d, "hospitalId"))) {
                    doctors.add(d);
                }
            }
            JsonObject out = hospital.deepCopy();
            out.addProperty("collect", store.collected(req.param("userId"), "hospital", id));
            out.add("caseList", array(cases(store, "hospitalId", id, "", req.param("userId"))));
            out.add("doctorList", array(doctors));
            return out;
        });

        // The doctor's own cases (caseDoctorId), in class classId when given, paged.
        s.on("getDoctorCase", req -> req.page(cases(store, "caseDoctorId", req.required("doctorId"),
                req.param("classId"), req.param("userId"))));

        s.on("getHospitalCase", req -> req.page(cases(store, "hospitalId", req.required("hospitalId"),
                req.param("classId"), req.param("userId"))));

        s.on("markCollect", req -> {
            String[] key = collectKey(store, req);
            if (store.collection(key[0], key[1], key[2]) == null) {
                JsonObject r = new JsonObject();
                r.addProperty("_id", store.nextId("col"));
                r.addProperty("userId", key[0]);
                r.addProperty("type", key[1]);
                r.addProperty("contentId", key[2]);
                r.addProperty("time", Store.now());
                store.collections.add(r);
            }
            return userView(store.user(key[0]));
        });

        s.on("cancelCollect", req -> {
            String[] key = collectKey(store, req);
            store.collections.remove(store.collection(key[0], key[1], key[2]));
            return userView(store.user(key[0]));
        });
    }

    /** Copies of the cases whose field equals value, in class classId when given, with userId's collect flag. */
    private static List<JsonObject> cases(Store store, String field, String value, String classId, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.cases) {
            if (value.equals(str(c, field)) && fits(c, "classId", classId)) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("collect", store.collected(userId, "case", str(c, "_id")));
                out.add(copy);
            }
        }
        return out;
    }

    /** {userId, type, contentId} of a collect request, checked: a known type and user and an existing entity. */
    private static String[] collectKey(Store store, StubServer.Request req) {
        String userId = req.required("userId");
        String contentId = req.required("contentId");
        String type = req.required("type");
        List<JsonObject> list = store.collectable(type);
        store.user(userId);
        Store.byId(list, contentId, "收藏的内容不存在");
        return new String[]{userId, type, contentId};
    }
}
