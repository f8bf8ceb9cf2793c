/*
 * Part of the server replacement for the app's backend, which can't be had here. The home and
 * catalogue-tree requests (server-contract §1.4): getBanner (banners by type), getCityData
 * (regions and their cities), getAllCity (countries, states, cities), getPlasticService (a category's
 * services) and getPlasticData (every category with its services).
 */
package clinic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

final class HomeApi {
    private HomeApi() {
    }

    static void register(StubServer s) {
        Store store = s.store();

        // Banners of a type ("home", "doctor", "hospital"); any other type has none.
        s.on("getBanner", req -> store.banners.getOrDefault(req.param("type"), Collections.emptyList()));

        // [{area, cityData:[city]}]
        s.on("getCityData", req -> store.cityData);

        // [{country, countryData:[{state, city:[city]}]}]
        s.on("getAllCity", req -> store.countries);

        // The first-level services of category classId, each with its childServices.
        s.on("getPlasticService", req -> {
            String classId = req.required("classId");
            JsonObject category = store.category(classId);
            if (category == null) {
                throw new StubServer.Refusal("服务分类不存在：" + classId);
            }
            return category.getAsJsonArray("serviceList");
        });

        // The whole tree: [{className, serviceList:[ServiceInfo]}] per category.
        s.on("getPlasticData", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject category : store.categories) {
                JsonObject item = new JsonObject();
                item.add("className", category.get("className"));
                item.add("serviceList", category.getAsJsonArray("serviceList"));
                out.add(item);
            }
            return out;
        });
    }
}
