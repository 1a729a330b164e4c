package com.zaltavik.mouta.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for both servers of the app, on one mockwebserver on 127.0.0.1: the backend
 * (https://backend.example, see Backend) and the voice service (wss://voice.example/live, see
 * Voice). State lives in memory and ends with the server.
 *
 * Start: new StubServer().start(); url() is the HTTP base for Api.baseUrl, wsUrl() the socket URL.
 * Mails the real service would send (6-digit codes) go to outbox, printed as they happen.
 * Settings (system properties): stubs.admins = comma list of admin e-mails; stubs.dir = the
 * stubs folder (default "stubs", relative to the repo root), for the data files.
 * Command line: java ... com.zaltavik.mouta.stubs.StubServer [port]
 */
public final class StubServer {
    public final MockWebServer server = new MockWebServer();
    public final Backend backend = new Backend(this);
    public final Voice voice = new Voice(backend);
    /** Sent mails, oldest first: {email, purpose ("verify" or "reset"), code}. */
    public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean printOutbox;

    public StubServer() {
        String admins = System.getProperty("stubs.admins", "");
        for (String e : admins.split(",")) {
            if (!e.isBlank()) backend.admins.add(e.trim().toLowerCase());
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath() == null ? "" : request.getPath();
                if (path.equals("/live") || path.startsWith("/live?")) return voice.upgrade(request);
                return backend.handle(request);
            }
        });
    }

    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public void stop() throws IOException {
        voice.shutdown();
        server.shutdown();
    }

    public int port() {
        return server.getPort();
    }

    /** HTTP base, e.g. http://127.0.0.1:40123 (no trailing slash), for Api.baseUrl. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Voice socket URL, e.g. ws://127.0.0.1:40123/live. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + port() + "/live";
    }

    /** Adds an admin e-mail (same effect as the stubs.admins setting). */
    public void addAdmin(String email) {
        synchronized (backend) {
            backend.admins.add(email.trim().toLowerCase());
        }
    }

    /** The last code mailed to this address, or null. */
    public String lastCode(String email) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i)[0].equalsIgnoreCase(email.trim())) return outbox.get(i)[2];
            }
        }
        return null;
    }

    void mail(String email, String purpose, String code) {
        outbox.add(new String[]{email, purpose, code});
        if (printOutbox) System.out.println("OUTBOX " + email + " " + purpose + " " + code);
    }

    /**
     * For tests only, never reachable over HTTP: records a payment of the plan's price and makes
     * the account paid for the configured subscription days (the referrer earns its share).
     */
    public void testMakePaid(String email, String plan) throws Exception {
        synchronized (backend) {
            backend.billing.testPay(backend.userByEmail(email), plan);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer();
        s.printOutbox = true;
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("STUBS port " + s.port() + " http " + s.url() + " ws " + s.wsUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
