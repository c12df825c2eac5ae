// Stand-in for the app's backend: ID check, login, registration, SMS codes, passwords, account status, news,
// areas, ID card photos and their recognition, the new insured person's info.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static stub.server.StubServer.JSON;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.person;
import static stub.server.StubServer.routes;
import static stub.server.StubServer.user;
import static stub.server.StubServer.sms;
import static stub.server.StubServer.smsCount;
import static stub.server.StubServer.verified;

public class AccountApi {
    private static final Random random = new Random();
    /** When the last code to each phone was sent. */
    private static final Map<String, Long> sentAt = new HashMap<>();

    static void register() {
        // state 0: no account yet (register), 1: account, 2: account of a new insured person.
        routes.put("/api/userStatus/verifyIdNumber", r -> {
            String id = r.s("idNumber");
            if (id == null || id.length() != 18) {
                return fail("idNumber is error");
            }
            ObjectNode p = person("idNumber", id);
            int state = p == null || !p.hasNonNull("userPwd") ? 0 : p.get("newInsured").asBoolean() ? 2 : 1;
            return ok(Collections.singletonMap("state", state));
        });
        routes.put("/api/user/login_1", r -> {
            ObjectNode p = person("idNumber", r.s("idNumber"));
            if (p == null || !p.hasNonNull("userPwd") || !p.get("userPwd").asText().equals(r.s("userPwd"))) {
                return fail("idNumber or pwd is error");
            }
            p.put("token", UUID.randomUUID().toString().replace("-", ""));
            return ok(baseInfo(p).put("token", p.get("token").asText()));
        });
        routes.put("/api/user/registrationCheckCode", r -> sendCode(r.s("phoneNumber")) ? ok("success") : fail("send sms error"));
        routes.put("/api/user/forgetpwd", r -> {
            ObjectNode p = person("idNumber", r.s("idNumber"));
            if (p == null || !p.path("phoneNumber").asText().equals(r.s("phoneNumber"))) {
                return fail("idNumber or phoneNumber is error");
            }
            return sendCode(r.s("phoneNumber")) ? ok("success") : fail("send sms error");
        });
        routes.put("/api/user/verifyCheckCode", r -> {
            String phone = r.s("phoneNumber");
            long age = System.currentTimeMillis() - sentAt.getOrDefault(phone, 0L);
            if (r.s("checkCode") == null || !r.s("checkCode").equals(sms.get(phone))
                    || age >= data.get("smsValidMinutes").asLong() * 60000) {
                return fail("checkCode is error");
            }
            sms.remove(phone);
            verified.add(r.s("action") + phone);
            return ok(1);
        });
        routes.put("/api/user/applyRegistration", r -> {
            String id = r.s("idNumber");
            ObjectNode p = person("idNumber", id);
            if (id == null || id.length() != 18) {
                return fail("idNumber is error");
            } else if (p != null && p.hasNonNull("userPwd")) {
                return fail("idNumber is registered");
            } else if (p != null && !p.get("userName").asText().equals(r.s("userName"))) {
                return fail("idNumber or userName is error");
            } else if (!verified.remove("userRegister" + r.s("phoneNumber"))) {
                return fail("checkCode is not verified");
            }
            if (p == null) {
                p = data.get("newPerson").deepCopy();
                p.put("idNumber", id).put("userName", r.s("userName"));
                ((ArrayNode) data.get("people")).add(p);
            }
            p.put("userPwd", r.s("userPwd")).put("phoneNumber", r.s("phoneNumber"))
                    .put("token", UUID.randomUUID().toString().replace("-", ""));
            return ok(JSON.createObjectNode().put("idNumber", id).put("userName", p.get("userName").asText())
                    .put("phoneNumber", r.s("phoneNumber")).put("token", p.get("token").asText())
                    .put("isDbr", p.get("isDbr").asInt()));
        });
        routes.put("/api/user/setPassWord", r -> {
            ObjectNode p = person("idNumber", r.s("idNumber"));
            if (p == null || !verified.remove("user_forget_pwd" + p.path("phoneNumber").asText())) {
                return fail("checkCode is not verified");
            }
            p.put("userPwd", r.s("userPwd"));
            return ok("success");
        });
        routes.put("/api/user/modifyPassWord", r -> {
            ObjectNode p = user(r);
            if (!p.get("userPwd").asText().equals(r.s("oldPwd"))) {
                return fail("原密码不正确");
            }
            p.put("userPwd", r.s("newPwd"));
            return ok("success");
        });
        routes.put("/api/user/getUserAllAccountStatus", r -> {
            ObjectNode p = person("idNumber", r.s("idNumber"));
            return p == null || !p.hasNonNull("userPwd") ? fail("idNumber is error") : ok(baseInfo(p));
        });
        // The token's person's flexible-employment level: "0" pays the premiums, "1" claims the pension.
        routes.put("/api/userFiexibleInsurance/getFiexibleAccountInfo", r -> {
            JsonNode a = user(r).get("accounts");
            return a.path("linghuo_isVaild").asBoolean() ? ok(JSON.createObjectNode().put("userLevel", a.get("linghuo_userLevel").asText()))
                    : fail("您不是该险种参保人员");
        });
        routes.put("/api/user/getMyRecentNews", r -> {
            ObjectNode p = user(r);
            return ok(p.get("news"));
        });
        routes.put("api.example/api/sysBpsGroup/getGroup", r -> ok(StubServer.children("areaGroups", r.s("id"))));
        // Multipart, file part "file": keeps the picture and answers its address as plain text.
        routes.put("upload.example/api/images", r -> {
            String url = "https://upload.example:8083/images/" + UUID.randomUUID() + ".jpg";
            images().put(url, r.multipart());
            return url;
        });
        // Reads an uploaded ID card picture: the card on record for that picture's content, if any.
        routes.put("api.example/api/userImage/uploadIdCard", r -> {
            JsonNode image = images().get(String.valueOf(r.s("idCardUrl")));
            if (image == null) {
                return fail("idCardUrl is error");
            }
            // No reading of the picture happens here: the card comes from a fixed table in
            // data.idCards, keyed by the SHA-1 of the uploaded bytes, so only pictures listed
            // there are recognized.
            JsonNode card = data.get("idCards").get(digest(image.binaryValue()));
            return card == null ? fail("no id card recognized") : ok(card);
        });
        // The new insured person's info: creates or updates the person, who is then no longer new.
        routes.put("api.example/api/user/updateUserInfo", r -> {
            String id = r.s("idNumber");
            ObjectNode p = person("idNumber", id);
            for (String image : new String[]{"positiveImageUrl", "reverseImageUrl", "homePageUrl1", "homePageUrl2"}) {
                if (!images().has(String.valueOf(r.s(image)))) {
                    return fail(image + " is error");
                }
            }
            if (id == null || id.length() != 18 || r.s("userName") == null || r.s("phoneNumber") == null) {
                return fail("idNumber, userName or phoneNumber is error");
            } else if (p != null && !p.get("userName").asText().equals(r.s("userName"))) {
                return fail("idNumber or userName is error");
            } else if (p == null) {
                p = data.get("newPerson").deepCopy();
                p.put("idNumber", id).put("userName", r.s("userName")).put("phoneNumber", r.s("phoneNumber"));
                ((ArrayNode) data.get("people")).add(p);
            }
            p.put("newInsured", false).set("info", r.p);
            return ok(JSON.createObjectNode().put("idNumber", id).put("userName", r.s("userName"))
                    .put("phoneNumber", p.get("phoneNumber").asText()).put("isDbr", p.get("isDbr").asInt())
                    .put("familRegisterCity", r.s("familRegisterCity")).put("familRegisterArea", r.s("familRegisterArea"))
                    .put("familRegisterAddress", r.s("familRegisterAddress")));
        });
    }

