package com.zaltavik.mouta.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltavik.mouta.AuthActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stands in for the device: starts the stub server, points the app at it, opens the launcher
 * activity (and the screen it goes on to) under Robolectric, lets the main looper run until the
 * replies are in, prints the texts on screen and writes a screenshot to target/screen.png.
 * Run by the README's start command: mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public final class AppHost {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.printOutbox = true;
        server.start();
        System.setProperty("mouta.backend", server.url());
        System.setProperty("mouta.voice", server.wsUrl());
        System.out.println("STUBS " + server.url());
        Activity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Unlike a device, the started screen opens here only if the first activity is also
        // finishing, and no later screen is followed.
        if (next != null && activity.isFinishing()) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
        }
        System.out.println("SCREEN " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT target/screen.png");
        server.stop();
    }

    /**
     * Unlike a device's looper, queued main-thread work runs here when it is idled: 30 times, 50
     * ms apart, about 1.5 s in all.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("TEXT " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("HINT " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
