package com.zaltavik.mouta.stubs;

/**
 * What only tests may do to the stand-in's state: move a mailed code's time back past the resend
 * pause, move sent invites back past their minute, pay for a plan, flag content or earn a
 * commission, which no path of the stand-in does, read the voice of an open socket (no path gives
 * it), and end the sockets of the app's last process.
 */
public final class TestState {
    public static void ageCode(StubServer server, String email) {
        synchronized (server.backend) {
            server.backend.byEmail(email).codeSent = 0;
        }
    }

    /** The voice the stand-in's open socket of this account uses (X-Voice, then settings messages). */
    public static String voice(StubServer server, String email) {
        synchronized (server.backend) {
            String id = server.backend.byEmail(email).id;
            return server.voice.conns.stream().filter(c -> c.user.equals(id)).map(c -> c.voice).findFirst().orElse(null);
        }
    }

    public static void pay(StubServer server, String email, String planId, boolean lifetime) {
        synchronized (server.backend) {
            Backend.User u = server.backend.byEmail(email);
            u.plan = planId;
            u.lifetime = lifetime;
            u.paidUntil = System.currentTimeMillis() + server.backend.config.optInt("subscriptionDays") * Backend.DAY;
            server.backend.payments.put(Backend.o("amountAr", server.backend.billing.plan(planId).optLong("priceAr"), "email", u.email,
                    "at", System.currentTimeMillis(), "plan", planId, "provider", null, "operatorReference", null));
        }
    }

    /** Content flags, as the voice service's moderation raises them; the stand-in raises none. */
    public static void violate(StubServer server, String email, int count) {
        synchronized (server.backend) {
            server.backend.byEmail(email).violations += count;
        }
    }

    /** A referral commission past its hold, as a referee's payment gives; the stand-in takes no payment. */
    public static void earn(StubServer server, String email, long amountAr) {
        synchronized (server.backend) {
            server.backend.byEmail(email).earnings.add(new long[]{amountAr, System.currentTimeMillis() - 365 * Backend.DAY});
        }
    }

    /** The sockets of the app's last process end with it. */
    public static void dropSockets(StubServer server) {
        synchronized (server.backend) {
            for (Voice.Conn c : new java.util.ArrayList<>(server.voice.conns)) {
                server.voice.close(c, 1001, "gone");
            }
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
