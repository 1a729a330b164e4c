package com.zaltavik.mouta.stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend (Api.baseUrl): every path of the app, with state in memory. Replies
 * are JSON; errors are a non-2xx status with {"error": code} (401 only for an unknown or replaced
 * token, then {"error":"unauthorized"}, plus "X-Kozi-Reason: replaced" when a newer login took
 * the account's session). Work that needs an AI is done by AiStandIn, billing by Billing.
 * Handlers run one at a time under this object's lock; Voice takes the same lock.
 */
final class Backend {
    static final long MIN = 60_000L, CODE_TTL = 15 * MIN, ONLINE = 30_000L, INVITE_TTL = 60_000L;
    static final List<String> LEVELS = List.of("A1", "A2", "B1", "B2");
    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    static final class Fail extends RuntimeException {
        final int status;
        final JSONObject body;
        String reason;

        Fail(int status, String code) {
            super(code, null, false, false);
            this.status = status;
            this.body = new JSONObject(Map.of("error", code));
        }

        Fail with(String k, Object v) {
            try {
                body.put(k, v);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    static final class User {
        String id, email, pw, publicId, refCode, device, status = "active", referredBy, plan, token, key4;
        boolean verified, lifetime;
        long createdAt, until, paidUntil, lastSeen, warnedAt, lastViolation, lastChat, totalMs;
        int warnings, violations, bonusDays, messages, failedLogins;
        long failedSince;
        String[] code; // {purpose, code, expiresAt, sentAt, tries}
        final Map<String, Long> usedMs = new HashMap<>();
        final List<long[]> earnings = new ArrayList<>(); // {amountAr, at}
        final List<Long> chatTimes = new ArrayList<>();
        // partner
        String searchLevel, room, inviteOut, notice, noticeBy;
    }

    static final class Room {
        String id, a, b, level, mode, exam;
        boolean left;
    }

    final StubServer server;
    final Billing billing = new Billing(this);
    final SecureRandom rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), replaced = new HashMap<>();
    final Set<String> admins = new HashSet<>(), collaborators = new HashSet<>();
    final Map<String, JSONObject> invites = new LinkedHashMap<>();
    final Map<String, Room> rooms = new HashMap<>();
    final Map<String, Voice.Exam> exams = new HashMap<>();
    final JSONArray chat = new JSONArray(), payments = new JSONArray(), checkouts = new JSONArray(),
            withdrawals = new JSONArray();
    final JSONObject config = defaults();
    int seq;

    Backend(StubServer server) {
        this.server = server;
    }

    static JSONObject defaults() {
        try {
            return new JSONObject()
            .put("free", new JSONObject().put("amount", 10).put("unit", "minutes")).put("trialDays", 7)
            .put("plans", new JSONObject().put("h1", plan(900, 15000)).put("h2", plan(1800, 25000))
                    .put("h3", plan(3600, 40000)))
            .put("subscriptionDays", 30).put("remindersEnabled", true).put("ownKeysEnabled", false)
            .put("minVersionCode", 0).put("lifetimeEmails", new JSONArray())
            .put("referral", new JSONObject().put("enabled", true).put("percent", 20).put("months", 6)
                    .put("bonusDays", 3).put("holdDays", 14).put("minWithdrawAr", 5000));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject plan(int seconds, int price) throws org.json.JSONException {
        return new JSONObject().put("secondsPerDay", seconds).put("priceAr", price);
    }

    // ---------------------------------------------------------------- plumbing

    MockResponse handle(RecordedRequest r) {
        String full = r.getPath() == null ? "/" : r.getPath();
        int q = full.indexOf('?');
        String path = q < 0 ? full : full.substring(0, q);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String kv : full.substring(q + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) query.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (this) {
            try {
                if (path.startsWith("/updates/")) return updateFile(r, path);
                String text = r.getBody().readUtf8();
                JSONObject in = text.isBlank() ? new JSONObject() : new JSONObject(text);
                return json(200, route(r.getMethod() + " " + path, in, query, r));
            } catch (Fail f) {
                MockResponse m = json(f.status, f.body);
                return f.reason == null ? m : m.setHeader("X-Kozi-Reason", f.reason);
            } catch (org.json.JSONException e) {
                return json(400, new JSONObject(Map.of("error", "bad_request")));
            } catch (Exception e) {
                e.printStackTrace();
                return json(500, new JSONObject(Map.of("error", "server")));
            }
        }
    }

    static MockResponse json(int status, JSONObject o) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    User auth(RecordedRequest r) {
        String h = r.getHeader("Authorization");
        String t = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
        User u = users.get(tokens.get(t));
        if (u == null) {
            Fail f = new Fail(401, "unauthorized");
            f.reason = replaced.containsKey(t) ? "replaced" : null;
            throw f;
        }
        u.lastSeen = System.currentTimeMillis();
        return u;
    }

    User userByToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    User userByEmail(String email) {
        String e = email == null ? "" : email.trim().toLowerCase();
        for (User u : users.values()) if (u.email.equals(e)) return u;
        return null;
    }

    User userByPublicId(String id) {
        for (User u : users.values()) if (u.publicId.equals(id)) return u;
        return null;
    }

    boolean isAdmin(User u) {
        return admins.contains(u.email);
    }

    String random(int n, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
        return s.toString();
    }

    static String hash(String password, String salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 20000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return salt + ":" + hex(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String email(JSONObject in) throws Exception {
        String e = in.optString("email").trim().toLowerCase();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "invalid_email");
        return e;
    }

    static String level(String l) throws Exception {
        if (!LEVELS.contains(l)) throw new Fail(400, "level_invalid");
        return l;
    }

    void sendCode(User u, String purpose) throws Exception {
        long now = System.currentTimeMillis();
        if (u.code != null && now - Long.parseLong(u.code[3]) < MIN) throw new Fail(429, "wait_before_resend");
        String c = String.format("%06d", rnd.nextInt(1_000_000));
        u.code = new String[]{purpose, c, String.valueOf(now + CODE_TTL), String.valueOf(now), "0"};
        server.mail(u.email, purpose, c);
    }

    void checkCode(User u, String purpose, String code) throws Exception {
        String[] c = u == null ? null : u.code;
        if (c == null || !c[0].equals(purpose)) throw new Fail(400, "bad_code");
        if (System.currentTimeMillis() > Long.parseLong(c[2])) throw new Fail(410, "code_expired");
        if (Integer.parseInt(c[4]) >= 5) throw new Fail(429, "too_many");
        if (!c[1].equals(code.trim())) {
            c[4] = String.valueOf(Integer.parseInt(c[4]) + 1);
            throw new Fail(400, "bad_code");
        }
        u.code = null;
    }

    /** One active session per account: a new login replaces the old token. */
    JSONObject session(User u) throws Exception {
        if (u.token != null) {
            tokens.remove(u.token);
            replaced.put(u.token, u.id);
            server.voice.revoke(u.id, u.token, "replaced");
        }
        u.token = random(40, ALNUM);
        tokens.put(u.token, u.id);
        u.lastSeen = System.currentTimeMillis();
        return new JSONObject().put("token", u.token).put("email", u.email);
    }

    void endSessions(User u) throws Exception {
        if (u.token != null) {
            tokens.remove(u.token);
            server.voice.revoke(u.id, u.token, "ended");
        }
        u.token = null;
    }

    User referrer(String code, String device, User self) throws Exception {
        if (!config.getJSONObject("referral").optBoolean("enabled", true)) throw new Fail(403, "referral_disabled");
        String c = code.trim().toUpperCase();
        for (User r : users.values()) {
            if (c.equals(r.refCode)) {
                if (r == self || (r.device != null && r.device.equals(device))) throw new Fail(409, "referral_self");
                return r;
            }
        }
        throw new Fail(404, "referral_unknown");
    }

    // ---------------------------------------------------------------- routes

    JSONObject route(String key, JSONObject in, Map<String, String> q, RecordedRequest r) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject ok = new JSONObject();
        switch (key) {
            case "POST /auth/register": {
                String e = email(in), pw = in.optString("password"), device = in.optString("device"), ref = in.optString("referral").trim();
                User u = userByEmail(e);
                if (u != null && u.verified) throw new Fail(409, "email_taken");
                if (pw.length() < 8) throw new Fail(400, "weak_password");
                User referrer = ref.isEmpty() ? null : referrer(ref, device, u);
                if (u == null) {
                    int same = 0;
                    for (User o : users.values()) if (device.equals(o.device)) same++;
                    if (same >= 5) throw new Fail(429, "too_many");
                    u = new User();
                    u.id = "u" + ++seq;
                    u.email = e;
                    u.createdAt = now;
                    do u.publicId = "KZ-" + random(6, ALNUM); while (userByPublicId(u.publicId) != null);
                    do u.refCode = random(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"); while (referrer(u.refCode) != null);
                    users.put(u.id, u);
                }
                u.device = device;
                u.pw = hash(pw, random(16, ALNUM));
                if (referrer != null && u.referredBy == null) {
                    u.referredBy = referrer.id;
                    u.bonusDays = config.getJSONObject("referral").optInt("bonusDays");
                }
                u.code = null;
                sendCode(u, "verify");
                return ok;
            }
            case "POST /auth/verify": {
                User u = userByEmail(email(in));
                checkCode(u, "verify", in.optString("code"));
                u.verified = true;
                return session(u);
            }
            case "POST /auth/resend": {
                User u = userByEmail(email(in));
                if (u == null) throw new Fail(404, "no_account");
                if (!u.verified) sendCode(u, "verify");
                return ok;
            }
            case "POST /auth/login": {
                User u = userByEmail(email(in));
                if (u == null) throw new Fail(404, "no_account");
                if (now - u.failedSince > 15 * MIN) {
                    u.failedSince = now;
                    u.failedLogins = 0;
                }
                if (u.failedLogins >= 8) throw new Fail(429, "too_many");
                if (!hash(in.optString("password"), u.pw.substring(0, u.pw.indexOf(':'))).equals(u.pw)) {
                    u.failedLogins++;
                    throw new Fail(403, "bad_credentials");
                }
                if (!u.verified) {
                    if (u.code == null || now > Long.parseLong(u.code[2])) sendCode(u, "verify");
                    throw new Fail(403, "not_verified");
                }
                if ("blocked".equals(u.status)) throw new Fail(403, "account_blocked");
                if ("suspended".equals(u.status)) {
                    if (u.until > now) throw new Fail(403, "account_suspended").with("until", u.until);
                    u.status = "active";
                }
                if (server.voice.inUse(u.id)) throw new Fail(409, "account_in_use");
                u.failedLogins = 0;
                u.device = in.optString("device", u.device);
                return session(u);
            }
            case "POST /auth/forgot": {
                User u = userByEmail(email(in));
                if (u == null) throw new Fail(404, "no_account");
                try {
                    sendCode(u, "reset");
                } catch (Fail f) {
                    throw new Fail(429, "too_many");
                }
                return ok;
            }
            case "POST /auth/reset": {
                User u = userByEmail(email(in));
                checkCode(u, "reset", in.optString("code"));
                String pw = in.optString("password");
                if (pw.length() < 8) {
                    u.code = new String[]{"reset", in.optString("code").trim(), String.valueOf(now + CODE_TTL), String.valueOf(now), "0"};
                    throw new Fail(400, "weak_password");
                }
                u.pw = hash(pw, random(16, ALNUM));
                u.verified = true;
                return session(u);
            }
            case "POST /auth/referral-check":
                referrer(in.optString("code"), in.optString("device"), null);
                return ok;
            case "POST /auth/logout": {
                User u = userByToken(tokenOf(r));
                if (u != null) endSessions(u);
                return ok;
            }
            case "GET /version":
                return version();
        }
        User u = auth(r);
        switch (key) {
            case "GET /account/me":
                return new JSONObject().put("id", u.publicId).put("email", u.email).put("createdAt", u.createdAt)
                        .put("inUse", server.voice.inUse(u.id));
            case "GET /account/key":
                return new JSONObject().put("enabled", config.optBoolean("ownKeysEnabled"))
                        .put("last4", u.key4 == null ? JSONObject.NULL : u.key4);
            case "POST /account/key": {
                if (!config.optBoolean("ownKeysEnabled")) throw new Fail(403, "disabled");
                String k = in.optString("key").trim();
                if (!k.isEmpty() && (k.length() < 20 || !k.matches("[A-Za-z0-9_\\-.]+"))) throw new Fail(400, "invalid_key");
                u.key4 = k.isEmpty() ? null : k.substring(k.length() - 4);
                return new JSONObject().put("last4", u.key4 == null ? JSONObject.NULL : u.key4);
            }
            case "GET /billing/status":
                return billing.status(u);
            case "POST /billing/checkout":
                return billing.checkout(u, in.optString("plan", null));
            case "GET /referral":
                return referral(u);
            case "POST /referral/attach": {
                if (u.referredBy != null) throw new Fail(409, "referral_already");
                if (now - u.createdAt > 7 * Billing.DAY) throw new Fail(409, "referral_too_late");
                u.referredBy = referrer(in.optString("code"), in.optString("device"), u).id;
                u.bonusDays = config.getJSONObject("referral").optInt("bonusDays");
                return ok;
            }
            case "POST /referral/redeem": {
                if (u.lifetime) throw new Fail(409, "lifetime");
                JSONObject p = billing.plan(in.optString("plan"));
                if (p == null) throw new Fail(400, "plan_invalid");
                if (p.optLong("priceAr") > referral(u).optLong("balanceAr")) throw new Fail(409, "not_enough");
                // BILLING STAND-IN: the checks are real, but no plan is ever granted.
                throw new Fail(503, "billing_stand_in");
            }
            case "POST /referral/withdraw": {
                JSONObject rc = config.getJSONObject("referral"), me = referral(u);
                long amount = in.optLong("amountAr");
                for (int i = 0; i < withdrawals.length(); i++) {
                    JSONObject w = withdrawals.getJSONObject(i);
                    if (w.optString("userId").equals(u.id) && w.optString("status").equals("pending")) throw new Fail(409, "already_pending");
                }
                if (amount < rc.optLong("minWithdrawAr")) throw new Fail(400, "below_minimum").with("minWithdrawAr", rc.optLong("minWithdrawAr"));
                if (amount > me.optLong("balanceAr")) throw new Fail(409, "not_enough");
                if (!List.of("mvola", "orange", "airtel").contains(in.optString("method"))) throw new Fail(400, "bad_method");
                String phone = in.optString("phone").replaceAll("[\\s.-]", "");
                if (!phone.matches("(\\+261|0)3[2-9]\\d{7}")) throw new Fail(400, "bad_phone");
                String name = in.optString("name").trim();
                if (name.length() < 3 || !name.matches(".*\\p{L}.*")) throw new Fail(400, "bad_name");
                withdrawals.put(new JSONObject().put("id", "W" + ++seq).put("userId", u.id).put("email", u.email)
                        .put("status", "pending").put("amountAr", amount).put("method", in.optString("method"))
                        .put("phone", phone).put("name", name).put("at", now));
                return ok;
            }
            case "GET /dialogs/themes":
                return data("themes.json");
            case "POST /dialogs/generate":
                return AiStandIn.generate(in.optString("situation"), level(in.optString("level", "B1")));
            case "POST /dialogs/vocabulary":
                return AiStandIn.vocabulary(in.optJSONArray("lines"), in.optString("level"), in.optString("language", "fr"));
            case "POST /dialogs/translate":
                return AiStandIn.translate(in.optString("language", "fr"), in.optJSONArray("lines"));
            case "GET /exam/themes":
                return examThemes(level(q.getOrDefault("level", "")));
            case "GET /exam/tips":
                return examTips(q);
            case "POST /exam/create":
                return examCreate(u, in);
            case "GET /exam/result": {
                Voice.Exam e = exams.get(q.getOrDefault("id", ""));
                if (e == null || !e.users.contains(u.id)) throw new Fail(404, "unknown_exam");
                return new JSONObject().put("state", e.state).put("result", e.result == null ? JSONObject.NULL : e.result)
                        .put("transkript", e.transkript);
            }
            case "GET /exam/duo-prep": {
                Room room = myRoom(u);
                if (room == null || room.left || !room.id.equals(q.get("room")) || room.exam == null) throw new Fail(409, "no_room");
                return exams.get(room.exam).json;
            }
            case "GET /partner/status":
                return partnerStatus(u);
            case "POST /partner/search": {
                if (myRoom(u) != null) leave(u);
                u.inviteOut = null;
                u.searchLevel = level(in.optString("level"));
                return partnerStatus(u);
            }
            case "POST /partner/invite":
                return invite(u, in.optString("id").trim().toUpperCase());
            case "POST /partner/answer":
                return answer(u, in.optString("invite"), in.optBoolean("accept"));
            case "POST /partner/level": {
                Room room = myRoom(u);
                if (room == null || room.left || !room.a.equals(u.id)) throw new Fail(409, "no_room");
                room.level = level(in.optString("level"));
                return partnerStatus(u);
            }
            case "POST /partner/cancel":
                leave(u);
                u.searchLevel = null;
                u.inviteOut = null;
                return ok;
            case "GET /chat":
                return chatList(u, q.get("after"));
            case "POST /chat":
                return chatSend(u, in.optString("text").trim());
            case "POST /chat/react":
                return chatReact(u, in.optString("id"), in.optString("emoji"));
        }
        if (key.startsWith("POST /admin/") || key.equals("GET /admin/overview")) return Admin.route(this, u, key, in);
        throw new Fail(404, "not_found");
    }

    static String tokenOf(RecordedRequest r) {
        String h = r.getHeader("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    User referrer(String code) {
        for (User r : users.values()) if (code.equals(r.refCode)) return r;
        return null;
    }

    // ---------------------------------------------------------------- referral

    JSONObject referral(User u) throws Exception {
        JSONObject rc = config.getJSONObject("referral");
        long now = System.currentTimeMillis(), earned = 0, held = 0, withdrawn = 0, pending = 0;
        for (long[] e : u.earnings) {
            earned += e[0];
            if (e[1] > now - rc.optInt("holdDays") * Billing.DAY) held += e[0];
        }
        JSONArray mine = new JSONArray();
        for (int i = 0; i < withdrawals.length(); i++) {
            JSONObject w = withdrawals.getJSONObject(i);
            if (!w.optString("userId").equals(u.id)) continue;
            mine.put(w);
            if (w.optString("status").equals("paid")) withdrawn += w.optLong("amountAr");
            if (w.optString("status").equals("pending")) pending += w.optLong("amountAr");
        }
        int referees = 0;
        for (User o : users.values()) if (u.id.equals(o.referredBy)) referees++;
        User by = u.referredBy == null ? null : users.get(u.referredBy);
        return new JSONObject().put("code", u.refCode).put("enabled", rc.optBoolean("enabled", true))
                .put("bonusDays", rc.optInt("bonusDays")).put("percent", rc.optInt("percent"))
                .put("months", rc.optInt("months")).put("holdDays", rc.optInt("holdDays"))
                .put("minWithdrawAr", rc.optLong("minWithdrawAr")).put("plans", billing.plans().getJSONArray("plans"))
                .put("balanceAr", earned - held - withdrawn - pending).put("earnedAr", earned).put("heldAr", held)
                .put("withdrawnAr", withdrawn).put("pendingAr", pending).put("referees", referees)
                .put("referredBy", by == null ? JSONObject.NULL : by.refCode)
                .put("canAttach", by == null && now - u.createdAt <= 7 * Billing.DAY)
                .put("lifetime", u.lifetime).put("withdrawals", mine);
    }

    // ---------------------------------------------------------------- partner rooms

    Room myRoom(User u) {
        return u.room == null ? null : rooms.get(u.room);
    }

    boolean online(User u) {
        return System.currentTimeMillis() - u.lastSeen < ONLINE || server.voice.inUse(u.id);
    }

    void leave(User u) throws Exception {
        Room room = myRoom(u);
        u.room = null;
        if (room == null) return;
        if (!room.left) {
            room.left = true;
            server.voice.partnerLeft(room, u.id);
        }
    }

    JSONObject roomJson(Room room, User u) throws Exception {
        User other = users.get(room.a.equals(u.id) ? room.b : room.a);
        return new JSONObject().put("id", room.id).put("role", room.a.equals(u.id) ? "A" : "B")
                .put("level", room.level == null ? JSONObject.NULL : room.level).put("partner", other.publicId)
                .put("mode", room.mode).put("exam", room.exam != null);
    }

    Room newRoom(User a, User b, String level, String mode) {
        Room room = new Room();
        room.id = "R" + ++seq;
        room.a = a.id;
        room.b = b.id;
        room.level = level;
        room.mode = mode;
        rooms.put(room.id, room);
        for (User x : new User[]{a, b}) {
            x.room = room.id;
            x.searchLevel = null;
            x.inviteOut = null;
        }
        return room;
    }

    JSONObject partnerStatus(User u) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject out = new JSONObject();
        Room room = myRoom(u);
        if (room == null && u.searchLevel != null) {
            for (User o : users.values()) {
                if (o != u && u.searchLevel.equals(o.searchLevel) && online(o)) {
                    room = newRoom(o, u, u.searchLevel, "online");
                    break;
                }
            }
        }
        JSONObject inv = u.inviteOut == null ? null : invites.get(u.inviteOut);
        if (inv != null && inv.optString("status").equals("pending") && now - inv.optLong("at") > INVITE_TTL) {
            inv.put("status", "expired");
        }
        if (room != null) {
            out.put("state", room.left ? "partner_left" : room.level == null ? (room.a.equals(u.id) ? "choose_level" : "waiting_level") : "ready");
            out.put("room", roomJson(room, u));
        } else if (inv != null && !inv.optString("status").equals("pending")) {
            out.put("state", inv.optString("status").equals("refused") ? "refused" : "no_answer");
            out.put("by", users.get(inv.optString("to")).publicId);
            u.inviteOut = null;
        } else {
            out.put("state", inv != null ? "invited" : u.searchLevel != null ? "searching" : "idle");
        }
        for (JSONObject i : invites.values()) {
            if (i.optString("to").equals(u.id) && i.optString("status").equals("pending") && now - i.optLong("at") < INVITE_TTL) {
                out.put("incoming", new JSONObject().put("id", i.optString("id"))
                        .put("from", users.get(i.optString("from")).publicId).put("at", i.optLong("at")));
                break;
            }
        }
        return out;
    }

    boolean busy(User o) {
        Room room = myRoom(o);
        return (room != null && !room.left) || o.searchLevel != null || o.inviteOut != null;
    }

    JSONObject invite(User u, String id) throws Exception {
        User o = userByPublicId(id);
        if (o == null) throw new Fail(404, "unknown_id");
        if (o == u) throw new Fail(409, "self");
        if (!online(o)) throw new Fail(409, "offline");
        if (busy(o)) throw new Fail(409, "busy");
        leave(u);
        u.searchLevel = null;
        JSONObject i = new JSONObject().put("id", "I" + ++seq).put("from", u.id).put("to", o.id)
                .put("at", System.currentTimeMillis()).put("status", "pending");
        invites.put(i.getString("id"), i);
        u.inviteOut = i.getString("id");
        return partnerStatus(u);
    }

    JSONObject answer(User u, String id, boolean accept) throws Exception {
        JSONObject i = invites.get(id);
        if (i == null || !i.optString("to").equals(u.id) || !i.optString("status").equals("pending")
                || System.currentTimeMillis() - i.optLong("at") > INVITE_TTL) throw new Fail(410, "invite_gone");
        User from = users.get(i.optString("from"));
        if (!id.equals(from.inviteOut)) throw new Fail(410, "invite_gone");
        i.put("status", accept ? "accepted" : "refused");
        if (!accept) return new JSONObject().put("state", "idle");
        leave(u);
        Room room = newRoom(from, u, null, "invite");
        return new JSONObject().put("state", "waiting_level").put("room", roomJson(room, u));
    }

    // ---------------------------------------------------------------- chat

    JSONObject chatJson(JSONObject m, User u) throws Exception {
        JSONArray reactions = new JSONArray();
        JSONObject by = m.getJSONObject("reactions");
        for (String emoji : by.keySet()) {
            JSONArray who = by.getJSONArray(emoji);
            if (who.length() == 0) continue;
            reactions.put(new JSONObject().put("emoji", emoji).put("count", who.length())
                    .put("mine", who.toString().contains("\"" + u.id + "\"")));
        }
        User a = users.get(m.getString("userId"));
        return new JSONObject().put("id", m.getString("id")).put("text", m.getString("text")).put("at", m.getLong("at"))
                .put("author", a.publicId).put("mine", a == u).put("admin", isAdmin(a)).put("reactions", reactions);
    }

    JSONObject chatList(User u, String after) throws Exception {
        JSONArray out = new JSONArray();
        int unread = 0;
        long from = after == null ? -1 : Long.parseLong(after.replaceAll("\\D", "0"));
        for (int i = 0; i < chat.length(); i++) {
            JSONObject m = chat.getJSONObject(i);
            if (Long.parseLong(m.getString("id")) <= from) continue;
            out.put(chatJson(m, u));
            if (!m.getString("userId").equals(u.id)) unread++;
        }
        String last = chat.length() == 0 ? "0" : chat.getJSONObject(chat.length() - 1).getString("id");
        return new JSONObject().put("messages", out).put("count", out.length()).put("unread", unread).put("last", last);
    }

    JSONObject chatSend(User u, String text) throws Exception {
        long now = System.currentTimeMillis();
        if (text.isEmpty() || text.length() > 500) throw new Fail(400, "bad_text");
        if (now - u.lastChat < 3000) throw new Fail(429, "too_fast");
        u.chatTimes.removeIf(t -> t < now - 60 * MIN);
        if (u.chatTimes.size() >= 30) throw new Fail(429, "too_many");
        u.chatTimes.add(now);
        u.lastChat = now;
        u.messages++;
        JSONObject m = new JSONObject().put("id", String.valueOf(++seq)).put("userId", u.id).put("text", text)
                .put("at", now).put("reactions", new JSONObject());
        chat.put(m);
        return new JSONObject().put("message", chatJson(m, u));
    }

    JSONObject chatReact(User u, String id, String emoji) throws Exception {
        for (int i = 0; i < chat.length(); i++) {
            JSONObject m = chat.getJSONObject(i);
            if (!m.getString("id").equals(id)) continue;
            if (emoji.isEmpty() || emoji.length() > 16) throw new Fail(400, "bad_emoji");
            JSONObject by = m.getJSONObject("reactions");
            JSONArray who = by.optJSONArray(emoji) == null ? new JSONArray() : by.getJSONArray(emoji);
            JSONArray next = new JSONArray();
            boolean had = false;
            for (int k = 0; k < who.length(); k++) {
                if (who.getString(k).equals(u.id)) had = true;
                else next.put(who.getString(k));
            }
            if (!had) next.put(u.id);
            by.put(emoji, next);
            return new JSONObject().put("id", id).put("reactions", chatJson(m, u).getJSONArray("reactions"));
        }
        throw new Fail(404, "unknown_message");
    }

    // ---------------------------------------------------------------- exam

    JSONObject examThemes(String level) throws Exception {
        JSONArray slots = data("exam.json").getJSONArray("slots"), out = new JSONArray();
        for (int i = 0; i < slots.length(); i++) {
            JSONObject s = slots.getJSONObject(i);
            if (!s.getJSONArray("levels").toString().contains("\"" + level + "\"")) continue;
            out.put(new JSONObject().put("key", s.getString("key")).put("label", s.getString("label"))
                    .put("teile", s.getJSONArray("teile")).put("options", s.getJSONArray("options"))
                    .put("allgemein", s.getJSONObject("allgemein")));
        }
        return new JSONObject().put("slots", out).put("teile", data("exam.json").getJSONObject("teile"));
    }

    JSONObject slot(String key) throws Exception {
        JSONArray slots = data("exam.json").getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i).getString("key").equals(key)) return slots.getJSONObject(i);
        throw new Fail(404, "unknown_slot");
    }

    JSONObject examTips(Map<String, String> q) throws Exception {
        JSONObject s = slot(q.getOrDefault("slot", ""));
        int index;
        try {
            index = Integer.parseInt(q.getOrDefault("index", "-1"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        JSONArray options = s.getJSONArray("options");
        if (index < 0 || index >= options.length()) return new JSONObject().put("titel", s.getString("label")).put("allgemein", s.getJSONObject("allgemein"));
        String option = options.getString(index);
        JSONObject fiche = s.getJSONObject("fiche").optJSONObject(option);
        return new JSONObject().put("titel", option).put("fiche", fiche == null ? new JSONObject() : fiche)
                .put("allgemein", s.getJSONObject("allgemein"));
    }

    JSONObject examCreate(User u, JSONObject in) throws Exception {
        String roomId = in.optString("room", "");
        Room room = null;
        String level = in.optString("level", "");
        if (!roomId.isEmpty()) {
            room = myRoom(u);
            if (room == null || room.left || !room.id.equals(roomId)) throw new Fail(409, "no_room");
            if (room.exam != null) return exams.get(room.exam).json;
            level = room.level;
        }
        JSONObject teile = data("exam.json").getJSONObject("teile");
        JSONArray parts = in.optJSONArray("parts");
        if (parts == null || parts.length() == 0) {
            parts = new JSONArray();
            for (String t : teile.keySet()) parts.put(Integer.parseInt(t));
        }
        Voice.Exam e = new Voice.Exam();
        e.id = "E" + ++seq;
        e.level = level(level);
        e.room = room == null ? null : room.id;
        e.users.add(u.id);
        if (room != null) e.users.add(room.a.equals(u.id) ? room.b : room.a);
        JSONObject answers = in.optJSONObject("answers") == null ? new JSONObject() : in.getJSONObject("answers");
        JSONArray outTeile = new JSONArray(), topics = new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            int t = parts.optInt(i);
            if (!teile.has(String.valueOf(t))) throw new Fail(400, "parts_invalid");
            String topic = null;
            for (String k : answers.keySet()) {
                JSONObject s = slot(k);
                if (s.getJSONArray("teile").toString().matches(".*\\b" + t + "\\b.*")) {
                    topic = s.getJSONArray("options").optString(answers.optInt(k), null);
                    if (topic != null) topics.put(new JSONObject().put("teil", t).put("slot", k).put("titel", topic)
                            .put("fiche", s.getJSONObject("fiche").optJSONObject(topic)));
                }
            }
            e.addTeil(t, teile.getString(String.valueOf(t)), topic, room != null);
            outTeile.put(new JSONObject().put("teil", t).put("title", teile.getString(String.valueOf(t)))
                    .put("topic", topic == null ? JSONObject.NULL : topic));
        }
        e.json = new JSONObject().put("id", e.id).put("level", e.level).put("duo", room != null)
                .put("room", e.room == null ? JSONObject.NULL : e.room).put("teile", outTeile).put("steps", e.steps.size());
        if (topics.length() > 0) e.json.put("preparation", new JSONObject().put("seconds", 60 * topics.length()).put("topics", topics));
        exams.put(e.id, e);
        if (room != null) room.exam = e.id;
        return e.json;
    }

    // ---------------------------------------------------------------- data, version, update file

    static Path dir() {
        Path d = Path.of(System.getProperty("stubs.dir", "stubs"));
        for (Path p = Path.of("").toAbsolutePath(); !Files.isDirectory(d.resolve("data")) && p != null; p = p.getParent()) {
            d = p.resolve("stubs");
        }
        return d;
    }

    static JSONObject data(String name) throws Exception {
        try {
            return new JSONObject(Files.readString(dir().resolve("data").resolve(name)));
        } catch (java.io.IOException e) {
            throw new Fail(500, "data_missing");
        }
    }

    /** The update file: the APK named by the stubs.apk setting, else a small stand-in file. */
    static byte[] apk() {
        String p = System.getProperty("stubs.apk");
        try {
            if (p != null) return Files.readAllBytes(Path.of(p));
        } catch (java.io.IOException ignored) {
        }
        return ("Kozi update stand-in, versionCode " + versionCode() + "\n").getBytes(StandardCharsets.UTF_8);
    }

    static int versionCode() {
        return Integer.getInteger("stubs.versionCode", 32);
    }

    JSONObject version() throws Exception {
        byte[] a = apk();
        String sha;
        try {
            sha = hex(MessageDigest.getInstance("SHA-256").digest(a));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new JSONObject().put("versionCode", versionCode())
                .put("versionName", System.getProperty("stubs.versionName", "6.13"))
                .put("minVersionCode", config.optInt("minVersionCode"))
                .put("notes", new JSONArray().put(System.getProperty("stubs.apk") == null ? "Stand-in: no new version." : "Stand-in: " + System.getProperty("stubs.apk")))
                .put("path", "/updates/Kozi-" + versionCode() + ".apk").put("size", a.length).put("sha256", sha);
    }

    MockResponse updateFile(RecordedRequest r, String path) throws Exception {
        if (!path.equals("/updates/Kozi-" + versionCode() + ".apk")) return json(404, new JSONObject().put("error", "not_found"));
        byte[] a = apk();
        String range = r.getHeader("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) from = Integer.parseInt(range.substring(6, range.length() - 1));
        if (from > a.length) return new MockResponse().setResponseCode(416);
        Buffer body = new Buffer().write(a, from, a.length - from);
        MockResponse m = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                .setHeader("Content-Type", "application/vnd.android.package-archive").setBody(body);
        return from > 0 ? m.setHeader("Content-Range", "bytes " + from + "-" + (a.length - 1) + "/" + a.length) : m;
    }
}
