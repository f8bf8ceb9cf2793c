/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers
 * the service and case catalogue requests (issue 6); its helper registers them here.
 */
package clinic.stub;

final class CatalogueApi {
    private CatalogueApi() {
    }

    static void register(StubServer s) {
        // Filled by the helper of issue 6.
    }
}
