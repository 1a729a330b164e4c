/*
 * Routes taps from several screens through one View.OnClickListener. The constructor stores three
 * untyped references and an action code, and onClick casts the references to whatever the chosen
 * branch expects. The same three slots hold different things per branch: an EditText, a Button and
 * an activity when adding a collaborator, or a dialog holder, an activity and a role string when
 * starting practice. Any action code above 6 falls to the default branch, which toggles a section
 * body. A mismatch between the code and the stored objects shows up only at tap time, as a
 * ClassCastException.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.R;
import kotlin.text.StringsKt;

// Shared click listener; `action` selects which button it serves.
public final class ActionClickListener4 implements View.OnClickListener {

    /**
     * First stored reference. Per action it is an EditText (0), a String (1), a chat activity (2),
     * a Ref.ObjectRef holder (3), a Dialog (4), a LinearLayout (5 and default) or an ExamUiBuilder
     * (6).
     */
    public final Object value;

    /**
     * Second stored reference. It is a Button (0), a TextView (1, 5 and default), a String (2, 6)
     * or a DialogActivity (3, 4).
     */
    public final Object hint;

    /**
     * Third stored reference. It is an AdminActivity for actions 0 and 1, an ExamViewBuilder for
     * 5, and a String for every other action.
     */
    public final Object builder;

    /**
     * Branch selector, read on every click and fixed at construction, so one instance always
     * serves one kind of button.
     */
    public final int action;

    /**
     * No casts happen here; wrong reference types for the action only fail when onClick runs.
     */
    public ActionClickListener4(Object value, Object hint, Object builder, int action) {
        this.action = action;
        this.value = value;
        this.hint = hint;
        this.builder = builder;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (action) {
            // Add the entered email.
            case 0: {
                // The entered text is trimmed (StringsKt.trim) before the length check, so the check
                // sees the result of that call.
                final String email = StringsKt.trim(((EditText) value).getText().toString()).toString();
                // Input made only of whitespace trims to nothing and is ignored, so no add request
                // is sent for it.
                if (email.length() > 0) {
                    ((AdminActivity) builder).updateCollaborator("add", email, ((Button) hint));
                }
                break;
            }
            // Remove this entry.
            case 1: {
                // A null entry throws a NullPointerException before any remove request is made.
                Intrinsics.checkNotNull((String) value);
                ((AdminActivity) builder).updateCollaborator("remove", ((String) value), ((TextView) hint));
                break;
            }
            // Tapping an emoji button sends that reaction.
            case 2: {
                // Only builder is null-checked; hint is passed through unchecked as the first
                // argument.
                Intrinsics.checkNotNull((String) builder);
                ((ChatActivity) value).sendReaction(((String) (hint)), ((String) (builder)));
                break;
            }
            // Pick a role for the practice dialogue.
            case 3: {
                int REQ_AUDIO = 2;
                // The dialog is read from the Ref.ObjectRef box at tap time, so the listener sees
                // whatever dialog was stored in the box after it was built. An empty box just
                // skips the dismiss.
                final Dialog picker = ((Dialog) (((Ref.ObjectRef) value).element));
                if (picker != null) {
                    picker.dismiss();
                }
                final DialogActivity dialog = ((DialogActivity) hint);
                // A result of 0 is PackageManager.PERMISSION_GRANTED. Without the permission, the
                // chosen role is stored in pendingRole before the request with code 2 is made,
                // instead of starting practice.
                if (dialog.checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                    dialog.startPractice((String) builder);
                } else {
                    dialog.pendingRole = ((String) (builder));
                    dialog.requestPermissions(new String[]{ "android.permission.RECORD_AUDIO" }, REQ_AUDIO);
                }
                break;
            }
            // Pick a translation language from the dialog picker.
            case 4: {
                ((Dialog) (value)).dismiss();
                final DialogActivity dialog = ((DialogActivity) hint);
                final SessionStore store = dialog.store;
                // A store that was never set throws the uninitialized-property exception rather
                // than silently skipping the save.
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                Intrinsics.checkNotNullParameter((String) builder, "value");
                ((SharedPreferences) store.store).edit().putString("translation", (String) builder).apply();
                // The refresh calls run only after the new language has been written through the
                // preferences editor.
                dialog.updateTranslationButton(false);
                dialog.renderLines();
                dialog.translateLines();
                break;
            }
            // Show or hide the exam transcript view.
            case 5: {
                final LinearLayout transcript = ((LinearLayout) (value));
                // 0 is View.VISIBLE. A hidden or gone transcript opens and a visible one closes,
                // and the label switches to the opposite action (the hide text while open).
                final boolean open = (transcript.getVisibility() != 0);
                transcript.setVisibility(open ? View.VISIBLE : View.GONE);
                ((TextView) hint).setText(((ExamViewBuilder) (builder)).formatString(open ? R.string.exam_transcript_hide : R.string.exam_transcript_show, new java.lang.Object[0]));
                break;
            }
            // Speaks the tapped word with its article.
            case 6: {
                java.lang.String phrase = ((java.lang.String) (builder));
                // listOfNotNull drops a null article, so a word without one is spoken alone. For
                // example, text "der" and phrase "Hund" are joined with a space into "der Hund";
                // the limit of -1 means nothing is truncated.
                java.lang.String text = ((java.lang.String) (hint));
                ((ExamUiBuilder) (value)).motion.speak(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new java.lang.String[]{ text, phrase }), " ", "", "", -1, "...", null));
                break;
            }
            // Expand or collapse a section and update its header.
            default: {
                android.widget.LinearLayout body = ((android.widget.LinearLayout) (value));
                // Same toggle as action 5, but compared with View.VISIBLE by name. The header
                // update receives the body after its visibility has already changed.
                boolean open = (body.getVisibility() != android.view.View.VISIBLE);
                body.setVisibility(open ? android.view.View.VISIBLE : android.view.View.GONE);
                SettingsPanel.updateHeader(body, (TextView) hint, (String) builder);
                break;
            }
        }
    }
}
