/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers
 * the account requests (issue 4); its helper registers them here.
 */
package clinic.stub;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StubServer s) {
        // Filled by the helper of issue 4.
    }
}
