// Stand-in for the app's backend: the query endpoints (payment records, monthly photos, grants, card, medical claims).
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.StubServer.JSON;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.person;
import static stub.server.StubServer.routes;
import static stub.server.StubServer.user;

class QueryApi {
    private static final List<String> PENSION = Arrays.asList("0", "1", "3"), MEDICAL = Arrays.asList("2", "4");

    static void register() {
        // Own records (isDb 0), or those the user paid for others (isDb 1); by insurance types and name.
        routes.put("/api/userPayPension/getPayPensionList", r -> {
            ObjectNode p = user(r);
            String me = p.get("idNumber").asText(), name = r.s("userName");
            boolean agency = "1".equals(r.s("isDb"));
            List<String> types = Arrays.asList(String.valueOf(r.s("insuranceType")).split(","));
            ArrayNode out = JSON.createArrayNode();
            for (Iterator<Map.Entry<String, JsonNode>> it = data.get("payRecords").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                ObjectNode owner = person("idNumber", e.getKey());
                String ownerName = owner == null ? "" : owner.get("userName").asText();
                for (JsonNode rec : e.getValue()) {
                    boolean whose = agency ? rec.get("paidBy").asText().equals(me) && !e.getKey().equals(me) : e.getKey().equals(me);
                    if (whose && types.contains(rec.get("insuranceType").asText()) && (name == null || ownerName.contains(name))) {
                        out.add(((ObjectNode) rec.deepCopy()).put("userName", ownerName));
                    }
                }
            }
            return ok(out);
        });
        // Month -> status of the user's authentication photos (the auth state; "ago" = months back) in the year asked.
        routes.put("/api/user/getUserMonthPhoto", r -> {
            ObjectNode p = user(r);
            ObjectNode out = JSON.createObjectNode();
            for (JsonNode ph : data.path("auth").path("people").path(p.get("idNumber").asText()).path("photos")) {
                YearMonth ym = ph.has("ago") ? YearMonth.now().minusMonths(ph.get("ago").asInt())
                        : YearMonth.of(ph.get("years").asInt(), ph.get("months").asInt());
                if (String.valueOf(ym.getYear()).equals(r.s("year"))) {
                    out.put(String.valueOf(ym.getMonthValue()), ph.get("status").asText());
                }
            }
            return ok(out);
        });
        routes.put("/api/grant/getGrantList", r -> {
            ObjectNode p = user(r);
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode g : data.get("grants").path(p.get("idNumber").asText())) {
                if (g.get("insuranceType").asText().equals(r.s("insuranceType"))) {
                    out.add(g);
                }
            }
            return ok(out);
        });
        routes.put("/api/user/getUserAllAccountInfo", r -> {
            ObjectNode p = user(r);
            return ok(card(p));
        });
        routes.put("/api/userMedicalProgress/MyExpenselList", r -> {
            ObjectNode p = user(r);
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode c : data.get("medicalClaims").path(p.get("idNumber").asText())) {
                out.add(bean(p.get("idNumber").asText(), c));
            }
            return ok(out);
        });
        routes.put("/api/userMedicalProgress/load", r -> {
            for (Iterator<Map.Entry<String, JsonNode>> it = data.get("medicalClaims").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                for (JsonNode c : e.getValue()) {
                    if (c.get("id").asText().equals(r.s("id"))) {
                        return ok(bean(e.getKey(), c));
                    }
                }
            }
            return fail("record is not exist");
        });
        routes.put("/api/userMedicalProgress/handleInfo", r -> {
            ObjectNode c = ownClaim(r);
            return c == null ? fail("token is error") : ok(c.get("log"));
        });
        // Only a claim waiting for the person's confirmation can be confirmed.
        routes.put("/api/userMedicalProgress/confirm", r -> {
            ObjectNode c = ownClaim(r);
            if (c == null) {
                return fail("token is error");
            } else if (!"待确认".equals(c.get("status").asText())) {
                return fail("该报销单不是待确认状态");
            }
            long now = System.currentTimeMillis();
            c.put("status", "已完成").put("lastModifyTime", now);
            ((ArrayNode) c.get("log")).addObject().put("createTime", now).put("status", "已完成").put("remark", r.s("remark"));
            return ok(bean(person("token", r.s("token")).get("idNumber").asText(), c));
        });
    }

    /** The claim of the given id belonging to the token's person, or null. */
    private static ObjectNode ownClaim(StubServer.Req r) throws StubServer.TokenError {
        for (JsonNode c : data.get("medicalClaims").path(user(r).get("idNumber").asText())) {
            if (c.get("id").asText().equals(r.s("id"))) {
                return (ObjectNode) c;
            }
        }
        return null;
    }

    /** A claim as MedicineRecordBean: without its log, with its owner's ID number and name. */
    private static ObjectNode bean(String owner, JsonNode c) {
        ObjectNode out = c.deepCopy();
        out.remove("log");
        return out.put("idNumber", owner).put("userName", person("idNumber", owner).get("userName").asText());
    }

    /** SocialCardInfo: stored balances, paid years from the person's own paid records, statuses from the account, latest claim. */
    private static ObjectNode card(ObjectNode p) {
        String id = p.get("idNumber").asText();
        JsonNode a = p.get("accounts"), records = data.get("payRecords").path(id);
        ObjectNode out = JSON.createObjectNode().put("basicMoney", "0.00").put("medicalMoney", "0.00");
        if (data.get("cards").has(id)) {
            out.setAll((ObjectNode) data.get("cards").get(id).deepCopy());
        }
        for (List<String> types : Arrays.asList(PENSION, MEDICAL)) {
            Set<String> years = new HashSet<>();
            for (JsonNode rec : records) {
                if (rec.get("status").asInt() == 1 && types.contains(rec.get("insuranceType").asText())) {
                    years.add(rec.get("years").asText());
                }
            }
            out.put(types == PENSION ? "basicPayYear" : "medicalPayYear", String.valueOf(years.size()));
        }
        // A retired person (level "1") pays no more; the card shows the monthly certification instead.
        out.put("basicPayStatus", "1".equals(a.path("yanglao_userLevel").asText()) ? "-" : a.path("yanglao_payStatus").asText())
                .put("basicCertification", a.path("yanglao_CertificationStatus").asText())
                .put("medicalPayStatus", a.path("yiliao_payStatus").asText());
        JsonNode latest = null;
        for (JsonNode c : data.get("medicalClaims").path(id)) {
            if (latest == null || c.get("lastModifyTime").asLong() > latest.get("lastModifyTime").asLong()) {
                latest = c;
            }
        }
        if (latest != null) {
            out.put("medicalProgressCode", latest.get("code").asText()).put("medicalProgressStatus", latest.get("status").asText())
                    .put("medicalProgressTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(latest.get("lastModifyTime").asLong())));
        }
        return out;
    }
}
