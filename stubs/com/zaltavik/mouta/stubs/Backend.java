package com.zaltavik.mouta.stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the backend (Api.baseUrl): every path the app calls, state in memory. Replies are
 * JSON; errors are a non-2xx status with {"error": code}. 401 {"error":"unauthorized"} only for an
 * unknown token, with "X-Kozi-Reason: replaced" when a newer login took the account's one session.
 * AI work is done by AiStandIn, billing by Billing, /admin/* by Admin. Handlers run one at a time
 * under this object's lock; Voice takes the same lock.
 */
final class Backend {
  static final long MIN = 60_000, DAY = 86_400_000, ONLINE = 30_000, INVITE_TTL = 60_000;
  static final List<String> LEVELS = List.of("A1", "A2", "B1", "B2");
  static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

  static final class Fail extends RuntimeException {
    final int status;
    final JSONObject body;
    String reason;

    Fail(int status, String code, Object... extra) {
      super(code, null, false, false);
      this.status = status;
      body = put(o(extra), "error", code);
    }
  }

  static final class User {
    String id, email, pw, publicId, refCode, device, status = "active", referredBy, plan, token, key4;
    String code, codeFor, room, searchLevel, inviteOut;
    boolean verified, lifetime;
    long createdAt, until, paidUntil, lastSeen, lastPoll, warnedAt, totalMs, codeUntil, codeSent, lastChat, redeemedAr;
    int warnings, violations, bonusDays, messages, codeTries;
    final Map<String, Long> usedMs = new HashMap<>();
    final List<long[]> earnings = new ArrayList<>(); // {amountAr, at}
    final List<Long> dialogs = new ArrayList<>(); // times of the last dialogues generated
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
  final Set<String> admins = new HashSet<>(), collaborators = new TreeSet<>();
  final Map<String, JSONObject> invites = new HashMap<>();
  final Map<String, Room> rooms = new HashMap<>();
  final Map<String, Voice.Exam> exams = new HashMap<>();
  final JSONArray chat = new JSONArray(), payments = new JSONArray(), checkouts = new JSONArray(), withdrawals = new JSONArray();
  final JSONObject config = o("free", o("amount", 10, "unit", "minutes"), "trialDays", 7,
      "plans", o("h1", plan(900, 15000), "h2", plan(1800, 25000), "h3", plan(3600, 40000)),
      "subscriptionDays", 30, "remindersEnabled", true, "ownKeysEnabled", false, "minVersionCode", 0,
      "lifetimeEmails", new JSONArray(), "referral", o("enabled", true, "percent", 20, "months", 6, "bonusDays", 3,
          "holdDays", 14, "minWithdrawAr", 5000));
  int seq;

  Backend(StubServer server) {
    this.server = server;
  }

  /** A JSON object from key, value pairs; a null value becomes JSON null. */
  static JSONObject o(Object... kv) {
    return put(new JSONObject(), kv);
  }

  static JSONObject put(JSONObject j, Object... kv) {
    try {
      for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return j;
  }

  static JSONObject parse(String s) {
    try {
      return new JSONObject(s);
    } catch (JSONException e) {
      throw new Fail(400, "bad_request");
    }
  }

  static JSONObject plan(int seconds, int price) {
    return o("secondsPerDay", seconds, "priceAr", price);
  }

  static MockResponse json(int status, JSONObject j) {
    return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(j.toString());
  }

  MockResponse handle(RecordedRequest r) {
    String full = r.getPath(), path = full.replaceFirst("\\?.*", "");
    Map<String, String> q = new HashMap<>();
    for (String kv : full.substring(path.length()).replaceFirst("^\\?", "").split("&")) {
      if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
    }
    synchronized (this) {
      try {
        if (path.startsWith("/updates/")) return updateFile(r, path);
        String text = r.getBody().readUtf8();
        return json(200, route(r.getMethod() + " " + path, text.isBlank() ? o() : parse(text), q, r));
      } catch (Fail f) {
        MockResponse m = json(f.status, f.body);
        return f.reason == null ? m : m.setHeader("X-Kozi-Reason", f.reason);
      } catch (RuntimeException e) {
        e.printStackTrace();
        return json(500, o("error", "server"));
      }
    }
  }

  static String tokenOf(RecordedRequest r) {
    String h = r.getHeader("Authorization");
    return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
  }

  User auth(RecordedRequest r) {
    User u = users.get(tokens.get(tokenOf(r)));
    if (u == null) {
      Fail f = new Fail(401, "unauthorized");
      f.reason = replaced.containsKey(tokenOf(r)) ? "replaced" : null;
      throw f;
    }
    u.lastSeen = System.currentTimeMillis();
    return u;
  }

  User find(String field, String value) {
    for (User u : users.values()) {
      if (value.equals(field.equals("email") ? u.email : field.equals("publicId") ? u.publicId : u.refCode)) return u;
    }
    return null;
  }

  User byEmail(String email) {
    return find("email", email.trim().toLowerCase());
  }

  boolean isAdmin(User u) {
    return admins.contains(u.email);
  }

  String random(int n, String alphabet) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < n; i++) s.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
    return s.toString();
  }

