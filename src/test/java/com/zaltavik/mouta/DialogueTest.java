/*
 * Tests the themes list opened from the home's dialogue card and the dialogue screen opened from
 * one of its situations: search, level chips, errors, translation and role play. themes() and
 * dialog() open each screen the way a tap would and wait for it to load. bubbles() reads the
 * dialogue lines from linesView. Level, translation language and session are read and set through
 * each activity's store. The role-play test replaces Robolectric's audio input and output with
 * versions that take real time, so speech and interruptions happen while the test waits.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 to 26: the themes from the home card, the dialogue screen, its translation and acting it out. */
@RunWith(RobolectricTestRunner.class)
public class DialogueTest {
    /**
     * Used to sign in and, in the error test, to log in again through the API so the screen's
     * session ends.
     */
    String email;

    @Before
    public void open() throws Exception {
        Stub.server();
        email = Stub.email("dialog");
        Stub.signIn(email);
    }

    /** The themes screen, opened from the home card, once its list is in. */
    ThemesActivity themes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_dialog).performClick();
        ThemesActivity themes = Stub.next(home, ThemesActivity.class);
        // Waiting for either the list or the error view lets the error test use the same helper.
        Stub.until(() -> !themes.shownThemes.isEmpty() || themes.error.getVisibility() == View.VISIBLE);
        return themes;
    }

    /** The dialogue screen, opened from this situation of the themes list, once its dialogue is in. */
    DialogActivity dialog(ThemesActivity themes, int group, int child) throws Exception {
        ExpandableListView list = themes.list;
        list.expandGroup(group);
        // The group is expanded first, then the packed child position is turned into a flat list
        // position for performItemClick.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
        DialogActivity dialog = Stub.next(themes, DialogActivity.class);
        Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        return dialog;
    }

    /** The texts of the dialogue's bubbles, in order. */
    static String[] bubbles(DialogActivity dialog) {
        // The last child of linesView is not read as a bubble; every other child is cast to
        // TextView.
        String[] out = new String[dialog.linesView.getChildCount() - 1];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) dialog.linesView.getChildAt(i)).getText().toString();
        }
        return out;
    }

    @Test
    public void themesLoadIntoTheList() throws Exception {
        ThemesActivity themes = themes();
        // Four groups; the first one shows its German name, its French name, its emoji and the
        // French title of each situation.
        assertEquals(4, themes.list.getExpandableListAdapter().getGroupCount());
        themes.list.expandGroup(0);
        Stub.until(() -> Stub.shows(themes, "Beim Bäcker Brot kaufen"));
        assertTrue(Stub.shows(themes, "Alltagssituationen"));
        assertTrue(Stub.shows(themes, "Vie quotidienne"));
        assertTrue(Stub.shows(themes, "\u2600\ufe0f"));
        assertTrue(Stub.shows(themes, "Acheter du pain à la boulangerie"));
    }

    @Test
    public void themesErrorRetriesAndSignsOut() throws Exception {
        // With the stand-in's data gone, the error view shows; a tap on it loads again.
        File empty = Files.createTempDirectory("stubs").toFile();
        new File(empty, "data").mkdir();
        System.setProperty("stubs.dir", empty.getPath());
        ThemesActivity themes;
        try {
            themes = themes();
        } finally {
            System.clearProperty("stubs.dir");
        }
        assertEquals(View.VISIBLE, themes.error.getVisibility());
        themes.error.performClick();
        Stub.until(() -> !themes.shownThemes.isEmpty());
        assertEquals(View.GONE, themes.error.getVisibility());
        // A newer sign-in elsewhere ends this session: the next load signs out.
        Stub.call("POST", "/auth/login", new JSONObject().put("email", email).put("password", "geheim123"), null);
        themes.error.performClick();
        Stub.until(() -> themes.store.getSessionToken() == null);
        assertNotNull(Stub.started(themes, AuthActivity.class));
    }

    @Test
    public void searchFiltersTheThemes() throws Exception {
        ThemesActivity themes = themes();
        // "backer" finds "Bäcker" and "STRASSE" finds "Straße", so matching ignores case, umlauts
        // and ß against ss.
        themes.search.setText("backer");
        assertEquals(1, themes.shownThemes.size());
        assertEquals(1, themes.list.getExpandableListAdapter().getChildrenCount(0));
        Stub.until(() -> Stub.shows(themes, "Beim Bäcker Brot kaufen"));
        themes.search.setText("STRASSE");
        Stub.until(() -> Stub.shows(themes, "Eine Straße in der Stadt finden"));
        // Every word must match, in the situation or its group; a French group name keeps it whole.
        themes.search.setText("unterwegs  fahrkarte");
        assertEquals(1, themes.list.getExpandableListAdapter().getChildrenCount(0));
        themes.search.setText("santé");
        assertEquals(2, themes.list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(View.GONE, themes.emptyView.getVisibility());
        themes.search.setText("bäcker hotel");
        assertEquals(View.VISIBLE, themes.emptyView.getVisibility());
        themes.search.setText(" ");
        assertEquals(4, themes.list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void levelChipsStoreTheLevelAndRegenerate() throws Exception {
        ThemesActivity themes = themes();
        themes.findViewById(R.id.chip_a1).performClick();
        assertEquals("A1", themes.store.getDialogLevel());
        DialogActivity dialog = dialog(themes, 0, 0);
        assertEquals(6, bubbles(dialog).length);
        dialog.findViewById(R.id.chip_b2).performClick();
        assertEquals("B2", dialog.store.getDialogLevel());
        Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        assertEquals(12, bubbles(dialog).length);
    }

    @Test
    public void aSituationOpensItsDialogue() throws Exception {
        DialogActivity dialog = dialog(themes(), 0, 0);
        assertEquals("Beim Bäcker Brot kaufen", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Acheter du pain à la boulangerie", ((TextView) dialog.findViewById(R.id.dialog_french)).getText().toString());
        String[] lines = bubbles(dialog);
        // Each bubble is the speaker, a newline, then the line; the first line quotes the
        // situation's title.
        assertEquals("Person A\nGuten Tag! Es geht um „Beim Bäcker Brot kaufen“.", lines[0]);
        assertTrue(lines[1].startsWith("Person B\n"));
        // The vocabulary arrives after the lines, so its text is waited for on its own.
        Stub.until(() -> Stub.shows(dialog, "[fr] termin"));
        assertTrue(Stub.shows(dialog, dialog.getString(R.string.dialog_vocabulary_title)));
        assertEquals(View.VISIBLE, dialog.readBar.getVisibility());
        dialog.findViewById(R.id.dialog_regenerate).performClick();
        // Progress shows as soon as regenerate is tapped, and the first line stays the same
        // afterwards because it is built from the title.
        assertEquals(View.VISIBLE, dialog.progress.getVisibility());
        Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        assertEquals(lines[0], bubbles(dialog)[0]);
    }

    @Test
    public void dialogueErrorsAreShown() throws Exception {
        DialogActivity dialog = dialog(themes(), 1, 0);
        // An error the screen has no text for; a tap on the status tries again.
        dialog.store.setDialogLevel("C1");
        dialog.findViewById(R.id.dialog_regenerate).performClick();
        Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        assertEquals(dialog.getString(R.string.dialog_error), dialog.status.getText().toString());
        dialog.store.setDialogLevel("A2");
        dialog.status.performClick();
        Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, dialog.status.getVisibility());
        assertEquals(8, bubbles(dialog).length);
        // Too many dialogues at once: the stand-in's limit.
        for (int i = 0; i < 10 && dialog.status.getVisibility() != View.VISIBLE; i++) {
            dialog.findViewById(R.id.dialog_regenerate).performClick();
            Stub.until(() -> dialog.progress.getVisibility() != View.VISIBLE);
        }
        assertEquals(dialog.getString(R.string.dialog_too_many), dialog.status.getText().toString());
        assertEquals(View.GONE, dialog.readBar.getVisibility());
    }

    /** Picks this row of the language picker. */
    static void language(DialogActivity dialog, int row) {
        // Opens the language picker and clicks the row with this id in the latest dialog.
        dialog.translationButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    @Test
    public void translatesToFrenchOrEnglishOnce() throws Exception {
        DialogActivity dialog = dialog(themes(), 2, 0);
        language(dialog, R.id.language_en);
        // The button shows the loading text while the request runs; results are kept in
        // translations by language code.
        assertEquals(dialog.getString(R.string.translation_loading), dialog.translationButton.getText().toString());
        Stub.until(() -> dialog.translations.containsKey("en"));
        assertTrue(bubbles(dialog)[0].endsWith("\n[en · stand-in] Guten Tag! Es geht um „Einen Termin beim Arzt vereinbaren“."));
        assertTrue(dialog.translationButton.getText().toString().contains(dialog.getString(R.string.language_english)));
        language(dialog, R.id.language_fr);
        Stub.until(() -> dialog.translations.containsKey("fr"));
        assertTrue(bubbles(dialog)[1].contains("\n[fr · stand-in] "));
        language(dialog, R.id.language_off);
        // With translation off a bubble splits into two parts, speaker and line, so the translated
        // line is gone.
        assertEquals(2, bubbles(dialog)[0].split("\n").length);
        // Back to English: from the cache, nothing asked.
        int asked = dialog.translationRequestId;
        language(dialog, R.id.language_en);
        assertEquals(asked, dialog.translationRequestId);
        assertTrue(bubbles(dialog)[0].contains("[en · stand-in]"));
        assertEquals("en", dialog.store.getTranslation());
    }

    /** Taps the row of the role picker that shows this text. */
    static void tapRow(View view, String text) {
        // Depth-first: clicks the parent of every TextView with this text and still descends into
        // children; the instanceof check in the loop condition guards the ViewGroup casts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            ((View) view.getParent()).performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapRow(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void actsOutARoleWithKozi() throws Exception {
        // A microphone in real time: silence, or a tone while loud reads remain.
        AtomicInteger loud = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps 1 ms per 32 bytes, e.g. 3,200 bytes take 100 ms, the pace of 16,000
                    // two-byte samples a second; an interrupt returns 0 bytes read.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                boolean on = loud.getAndDecrement() > 0;
                for (int i = 0; i < size / 2; i++) {
                    // A sine with amplitude 8000, written low byte first: s = 8000 gives bytes
                    // 0x40 then 0x1F.
                    short s = on ? (short) (8000 * Math.sin(i * 0.3)) : 0;
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        // A speaker that plays in real time, so Kozi is still speaking when the roles are swapped.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> LockSupport.parkNanos(data.length * 1_000_000L / 48);
        ShadowAudioTrack.addAudioDataListener(speaker);
        DialogActivity dialog = dialog(themes(), 3, 0);
        dialog.findViewById(R.id.dialog_practice).performClick();
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Person B");
        // The chosen role is kept as pendingRole while permission is asked.
        assertEquals("B", dialog.pendingRole);
        // A denial for request code 2 must toast mic_needed and keep the read bar.
        dialog.onRequestPermissionsResult(2, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(dialog.getString(R.string.mic_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.readBar.getVisibility());
        // With the microphone, Kozi plays A and speaks first.
        shadowOf(dialog).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialog.findViewById(R.id.dialog_practice).performClick();
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Person B");
        assertEquals(View.VISIBLE, dialog.practiceBar.getVisibility());
        assertTrue(bubbles(dialog)[1].startsWith("Person B" + dialog.getString(R.string.dialog_you)));
        Stub.until(() -> dialog.captions.getVisibility() == View.VISIBLE);
        assertEquals("Guten Tag! Es geht um „Ein Vorstellungsgespräch führen“.", dialog.captions.getText().toString());
        // Swapped, the user speaks A's first line and Kozi answers with B's.
        dialog.findViewById(R.id.dialog_swap).performClick();
        assertTrue(bubbles(dialog)[0].startsWith("Person A" + dialog.getString(R.string.dialog_you)));
        loud.set(50);
        Stub.until(() -> dialog.captions.getText().toString().contains("Wie kann ich Ihnen helfen?"));
        assertTrue(dialog.captions.getText().toString().contains("Wie kann ich Ihnen helfen?"));
        assertFalse("the interrupted turn's caption stays", dialog.captions.getText().toString().contains("Es geht um"));
        // Stop hides captions and the practice bar, shows the read bar again and removes the "you"
        // marker.
        dialog.findViewById(R.id.dialog_stop).performClick();
        assertEquals(View.GONE, dialog.captions.getVisibility());
        assertEquals(View.GONE, dialog.practiceBar.getVisibility());
        assertEquals(View.VISIBLE, dialog.readBar.getVisibility());
        assertFalse(bubbles(dialog)[0].contains(dialog.getString(R.string.dialog_you)));
        // The listener is registered statically, so it is removed once the test ends.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }
}
