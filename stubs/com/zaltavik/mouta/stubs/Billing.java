package com.zaltavik.mouta.stubs;

import java.time.LocalDate;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BILLING STAND-IN. Stands in for the payment provider and the plan checks: it answers unpaid.
 * Checkout gives an https payment page that never pays; no path, setting or admin action makes a
 * user paid or lifetime (lifetimeEmails is stored and shown, nothing more). Only testPay, called
 * by test code through StubServer.testMakePaid, records a payment.
 *
 * Rules: free users get the free allowance (config.free amount x unit) each day from sign-up
 * until sign-up + trialDays + the referral bonus days; then trialOver and nothing left. A unit of
 * "days" (a whole day or more) means no daily cap (remainingSeconds null). Admins have no cap.
 * A paid user gets the plan's secondsPerDay each day until paidUntil. Days are the server's
 * local calendar days; usage is what Voice counts.
 */
final class Billing {
    static final long DAY = 86_400_000L;
    final Backend b;

    Billing(Backend b) {
        this.b = b;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    long usedToday(Backend.User u) {
        return u.usedMs.getOrDefault(today(), 0L) / 1000;
    }

    JSONObject plan(String id) throws Exception {
        return b.config.getJSONObject("plans").optJSONObject(id);
    }

    String kind(Backend.User u) {
        if (u.lifetime) return "lifetime";
        return u.paidUntil > System.currentTimeMillis() ? "paid" : "free";
    }

    Long trialEndsAt(Backend.User u) {
        return u.createdAt + (b.config.optInt("trialDays", 7) + u.bonusDays) * DAY;
    }

    boolean trialOver(Backend.User u) {
        return "free".equals(kind(u)) && !b.isAdmin(u) && System.currentTimeMillis() >= trialEndsAt(u);
    }

    /** Seconds per day allowed now, or null for no cap. */
    Long allowance(Backend.User u) throws Exception {
        String kind = kind(u);
        if (b.isAdmin(u) || "lifetime".equals(kind)) return null;
        if ("paid".equals(kind)) return (long) plan(u.plan).optInt("secondsPerDay");
        if (trialOver(u)) return 0L;
        JSONObject free = b.config.getJSONObject("free");
        long unit = switch (free.optString("unit")) {
            case "hours" -> 3600;
            case "days" -> 86400;
            default -> 60;
        };
        long s = free.optInt("amount") * unit;
        return s >= 86400 ? null : s;
    }

    /** Seconds left today, or null for no cap. */
    Long remaining(Backend.User u) throws Exception {
        Long a = allowance(u);
        return a == null ? null : Math.max(0, a - usedToday(u));
    }

    /** The quota message's source: "paid", "trial_over" or "free". */
    String quotaSource(Backend.User u) {
        return "paid".equals(kind(u)) ? "paid" : trialOver(u) ? "trial_over" : "free";
    }

    JSONObject plans() throws Exception {
        JSONArray a = new JSONArray();
        for (String id : new String[]{"h1", "h2", "h3"}) {
            JSONObject p = plan(id);
            a.put(new JSONObject().put("id", id).put("secondsPerDay", p.optInt("secondsPerDay"))
                    .put("priceAr", p.optLong("priceAr")));
        }
        return new JSONObject().put("plans", a);
    }

    JSONObject status(Backend.User u) throws Exception {
        String kind = kind(u);
        Long rem = remaining(u);
        boolean staff = b.collaborators.contains(u.email);
        return new JSONObject().put("standIn", "billing")
                .put("admin", b.isAdmin(u)).put("staff", staff ? "collaborator" : JSONObject.NULL)
                .put("kind", kind).put("remainingSeconds", rem == null ? JSONObject.NULL : rem)
                .put("usedSeconds", usedToday(u)).put("paidUntil", u.paidUntil)
                .put("plan", "paid".equals(kind) ? u.plan : JSONObject.NULL)
                .put("planSecondsPerDay", "paid".equals(kind) ? plan(u.plan).optInt("secondsPerDay") : 0)
                .put("trialOver", trialOver(u))
                .put("trialEndsAt", "free".equals(kind) && !b.isAdmin(u) ? trialEndsAt(u) : JSONObject.NULL)
                .put("plans", plans().getJSONArray("plans"))
                .put("subscriptionDays", b.config.optInt("subscriptionDays"));
    }

    /** A payment page that never pays: the checkout is kept as pending forever. */
    JSONObject checkout(Backend.User u, String planId) throws Exception {
        JSONObject p = planId == null ? null : plan(planId);
        if (p == null) throw new Backend.Fail(400, "plan_invalid");
        if (u.lifetime) throw new Backend.Fail(409, "lifetime");
        String id = UUID.randomUUID().toString();
        b.checkouts.put(new JSONObject().put("id", id).put("email", u.email).put("plan", planId)
                .put("amountAr", p.optLong("priceAr")).put("at", System.currentTimeMillis()).put("status", "pending"));
        return new JSONObject().put("standIn", "billing")
                .put("url", "https://checkout.example/pay/" + id + "?plan=" + planId + "&amountAr=" + p.optLong("priceAr"));
    }

    void testPay(Backend.User u, String planId) throws Exception {
        JSONObject p = plan(planId);
        long now = System.currentTimeMillis();
        u.plan = planId;
        u.paidUntil = Math.max(now, u.paidUntil) + b.config.optInt("subscriptionDays", 30) * DAY;
        long amount = p.optLong("priceAr");
        b.payments.put(new JSONObject().put("amountAr", amount).put("email", u.email).put("at", now)
                .put("plan", planId).put("provider", "test").put("operatorReference", JSONObject.NULL));
        Backend.User r = u.referredBy == null ? null : b.users.get(u.referredBy);
        JSONObject rc = b.config.getJSONObject("referral");
        if (r != null && rc.optBoolean("enabled", true) && now < u.createdAt + rc.optInt("months") * 30 * DAY) {
            r.earnings.add(new long[]{amount * rc.optInt("percent") / 100, now});
        }
    }
}
