// Stand-in for the app's backend: the agency endpoints (the people a user pays or authenticates for).
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Iterator;

import static stub.server.StubServer.JSON;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.person;
import static stub.server.StubServer.routes;
import static stub.server.StubServer.user;

class AgencyApi {
    private static final String[] ACCOUNTS = {"yanglao", "linghuo", "yiliao", "qiye"};

    static void register() {
        // data.agency: per agent's idNumber, relations {id, idNumber, dbType 0 pay / 1 auth, status, insuranceType}.
        routes.put("/api/dbUserInfo/getMyDbUserList", r -> {
            ObjectNode p = user(r);
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode a : relations(p)) {
                ObjectNode who = person("idNumber", a.get("idNumber").asText());
                if (in(r.s("type"), a.get("dbType")) && in(r.s("status"), a.get("status"))
                        && in(r.s("insuranceType"), a.get("insuranceType"))
                        && who.get("userName").asText().contains(r.p.path("userName").asText(""))) {
                    out.add(((ObjectNode) a).deepCopy().put("userName", who.get("userName").asText()));
                }
            }
            return ok(out);
        });
        routes.put("/api/dbUserInfo/addDbUser", r -> {
            ObjectNode p = user(r);
            String code = r.s("userCode");
            ObjectNode who = person("idNumber", code == null ? r.s("idNumber") : data.path("staffNumbers").path(code).asText(null));
            String name = r.p.path("userName").asText("");
            if (who == null || !name.isEmpty() && !name.equals(who.get("userName").asText())) {
                return fail("idNumber or userName is error");
            }
            String insuranceType = r.s("insuranceType");
            if ("0".equals(r.s("type")) && insuranceType != null
                    && !who.get("accounts").path(ACCOUNTS[Integer.parseInt(insuranceType)] + "_isVaild").asBoolean()) {
                return fail("该人员未参加此险种");
            }
            for (int i = 0; insuranceType == null && i < ACCOUNTS.length; i++) {
                if (who.get("accounts").path(ACCOUNTS[i] + "_isVaild").asBoolean()) {
                    insuranceType = String.valueOf(i);
                }
            }
            long id = 1;
            for (JsonNode a : data.get("agency")) {
                for (JsonNode b : a) {
                    id = Math.max(id, b.get("id").asLong() + 1);
                }
            }
            ObjectNode a = relations(p).addObject().put("id", id).put("idNumber", who.get("idNumber").asText())
                    .put("dbType", r.s("type")).put("status", "1".equals(r.s("type")) ? "代办" : "代缴")
                    .put("insuranceType", insuranceType);
            return ok(a.deepCopy().put("userName", who.get("userName").asText()));
        });
        routes.put("/api/dbUserInfo/deleteDbUser", r -> {
            ObjectNode p = user(r);
            for (Iterator<JsonNode> it = relations(p).iterator(); it.hasNext(); ) {
                if (it.next().get("id").asText().equals(r.s("id"))) {
                    it.remove();
                    return ok(1);
                }
            }
            return fail("id is error");
        });
    }

    /** The agent's relations, made empty on first use. */
    private static ArrayNode relations(ObjectNode agent) {
        ObjectNode agency = (ObjectNode) data.get("agency");
        String id = agent.get("idNumber").asText();
        return agency.has(id) ? (ArrayNode) agency.get(id) : agency.putArray(id);
    }

    /** Whether value is one of the comma-separated filter's items; no filter takes every value. */
    private static boolean in(String filter, JsonNode value) {
        return filter == null || filter.isEmpty() || Arrays.asList(filter.split(",")).contains(value.asText());
    }
}
