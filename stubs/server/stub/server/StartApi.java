// Stand-in for the app's backend: what the start asks for (newest notice, update check, package download).
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.Collections;

import static stub.server.StubServer.data;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.routes;

class StartApi {
    static void register() {
        routes.put("/api/configNotice/newest", r -> {
            JsonNode newest = null;
            for (JsonNode n : data.get("notices")) {
                if (newest == null || n.get("version").asInt() > newest.get("version").asInt()) {
                    newest = n;
                }
            }
            return ok(newest);
        });
        // Answers the download URL of the newest release above appVersion, or blank.
        routes.put("/api/app/version", r -> {
            String version = r.s("appVersion");
            String url = "";
            for (JsonNode n : data.get("releases")) {
                if (n.get("appName").asText().equals(r.s("appName")) && newer(n.get("version").asText(), version)) {
                    version = n.get("version").asText();
                    url = n.get("url").asText();
                }
            }
            return url;
        });
        // Serves each release's package file: a small file made from its name and version.
        for (JsonNode n : data.get("releases")) {
            String file = String.join("", Collections.nCopies(4096, n.get("appName").asText() + " " + n.get("version").asText() + "\n"));
            routes.put(URI.create(n.get("url").asText()).getPath(), r -> file);
        }
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
