/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers
 * the requests of the user's own pages (issue 8); its helper registers them here.
 */
package clinic.stub;

final class MineApi {
    private MineApi() {
    }

    static void register(StubServer s) {
        // Filled by the helper of issue 8.
    }
}
