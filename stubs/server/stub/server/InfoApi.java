// Stand-in for the app's backend: the information endpoints.
package stub.server;

class InfoApi {
    static void register() {
    }
}
