package com.zaltavik.mouta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltavik.mouta.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' stub server, started once, with the app's two URLs pointed at it before the app
 * reads them; accounts made over plain HTTP; the main looper run until replies are in.
 */
final class Stub {
    static final String ADMIN = "boss@kozi.test";
    static StubServer server;
    static final OkHttpClient http = new OkHttpClient();
    /** The activities of the app's last process, whose voice sessions end with it. */
    static final List<Activity> opened = new ArrayList<>();
    static Application application;
    static int accounts;

    /**
     * Each test is a new process of the app, with a new application: its once-per-process
     * registrations start over, and the last process's voice sessions and sockets end.
     */
    static StubServer server() throws Exception {
        Application current = RuntimeEnvironment.getApplication();
        if (current != application) {
            application = current;
            for (Activity old : opened) {
                end(old);
            }
            opened.clear();
            current.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle state) { opened.add(activity); }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityResumed(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
            app.ui.ActivityTracker.foreground = false;
            app.ui.ActivityTracker.currentActivity = null;
            app.ui.ActivityTracker.currentDialog = null;
            app.ui.UpdateManager.dialogPending = false;
            app.ui.PartnerInviteNotifier.registered = false;
            if (server != null) {
                com.zaltavik.mouta.stubs.TestState.dropSockets(server);
            }
        }
        if (server == null) {
            System.setProperty("stubs.admins", ADMIN);
            server = new StubServer().start();
            System.setProperty("mouta.backend", server.url());
            System.setProperty("mouta.voice", server.wsUrl());
        }
        return server;
    }

    static void end(Activity activity) {
        if (activity instanceof MainActivity && ((MainActivity) activity).conversation != null) {
            ((MainActivity) activity).conversation.stop();
        } else if (activity instanceof DialogActivity && ((DialogActivity) activity).practiceSession != null) {
            ((DialogActivity) activity).practiceSession.stop();
        } else if (activity instanceof ExamActivity) {
            ((ExamActivity) activity).stopSession();
        }
    }

    /** Runs the main looper until done holds, for at most 15 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(server().url() + path);
        if (body != null) {
            b.method(method, RequestBody.create(body.toString(), MediaType.get("application/json")));
        }
        if (token != null) {
            b.header("Authorization", "Bearer " + token);
        }
        try (Response r = http.newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** A new e-mail address. */
    static String email(String name) {
        return name + (++accounts) + "@kozi.test";
    }

    /** Registers and verifies this account, or logs it in when it is already verified; returns its session token. */
    static String account(String email) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", "geheim123");
        if (call("POST", "/auth/register", body, null).has("error")) {
            return call("POST", "/auth/login", body, null).getString("token");
        }
        return call("POST", "/auth/verify", new JSONObject().put("email", email).put("code", server().lastCode(email)), null).getString("token");
    }

    /** A new verified account, signed in on this device as the app signs in. */
    static String signIn(String name) throws Exception {
        String email = name.contains("@") ? name : email(name);
        String token = account(email);
        RuntimeEnvironment.getApplication().getSharedPreferences("mouta", 0).edit()
                .putString("session_token", token).putString("session_email", email).apply();
        return token;
    }

    /** The intent of the activity that this one started last, if any, of this class. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()) ? intent : null;
    }

    /** Opens the activity that this one started, as the device would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        if (intent == null) {
            throw new AssertionError("did not start " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether a visible text on screen contains this. */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first text view under view whose text is this. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
