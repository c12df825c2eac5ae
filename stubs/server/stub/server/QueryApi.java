// Stand-in for the app's backend: the query endpoints.
package stub.server;

class QueryApi {
    static void register() {
    }
}
