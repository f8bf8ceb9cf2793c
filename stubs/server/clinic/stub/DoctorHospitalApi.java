/*
 * Part of the server replacement for the app's backend, which can't be had here. It answers
 * the doctor and hospital requests (issue 5); its helper registers them here.
 */
package clinic.stub;

final class DoctorHospitalApi {
    private DoctorHospitalApi() {
    }

    static void register(StubServer s) {
        // Filled by the helper of issue 5.
    }
}
