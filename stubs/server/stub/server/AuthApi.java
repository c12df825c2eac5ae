// Stand-in for the app's backend: the authentication endpoints.
package stub.server;

class AuthApi {
    static void register() {
    }
}
