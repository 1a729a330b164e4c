package com.zaltavik.mouta.stubs;

import static com.zaltavik.mouta.stubs.Backend.o;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's admin console (/admin/*). Admins are the e-mails of the stubs.admins
 * setting; collaborators, named by admins, may read the overview and delete chat messages only.
 */
final class Admin {
  static JSONObject route(Backend b, Backend.User u, String key, JSONObject in) {
    boolean admin = b.isAdmin(u);
    if (!admin && !b.collaborators.contains(u.email)) throw new Backend.Fail(403, "forbidden");
    if (key.equals("GET /admin/overview")) return overview(b, admin);
    if (key.equals("POST /admin/chat")) {
      for (int i = 0; i < b.chat.length(); i++) {
        if (b.chat.optJSONObject(i).optString("id").equals(in.optString("id"))) {
          b.chat.remove(i);
          return o();
        }
      }
      throw new Backend.Fail(404, "unknown_message");
    }
    if (!admin) throw new Backend.Fail(403, "forbidden");
    switch (key) {
      case "POST /admin/user": return user(b, in);
      case "POST /admin/referral": return referral(b, in);
      case "POST /admin/config": return config(b, in);
      case "POST /admin/collaborators": {
        String e = in.optString("email").trim().toLowerCase();
        if (!e.matches(Backend.EMAIL)) throw new Backend.Fail(400, "email_invalid");
        if (b.admins.contains(e)) throw new Backend.Fail(409, "is_admin");
        if (in.optString("action").equals("add")) b.collaborators.add(e);
        else b.collaborators.remove(e);
        return o();
      }
    }
    throw new Backend.Fail(404, "not_found");
  }

  static JSONObject user(Backend b, JSONObject in) {
    Backend.User t = b.users.get(in.optString("id"));
    if (t == null) throw new Backend.Fail(404, "unknown_user");
    switch (in.optString("action")) {
      case "warn" -> {
        t.warnings++;
        t.warnedAt = System.currentTimeMillis();
      }
      case "suspend", "block" -> {
        t.status = in.optString("action").equals("block") ? "blocked" : "suspended";
        t.until = System.currentTimeMillis() + Math.max(1, in.optInt("days", 7)) * Backend.DAY;
        b.endSessions(t, "ended");
      }
      case "restore" -> t.status = "active";
      case "forgive" -> t.violations = t.warnings = 0;
      default -> throw new Backend.Fail(400, "bad_action");
    }
    return o();
  }

  static void check(long v, long min, long max, String code) {
    if (v < min || v > max) throw new Backend.Fail(400, code);
  }

  static JSONObject referral(Backend b, JSONObject in) {
    JSONObject c = in.optJSONObject("config");
    if (in.optString("action").equals("config") && c != null) {
      check(c.optInt("percent", -1), 0, 100, "percent_invalid");
      check(c.optInt("months", -1), 1, 120, "months_invalid");
      check(c.optInt("bonusDays", -1), 0, 365, "bonus_invalid");
      check(c.optInt("holdDays", -1), 0, 365, "hold_invalid");
      check(c.optLong("minWithdrawAr", -1), 0, 100_000_000, "minimum_invalid");
      JSONObject r = b.config.optJSONObject("referral");
      for (String k : new String[]{"percent", "months", "bonusDays", "holdDays", "minWithdrawAr"}) Backend.put(r, k, c.optLong(k));
      Backend.put(r, "enabled", c.optBoolean("enabled", true));
      return o();
    }
    for (int i = 0; i < b.withdrawals.length(); i++) {
      JSONObject w = b.withdrawals.optJSONObject(i);
      if (!w.optString("id").equals(in.optString("id")) || !w.optString("status").equals("pending")) continue;
      if (!in.optString("action").matches("paid|rejected")) throw new Backend.Fail(400, "bad_action");
      Backend.put(w, "status", in.optString("action"), "reference", in.optString("reference"), "reason", in.optString("reason"));
      return o();
    }
    throw new Backend.Fail(404, "unknown_withdrawal");
  }

