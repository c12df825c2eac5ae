// Stand-in for the app's backend: the authentication endpoints (certification date, photos by year and month, spot checks, upload).
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileNotFoundException;
import java.time.YearMonth;
import java.util.Random;

import static stub.server.StubServer.JSON;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.routes;
import static stub.server.StubServer.user;

class AuthApi {
    private static final Random random = new Random();
    private static final String PASSED = "验证通过", REJECTED = "验证不通过";

    static void register() {
        // data.auth.people: per idNumber, the month of the yearly authentication and the photos ("ago" = months back).
        routes.put("/api/userImage/getCertificationDate", r -> {
            String id = target(r, null);
            if (refusal(id) != null) {
                return refusal(id);
            }
            return ok(JSON.createObjectNode().put("year", year()).put("month", record(id).get("month").asText()));
        });
        // This year's latest photo of the user, or of toIdNumber when acting for them (isDb 1).
        routes.put("/api/userImage/getUserImage", r -> {
            String id = target(r, "1".equals(r.s("isDb")) ? r.s("toIdNumber") : null);
            if (refusal(id) != null) {
                return refusal(id);
            }
            ObjectNode latest = null;
            for (JsonNode ph : photos(id)) {
                latest = ph.get("years").asText().equals(year()) ? (ObjectNode) ph : latest;
            }
            return ok(latest == null ? null : bean(id, latest));
        });
        routes.put("/api/user/getImageByDate", r -> {
            String id = target(r, r.s("idNumber"));
            if (refusal(id) != null) {
                return refusal(id);
            }
            ObjectNode ph = find(id, r.s("year"), r.s("month"));
            return ok(ph == null ? null : bean(id, ph));
        });
        // A gesture is asked for when the person's latest photo was rejected.
        routes.put("/api/userImage/isNeedSpotCheck", r -> {
            String id = target(r, "1".equals(r.s("isDb")) ? r.s("toIdNumber") : null);
            if (refusal(id) != null) {
                return refusal(id);
            }
            ArrayNode photos = photos(id), gestures = (ArrayNode) data.get("auth").get("gestures");
            boolean need = photos.size() > 0 && photos.get(photos.size() - 1).get("status").asText().equals(REJECTED);
            return ok(JSON.createObjectNode().put("needSoptCheck", need)
                    .put("text", need ? gestures.get(random.nextInt(gestures.size())).asText() : null));
        });
        // Multipart: token, isDb, toIdNumber, file. Stores this month's photo, to be reviewed.
        routes.put("/api/userImage/upload", r -> {
            byte[] file = r.multipart();
            if (file == null || file.length > data.get("auth").get("maxFileSize").asInt()) {
                throw new IllegalArgumentException("no file part, or it exceeds the maximum upload size");
            }
            String id = target(r, "1".equals(r.s("isDb")) ? r.s("toIdNumber") : null);
            if (refusal(id) != null) {
                return refusal(id);
            }
            for (JsonNode ph : photos(id)) {
                if (ph.get("years").asText().equals(year()) && ph.get("status").asText().equals(PASSED)) {
                    return fail("本年度已认证通过");
                }
            }
            String month = String.valueOf(YearMonth.now().getMonthValue());
            ObjectNode ph = find(id, year(), month);
            if (ph == null) {
                ph = photos(id).addObject().put("years", year()).put("months", month);
            }
            // The photo is stored as pending (待验证) without any check of its content, and nothing
            // in this route passes or rejects it.
            return ok(bean(id, ph.put("status", "待验证").put("image", file)));
        });
        routes.put("/api/userImage/image", r -> {
            ObjectNode ph = record(r.s("idNumber")) == null ? null : find(r.s("idNumber"), r.s("years"), r.s("months"));
            if (ph == null || !ph.has("image")) {
                throw new FileNotFoundException("no such image");
            }
            return ph.get("image").binaryValue();
        });
    }

    /** The reply when id is no one to authenticate, else null. */
    private static Object refusal(String id) {
        return record(id) == null ? fail("您不是认证对象") : null;
    }

    private static String year() {
        return String.valueOf(YearMonth.now().getYear());
    }

    private static JsonNode record(String id) {
        return id == null ? null : data.get("auth").get("people").get(id);
    }

    /** The person asked about (other, when given) if the token is a user's. */
    private static String target(StubServer.Req r, String other) throws StubServer.TokenError {
        ObjectNode p = user(r);
        return other != null && !other.isEmpty() ? other : p.get("idNumber").asText();
    }

    /** The person's photos, oldest first, each with years and months. */
    private static ArrayNode photos(String id) {
        ArrayNode photos = (ArrayNode) record(id).get("photos");
        for (JsonNode ph : photos) {
            if (ph.has("ago")) {
                YearMonth ym = YearMonth.now().minusMonths(((ObjectNode) ph).remove("ago").asInt());
                ((ObjectNode) ph).put("years", String.valueOf(ym.getYear())).put("months", String.valueOf(ym.getMonthValue()));
            }
        }
        return photos;
    }

    private static ObjectNode find(String id, String year, String month) {
        for (JsonNode ph : photos(id)) {
            if (ph.get("years").asText().equals(year) && ph.get("months").asText().equals(month)) {
                return (ObjectNode) ph;
            }
        }
        return null;
    }

    /** UserImageBean as the app reads it. */
    private static ObjectNode bean(String id, ObjectNode ph) {
        String url = "https://upload.example/api/userImage/image?idNumber=" + id + "&years=" + ph.get("years").asText() + "&months=" + ph.get("months").asText();
        return JSON.createObjectNode().put("imageurl", ph.has("image") ? url : null).put("status", ph.get("status").asText())
                .put("years", ph.get("years").asText()).put("months", ph.get("months").asText());
    }
}
