// Stand-in for the app's backend: the agency endpoints.
package stub.server;

class AgencyApi {
    static void register() {
    }
}
