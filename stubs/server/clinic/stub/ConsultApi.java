/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers
 * the online consultation requests (issue 9); its helper registers them here.
 */
package clinic.stub;

final class ConsultApi {
    private ConsultApi() {
    }

    static void register(StubServer s) {
        // Filled by the helper of issue 9.
    }
}
