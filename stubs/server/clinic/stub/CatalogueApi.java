/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers the
 * service catalogue and search requests (issue 6, server-contract §1.4–1.5): getServiceDetail (a
 * service with its cases), hospitalCaseSift (the hospitals offering a service, with its price there
 * and a case of it) and dataSearch (doctors, hospitals or services whose name holds the keyword).
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class CatalogueApi {
    private CatalogueApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // ServiceInfo with caseList = the cases of this service and of its sub-services.
        s.on("getServiceDetail", req -> {
            JsonObject service = store.service(req.required("serviceId"));
            if (service == null) {
                throw new StubServer.Refusal("服务不存在");
            }
            Set<String> ids = subtree(service);
            JsonObject out = service.deepCopy();
            JsonArray caseList = new JsonArray();
            for (JsonObject c : store.cases) {
                if (ids.contains(c.get("serviceId").getAsString())) {
                    caseList.add(c.deepCopy());
                }
            }
            out.add("caseList", caseList);
            return out;
        });

        // HospitalInfo rows of the hospitals offering serviceId (in city/area when given), with
        // chargeValue = the service's price there and caseId/caseName = its best-selling case of the
        // service there ("" when none). orderby "price" sorts by price ascending, "salesCount" and
        // "schemeAvg" descending, anything else keeps the catalogue order. Paged.
        s.on("hospitalCaseSift", req -> {
            String serviceId = req.required("serviceId");
            JsonObject service = store.service(serviceId);
            if (service == null) {
                throw new StubServer.Refusal("服务不存在");
            }
            Set<String> ids = subtree(service);
            String city = req.param("city");
            String area = req.param("area");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : store.hospitals) {
                String price = priceOf(h, serviceId);
                if (price == null || (!city.isEmpty() && !city.equals(h.get("city").getAsString()))
                        || (!area.isEmpty() && !area.equals(h.get("area").getAsString()))) {
                    continue;
                }
                JsonObject row = h.deepCopy();
                row.addProperty("chargeValue", price);
                JsonObject best = null;
                for (JsonObject c : store.cases) {
                    if (c.get("hospitalId").getAsString().equals(h.get("_id").getAsString())
                            && ids.contains(c.get("serviceId").getAsString())
                            && (best == null || number(c, "salesCount") > number(best, "salesCount"))) {
                        best = c;
                    }
                }
                row.addProperty("caseId", best == null ? "" : best.get("_id").getAsString());
                row.addProperty("caseName", best == null ? "" : best.get("caseName").getAsString());
                rows.add(row);
            }
            switch (req.param("orderby")) {
                case "price":
                    rows.sort(Comparator.comparingDouble(r -> number(r, "chargeValue")));
                    break;
                case "salesCount":
                case "schemeAvg":
                    String key = req.param("orderby");
                    rows.sort(Comparator.comparingDouble((JsonObject r) -> number(r, key)).reversed());
                    break;
                default:
                    break;
            }
            return req.page(rows);
        });

        // searchParam "doctor" (doctorName), "hospital" (hospitalName), anything else services of
        // every level (serviceName); the keyword, trimmed, is matched as a substring ignoring case.
        s.on("dataSearch", req -> {
            String keyword = req.param("searchContent").trim().toLowerCase(Locale.ROOT);
            if (keyword.isEmpty()) {
                throw new StubServer.Refusal("请输入搜索内容");
            }
            List<JsonObject> from;
            String nameKey;
            switch (req.param("searchParam")) {
                case "doctor":
                    from = store.doctors;
                    nameKey = "doctorName";
                    break;
                case "hospital":
                    from = store.hospitals;
                    nameKey = "hospitalName";
                    break;
                default:
                    from = new ArrayList<>();
                    for (JsonObject category : store.categories) {
                        flatten(category.getAsJsonArray("serviceList"), from);
                    }
                    nameKey = "serviceName";
                    break;
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : from) {
                if (o.get(nameKey).getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(o.deepCopy());
                }
            }
            return req.page(found);
        });
    }

    /** The hospital's price of the service, or null when it does not offer it. */
    private static String priceOf(JsonObject hospital, String serviceId) {
        for (JsonElement e : hospital.getAsJsonArray("services")) {
            JsonObject offer = e.getAsJsonObject();
            if (offer.get("serviceId").getAsString().equals(serviceId)) {
                return offer.get("price").getAsString();
            }
        }
        return null;
    }

    /** The ids of the service and of all its descendants. */
    private static Set<String> subtree(JsonObject service) {
        List<JsonObject> all = new ArrayList<>();
        JsonArray one = new JsonArray();
        one.add(service);
        flatten(one, all);
        Set<String> ids = new HashSet<>();
        for (JsonObject o : all) {
            ids.add(o.get("_id").getAsString());
        }
        return ids;
    }

    /** Adds every service of the tree, parents before their children. */
    private static void flatten(JsonArray services, List<JsonObject> into) {
        for (JsonElement e : services) {
            JsonObject service = e.getAsJsonObject();
            into.add(service);
            flatten(service.getAsJsonArray("childServices"), into);
        }
    }

    /** A numeric field that may be stored as a number or a string; 0 when absent or unreadable. */
    private static double number(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? Double.parseDouble(o.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
