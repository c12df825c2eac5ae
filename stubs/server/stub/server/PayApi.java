// Stand-in for the app's backend: the payment endpoints.
package stub.server;

class PayApi {
    static void register() {
    }
}
