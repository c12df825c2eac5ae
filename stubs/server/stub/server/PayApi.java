// Stand-in for the app's backend: pay categories, the payment check, the billing page, payment evidence and its QR
// code, medical accounts and payers.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static stub.server.StubServer.JSON;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.person;
import static stub.server.StubServer.routes;
import static stub.server.StubServer.user;

public class PayApi {
    /** Account flag prefix of insurance types 0, 1 and 2. */
    private static final List<String> FLAGS = Arrays.asList("yanglao", "linghuo", "yiliao");

    private static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private static StubServer.Api safe(StubServer.Api api) {
        return r -> {
            try {
                return api.call(r);
            } catch (Failure e) {
                return fail(e.getMessage());
            }
        };
    }

    static void register() {
        // The categories of the type; for a known payer only those of the payer's level, no data if not insured.
        routes.put("/api/userPayPension/getPayCateGory", safe(r -> {
            int type = type(r);
            ObjectNode p = payer(r);
            JsonNode all = data.get("payCategories").get(String.valueOf(type));
            if (p == null) {
                return ok(all);
            } else if (!p.path("accounts").path(FLAGS.get(type) + "_isVaild").asBoolean()) {
                return StubServer.reply(0, "您不是该险种参保人员", null);
            }
            String level = type == 2 ? medical(p.get("idNumber").asText()).path("userAttribute").asText()
                    : p.path("accounts").path(FLAGS.get(type) + "_userLevel").asText();
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode c : all) {
                if (!c.has("level") || c.get("level").asText().equals(level)) {
                    out.add(c);
                }
            }
            return ok(out);
        }));
        // This year's order of the payer (status 1 paid), a paid record if the account says paid, or null.
        routes.put("/api/userPayPension/verifyPay", safe(r -> {
            int type = type(r);
            ObjectNode p = need(payer(r));
            ObjectNode out = null;
            for (JsonNode o : data.get("payOrders")) {
                if (o.get("idNumber").asText().equals(p.get("idNumber").asText()) && o.get("insuranceType").asInt() == type
                        && o.get("years").asText().equals(year(type))) {
                    out = (ObjectNode) o;
                }
            }
            if (p.path("accounts").path(FLAGS.get(type) + "_payStatus").asText().equals("已缴费")) {
                out = (out == null ? order(p, type) : out.deepCopy()).put("status", 1);
            }
            return ok(out);
        }));
        // The billing page: records the order and answers it unpaid; markPaid is the only way to pay it.
        routes.put("/api/userPayPension/pay", safe(r -> {
            int type = type(r);
            ObjectNode p = need(payer(r));
            ObjectNode by = r.s("token") == null ? null : person("token", r.s("token"));
            if (r.s("actualMoney") == null || !r.s("actualMoney").matches("\\d+(\\.\\d+)?")) {
                throw new Failure("actualMoney is error");
            }
            ObjectNode o = order(p, type).put("orderNo", "P" + (data.get("payOrders").size() + 1))
                    .put("paidBy", by == null ? null : by.get("idNumber").asText())
                    .put("actualMoney", r.s("actualMoney"))
                    .put("status", 0);
            ((ArrayNode) data.get("payOrders")).add(o);
            return page(o);
        }));
        routes.put("/api/userPayPension/evidence", r -> {
            JsonNode o = paidOrder(r.s("orderNo"));
            return o == null ? "没有此缴费凭证" : page(o);
        });
        // Payment evidence: the paid orders for or by the user.
        routes.put("api.example/api/userPayPension/getPayPensionList", safe(r -> {
            String id = user(r).get("idNumber").asText();
            List<String> types = Arrays.asList(String.valueOf(r.s("insuranceType")).split(","));
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode o : data.get("payOrders")) {
                if (o.get("status").asInt() == 1 && types.contains(o.get("insuranceType").asText())
                        && (id.equals(o.get("idNumber").asText()) || id.equals(o.path("paidBy").asText()))) {
                    out.add(o);
                }
            }
            return ok(out);
        }));
        // An evidence QR code holds its order number (the raw body, read as a lone form key); answers its page's URL.
        routes.put("/api/desqr", r -> {
            JsonNode o = r.p.size() == 1 ? paidOrder(r.p.fieldNames().next()) : null;
            return o == null ? "无效的二维码" : "https://pension.example/api/userPayPension/evidence?orderNo=" + o.get("orderNo").asText();
        });
        routes.put("/api/userAccountDetails/getAccountInfo", safe(r -> {
            ObjectNode p = r.s("token") != null ? user(r) : need(person("idNumber", r.s("idNumber")));
            return ok(((ObjectNode) p.get("accounts")).deepCopy().put("idNumber", p.get("idNumber").asText())
                    .put("userName", p.get("userName").asText()));
        }));
        routes.put("/api/userMedicalInsurance/getMedicalByIdNumber", safe(r -> ok(medical(r.s("idNumber")))));
        routes.put("/api/userMedicalInsurance/updateMedicalByIdNumber", safe(r -> {
            ObjectNode m = medical(r.s("idNumber"));
            for (String key : new String[]{"city", "area", "community", "street", "school"}) {
                if (r.s(key) != null) {
                    m.put(key, r.s(key));
                }
            }
            return ok(m);
        }));
        routes.put("/api/userMedicalInsurance/getSchoolList", r -> ok(data.get("schools")));
        routes.put("service.example/api/sysBpsGroup/getGroup", r -> ok(StubServer.children("addrGroups", r.s("id"))));
        // A payer insured in the type: by ID number and name (type 0), staff number (type 1) or ID number (type 2).
        routes.put("/api/dbUserInfo/findUser", safe(r -> {
            int type = type(r);
            String id = type == 1 ? data.path("staffNumbers").path(String.valueOf(r.s("idNumber"))).asText(null) : r.s("idNumber");
            ObjectNode p = person("idNumber", id);
            if (p == null || type == 0 && !p.get("userName").asText().equals(r.s("userName"))) {
                return fail("未找到该人员");
            } else if (!p.path("accounts").path(FLAGS.get(type) + "_isVaild").asBoolean()) {
                return fail("该人员未参加此险种");
            }
            return ok(JSON.createObjectNode().put("idNumber", id).put("userName", p.get("userName").asText())
                    .put("userLevel", type == 2 ? medical(id).get("userAttribute").asText()
                            : p.get("accounts").get(FLAGS.get(type) + "_userLevel").asText()));
        }));
    }

    /** The billing service's confirmation of an order, which also makes its payment record: only a test calls it. */
    public static void markPaid(String orderNo) {
        synchronized (StubServer.class) {
            for (JsonNode o : data.get("payOrders")) {
                if (o.get("orderNo").asText().equals(orderNo)) {
                    ((ObjectNode) o).put("status", 1).put("payTime", System.currentTimeMillis());
                    ((ObjectNode) person("idNumber", o.get("idNumber").asText()).get("accounts"))
                            .put(FLAGS.get(o.get("insuranceType").asInt()) + "_payStatus", "已缴费");
                    // The payment record the queries and the card's years paid read.
                    ((ObjectNode) data.get("payRecords")).withArray(o.get("idNumber").asText()).addObject()
                            .put("insuranceType", o.get("insuranceType").asText()).put("years", o.get("years").asText())
                            .put("months", String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1))
                            .put("actualMoney", o.get("actualMoney").asText()).put("status", 1)
                            .put("payTime", o.get("payTime").asLong()).set("paidBy", o.get("paidBy"));
                }
            }
        }
    }

    /** The person paid for: toIdNumber when isDb is "1", else the token's; null when neither is sent. */
    private static ObjectNode payer(StubServer.Req r) throws StubServer.TokenError {
        if ("1".equals(r.s("isDb"))) {
            return need(person("idNumber", r.s("toIdNumber")));
        }
        return r.s("token") == null ? null : user(r);
    }

    private static ObjectNode need(ObjectNode p) {
        if (p == null) {
            throw new Failure("idNumber is error");
        }
        return p;
    }

    private static int type(StubServer.Req r) {
        int type = r.p.path("insuranceType").asInt(-1);
        if (type < 0 || type >= FLAGS.size()) {
            throw new Failure("insuranceType is error");
        }
        return type;
    }

    private static ObjectNode medical(String idNumber) {
        JsonNode m = data.get("medicalAccounts").get(String.valueOf(idNumber));
        if (m == null) {
            throw new Failure("未查询到该人员的医保信息");
        }
        return (ObjectNode) m;
    }

    /** The year paid for: medical insurance is paid for the next year. */
    private static String year(int type) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + (type == 2 ? 1 : 0));
    }

    private static ObjectNode order(ObjectNode p, int type) {
        return JSON.createObjectNode().put("idNumber", p.get("idNumber").asText()).put("userName", p.get("userName").asText())
                .put("insuranceType", String.valueOf(type)).put("years", year(type));
    }

    private static JsonNode paidOrder(String orderNo) {
        for (JsonNode o : data.get("payOrders")) {
            if (o.get("orderNo").asText().equals(orderNo) && o.get("status").asInt() == 1) {
                return o;
            }
        }
        return null;
    }

    private static String page(JsonNode o) {
        return "缴费订单 " + o.get("orderNo").asText() + "\n缴费人：" + o.get("userName").asText() + "\n缴费年份："
                + o.get("years").asText() + "\n险种：" + o.get("insuranceType").asText() + "\n金额："
                + o.get("actualMoney").asText() + "元\n状态：" + (o.get("status").asInt() == 1 ? "已支付" : "未支付");
    }
}
