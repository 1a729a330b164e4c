package com.zaltavik.mouta.stubs;

/**
 * What only tests may do to the stand-in's state: move a mailed code's time back past the resend
 * pause, move sent invites back past their minute, and pay for a plan, which no path of the stand-in does.
 */
public final class TestState {
    public static void ageCode(StubServer server, String email) {
        synchronized (server.backend) {
            server.backend.byEmail(email).codeSent = 0;
        }
    }

    public static void pay(StubServer server, String email, String planId, boolean lifetime) {
        synchronized (server.backend) {
            Backend.User u = server.backend.byEmail(email);
            u.plan = planId;
            u.lifetime = lifetime;
            u.paidUntil = System.currentTimeMillis() + server.backend.config.optInt("subscriptionDays") * Backend.DAY;
        }
    }

    public static void ageInvites(StubServer server, String email) {
        synchronized (server.backend) {
            String from = server.backend.byEmail(email).id;
            for (org.json.JSONObject i : server.backend.invites.values()) {
                if (i.optString("from").equals(from)) Backend.put(i, "at", i.optLong("at") - Backend.INVITE_TTL);
            }
        }
    }
}