  static JSONObject config(Backend b, JSONObject in) {
    JSONObject free = in.optJSONObject("free"), plans = in.optJSONObject("plans"), p = o();
    if (free == null || free.optInt("amount", -1) < 0 || !free.optString("unit").matches("minutes|hours|days")) throw new Backend.Fail(400, "free_invalid");
    for (String id : new String[]{"h1", "h2", "h3"}) {
      JSONObject x = plans == null ? null : plans.optJSONObject(id);
      if (x == null || x.optInt("secondsPerDay") <= 0 || x.optInt("secondsPerDay") > 86400 || x.optInt("priceAr") <= 0) throw new Backend.Fail(400, "plan_invalid");
      Backend.put(p, id, Backend.plan(x.optInt("secondsPerDay"), x.optInt("priceAr")));
    }
    check(in.optInt("subscriptionDays"), 1, 366, "days_invalid");
    check(in.optInt("trialDays", -1), 0, 365, "trial_invalid");
    JSONArray emails = in.optJSONArray("lifetimeEmails") == null ? new JSONArray() : in.optJSONArray("lifetimeEmails");
    for (int i = 0; i < emails.length(); i++) if (!emails.optString(i).matches(Backend.EMAIL)) throw new Backend.Fail(400, "emails_invalid");
    Backend.put(b.config, "free", o("amount", free.optInt("amount"), "unit", free.optString("unit")), "plans", p,
        "subscriptionDays", in.optInt("subscriptionDays"), "trialDays", in.optInt("trialDays"), "lifetimeEmails", emails,
        "remindersEnabled", in.optBoolean("remindersEnabled"), "ownKeysEnabled", in.optBoolean("ownKeysEnabled"));
    if (in.has("minVersionCode")) Backend.put(b.config, "minVersionCode", Math.max(0, in.optInt("minVersionCode")));
    return o();
  }

  static JSONObject overview(Backend b, boolean admin) {
    long now = System.currentTimeMillis(), month = 0, total = 0, earned = 0, paid = 0;
    for (int i = 0; i < b.payments.length(); i++) {
      JSONObject p = b.payments.optJSONObject(i);
      total += p.optLong("amountAr");
      LocalDate d = LocalDate.ofInstant(Instant.ofEpochMilli(p.optLong("at")), ZoneId.systemDefault());
      if (d.withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1))) month += p.optLong("amountAr");
    }
    JSONArray users = new JSONArray(), top = new JSONArray(), withdrawals = new JSONArray();
    int verified = 0, online = 0, subscribers = 0, links = 0, pending = 0;
    for (Backend.User x : b.users.values()) {
      JSONObject r = b.referral(x);
      verified += x.verified ? 1 : 0;
      online += b.online(x) ? 1 : 0;
      subscribers += b.billing.kind(x).equals("free") ? 0 : 1;
      links += x.referredBy != null ? 1 : 0;
      earned += r.optLong("earnedAr");
      users.put(o("id", x.id, "email", x.email, "publicId", x.publicId, "present", now - x.lastSeen < Backend.ONLINE,
          "online", b.server.voice.inUse(x.id), "violations", x.violations, "status", x.status, "until", x.until,
          "verified", x.verified, "kind", b.billing.kind(x), "plan", x.plan, "paidUntil", x.paidUntil,
          "usedTodaySeconds", b.billing.usedToday(x), "totalUsedSeconds", x.totalMs / 1000,
          "lastActive", x.lastSeen == 0 ? null : x.lastSeen, "messages", x.messages, "key", x.key4 == null ? null : "own",
          "lastViolation", 0, "violationSamples", new JSONArray(), "warnings", x.warnings, "warnedAt", x.warnedAt));
      if (r.optInt("referees") > 0) top.put(o("email", x.email, "code", x.refCode, "referees", r.optInt("referees"),
          "earnedAr", r.optLong("earnedAr"), "availableAr", r.optLong("balanceAr"), "heldAr", r.optLong("heldAr"), "requestedAr", r.optLong("pendingAr")));
    }
    for (int i = 0; i < b.withdrawals.length(); i++) {
      JSONObject w = Backend.parse(b.withdrawals.optJSONObject(i).toString()), r = b.referral(b.users.get(w.optString("userId")));
      withdrawals.put(Backend.put(w, "balance", o("earnedAr", r.optLong("earnedAr"), "withdrawnAr", r.optLong("withdrawnAr"))));
      paid += w.optString("status").equals("paid") ? w.optLong("amountAr") : 0;
      pending += w.optString("status").equals("pending") ? 1 : 0;
    }
    JSONObject config = Backend.parse(b.config.toString());
    config.remove("referral");
    return o("role", admin ? "admin" : "collaborator", "online", online, "connected", b.server.voice.connections(),
        "verifiedUsers", verified, "totalUsers", b.users.size(), "activeSubscribers", subscribers, "revenueMonthAr", month,
        "revenueTotalAr", total, "collaborators", new JSONArray(b.collaborators), "users", users,
        "keys", o("configured", 0, "paidPerKey", 0, "freePerKey", 0, "groups", new JSONArray()),
        "payments", b.payments, "checkouts", b.checkouts, "config", config,
        "referral", o("links", links, "referrers", top.length(), "earnedAr", earned, "paidAr", paid, "owedAr", Math.max(0, earned - paid),
            "pendingWithdrawals", pending, "withdrawals", withdrawals, "config", b.config.optJSONObject("referral"), "top", top));
  }
}
