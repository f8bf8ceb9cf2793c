/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers the
 * service catalogue and search requests (server-contract §1.4–1.5): getServiceDetail (a
 * service with its cases), hospitalCaseSift (the hospitals offering a service, with its price there
 * and a case of it) and dataSearch (doctors, hospitals or services whose name holds the keyword).
 */
package clinic.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static clinic.stub.Store.array;
import static clinic.stub.Store.inPlace;
import static clinic.stub.Store.num;
import static clinic.stub.Store.offers;
import static clinic.stub.Store.sort;
import static clinic.stub.Store.str;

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
            Set<String> ids = Store.subtree(service);
            List<JsonObject> caseList = new ArrayList<>();
            for (JsonObject c : store.cases) {
                if (ids.contains(str(c, "serviceId"))) {
                    caseList.add(c);
                }
            }
            JsonObject out = service.deepCopy();
            out.add("caseList", array(caseList));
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
            Set<String> ids = Store.subtree(service);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : store.hospitals) {
                String price = offers(h.getAsJsonArray("services"), ids, serviceId);
                if (price == null || !inPlace(h, req)) {
                    continue;
                }
                JsonObject best = null;
                for (JsonObject c : store.cases) {
                    if (str(c, "hospitalId").equals(str(h, "_id")) && ids.contains(str(c, "serviceId"))
                            && (best == null || num(c, "salesCount") > num(best, "salesCount"))) {
                        best = c;
                    }
                }
                JsonObject row = h.deepCopy();
                row.addProperty("chargeValue", price);
                row.addProperty("caseId", str(best, "_id"));
                row.addProperty("caseName", str(best, "caseName"));
                rows.add(row);
            }
            sort(rows, req.param("orderby"), "chargeValue");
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
                    from = store.services();
                    nameKey = "serviceName";
                    break;
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : from) {
                if (str(o, nameKey).toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(o);
                }
            }
            return req.page(found);
        });
    }
}
