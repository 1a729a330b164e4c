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
 * Stands in for both servers of the app on one mockwebserver on 127.0.0.1: the backend
 * (https://backend.example, see Backend) and the voice service (wss://voice.example/live, see
 * Voice). State lives in memory. Mails the real service sends (6-digit codes) go to the outbox.
 * Settings (system properties): stubs.admins = comma list of admin e-mails; stubs.dir = the stubs
 * folder with data/ (default "stubs", looked up from the working folder upwards); stubs.apk,
 * stubs.versionCode (32), stubs.versionName (6.13) = the update offered by /version.
 * Command line: java -cp ... com.zaltavik.mouta.stubs.StubServer [port]
 */
public final class StubServer {
  public final MockWebServer server = new MockWebServer();
  final Backend backend = new Backend(this);
  final Voice voice = new Voice(backend);
  /** Mails sent, oldest first: {email, purpose ("verify" or "reset"), code}. */
  public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<>());
  public volatile boolean printOutbox;

  public StubServer() {
    for (String e : System.getProperty("stubs.admins", "").split(",")) if (!e.isBlank()) addAdmin(e);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return request.getPath().matches("/live(\\?.*)?") ? voice.upgrade(request) : backend.handle(request);
      }
    });
  }

  /** Starts on 127.0.0.1 and a free port. */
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

  /** HTTP base for Api.baseUrl, e.g. http://127.0.0.1:40123 (no trailing slash). */
  public String url() {
    return "http://127.0.0.1:" + port();
  }

  /** The voice socket URL, e.g. ws://127.0.0.1:40123/live. */
  public String wsUrl() {
    return "ws://127.0.0.1:" + port() + "/live";
  }

  public void addAdmin(String email) {
    synchronized (backend) {
      backend.admins.add(email.trim().toLowerCase());
    }
  }

  /** The last code mailed to this address, or null. */
  public String lastCode(String email) {
    synchronized (outbox) {
      for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i)[0].equalsIgnoreCase(email.trim())) return outbox.get(i)[2];
    }
    return null;
  }

  void mail(String email, String purpose, String code) {
    outbox.add(new String[]{email, purpose, code});
    if (printOutbox) System.out.println("OUTBOX " + email + " " + purpose + " " + code);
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
