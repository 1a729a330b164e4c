/*
 * Handles clicks on the dialog-practice screen, with action choosing what happens to the one
 * DialogActivity held. Action 0 shows a language picker built from a layout, and 1 always requests
 * a generated dialog. Action 2 builds one row per practice role from the loaded dialog's roles and
 * shows them inside a mood dialog. Action 3 swaps the practice role and rerenders, 4 stops
 * practice, and any other value generates a dialog only when none is loaded. All cases run inside
 * one try, so checked JSON exceptions leave unchanged through sneakyThrow.
 */
package app.ui;

import android.view.Gravity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DialogButtonClickListener implements View.OnClickListener {

    public final int action;

    public final DialogActivity activity;

    /**
     * The action is fixed here, so one listener instance always runs the same case.
     */
    public DialogButtonClickListener(DialogActivity dialogActivity, int i) {
        this.action = i;
        this.activity = dialogActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            String str = "B";
            DialogActivity dialogActivity = this.activity;
            switch (this.action) {
                case 0:
                    int i = DialogActivity.MARKER;
                    Dialog dialog = new Dialog(dialogActivity);
                    dialog.setContentView(R.layout.dialog_language);
                    // Only a present window gets the transparent background, leaving the layout's
                    // own background as what shows.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    SessionStore sessionStore = dialogActivity.store;
                    if (sessionStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String translation = sessionStore.getTranslation();
                    // Each triple is (row view id, check view id, language code). Adding a
                    // language means adding a triple whose two views exist in the layout, because
                    // the findViewById results are used without null checks.
                    Iterator it = ((List) CollectionsKt.listOf(new app.ui2.Triple[]{new app.ui2.Triple(R.id.language_fr, R.id.language_fr_check, "fr"), new app.ui2.Triple(R.id.language_en, R.id.language_en_check, "en"), new app.ui2.Triple(R.id.language_off, R.id.language_off_check, "off")})).iterator();
                    while (it.hasNext()) {
                        app.ui2.Triple triple = (app.ui2.Triple) it.next();
                        int intValue = ((Number) triple.first).intValue();
                        int intValue2 = ((Number) triple.second).intValue();
                        String str2 = (String) triple.third;
                        View findViewById = dialog.findViewById(intValue2);
                        // A check is visible only for the code equal to the stored translation.
                        // INVISIBLE keeps the hidden checks' space, so rows stay aligned. With
                        // "en" stored, only the English check shows and only that row is selected.
                        findViewById.setVisibility(Intrinsics.areEqual(str2, translation) ? View.VISIBLE : View.INVISIBLE);
                        View findViewById2 = dialog.findViewById(intValue);
                        findViewById2.setSelected(Intrinsics.areEqual(str2, translation));
                        // Each row's listener carries the dialog and that row's code; 4 picks the
                        // listener's action.
                        findViewById2.setOnClickListener(new ActionClickListener4(dialog, dialogActivity, str2, 4));
                    }
                    dialog.show();
                    return;
                case 1:
                    int i2 = DialogActivity.MARKER;
                    dialogActivity.generateDialog();
                    return;
                case 2:
                    int i3 = DialogActivity.MARKER;
                    DialogActivity dialogActivity2 = this.activity;
                    JSONObject jSONObject = dialogActivity2.dialogJson;
                    if (jSONObject != null) {
                        // getJSONObject throws JSONException when "roles" is missing or is not an
                        // object, and that exception reaches the caller through the catch below.
                        JSONObject jSONObject2 = jSONObject.getJSONObject("roles");
                        if (jSONObject2 != null) {
                            float f = dialogActivity2.getResources().getDisplayMetrics().density;
                            // The holder starts empty so the row listeners can be built before the
                            // dialog exists. It is filled with the dialog that showMoodDialog
                            // returns at the end of this case.
                            Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
                            LinearLayout linearLayout = new LinearLayout(dialogActivity2);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // One row per role key. The pair's second value is the row background
                            // color, and the key is both the badge text and the lookup into roles
                            // for the row label.
                            for (app.ui2.Pair pair : (List<app.ui2.Pair>) CollectionsKt.listOf(new app.ui2.Pair[]{new app.ui2.Pair("A", -5720), new app.ui2.Pair("B", -4590640)})) {
                                String str3 = (String) pair.first;
                                int intValue3 = ((Number) pair.second).intValue();
                                LinearLayout linearLayout2 = new LinearLayout(dialogActivity2);
                                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                                // Sizes are dp values scaled by density. At density 2.0, padding
                                // is 28 px horizontally and 24 px vertically, the corner radius is
                                // 32 px, and the badge is 76 px square.
                                int i4 = (int) (14 * f);
                                int i5 = (int) (12 * f);
                                linearLayout2.setPadding(i4, i5, i4, i5);
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setCornerRadius((int) (16 * f));
                                gradientDrawable.setColor(intValue3);
                                linearLayout2.setBackground(gradientDrawable);
                                linearLayout2.setOnTouchListener(new PressScaleTouchListener());
                                linearLayout2.setOnClickListener(new ActionClickListener4(dialogHolder, dialogActivity2, str3, 3));
                                TextView textView = new TextView(dialogActivity2);
                                textView.setText(str3);
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextSize(16.0f);
                                // Style 1 makes the text bold.
                                textView.setTypeface(textView.getTypeface(), 1);
                                textView.setTextColor(-14806216);
                                GradientDrawable gradientDrawable2 = new GradientDrawable();
                                // Shape 1 is an oval, so the role letter sits on a round badge.
                                gradientDrawable2.setShape(1);
                                gradientDrawable2.setColor(-1);
                                textView.setBackground(gradientDrawable2);
                                int i6 = (int) (38 * f);
                                linearLayout2.addView(textView, new LinearLayout.LayoutParams(i6, i6));
                                TextView textView2 = new TextView(dialogActivity2);
                                // getString throws if roles lacks this key, so both "A" and "B"
                                // must be present.
                                textView2.setText(jSONObject2.getString(str3));
                                textView2.setTextSize(16.0f);
                                textView2.setTypeface(textView2.getTypeface(), 1);
                                textView2.setTextColor(-14806216);
                                // Width 0 with weight 1 gives the label all the space left between
                                // the badge and the arrow.
                                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                layoutParams.setMarginStart((int) (12 * f));
                                linearLayout2.addView(textView2, layoutParams);
                                TextView textView3 = new TextView(dialogActivity2);
                                textView3.setText("›");
                                textView3.setTextSize(24.0f);
                                textView3.setTextColor(-14806216);
                                linearLayout2.addView(textView3);
                                // Each row spans the container width, with an 8 dp gap above it.
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams2.topMargin = (int) (8 * f);
                                linearLayout.addView(linearLayout2, layoutParams2);
                            }
                            Mood mood = Mood.HAPPY;
                            String string = dialogActivity2.getString(R.string.dialog_choose_role);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            String string2 = dialogActivity2.getString(R.string.dialog_choose_role_text);
                            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                            dialogHolder.element = OfferDialog.showMoodDialog(dialogActivity2, mood, string, string2, null, null, dialogActivity2.getString(R.string.exam_tips_close), linearLayout, 48);
                        }
                    }
                    return;
                case 3:
                    // Toggles the role: "A" becomes "B", and any other value, including null or
                    // "B", becomes "A".
                    if (!Intrinsics.areEqual(dialogActivity.practiceRole, "A")) {
                        str = "A";
                    }
                    dialogActivity.practiceRole = str;
                    // The lines are redrawn for the new role before the view returns to the top.
                    dialogActivity.renderLines();
                    ScrollView scrollView = dialogActivity.scroll;
                    if (scrollView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scroll");
                        throw null;
                    }
                    scrollView.scrollTo(0, 0);
                    // Only a running session is told about the new role, through a start message
                    // built for it. Without a session, only the view changes.
                    VoiceSession voiceSession = dialogActivity.practiceSession;
                    if (voiceSession != null) {
                        voiceSession.setInitialMessage(dialogActivity.buildStartMessage(str));
                        return;
                    }
                    return;
                case 4:
                    int i8 = DialogActivity.MARKER;
                    dialogActivity.stopPractice();
                    return;
                default:
                    // A tap while a dialog is loaded does nothing, so the current dialog is kept.
                    if (dialogActivity.dialogJson == null) {
                        dialogActivity.generateDialog();
                        return;
                    }
                    return;
            }
        } catch (Throwable th) {
            // Every throwable, checked or not, is rethrown as it is.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
