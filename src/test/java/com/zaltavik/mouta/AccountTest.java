/*
 * Drives the sign-in screen against the stub server for login, sign-up with code verification, the
 * referral check, code resend, password reset and the contact link. Each test types into the
 * activity's fields and clicks submit, mostly through the shared submit helper, which waits until
 * the button is enabled again before anything is asserted. Accounts are made through Stub.account
 * or by posting straight to /auth/register, each with its own Stub.email label. Results are read
 * from the activity's views, its state, the "mouta" shared preferences and the activities it
 * started.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ui.AuthMode;
import com.zaltavik.mouta.stubs.TestState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 7: signing in, signing up, the codes and the contact link, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    AuthActivity auth;

    @Before
    public void open() throws Exception {
        // Stub.server() is called before the activity is built, so the server already answers when
        // the screen's setup runs.
        Stub.server();
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    /**
     * The wait on isEnabled lets callers assert on the reply rather than on the screen as it was
     * before the request.
     */
    void submit(String email, String password) throws InterruptedException {
        auth.email.setText(email);
        auth.password.setText(password);
        auth.submit.performClick();
        Stub.until(() -> auth.submit.isEnabled());
    }

    @Test
    public void logsInAndGoesHome() throws Exception {
        String email = Stub.email("login");
        Stub.account(email);
        submit(email, "geheim123");
        assertNotNull(Stub.started(auth, HomeActivity.class));
        // The token sits under "session_token" in the "mouta" preferences, the same file and key
        // that ChatTest writes to switch sessions.
        assertNotNull(auth.getSharedPreferences("mouta", 0).getString("session_token", null));
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        String email = Stub.email("wrong");
        Stub.account(email);
        // The account exists but the password is wrong, so the bad-credentials text is expected
        // rather than an unknown-account error.
        submit(email, "falsch123");
        assertEquals(auth.getString(R.string.error_bad_credentials), auth.error.getText().toString());
        assertEquals(View.VISIBLE, auth.error.getVisibility());
        // An account that never entered its code goes to the code screen.
        String fresh = Stub.email("fresh");
        // Registering through the API without entering the code leaves an unverified account, and
        // logging in with it moves the screen to VERIFY.
        Stub.call("POST", "/auth/register", new JSONObject().put("email", fresh).put("password", "geheim123"), null);
        submit(fresh, "geheim123");
        assertEquals(AuthMode.VERIFY, auth.state);
        assertEquals(View.VISIBLE, auth.code.getVisibility());
    }

    @Test
    public void signsUpThenVerifiesWithThePastedCode() throws Exception {
        String email = Stub.email("signup");
        // REGISTER is set before typing so the confirm field is in use; the first submit, with
        // "anders123" against "geheim123", must give the mismatch error.
        auth.setState(AuthMode.REGISTER);
        auth.confirm.setText("anders123");
        submit(email, "geheim123");
        assertEquals(auth.getString(R.string.error_mismatch), auth.error.getText().toString());
        auth.confirm.setText("geheim123");
        submit(email, "geheim123");
        assertEquals(AuthMode.VERIFY, auth.state);
        ClipboardManager clipboard = (ClipboardManager) auth.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip wraps the code in other text, and the check below shows that paste keeps only
        // the code itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "Ton code : " + Stub.server().lastCode(email)));
        auth.paste.performClick();
        assertEquals(Stub.server().lastCode(email), auth.code.getText().toString());
        // In VERIFY, submit sends the pasted code, and success stores the email under
        // "session_email".
        auth.submit.performClick();
        Stub.until(() -> Stub.started(auth, HomeActivity.class) != null);
        assertEquals(email, auth.getSharedPreferences("mouta", 0).getString("session_email", null));
    }

    @Test
    public void referralCodeIsCheckedWhenItsFieldIsLeft() throws Exception {
        auth.setState(AuthMode.REGISTER);
        // The referral check runs when the field loses focus, so focus moves to the email field
        // after typing instead of submitting.
        auth.referral.requestFocus();
        auth.referral.setText("NOPE99");
        auth.email.requestFocus();
        Stub.until(() -> auth.referralState.getText().length() > 0);
        assertEquals(auth.getString(R.string.error_referral_unknown), auth.referralState.getText().toString());
    }

    @Test
    public void resendsTheCode() throws Exception {
        String email = Stub.email("resend");
        Stub.call("POST", "/auth/register", new JSONObject().put("email", email).put("password", "geheim123"), null);
        auth.email.setText(email);
        // VERIFY is set directly, with the email already filled, skipping the login round trip.
        auth.setState(AuthMode.VERIFY);
        // Within a minute of the last code, the service asks to wait.
        auth.linkA.performClick();
        Stub.until(() -> auth.error.getVisibility() == View.VISIBLE);
        assertEquals(auth.getString(R.string.error_wait), auth.error.getText().toString());
        // ageCode makes the last code old enough for the wait to pass, and the outbox is emptied
        // so that what it holds afterwards comes from the second click.
        TestState.ageCode(Stub.server, email);
        Stub.server.outbox.clear();
        auth.linkA.performClick();
        Stub.until(() -> auth.bubble.getText().toString().equals(auth.getString(R.string.auth_kozi_verify)));
        assertEquals(auth.getString(R.string.auth_kozi_verify), auth.bubble.getText().toString());
        assertNotNull(Stub.server.lastCode(email));
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        String email = Stub.email("forgot");
        Stub.account(email);
        // FORGOT plus submit sends a code and moves to RESET; then the code, the new password and
        // its confirmation go through a second submit.
        auth.setState(AuthMode.FORGOT);
        auth.email.setText(email);
        auth.submit.performClick();
        Stub.until(() -> auth.state == AuthMode.RESET);
        auth.code.setText(Stub.server().lastCode(email));
        auth.password.setText("neues1234");
        auth.confirm.setText("neues1234");
        auth.submit.performClick();
        Stub.until(() -> Stub.started(auth, HomeActivity.class) != null);
        // Logging in through the API with the new password must give a reply whose first key is
        // "token", so an error reply fails here.
        assertEquals("token", Stub.call("POST", "/auth/login", new JSONObject().put("email", email).put("password", "neues1234"), null).keys().next());
    }

    @Test
    public void contactOpensWhatsApp() {
        // The contact button must start an activity carrying the expected link, and it must show
        // no toast.
        auth.findViewById(R.id.auth_contact).performClick();
        Intent intent = shadowOf(auth).getNextStartedActivity();
        assertEquals("https://wa.me/15555550123", intent.getDataString());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(RuntimeEnvironment.getApplication() != null);
    }
}
