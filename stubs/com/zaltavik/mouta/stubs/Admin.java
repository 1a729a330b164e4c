package com.zaltavik.mouta.stubs;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's admin console paths (/admin/*). Admins are the e-mails of the
 * stubs.admins setting; collaborators (set by admins) may read the overview and delete chat
 * messages, nothing else. Nothing here makes anyone paid: lifetimeEmails is stored only.
 */
final class Admin {
    static JSONObject route(Backend b, Backend.User u, String key, JSONObject in) throws Exception {
        boolean admin = b.isAdmin(u);
        if (!admin && !b.collaborators.contains(u.email)) throw new Backend.Fail(403, "forbidden");
        if (key.equals("GET /admin/overview")) return overview(b, admin);
        if (key.equals("POST /admin/chat")) {
            for (int i = 0; i < b.chat.length(); i++) {
                if (b.chat.getJSONObject(i).getString("id").equals(in.optString("id"))) {
                    b.chat.remove(i);
                    return new JSONObject();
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
                if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Backend.Fail(400, "email_invalid");
                if (b.admins.contains(e)) throw new Backend.Fail(409, "is_admin");
                if (in.optString("action").equals("add")) b.collaborators.add(e);
                else b.collaborators.remove(e);
                return new JSONObject();
            }
        }
        throw new Backend.Fail(404, "not_found");
    }

    static JSONObject user(Backend b, JSONObject in) throws Exception {
        Backend.User t = b.users.get(in.optString("id"));
        if (t == null) throw new Backend.Fail(404, "unknown_user");
        long now = System.currentTimeMillis();
        switch (in.optString("action")) {
            case "warn" -> {
                t.warnings++;
                t.warnedAt = now;
            }
            case "suspend" -> {
                t.status = "suspended";
                t.until = now + Math.max(1, in.optInt("days", 7)) * Billing.DAY;
                b.endSessions(t);
            }
            case "block" -> {
                t.status = "blocked";
                b.endSessions(t);
            }
            case "restore" -> {
                t.status = "active";
                t.until = 0;
            }
            case "forgive" -> {
                t.violations = 0;
                t.warnings = 0;
            }
            default -> throw new Backend.Fail(400, "bad_action");
        }
        return new JSONObject();
    }

    static JSONObject referral(Backend b, JSONObject in) throws Exception {
        if (in.optString("action").equals("config")) {
            JSONObject c = in.optJSONObject("config");
            if (c == null) throw new Backend.Fail(400, "bad_request");
            check(c.optInt("percent", -1), 0, 100, "percent_invalid");
            check(c.optInt("months", -1), 1, 120, "months_invalid");
            check(c.optInt("bonusDays", -1), 0, 365, "bonus_invalid");
            check(c.optInt("holdDays", -1), 0, 365, "hold_invalid");
            check(c.optLong("minWithdrawAr", -1), 0, 100_000_000, "minimum_invalid");
            JSONObject r = b.config.getJSONObject("referral");
            for (String k : new String[]{"percent", "months", "bonusDays", "holdDays", "minWithdrawAr"}) r.put(k, c.optLong(k));
            r.put("enabled", c.optBoolean("enabled", true));
            return new JSONObject();
        }
        for (int i = 0; i < b.withdrawals.length(); i++) {
            JSONObject w = b.withdrawals.getJSONObject(i);
            if (!w.getString("id").equals(in.optString("id")) || !w.getString("status").equals("pending")) continue;
            String action = in.optString("action");
            if (!action.equals("paid") && !action.equals("rejected")) throw new Backend.Fail(400, "bad_action");
            w.put("status", action).put("reference", in.optString("reference", "")).put("reason", in.optString("reason", ""));
            return new JSONObject();
        }
        throw new Backend.Fail(404, "unknown_withdrawal");
    }

    static void check(long v, long min, long max, String code) {
        if (v < min || v > max) throw new Backend.Fail(400, code);
    }

    static JSONObject config(Backend b, JSONObject in) throws Exception {
        JSONObject free = in.optJSONObject("free"), plans = in.optJSONObject("plans");
        if (free == null || free.optInt("amount", -1) < 0 || !"minutes hours days".contains(free.optString("unit", "x"))) throw new Backend.Fail(400, "free_invalid");
        if (plans == null) throw new Backend.Fail(400, "plan_invalid");
        for (String id : new String[]{"h1", "h2", "h3"}) {
            JSONObject p = plans.optJSONObject(id);
            if (p == null || p.optInt("secondsPerDay") <= 0 || p.optInt("secondsPerDay") > 86400 || p.optInt("priceAr") <= 0) throw new Backend.Fail(400, "plan_invalid");
        }
        check(in.optInt("subscriptionDays"), 1, 366, "days_invalid");
        check(in.optInt("trialDays", -1), 0, 365, "trial_invalid");
        JSONArray emails = in.optJSONArray("lifetimeEmails") == null ? new JSONArray() : in.getJSONArray("lifetimeEmails");
        for (int i = 0; i < emails.length(); i++) {
            if (!emails.optString(i).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Backend.Fail(400, "emails_invalid");
        }
        JSONObject c = b.config;
        c.put("free", new JSONObject().put("amount", free.optInt("amount")).put("unit", free.optString("unit")));
        JSONObject p = new JSONObject();
        for (String id : new String[]{"h1", "h2", "h3"}) p.put(id, Backend.plan(plans.getJSONObject(id).optInt("secondsPerDay"), plans.getJSONObject(id).optInt("priceAr")));
        c.put("plans", p).put("subscriptionDays", in.optInt("subscriptionDays")).put("trialDays", in.optInt("trialDays"))
                .put("remindersEnabled", in.optBoolean("remindersEnabled")).put("ownKeysEnabled", in.optBoolean("ownKeysEnabled"))
                .put("lifetimeEmails", emails);
        if (in.has("minVersionCode")) c.put("minVersionCode", Math.max(0, in.optInt("minVersionCode")));
        return new JSONObject();
    }

    static JSONObject overview(Backend b, boolean admin) throws Exception {
        long now = System.currentTimeMillis(), month = 0, total = 0;
        String thisMonth = LocalDate.now().toString().substring(0, 7);
        for (int i = 0; i < b.payments.length(); i++) {
            JSONObject p = b.payments.getJSONObject(i);
            total += p.optLong("amountAr");
            if (LocalDate.ofInstant(java.time.Instant.ofEpochMilli(p.optLong("at")), ZoneId.systemDefault()).toString().startsWith(thisMonth)) month += p.optLong("amountAr");
        }
        JSONArray users = new JSONArray(), top = new JSONArray();
        int verified = 0, online = 0, subscribers = 0, links = 0;
        long earned = 0;
        for (Backend.User x : b.users.values()) {
            String kind = b.billing.kind(x);
            if (x.verified) verified++;
            if (b.online(x)) online++;
            if (!kind.equals("free")) subscribers++;
            if (x.referredBy != null) links++;
            users.put(new JSONObject().put("id", x.id).put("email", x.email).put("publicId", x.publicId)
                    .put("present", now - x.lastSeen < Backend.ONLINE).put("online", b.server.voice.inUse(x.id))
                    .put("violations", x.violations).put("status", x.status).put("until", x.until)
                    .put("verified", x.verified).put("kind", kind).put("plan", x.plan == null ? JSONObject.NULL : x.plan)
                    .put("paidUntil", x.paidUntil).put("usedTodaySeconds", b.billing.usedToday(x))
                    .put("totalUsedSeconds", x.totalMs / 1000).put("lastActive", x.lastSeen == 0 ? JSONObject.NULL : x.lastSeen)
                    .put("messages", x.messages).put("key", x.key4 == null ? JSONObject.NULL : "own")
                    .put("lastViolation", x.lastViolation).put("violationSamples", new JSONArray())
                    .put("warnings", x.warnings).put("warnedAt", x.warnedAt));
            JSONObject r = b.referral(x);
            earned += r.optLong("earnedAr");
            if (r.optInt("referees") > 0) {
                top.put(new JSONObject().put("email", x.email).put("code", x.refCode).put("referees", r.optInt("referees"))
                        .put("earnedAr", r.optLong("earnedAr")).put("availableAr", r.optLong("balanceAr"))
                        .put("heldAr", r.optLong("heldAr")).put("requestedAr", r.optLong("pendingAr")));
            }
        }
        long paid = 0, pendingAr = 0;
        int pending = 0;
        JSONArray withdrawals = new JSONArray();
        for (int i = 0; i < b.withdrawals.length(); i++) {
            JSONObject w = new JSONObject(b.withdrawals.getJSONObject(i).toString());
            Backend.User x = b.users.get(w.optString("userId"));
            JSONObject r = b.referral(x);
            w.put("balance", new JSONObject().put("earnedAr", r.optLong("earnedAr")).put("withdrawnAr", r.optLong("withdrawnAr")));
            withdrawals.put(w);
            if (w.optString("status").equals("paid")) paid += w.optLong("amountAr");
            if (w.optString("status").equals("pending")) {
                pending++;
                pendingAr += w.optLong("amountAr");
            }
        }
        JSONObject config = new JSONObject(b.config.toString());
        config.remove("referral");
        return new JSONObject().put("role", admin ? "admin" : "collaborator").put("online", online)
                .put("connected", b.server.voice.connections()).put("verifiedUsers", verified).put("totalUsers", b.users.size())
                .put("activeSubscribers", subscribers).put("revenueMonthAr", month).put("revenueTotalAr", total)
                .put("collaborators", new JSONArray(b.collaborators)).put("users", users)
                .put("keys", new JSONObject().put("configured", 0).put("paidPerKey", 0).put("freePerKey", 0).put("groups", new JSONArray()))
                .put("payments", b.payments).put("checkouts", b.checkouts)
                .put("referral", new JSONObject().put("links", links).put("referrers", top.length()).put("earnedAr", earned)
                        .put("paidAr", paid).put("owedAr", Math.max(0, earned - paid)).put("pendingWithdrawals", pending)
                        .put("pendingAr", pendingAr).put("withdrawals", withdrawals)
                        .put("config", b.config.getJSONObject("referral")).put("top", top))
                .put("config", config);
    }
}
