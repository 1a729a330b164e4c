/*
 * Applies the reply and error code of a network request to the activity that started it, with
 * action choosing the request kind. Action 0 handles a generated dialog and then chains a
 * vocabulary request, whose reply comes back as action 1. Any other action handles an exam reply.
 * Each case first compares dialogId with the activity's current request counter, so replies to an
 * older request change nothing. A null error string means success.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DialogReplyCallback implements kotlin.jvm.functions.Function2 {

    public final int action;

    public final int dialogId;

    public final Activity activity;

    /**
     * Parameter order is (id, action, activity). The chained vocabulary request relies on this
     * when it passes the same id with action 1.
     */
    public DialogReplyCallback(int i, int i2, Activity activity) {
        this.action = i2;
        this.dialogId = i;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        try {
            int i = 0;
            int i2 = this.dialogId;
            Activity activity = this.activity;
            int i3 = this.action;
            // The first argument is the parsed reply; the second is the error code, null on
            // success.
            JSONObject jSONObject = (JSONObject) obj;
            String str = (String) obj2;
            switch (i3) {
                case 0:
                    int i4 = DialogActivity.MARKER;
                    Intrinsics.checkNotNullParameter(jSONObject, "reply");
                    DialogActivity dialogActivity = (DialogActivity) activity;
                    // When generationId no longer equals the id captured at request time, the
                    // reply is ignored. For example, id 3 arriving while generationId is 4 changes
                    // nothing.
                    if (i2 == dialogActivity.generationId) {
                        View view = dialogActivity.progress;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("progress");
                            throw null;
                        }
                        // The progress view is hidden for success and for every error alike.
                        view.setVisibility(View.GONE);
                        if (str == null) {
                            // On success the reply becomes the loaded dialog. The status is hidden
                            // and the reading bar shown, then the lines are drawn, the scroll
                            // returns to the top, and translation starts.
                            dialogActivity.dialogJson = jSONObject;
                            View view2 = dialogActivity.status;
                            if (view2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                            view2.setVisibility(View.GONE);
                            View view3 = dialogActivity.readBar;
                            if (view3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("readBar");
                                throw null;
                            }
                            view3.setVisibility(View.VISIBLE);
                            dialogActivity.renderLines();
                            ScrollView scrollView = dialogActivity.scroll;
                            if (scrollView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("scroll");
                                throw null;
                            }
                            scrollView.scrollTo(0, 0);
                            dialogActivity.translateLines();
                            JSONObject jSONObject2 = dialogActivity.dialogJson;
                            if (jSONObject2 != null) {
                                // Copies each line's "text", in order, into a plain string array.
                                // getJSONArray and getString throw if "lines" or any "text" is
                                // missing.
                                JSONArray jSONArray = jSONObject2.getJSONArray("lines");
                                JSONArray jSONArray2 = new JSONArray();
                                int length = jSONArray.length();
                                while (i < length) {
                                    jSONArray2.put(jSONArray.getJSONObject(i).getString("text"));
                                    i++;
                                }
                                SessionStore sessionStore = dialogActivity.store;
                                if (sessionStore == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("store");
                                    throw null;
                                }
                                String translation = sessionStore.getTranslation();
                                // Any translation other than "en", including "off", asks for
                                // French.
                                String str2 = translation.equals("en") ? "en" : "fr";
                                JSONObject put = new JSONObject().put("lines", jSONArray2);
                                SessionStore sessionStore2 = dialogActivity.store;
                                if (sessionStore2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("store");
                                    throw null;
                                }
                                // The dialog's own "level" is used; the stored dialog level is
                                // only the fallback when the reply has none.
                                JSONObject put2 = put.put("level", jSONObject2.optString("level", sessionStore2.getDialogLevel())).put("language", str2);
                                String str3 = Api.baseUrl;
                                Intrinsics.checkNotNull(put2);
                                SessionStore sessionStore3 = dialogActivity.store;
                                if (sessionStore3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("store");
                                    throw null;
                                }
                                // The chained callback reuses this id, so a vocabulary reply is
                                // still dropped if a new generation starts in between.
                                Api.postJson("/dialogs/vocabulary", put2, sessionStore3.getSessionToken(), true, new DialogReplyCallback(i2, 1, activity));
                            }
                        } else if (str.equals("unauthorized")) {
                            dialogActivity.signOut();
                        } else if (str.equals("too_many")) {
                            TextView textView = dialogActivity.status;
                            if (textView != null) {
                                textView.setText(R.string.dialog_too_many);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                        } else {
                            TextView textView2 = dialogActivity.status;
                            if (textView2 != null) {
                                textView2.setText(R.string.dialog_error);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 1:
                    int i5 = DialogActivity.MARKER;
                    Intrinsics.checkNotNullParameter(jSONObject, "reply");
                    DialogActivity dialogActivity2 = (DialogActivity) activity;
                    if (i2 == dialogActivity2.generationId) {
                        JSONArray optJSONArray = jSONObject.optJSONArray("words");
                        // Vocabulary is stored only on success with a "words" array. An error or a
                        // missing array sets the failed flag instead, and the lines are rerendered
                        // either way.
                        if (str == null && optJSONArray != null) {
                            IntRange until = RangesKt.until(0, optJSONArray.length());
                            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
                            Iterator it = until.iterator();
                            while (((IntIterator) it).hasNext()) {
                                JSONObject jSONObject3 = optJSONArray.getJSONObject(((IntIterator) it).nextInt());
                                // Each word becomes a pair of its "de" and "translation" values.
                                // optString yields an empty string for a missing field instead of
                                // throwing.
                                arrayList.add(new app.ui2.Pair(jSONObject3.optString("de"), jSONObject3.optString("translation")));
                            }
                            dialogActivity2.vocabulary = arrayList;
                        } else {
                            dialogActivity2.vocabularyFailed = true;
                        }
                        dialogActivity2.renderLines();
                    }
                    return Unit.INSTANCE;
                default:
                    LinkedHashMap linkedHashMap = ExamActivity.stateMap;
                    Intrinsics.checkNotNullParameter(jSONObject, "reply");
                    ExamActivity examActivity = (ExamActivity) activity;
                    // Stale exam replies are dropped the same way, by comparing against
                    // requestCounter.
                    if (i2 == examActivity.requestCounter) {
                        // "no_room" is tested before the generic error branch, so it shows the
                        // partner-left state rather than an error message.
                        if (Intrinsics.areEqual(str, "no_room")) {
                            examActivity.showPartnerLeft();
                        } else if (str != null) {
                            examActivity.showError(str);
                        } else {
                            examActivity.examJson = jSONObject;
                            JSONObject optJSONObject = jSONObject.optJSONObject("preparation");
                            // A "preparation" object is shown first when present; otherwise the
                            // exam starts directly.
                            if (optJSONObject != null) {
                                examActivity.showPrep(optJSONObject);
                            } else {
                                examActivity.startExam();
                            }
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
