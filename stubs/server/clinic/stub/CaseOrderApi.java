/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers
 * the case order and payment requests (issue 7); its helper registers them here.
 */
package clinic.stub;

final class CaseOrderApi {
    private CaseOrderApi() {
    }

    static void register(StubServer s) {
        // Filled by the helper of issue 7.
    }
}