    /** UserBaseInfo as the app reads it. */
    private static ObjectNode baseInfo(ObjectNode p) {
        ObjectNode info = JSON.createObjectNode().put("idNumber", p.get("idNumber").asText())
                .put("userName", p.get("userName").asText()).put("isDbr", p.get("isDbr").asInt())
                .put("phoneNumber", p.get("phoneNumber").asText());
        return info.setAll((ObjectNode) p.get("accounts"));
    }

    /** Sends (logs) a new code unless the phone had its day's share. */
    private static boolean sendCode(String phone) {
        int count = smsCount.getOrDefault(phone, 0);
        if (phone == null || count >= data.get("smsDailyLimit").asInt()) {
            return false;
        }
        smsCount.put(phone, count + 1);
        sentAt.put(phone, System.currentTimeMillis());
        sms.put(phone, String.format("%06d", random.nextInt(1000000)));
        // The code is only printed to standard output here, not sent to the phone as an SMS, so a
        // test has to take it from that output or from the sms map.
        System.out.println("stub: SMS to " + phone + ": " + sms.get(phone));
        return true;
    }

    /** The uploaded pictures by address (part of the state, so a reset drops them). */
    private static ObjectNode images() {
        return data.has("images") ? (ObjectNode) data.get("images") : data.putObject("images");
    }

    /** The SHA-1 of a picture, in hex: how a picture's content is looked up. */
    public static String digest(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
