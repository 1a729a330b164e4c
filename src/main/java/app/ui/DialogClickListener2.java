/*
 * Click handler with two behaviours, chosen by which constructor built it. In mode 0 it disables
 * the button, builds a JSON body from the id, the action and the trimmed input text, and posts it
 * to /admin/referral with the session token, handing the reply to ReplyHandler3. In mode 1 it
 * opens a searchable option picker for one exam theme. It parses each option into a ListEntry,
 * shows a dialog through ExamUiBuilder and wires an AnswerSelectionCallback, so a pick updates the
 * shared answer map and the card views. The generic fields mean different things in each mode, so
 * the casts in onClick must match the constructor used.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogClickListener2 implements View.OnClickListener {
    // 0: submits a referral action, 1: opens the option picker of an exam theme
    public final int mode;
    /**
     * Mode 0: the referral id sent as "id"; mode 1: the dialog title.
     */
    public final String id;
    /**
     * Mode 0: the action sent in the body; mode 1: the theme key used to read and store the
     * answer.
     */
    public final String action;
    /**
     * Mode 0: the submit Button; mode 1: the ExamActivity.
     */
    public final KeyEvent.Callback view;
    /**
     * Mode 0: the JSON field name for the input text; mode 1: the list of option strings.
     */
    public final Serializable key;
    /**
     * Mode 0: the input EditText; mode 1: the answer map keyed by theme key.
     */
    public final Object extra;
    /**
     * Mode 0: the AdminActivity; mode 1: the badge TextView.
     */
    public final KeyEvent.Callback activity;
    /**
     * Mode 0: the dialog holder passed on to the reply handler; mode 1: the label TextView.
     */
    public final Object dialog;

    /**
     * Mode 0 constructor, used for the referral submit button.
     */
    public DialogClickListener2(Button button, String str, String str2, String str3, EditText editText, AdminActivity adminActivity, Ref.ObjectRef dialogHolder) {
        this.mode = 0;
        this.view = button;
        this.id = str;
        this.action = str2;
        this.key = str3;
        this.extra = editText;
        this.activity = adminActivity;
        this.dialog = dialogHolder;
    }

    /**
     * Mode 1 constructor, used for a theme card.
     */
    public DialogClickListener2(ExamActivity examActivity, String str, ArrayList arrayList, LinkedHashMap linkedHashMap, String str2, TextView textView, TextView textView2) {
        this.mode = 1;
        this.view = examActivity;
        this.id = str;
        this.key = arrayList;
        this.extra = linkedHashMap;
        this.action = str2;
        this.activity = textView;
        this.dialog = textView2;
    }

    @Override
    public final void onClick(View view) {
        try {
            int i = this.mode;
            // Stays null unless there are more than 8 options, so the search field is only passed
            // to the dialog for long lists.
            EditText textView = null;
            Object obj = this.dialog;
            Object obj2 = this.activity;
            Object obj3 = this.key;
            Object obj4 = this.extra;
            String str = this.id;
            Object obj5 = this.view;
            switch (i) {
                case 0:
                    ((Button) obj5).setEnabled(false);
                    JSONObject put = new JSONObject().put("id", str).put("action", this.action);
                    // The input is trimmed, so surrounding whitespace is not sent; for example, "
                    // note " is sent as "note".
                    String obj6 = StringsKt.trim(((EditText) obj4).getText().toString()).toString();
                    String str2 = (String) obj3;
                    // The field name comes from the caller, so the same listener can send the text
                    // under different keys.
                    JSONObject put2 = put.put(str2, obj6);
                    String str3 = Api.baseUrl;
                    Intrinsics.checkNotNull(put2);
                    AdminActivity adminActivity = (AdminActivity) obj2;
                    SessionStore sessionStore = adminActivity.store;
                    // store is a late-initialized property; reading it before it is set throws
                    // instead of posting.
                    if (sessionStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    // The reply handler receives the button and the dialog holder so it can act on
                    // them after the response arrives.
                    Api.postJson$default("/admin/referral", put2, sessionStore.getSessionToken(), new ReplyHandler3((Button) obj5, adminActivity, (Ref.ObjectRef) obj, 1), 8);
                    return;
                default:
                    ExamActivity examActivity = (ExamActivity) obj5;
                    LinkedHashMap linkedHashMap = ExamActivity.sharedMap;
                    ExamUiBuilder examUiBuilder = (ExamUiBuilder) examActivity.tipSheet.getValue();
                    LinkedHashMap linkedHashMap2 = (LinkedHashMap) obj4;
                    String str4 = this.action;
                    // The current selection for this theme, or null if there is none, is passed on
                    // to the list builder.
                    Integer num = (Integer) linkedHashMap2.get(str4);
                    ArrayList arrayList = (ArrayList) obj3;
                    AnswerSelectionCallback answerSelectionCallback = new AnswerSelectionCallback((TextView) obj2, (TextView) obj, examActivity, str4, arrayList, linkedHashMap2);
                    examUiBuilder.getClass();
                    // Each option is parsed together with its zero-based position; for example,
                    // the third option gets index 2. The negative check guards the counter against
                    // int overflow.
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                    Iterator it = arrayList.iterator();
                    int i2 = 0;
                    boolean z = true;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object next = it.next();
                        int i3 = i2 + 1;
                        if (i2 < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String str5 = (String) next;
                        LinkedHashMap linkedHashMap3 = ExamUiBuilder.articleColors;
                        arrayList2.add(ExamUtils.parseLabel(i2, str5));
                        i2 = i3;
                    }
                    // The flag ends true only when no parsed entry has a label, which includes an
                    // empty option list. ListSectionBuilder receives this flag.
                    if (!arrayList2.isEmpty()) {
                        Iterator it2 = arrayList2.iterator();
                        while (it2.hasNext()) {
                            if (((ListEntry) it2.next()).label != null) {
                                z = false;
                                break;
                            }
                        }
                    }
                    boolean z2 = z;
                    // This holder is filled after showDialog returns. The builder gets the holder
                    // because the dialog does not exist yet when the builder is created.
                    final Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
                    Context context = examUiBuilder.activity;
                    EditText editText = new EditText(context);
                    editText.setHint(context.getString(R.string.exam_pick_search));
                    editText.setTextSize(16.0f * examUiBuilder.textScale);
                    editText.setTextColor(-14806216);
                    editText.setHintTextColor(-6646866);
                    editText.setSingleLine();
                    editText.setBackground(examUiBuilder.roundedBackground(-1, -1910537, 1, 24));
                    int dp = examUiBuilder.dp(18);
                    editText.setPadding(dp, examUiBuilder.dp(12), dp, examUiBuilder.dp(12));
                    editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    // These two lists and dialogHolder2 start empty and are shared between
                    // ListSectionBuilder and WordFilterWatcher, so typing in the search field
                    // works on whatever the builder put there.
                    ArrayList arrayList3 = new ArrayList();
                    ArrayList arrayList4 = new ArrayList();
                    final Ref.ObjectRef dialogHolder2 = new Ref.ObjectRef();
                    // The plural form is chosen by the option count; for example, 1 and 12 options
                    // can get different wording.
                    String quantityString = context.getResources().getQuantityString(R.plurals.exam_pick_count, arrayList2.size(), Integer.valueOf(arrayList2.size()));
                    Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
                    if (arrayList2.size() > 8) {
                        textView = editText;
                    }
                    dialogHolder.element = examUiBuilder.showDialog(str, quantityString, textView, new ListSectionBuilder(examUiBuilder, z2, num, arrayList2, arrayList4, arrayList3, dialogHolder2, answerSelectionCallback, dialogHolder));
                    // The watcher is attached to the field in every case, but the field only
                    // appears when it was passed to showDialog.
                    editText.addTextChangedListener(new WordFilterWatcher(arrayList3, arrayList4, dialogHolder2));
                    return;
            }
        } catch (JSONException exception) {
            // JSONException is a checked exception; it is rethrown unchanged, without wrapping.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