  /** PBKDF2 with a random salt, stored as "salt:hash". */
  static String hash(String password, String salt) {
    try {
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 20000, 256);
      return salt + ":" + HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String email(JSONObject in) {
    String e = in.optString("email").trim().toLowerCase();
    if (!e.matches(EMAIL)) throw new Fail(400, "invalid_email");
    return e;
  }

  static String level(String l) {
    if (!LEVELS.contains(l)) throw new Fail(400, "level_invalid");
    return l;
  }

  static String password(JSONObject in) {
    if (in.optString("password").length() < 8) throw new Fail(400, "weak_password");
    return in.optString("password");
  }

  /** Mails a 6-digit code, valid 15 minutes, at most one a minute. */
  void sendCode(User u, String purpose, String busy) {
    long now = System.currentTimeMillis();
    if (purpose.equals(u.codeFor) && now - u.codeSent < MIN) throw new Fail(429, busy);
    u.code = String.format("%06d", rnd.nextInt(1_000_000));
    u.codeFor = purpose;
    u.codeUntil = now + 15 * MIN;
    u.codeSent = now;
    u.codeTries = 0;
    server.mail(u.email, purpose, u.code);
  }

  void checkCode(User u, String purpose, String code) {
    if (u == null || u.code == null || !u.codeFor.equals(purpose)) throw new Fail(400, "bad_code");
    if (System.currentTimeMillis() > u.codeUntil) throw new Fail(410, "code_expired");
    if (u.codeTries >= 5) throw new Fail(429, "too_many");
    if (!u.code.equals(code.trim())) {
      u.codeTries++;
      throw new Fail(400, "bad_code");
    }
  }

  /** One active session per account: a new one replaces the old token. */
  JSONObject session(User u) {
    if (u.token != null) replaced.put(u.token, u.id);
    endSessions(u, "replaced");
    u.code = null;
    u.token = random(40, ALNUM);
    tokens.put(u.token, u.id);
    u.lastSeen = System.currentTimeMillis();
    return o("token", u.token, "email", u.email);
  }

  void endSessions(User u, String why) {
    if (u.token != null) server.voice.revoke(u.id, u.token, why);
    tokens.remove(u.token);
    u.token = null;
  }

  User referrer(String code, String device, User self) {
    if (!config.optJSONObject("referral").optBoolean("enabled", true)) throw new Fail(403, "referral_disabled");
    User r = find("refCode", code.trim().toUpperCase());
    if (r == null) throw new Fail(404, "referral_unknown");
    if (r == self || device.equals(r.device)) throw new Fail(409, "referral_self");
    return r;
  }

  JSONObject route(String key, JSONObject in, Map<String, String> q, RecordedRequest r) {
    long now = System.currentTimeMillis();
    switch (key) {
      case "POST /auth/register": {
        String e = email(in), device = in.optString("device"), ref = in.optString("referral").trim();
        User u = byEmail(e);
        if (u != null && u.verified) throw new Fail(409, "email_taken");
        String pw = password(in);
        User referrer = ref.isEmpty() ? null : referrer(ref, device, u);
        if (u == null) {
          u = new User();
          u.id = "u" + ++seq;
          u.email = e;
          u.createdAt = now;
          do u.publicId = "KZ-" + random(6, ALNUM); while (find("publicId", u.publicId) != null);
          do u.refCode = random(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"); while (find("refCode", u.refCode) != null);
          users.put(u.id, u);
        }
        u.device = device;
        u.pw = hash(pw, random(16, ALNUM));
        if (referrer != null) {
          u.referredBy = referrer.id;
          u.bonusDays = config.optJSONObject("referral").optInt("bonusDays");
        }
        u.codeSent = 0;
        sendCode(u, "verify", "too_many");
        return o();
      }
      case "POST /auth/verify": {
        User u = byEmail(email(in));
        checkCode(u, "verify", in.optString("code"));
        u.verified = true;
        return session(u);
      }
      case "POST /auth/resend": {
        User u = byEmail(email(in));
        if (u == null) throw new Fail(404, "no_account");
        if (!u.verified) sendCode(u, "verify", "wait_before_resend");
        return o();
      }
      case "POST /auth/login": {
        User u = byEmail(email(in));
        if (u == null) throw new Fail(404, "no_account");
        if (!hash(in.optString("password"), u.pw.split(":")[0]).equals(u.pw)) throw new Fail(403, "bad_credentials");
        if (!u.verified) {
          if (u.code == null || now > u.codeUntil) sendCode(u, "verify", "too_many");
          throw new Fail(403, "not_verified");
        }
        if (u.status.equals("blocked")) throw new Fail(403, "account_blocked");
        if (u.status.equals("suspended") && u.until > now) throw new Fail(403, "account_suspended", "until", u.until);
        if (server.voice.inUse(u.id)) throw new Fail(409, "account_in_use");
        u.status = "active";
        u.device = in.optString("device", u.device);
        return session(u);
      }
      case "POST /auth/forgot": {
        User u = byEmail(email(in));
        if (u == null) throw new Fail(404, "no_account");
        sendCode(u, "reset", "too_many");
        return o();
      }
      case "POST /auth/reset": {
        User u = byEmail(email(in));
        checkCode(u, "reset", in.optString("code"));
        u.pw = hash(password(in), random(16, ALNUM));
        u.verified = true;
        return session(u);
      }
      case "POST /auth/referral-check":
        referrer(in.optString("code"), in.optString("device"), null);
        return o();
      case "POST /auth/logout": {
        User u = users.get(tokens.get(tokenOf(r)));
        if (u != null) endSessions(u, "ended");
        return o();
      }
      case "GET /version":
        return version();
    }
    User u = auth(r);
    switch (key) {
      case "GET /account/me":
        return o("id", u.publicId, "email", u.email, "createdAt", u.createdAt, "inUse", server.voice.inUse(u.id));
      case "GET /account/key":
        return o("enabled", config.optBoolean("ownKeysEnabled"), "last4", u.key4);
      case "POST /account/key": {
        if (!config.optBoolean("ownKeysEnabled")) throw new Fail(403, "disabled");
        String k = in.optString("key").trim();
        if (!k.isEmpty() && !k.matches("[A-Za-z0-9_.-]{20,}")) throw new Fail(400, "invalid_key");
        u.key4 = k.isEmpty() ? null : k.substring(k.length() - 4);
        return o("last4", u.key4);
      }
      case "GET /billing/status":
        return billing.status(u);
      case "POST /billing/checkout":
        return billing.checkout(u, in.optString("plan"));
      case "GET /referral":
        return referral(u);
      case "POST /referral/attach":
        if (u.referredBy != null) throw new Fail(409, "referral_already");
        if (now - u.createdAt > 7 * DAY) throw new Fail(409, "referral_too_late");
        u.referredBy = referrer(in.optString("code"), in.optString("device"), u).id;
        u.bonusDays = config.optJSONObject("referral").optInt("bonusDays");
        return o();
      case "POST /referral/redeem": {
        if (u.lifetime) throw new Fail(409, "lifetime");
        JSONObject p = billing.plan(in.optString("plan"));
        if (p == null) throw new Fail(400, "plan_invalid");
        if (p.optLong("priceAr") > referral(u).optLong("balanceAr")) throw new Fail(409, "not_enough");
        u.redeemedAr += p.optLong("priceAr");
        u.plan = in.optString("plan");
        u.paidUntil = now + config.optInt("subscriptionDays") * DAY;
        return o();
      }
      case "POST /referral/withdraw": {
        JSONObject me = referral(u);
        long amount = in.optLong("amountAr"), min = me.optLong("minWithdrawAr");
        if (me.optLong("pendingAr") > 0) throw new Fail(409, "already_pending");
        if (amount < min) throw new Fail(400, "below_minimum", "minWithdrawAr", min);
        if (amount > me.optLong("balanceAr")) throw new Fail(409, "not_enough");
        if (!List.of("mvola", "orange", "airtel").contains(in.optString("method"))) throw new Fail(400, "bad_method");
        String phone = in.optString("phone").replaceAll("[\\s.-]", ""), name = in.optString("name").trim();
        if (!phone.matches("(\\+261|0)3[2-9]\\d{7}")) throw new Fail(400, "bad_phone");
        if (name.length() < 3 || !name.matches(".*\\p{L}.*")) throw new Fail(400, "bad_name");
        withdrawals.put(o("id", "W" + ++seq, "userId", u.id, "email", u.email, "status", "pending", "amountAr", amount,
            "method", in.optString("method"), "phone", phone, "name", name, "at", now));
        return o();
      }
      case "GET /dialogs/themes":
        return data("themes.json");
      case "POST /dialogs/generate": {
        String level = level(in.optString("level", "B1"));
        u.dialogs.removeIf(t -> now - t > MIN);
        if (u.dialogs.size() >= 5) throw new Fail(429, "too_many"); // at most 5 dialogues a minute
        u.dialogs.add(now);
        return AiStandIn.generate(in.optString("situation"), level);
      }
      case "POST /dialogs/vocabulary":
        return AiStandIn.vocabulary(in.optJSONArray("lines"), in.optString("level"), in.optString("language", "fr"));
      case "POST /dialogs/translate":
        return AiStandIn.translate(in.optString("language", "fr"), in.optJSONArray("lines"));
      case "GET /exam/themes":
        return examThemes(level(q.getOrDefault("level", "")));
      case "GET /exam/tips":
        return examTips(q.getOrDefault("slot", ""), q.getOrDefault("index", "-1"));
      case "POST /exam/create":
        return examCreate(u, in);
      case "GET /exam/result": {
        Voice.Exam e = exams.get(q.getOrDefault("id", ""));
        if (e == null || !e.users.contains(u.id)) throw new Fail(404, "unknown_exam");
        return o("state", e.state, "result", e.results.get(u.id), "transkript", e.transkript(u.id));
      }
      case "GET /exam/duo-prep": {
        Room room = rooms.get("" + u.room);
        if (room == null || room.left || !room.id.equals(q.get("room")) || room.exam == null) throw new Fail(409, "no_room");
        return exams.get(room.exam).json;
      }
      case "GET /partner/status":
        return partnerStatus(u);
      case "POST /partner/search":
        leave(u);
        u.searchLevel = level(in.optString("level"));
        return partnerStatus(u);
      case "POST /partner/invite":
        return invite(u, in.optString("id").trim().toUpperCase());
      case "POST /partner/answer":
        return answer(u, in.optString("invite"), in.optBoolean("accept"));
      case "POST /partner/level": {
        Room room = rooms.get("" + u.room);
        if (room == null || room.left || !room.a.equals(u.id)) throw new Fail(409, "no_room");
        room.level = level(in.optString("level"));
        return partnerStatus(u);
      }
      case "POST /partner/cancel":
        leave(u);
        return o();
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

  /** Referral balance: earnings older than holdDays, less paid and pending withdrawals and redeemed plans. */
  JSONObject referral(User u) {
    JSONObject rc = config.optJSONObject("referral");
    long now = System.currentTimeMillis(), earned = 0, held = 0, paid = 0, pending = 0;
    for (long[] e : u.earnings) {
      earned += e[0];
      if (e[1] > now - rc.optInt("holdDays") * DAY) held += e[0];
    }
    JSONArray mine = new JSONArray();
    for (int i = 0; i < withdrawals.length(); i++) {
      JSONObject w = withdrawals.optJSONObject(i);
      if (!w.optString("userId").equals(u.id)) continue;
      mine.put(w);
      if (w.optString("status").equals("paid")) paid += w.optLong("amountAr");
      if (w.optString("status").equals("pending")) pending += w.optLong("amountAr");
    }
    User by = users.get("" + u.referredBy);
    return o("code", u.refCode, "enabled", rc.optBoolean("enabled", true), "bonusDays", rc.optInt("bonusDays"),
        "percent", rc.optInt("percent"), "months", rc.optInt("months"), "holdDays", rc.optInt("holdDays"),
        "minWithdrawAr", rc.optLong("minWithdrawAr"), "plans", billing.plans(),
        "balanceAr", earned - held - paid - pending - u.redeemedAr, "earnedAr", earned, "heldAr", held, "withdrawnAr", paid,
        "pendingAr", pending, "referees", users.values().stream().filter(x -> u.id.equals(x.referredBy)).count(),
        "referredBy", by == null ? null : by.refCode, "canAttach", by == null && now - u.createdAt <= 7 * DAY,
        "lifetime", u.lifetime, "withdrawals", mine);
  }

  // Partner rooms: "online" = asked for its partner status in the last 30 s, or an open voice socket.

  boolean online(User u) {
    return System.currentTimeMillis() - u.lastPoll < ONLINE || server.voice.inUse(u.id);
  }

  /** Leaves search, invite and room; the partner of a room then sees partner_left. */
  void leave(User u) {
    Room room = rooms.get("" + u.room);
    u.room = u.searchLevel = u.inviteOut = null;
    if (room != null && !room.left) {
      room.left = true;
      server.voice.partnerLeft(room, u.id);
    }
  }

  JSONObject partnerStatus(User u) {
    long now = u.lastPoll = System.currentTimeMillis();
    JSONObject out = o("state", u.inviteOut != null ? "invited" : u.searchLevel != null ? "searching" : "idle");
    Room room = rooms.get("" + u.room);
    for (User x : users.values()) {
      if (room == null && u.searchLevel != null && x != u && u.searchLevel.equals(x.searchLevel) && online(x)) room = newRoom(x, u, u.searchLevel, "online");
    }
    JSONObject inv = invites.get("" + u.inviteOut);
    if (room != null) {
      User other = users.get(room.a.equals(u.id) ? room.b : room.a);
      put(out, "state", room.left ? "partner_left" : room.level != null ? "ready" : room.a.equals(u.id) ? "choose_level" : "waiting_level",
          "room", o("id", room.id, "role", room.a.equals(u.id) ? "A" : "B", "level", room.level, "partner", other.publicId,
              "mode", room.mode, "exam", room.exam != null));
    } else if (inv != null && (!inv.optString("status").equals("pending") || now - inv.optLong("at") > INVITE_TTL)) {
      put(out, "state", inv.optString("status").equals("refused") ? "refused" : "no_answer", "by", users.get(inv.optString("to")).publicId);
      u.inviteOut = null;
    }
    for (JSONObject i : invites.values()) {
      if (i.optString("to").equals(u.id) && i.optString("status").equals("pending") && now - i.optLong("at") < INVITE_TTL
          && i.optString("id").equals(users.get(i.optString("from")).inviteOut)) {
        put(out, "incoming", o("id", i.optString("id"), "from", users.get(i.optString("from")).publicId, "at", i.optLong("at")));
      }
    }
    return out;
  }

  Room newRoom(User a, User b, String level, String mode) {
    Room room = new Room();
    room.id = "R" + ++seq;
    room.a = a.id;
    room.b = b.id;
    room.level = level;
    room.mode = mode;
    rooms.put(room.id, room);
    leave(a);
    leave(b);
    a.room = b.room = room.id;
    return room;
  }

  JSONObject invite(User u, String id) {
    User x = find("publicId", id);
    if (x == null) throw new Fail(404, "unknown_id");
    if (x == u) throw new Fail(409, "self");
    if (!online(x)) throw new Fail(409, "offline");
    if (x.room != null && !rooms.get(x.room).left || x.searchLevel != null || x.inviteOut != null) throw new Fail(409, "busy");
    leave(u);
    u.inviteOut = "I" + ++seq;
    invites.put(u.inviteOut, o("id", u.inviteOut, "from", u.id, "to", x.id, "at", System.currentTimeMillis(), "status", "pending"));
    return partnerStatus(u);
  }

  JSONObject answer(User u, String id, boolean accept) {
    JSONObject i = invites.get(id);
    User from = users.get(i == null ? "" : i.optString("from"));
    if (from == null || !i.optString("to").equals(u.id) || !id.equals(from.inviteOut)
        || System.currentTimeMillis() - i.optLong("at") > INVITE_TTL) throw new Fail(410, "invite_gone");
    put(i, "status", accept ? "accepted" : "refused");
    if (accept) newRoom(from, u, null, "invite");
    return partnerStatus(u);
  }

  // Chat: ids are increasing numbers; ?after=<id> gives the newer ones.

  JSONObject chatJson(JSONObject m, User u) {
    JSONArray reactions = new JSONArray();
    JSONObject by = m.optJSONObject("reactions");
    for (Iterator<String> it = by.keys(); it.hasNext(); ) {
      String emoji = it.next();
      JSONArray who = by.optJSONArray(emoji);
      if (who.length() > 0) reactions.put(o("emoji", emoji, "count", who.length(), "mine", who.toString().contains('"' + u.id + '"')));
    }
    User a = users.get(m.optString("userId"));
    return o("id", m.optString("id"), "text", m.optString("text"), "at", m.optLong("at"), "from", a.publicId,
        "mine", a == u, "admin", isAdmin(a), "reactions", reactions);
  }

  JSONObject chatList(User u, String after) {
    JSONArray out = new JSONArray();
    for (int i = 0; i < chat.length(); i++) {
      JSONObject m = chat.optJSONObject(i);
      if (after != null && m.optLong("id") <= Long.parseLong("0" + after.replaceAll("\\D", ""))) continue;
      out.put(chatJson(m, u));
    }
    return o("me", u.publicId, "messages", out);
  }

  JSONObject chatSend(User u, String text) {
    long now = System.currentTimeMillis();
    if (text.isEmpty() || text.length() > 500) throw new Fail(400, "bad_text");
    if (now - u.lastChat < 3000) throw new Fail(429, "too_fast");
    u.lastChat = now;
    u.messages++;
    JSONObject m = o("id", String.valueOf(++seq), "userId", u.id, "text", text, "at", now, "reactions", o());
    chat.put(m);
    return o("message", chatJson(m, u));
  }

  /** Toggles the user's reaction with this emoji. */
  JSONObject chatReact(User u, String id, String emoji) {
    for (int i = 0; i < chat.length(); i++) {
      JSONObject m = chat.optJSONObject(i), by = m.optJSONObject("reactions");
      if (!m.optString("id").equals(id)) continue;
      if (emoji.isEmpty() || emoji.length() > 16) throw new Fail(400, "bad_emoji");
      JSONArray who = by.optJSONArray(emoji), next = new JSONArray();
      for (int k = 0; who != null && k < who.length(); k++) if (!who.optString(k).equals(u.id)) next.put(who.optString(k));
      if (who == null || next.length() == who.length()) next.put(u.id);
      put(by, emoji, next);
      return o("id", id, "reactions", chatJson(m, u).optJSONArray("reactions"));
    }
    throw new Fail(404, "unknown_message");
  }

  // Exam: slots and tips come from stubs/data/exam.json.

  JSONObject examThemes(String level) {
    JSONArray slots = data("exam.json").optJSONArray("slots"), out = new JSONArray();
    for (int i = 0; i < slots.length(); i++) {
      JSONObject s = slots.optJSONObject(i);
      if (s.optJSONArray("levels").toString().contains(level)) out.put(s);
    }
    return o("slots", out, "teile", data("exam.json").optJSONObject("teile"));
  }

  static JSONObject slot(String key) {
    JSONArray slots = data("exam.json").optJSONArray("slots");
    for (int i = 0; i < slots.length(); i++) if (slots.optJSONObject(i).optString("key").equals(key)) return slots.optJSONObject(i);
    throw new Fail(404, "unknown_slot");
  }

  static JSONObject examTips(String key, String index) {
    JSONObject s = slot(key);
    String option = s.optJSONArray("options").optString(index.matches("\\d+") ? Integer.parseInt(index) : -1, null);
    if (option == null) return o("titel", s.optString("label"), "allgemein", s.optJSONObject("allgemein"));
    return o("titel", option, "fiche", s.optJSONObject("fiche").optJSONObject(option), "allgemein", s.optJSONObject("allgemein"));
  }

  /** {level, parts:[int], answers:{slot key: option index}, room?}; a room's exam is made once. */
  JSONObject examCreate(User u, JSONObject in) {
    Room room = null;
    String level = in.optString("level");
    if (!in.optString("room").isEmpty()) {
      room = rooms.get("" + u.room);
      if (room == null || room.left || !room.id.equals(in.optString("room"))) throw new Fail(409, "no_room");
      if (room.exam != null) return exams.get(room.exam).json;
      level = room.level;
    }
    JSONObject data = data("exam.json"), teile = data.optJSONObject("teile"), answers = in.optJSONObject("answers");
    JSONArray parts = in.optJSONArray("parts") == null ? new JSONArray(List.of(1, 2, 3)) : in.optJSONArray("parts");
    Voice.Exam e = new Voice.Exam("E" + ++seq, level(level), room == null ? null : room.id);
    e.users.add(u.id);
    if (room != null) e.users.add(room.a.equals(u.id) ? room.b : room.a);
    JSONArray topics = new JSONArray();
    for (int i = 0; i < parts.length(); i++) {
      String t = parts.optString(i), topic = null, model = data.optJSONObject("muster").optString(t, null);
      if (!teile.has(t)) throw new Fail(400, "parts_invalid");
      for (Iterator<String> it = answers == null ? Collections.emptyIterator() : answers.keys(); it.hasNext(); ) {
        String k = it.next();
        JSONObject s = slot(k);
        if (!s.optJSONArray("teile").toString().matches(".*\\b" + t + "\\b.*")) continue;
        topic = s.optJSONArray("options").optString(answers.optInt(k), null);
        if (topic == null) continue;
        JSONObject fiche = s.optJSONObject("fiche").optJSONObject(topic);
        JSONArray examples = fiche.optJSONArray("beispiele");
        topics.put(o("teil", Integer.parseInt(t), "slot", k, "titel", topic, "fiche", fiche));
        if (examples != null && examples.length() > 0) model = examples.optJSONObject(0).optString("antwort", model);
      }
      e.addTeil(Integer.parseInt(t), teile.optString(t), topic, model);
    }
    e.json = o("id", e.id, "level", e.level, "duo", room != null, "room", e.room, "teile", e.teile, "steps", e.steps.size());
    if (topics.length() > 0) put(e.json, "preparation", o("seconds", 60 * topics.length(), "topics", topics));
    exams.put(e.id, e);
    if (room != null) room.exam = e.id;
    return e.json;
  }

  /** A data file of stubs/data (stubs.dir setting, else "stubs" here or in a parent folder). */
  static JSONObject data(String name) {
    Path d = Path.of(System.getProperty("stubs.dir", "stubs"));
    for (Path p = Path.of("").toAbsolutePath(); p != null && !Files.isDirectory(d.resolve("data")); p = p.getParent()) d = p.resolve("stubs");
    try {
      return parse(Files.readString(d.resolve("data").resolve(name)));
    } catch (java.io.IOException e) {
      throw new Fail(500, "data_missing");
    }
  }

  /** The update file: the APK named by the stubs.apk setting, else a small stand-in file. */
  static byte[] apk() {
    try {
      return Files.readAllBytes(Path.of(System.getProperty("stubs.apk")));
    } catch (Exception e) {
      return "Kozi update stand-in\n".getBytes(StandardCharsets.UTF_8);
    }
  }

  JSONObject version() {
    int code = Integer.getInteger("stubs.versionCode", 32);
    try {
      return o("versionCode", code, "versionName", System.getProperty("stubs.versionName", "6.13"), "minVersionCode", config.optInt("minVersionCode"),
          "notes", new JSONArray(List.of("Stand-in: " + System.getProperty("stubs.apk", "no new version."))),
          "path", "/updates/Kozi-" + code + ".apk", "size", apk().length, "sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk())));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Serves the update file; "Range: bytes=N-" gives 206 with the rest. */
  MockResponse updateFile(RecordedRequest r, String path) {
    byte[] a = apk();
    String range = r.getHeader("Range");
    int from = range != null && range.matches("bytes=\\d+-") ? Math.min(a.length, Integer.parseInt(range.replaceAll("\\D", ""))) : 0;
    if (!path.equals(version().optString("path"))) return json(404, o("error", "not_found"));
    return new MockResponse().setResponseCode(from > 0 ? 206 : 200).setBody(new Buffer().write(a, from, a.length - from));
  }
}
