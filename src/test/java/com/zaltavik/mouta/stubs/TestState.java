package com.zaltavik.mouta.stubs;

/**
 * What only tests may do to the stand-in's state: move a mailed code's time back past the resend
 * pause, pay for a plan, which no path of the stand-in does, and read the voice of an open socket
 * (no path gives it).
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
        }
    }
}
