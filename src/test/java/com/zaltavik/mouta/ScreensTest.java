/*
 * Opens each screen of the app as a signed-in admin against the test server and waits for its
 * texts to arrive. It then checks that the visible text is not empty and holds no unfilled format
 * specifier, no literal null and no printed resource name. The dialog screen gets its situation
 * extras, and the sign-in screen comes last, after the stored session is cleared.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen inflates through its own code, and its texts read with their arguments filled. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenInflatesAndReads() throws Exception {
        // Starts or reuses the shared server and resets per-process static state before any screen
        // reads the backend URLs.
        Stub.server();
        // Uses the admin address, so screens limited to admins show their content.
        Stub.signIn(Stub.ADMIN);
        Class<?>[] screens = {HomeActivity.class, MainActivity.class, ThemesActivity.class, ExamActivity.class,
                PartnerActivity.class, ChatActivity.class, PlansActivity.class, ReferralActivity.class, AdminActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Waits up to about 15 s for the screen to stay open and show more than 200
            // characters, which only its loaded content reaches; after the wait the screen is
            // checked either way.
            Stub.until(() -> false == activity.isFinishing() && texts(activity.getWindow().getDecorView()).length() > 200);
            check(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
        Intent situation = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("situation", "Beim Bäcker").putExtra("french", "À la boulangerie");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, situation).setup().get();
        // The dialog screen counts as loaded once its progress view is no longer VISIBLE.
        Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        check("DialogActivity", dialog.getWindow().getDecorView());
        // Clearing the preferences drops the stored session token, so the sign-in screen renders
        // as for a signed-out user; that is why it comes last.
        RuntimeEnvironment.getApplication().getSharedPreferences("mouta", 0).edit().clear().apply();
        check("AuthActivity", Robolectric.buildActivity(AuthActivity.class).setup().get().getWindow().getDecorView());
    }

    static void check(String screen, View root) {
        String all = texts(root);
        assertTrue(screen + " shows nothing", all.trim().length() > 0);
        // Each marker is matched as a substring anywhere in the joined text, so any word
        // containing "null" also fails the check.
        for (String bad : new String[]{"%1$", "%2$", "%s", "%d", "null", "R.string"}) {
            assertTrue(screen + " shows " + bad + " in: " + all, !all.contains(bad));
        }
    }

    /**
     * Walks the tree depth first; an invisible or gone view hides its whole subtree, and every
     * TextView, buttons included, adds its text and a newline.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
