// Stand-in for the app's backend: the information endpoints.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static stub.server.StubServer.JSON;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.routes;
import static stub.server.StubServer.user;

class InfoApi {
    static void register() {
        routes.put("/api/sysAnnouncement/list", r -> {
            ArrayNode list = JSON.createArrayNode();
            for (JsonNode a : data.get("announcements")) {
                list.addObject().put("name", a.get("name").asText()).put("type", a.get("type").asText())
                        .put("createTime", a.get("createTime").asLong())
                        .put("url", "https://pension-api.example/api/sysAnnouncement/page?id=" + a.get("id").asText());
            }
            return ok(list);
        });
        routes.put("/api/sysAnnouncement/page", r -> {
            JsonNode a = byId("announcements", r.s("id"));
            return a == null ? "no such page" : a.get("name").asText() + "\n\n" + a.get("content").asText();
        });
        routes.put("/api/questionFeekBack/list", r -> ok(data.get("questions")));
        routes.put("/api/questionFeekBack/load", r -> {
            JsonNode q = byId("questions", r.s("id"));
            return q == null ? fail("question not found") : ok(q);
        });
        routes.put("/api/questionFeekBack/save", r -> {
            ObjectNode p = user(r);
            if (blank(r.s("title")) || blank(r.s("content"))) {
                return fail("title or content is empty");
            }
            ArrayNode questions = (ArrayNode) data.get("questions");
            ObjectNode q = questions.addObject().put("id", questions.size()).put("idNumber", p.get("idNumber").asText())
                    .put("title", r.s("title")).put("content", r.s("content"));
            q.putArray("comments");
            return ok(q);
        });
        routes.put("/api/questionFeekBack/saveComments", r -> {
            ObjectNode p = user(r);
            JsonNode q = byId("questions", r.s("parentId"));
            if (q == null || blank(r.s("content"))) {
                return fail(q == null ? "question not found" : "content is empty");
            }
            return ok(((ArrayNode) q.get("comments")).addObject().put("userName", p.get("userName").asText())
                    .put("content", r.s("content")).put("createTime", System.currentTimeMillis()));
        });
        routes.put("/api/userFiexibleInsurance/validationCode", r -> link(r, "flexible"));
        routes.put("/api/enterpriseFiexibleInsurance/validationCode", r -> link(r, "enterprise"));
    }

    /** Links the person's own enterprise or flexible-employment number to the account. */
    private static Object link(StubServer.Req r, String kind) throws StubServer.TokenError {
        ObjectNode p = user(r);
        for (JsonNode n : data.get("employeeNumbers")) {
            if (n.get("kind").asText().equals(kind) && n.get("userCode").asText().equals(r.s("userCode"))) {
                if (!n.get("idNumber").equals(p.get("idNumber"))) {
                    return fail("userCode does not belong to this user");
                }
                ((ObjectNode) n).put("linkedType", r.s("type"));
                return ok("关联成功：" + r.s("userCode"));
            }
        }
        return fail("userCode not found");
    }

    private static JsonNode byId(String list, String id) {
        for (JsonNode n : data.get(list)) {
            if (n.get("id").asText().equals(id)) {
                return n;
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
