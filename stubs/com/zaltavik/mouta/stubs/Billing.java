package com.zaltavik.mouta.stubs;

import static com.zaltavik.mouta.stubs.Backend.DAY;
import static com.zaltavik.mouta.stubs.Backend.o;

import java.time.LocalDate;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BILLING STAND-IN for the payment provider and the plan checks: it answers unpaid. Checkout
 * gives an https payment page that never pays; no payment, setting or admin action makes a user
 * paid or lifetime (lifetimeEmails is stored, nothing more). Only the backend's own referral
 * ledger gives a plan: redeeming coins, which come only from commissions on referees' payments.
 * Rules: a free user gets the free allowance (config.free amount x unit) each day from sign-up to
 * sign-up + trialDays + referral bonus days, then trialOver and nothing. A day or more ("days")
 * means no daily cap (remainingSeconds null); admins have no cap. A paid user gets the plan's
 * secondsPerDay until paidUntil. Days are local calendar days; Voice counts the usage.
 */
final class Billing {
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

  JSONObject plan(String id) {
    return b.config.optJSONObject("plans").optJSONObject(id);
  }

  JSONArray plans() {
    JSONArray a = new JSONArray();
    for (String id : new String[]{"h1", "h2", "h3"}) a.put(o("id", id, "secondsPerDay", plan(id).optInt("secondsPerDay"), "priceAr", plan(id).optLong("priceAr")));
    return a;
  }

  String kind(Backend.User u) {
    return u.lifetime ? "lifetime" : u.paidUntil > System.currentTimeMillis() ? "paid" : "free";
  }

  long trialEndsAt(Backend.User u) {
    return u.createdAt + (b.config.optInt("trialDays", 7) + u.bonusDays) * DAY;
  }

  boolean trialOver(Backend.User u) {
    return kind(u).equals("free") && !b.isAdmin(u) && System.currentTimeMillis() >= trialEndsAt(u);
  }

  /** Seconds allowed per day now, or null for no cap. */
  Long allowance(Backend.User u) {
    if (b.isAdmin(u) || u.lifetime) return null;
    if (kind(u).equals("paid")) return (long) plan(u.plan).optInt("secondsPerDay");
    if (trialOver(u)) return 0L;
    JSONObject free = b.config.optJSONObject("free");
    long s = free.optInt("amount") * switch (free.optString("unit")) {
      case "hours" -> 3600L;
      case "days" -> 86400L;
      default -> 60L;
    };
    return s >= 86400 ? null : s;
  }

  Long remaining(Backend.User u) {
    Long a = allowance(u);
    return a == null ? null : Math.max(0, a - usedToday(u));
  }

  /** The quota message's source: "paid", "trial_over" or "free". */
  String quotaSource(Backend.User u) {
    return kind(u).equals("paid") ? "paid" : trialOver(u) ? "trial_over" : "free";
  }

  JSONObject status(Backend.User u) {
    boolean paid = kind(u).equals("paid"), free = kind(u).equals("free") && !b.isAdmin(u);
    return o("standIn", "billing", "admin", b.isAdmin(u), "staff", b.collaborators.contains(u.email) ? "collaborator" : null,
        "kind", kind(u), "remainingSeconds", remaining(u), "usedSeconds", usedToday(u), "paidUntil", u.paidUntil,
        "plan", paid ? u.plan : null, "planSecondsPerDay", paid ? plan(u.plan).optInt("secondsPerDay") : 0,
        "trialOver", trialOver(u), "trialEndsAt", free ? trialEndsAt(u) : null, "plans", plans(),
        "subscriptionDays", b.config.optInt("subscriptionDays"));
  }

  /** A payment page that never pays: the checkout stays pending. */
  JSONObject checkout(Backend.User u, String planId) {
    JSONObject p = plan(planId);
    if (p == null) throw new Backend.Fail(400, "plan_invalid");
    if (u.lifetime) throw new Backend.Fail(409, "lifetime");
    String id = UUID.randomUUID().toString();
    b.checkouts.put(o("id", id, "email", u.email, "plan", planId, "amountAr", p.optLong("priceAr"), "at", System.currentTimeMillis(), "status", "pending"));
    return o("standIn", "billing", "url", "https://checkout.example/pay/" + id + "?plan=" + planId + "&amountAr=" + p.optLong("priceAr"));
  }
}
