/*
 * Handles JSON replies for the exam screen, with the behaviour chosen by constructor. Mode 0
 * handles a tips request: an "unauthorized" error signs the user out, any other error shows a
 * toast, and success builds a title from the reply and opens a tip sheet. Mode 1 handles a slot
 * list: it drops replies whose request number is no longer current and keeps only the slots whose
 * "teile" contain a selected part number. If none match, it creates the exam at once; otherwise it
 * builds one card per matching slot, and their picks collect in a map that the start button reads.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExamReplyCallback implements kotlin.jvm.functions.Function2 {
    public final int mode;
    /**
     * Mode 0: the index passed to parseLabel; mode 1: the request number compared with
     * requestCounter.
     */
    public final int examId;
    public final ExamActivity activity;
    /**
     * Mode 0: the theme JSONObject; mode 1: the list of selected part numbers.
     */
    public final Object data;

    /**
     * Mode 1 constructor, for the slot list reply.
     */
    public ExamReplyCallback(int i, ExamActivity examActivity, List list) {
        this.mode = 1;
        this.examId = i;
        this.activity = examActivity;
        this.data = list;
    }

    /**
     * Mode 0 constructor, for the tips reply.
     */
    public ExamReplyCallback(ExamActivity examActivity, JSONObject jSONObject, int i) {
        this.mode = 0;
        this.activity = examActivity;
        this.data = jSONObject;
        this.examId = i;
    }

    @Override
    public final Object invoke(Object reply, Object error) {
        try {
            int i = this.mode;
            Object obj = this.data;
            int i2 = this.examId;
            switch (i) {
                case 0:
                    JSONObject reply2 = (JSONObject) reply;
                    String str = (String) error;
                    LinkedHashMap linkedHashMap = ExamActivity.sharedMap;
                    Intrinsics.checkNotNullParameter(reply2, "reply");
                    // The "unauthorized" case is checked before the general error case, so an
                    // expired session leads to sign-out instead of a toast.
                    boolean areEqual = Intrinsics.areEqual(str, "unauthorized");
                    ExamActivity examActivity = this.activity;
                    if (areEqual) {
                        examActivity.signOut();
                    } else if (str != null) {
                        Toast.makeText(examActivity, R.string.exam_error, 1).show();
                    } else {
                        JSONObject jSONObject = (JSONObject) obj;
                        examActivity.getClass();
                        LinkedHashMap linkedHashMap2 = ExamUiBuilder.articleColors;
                        String optString = reply2.optString("titel");
                        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                        ListEntry parseLabel = ExamUtils.parseLabel(i2, optString);
                        String str2 = parseLabel.subtitle;
                        String concat = str2 != null ? str2.concat(" ·") : null;
                        // The parsed parts are joined with spaces and null parts are skipped. For
                        // example, label "A", subtitle "B" and title "C" give "A B · C", while a
                        // missing subtitle gives "A C". A limit of -1 means nothing is cut off.
                        String join = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{parseLabel.label, concat, parseLabel.title}), " ", "", "", -1, "...", null);
                        ExamUiBuilder examUiBuilder = (ExamUiBuilder) examActivity.tipSheet.getValue();
                        // The subtitle is the theme's "label" followed by a fixed resource string;
                        // a missing label gives an empty prefix.
                        String str3 = jSONObject.optString("label") + " · " + examActivity.getString(R.string.exam_tips_sub);
                        JSONObject optJSONObject = reply2.optJSONObject("fiche");
                        JSONObject optJSONObject2 = reply2.optJSONObject("allgemein");
                        // The reply's "allgemein" object is used first; the theme's copy is only
                        // the fallback when the reply has none.
                        if (optJSONObject2 == null) {
                            optJSONObject2 = jSONObject.optJSONObject("allgemein");
                        }
                        examUiBuilder.showListenTip(join, str3, optJSONObject, optJSONObject2);
                    }
                    return Unit.INSTANCE;
                default:
                    JSONObject reply3 = (JSONObject) reply;
                    String str4 = (String) error;
                    LinkedHashMap linkedHashMap3 = ExamActivity.sharedMap;
                    Intrinsics.checkNotNullParameter(reply3, "reply");
                    ExamActivity examActivity2 = this.activity;
                    // Only the reply to the latest request is handled. A reply whose number no
                    // longer matches requestCounter is dropped silently, whether it carries an
                    // error or not.
                    if (i2 == examActivity2.requestCounter) {
                        if (str4 != null) {
                            examActivity2.showError(str4);
                        } else {
                            JSONArray optJSONArray = reply3.optJSONArray("slots");
                            // A missing "slots" array counts as empty, which leads straight to
                            // creating the exam.
                            JSONArray jSONArray = optJSONArray == null ? new JSONArray() : optJSONArray;
                            IntRange until = RangesKt.until(0, jSONArray.length());
                            ArrayList<JSONObject> arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
                            Iterator it = until.iterator();
                            while (((IntIterator) it).hasNext()) {
                                arrayList.add(jSONArray.getJSONObject(((IntIterator) it).nextInt()));
                            }
                            ArrayList<JSONObject> arrayList2 = new ArrayList<>();
                            for (JSONObject jSONObject2 : arrayList) {
                                JSONArray optJSONArray2 = jSONObject2.optJSONArray("teile");
                                JSONArray jSONArray2 = optJSONArray2 == null ? new JSONArray() : optJSONArray2;
                                Iterable until2 = RangesKt.until(0, jSONArray2.length());
                                // A slot is kept as soon as one of its part numbers is in the
                                // selected list, so each slot is added at most once. A slot with
                                // no parts is never kept.
                                if (!(until2 instanceof Collection) || !((Collection) until2).isEmpty()) {
                                    Iterator it2 = until2.iterator();
                                    while (true) {
                                        if (!((IntIterator) it2).hasNext()) {
                                            break;
                                        } else if (((List) obj).contains(Integer.valueOf(jSONArray2.getInt(((IntIterator) it2).nextInt())))) {
                                            arrayList2.add(jSONObject2);
                                            break;
                                        }
                                    }
                                }
                            }
                            // With no matching slot there is nothing to choose, so the exam is
                            // created with an empty choice object.
                            if (arrayList2.isEmpty()) {
                                examActivity2.createExam((List<Integer>) obj, new JSONObject());
                            } else {
                                // Otherwise the content is cleared and rebuilt as a list of theme
                                // cards.
                                examActivity2.clearContent();
                                examActivity2.setKoziBubble(examActivity2.getString(examActivity2.isDuo() ? R.string.duo_kozi_themes : R.string.exam_kozi_themes), false);
                                TextView textView = examActivity2.header;
                                // header, sub and content are late-initialized; using them before
                                // they are set throws.
                                if (textView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("header");
                                    throw null;
                                }
                                textView.setText(R.string.exam_themes_title);
                                TextView textView2 = examActivity2.sub;
                                if (textView2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("sub");
                                    throw null;
                                }
                                textView2.setText(examActivity2.isDuo() ? R.string.duo_themes_text : R.string.exam_themes_text);
                                // One map is shared by all cards. Each card's picker stores its
                                // choice under the slot key, and the start button reads the whole
                                // map.
                                LinkedHashMap linkedHashMap4 = new LinkedHashMap<>();
                                for (JSONObject jSONObject3 : arrayList2) {
                                    // "options" and "key" are required and throw JSONException
                                    // when missing, while "label" falls back to an empty string.
                                    JSONArray jSONArray3 = jSONObject3.getJSONArray("options");
                                    IntRange until3 = RangesKt.until(0, jSONArray3.length());
                                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(until3, 10));
                                    Iterator it3 = until3.iterator();
                                    while (((IntIterator) it3).hasNext()) {
                                        arrayList3.add(jSONArray3.getString(((IntIterator) it3).nextInt()));
                                    }
                                    String string = jSONObject3.getString("key");
                                    String optString2 = jSONObject3.optString("label");
                                    // In duo mode the longer literal is replaced before the
                                    // shorter one it contains. Otherwise the first replacement
                                    // would never match. Both matches are case-sensitive.
                                    if (examActivity2.isDuo()) {
                                        String string2 = examActivity2.getString(R.string.duo_of_partner);
                                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                                        optString2 = StringsKt.replace(optString2, "de Kozi", string2, false);
                                        String string3 = examActivity2.getString(R.string.duo_partner);
                                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                                        optString2 = StringsKt.replace(optString2, "Kozi", string3, false);
                                    }
                                    // Card layout: the upper-case label, then a row with a round
                                    // badge, a title column showing the option count, and a
                                    // chevron, then a tips button.
                                    LinearLayout createCard = examActivity2.createCard(false);
                                    String upperCase = optString2.toUpperCase(Locale.ROOT);
                                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                    ExamActivity.addInfoText(examActivity2, createCard, upperCase, 12.5f, true, -8753258, false, 0, 32);
                                    LinearLayout linearLayout = new LinearLayout(examActivity2);
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                                    TextView textView3 = new TextView(examActivity2);
                                    textView3.setGravity(Gravity.CENTER);
                                    textView3.setTextSize(20.0f * examActivity2.scaleFactor());
                                    textView3.setTextColor(-8635667);
                                    textView3.setTypeface(textView3.getTypeface(), 1);
                                    GradientDrawable gradientDrawable = new GradientDrawable();
                                    gradientDrawable.setShape(1);
                                    gradientDrawable.setColor(-1186561);
                                    textView3.setBackground(gradientDrawable);
                                    // The badge size scales with scaleFactor and is truncated to
                                    // int before dp conversion; for example, a factor of 1.3 gives
                                    // 59.8, which becomes 59.
                                    linearLayout.addView(textView3, new LinearLayout.LayoutParams(examActivity2.dp((int) (46 * examActivity2.scaleFactor())), examActivity2.dp((int) (46 * examActivity2.scaleFactor()))));
                                    LinearLayout linearLayout2 = new LinearLayout(examActivity2);
                                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                                    TextView textView4 = new TextView(examActivity2);
                                    textView4.setTextSize(17.0f * examActivity2.scaleFactor());
                                    textView4.setTextColor(-11788907);
                                    textView4.setTypeface(textView4.getTypeface(), 1);
                                    linearLayout2.addView(textView4);
                                    TextView textView5 = new TextView(examActivity2);
                                    Object[] objArr = new Object[1];
                                    objArr[0] = Integer.valueOf(arrayList3.size());
                                    textView5.setText(examActivity2.getString(R.string.exam_theme_change, objArr));
                                    textView5.setTextSize(13.0f * examActivity2.scaleFactor());
                                    textView5.setTextColor(-10791824);
                                    linearLayout2.addView(textView5);
                                    // A width of 0 with weight 1 lets the text column take the
                                    // space left between the badge and the chevron.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                    layoutParams.setMarginStart(examActivity2.dp(12));
                                    linearLayout.addView(linearLayout2, layoutParams);
                                    TextView textView6 = new TextView(examActivity2);
                                    textView6.setText("›");
                                    textView6.setTextSize(26.0f * examActivity2.scaleFactor());
                                    textView6.setTextColor(-8635667);
                                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                                    layoutParams2.setMarginStart(examActivity2.dp(8));
                                    linearLayout.addView(textView6, layoutParams2);
                                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                                    layoutParams3.topMargin = examActivity2.dp(10);
                                    createCard.addView(linearLayout, layoutParams3);
                                    // bindSpeaker fills the badge and title from the map state for
                                    // this key, which starts empty. AnswerSelectionCallback makes
                                    // the same call again after each pick.
                                    ExamActivity.bindSpeaker(textView3, textView4, examActivity2, string, arrayList3, linkedHashMap4);
                                    TextView textView7 = new TextView(examActivity2);
                                    textView7.setText(R.string.exam_tips_button);
                                    textView7.setTextSize(15.0f * examActivity2.scaleFactor());
                                    textView7.setGravity(Gravity.CENTER);
                                    textView7.setTextColor(-8635667);
                                    textView7.setTypeface(textView7.getTypeface(), 1);
                                    textView7.setPadding(examActivity2.dp(16), examActivity2.dp(10), examActivity2.dp(16), examActivity2.dp(10));
                                    GradientDrawable gradientDrawable2 = new GradientDrawable();
                                    gradientDrawable2.setCornerRadius(examActivity2.dp(22));
                                    gradientDrawable2.setColor(-1186561);
                                    textView7.setBackground(gradientDrawable2);
                                    textView7.setOnTouchListener(new PressScaleTouchListener());
                                    // The tips button receives the same map and key, plus the slot
                                    // object and its display label.
                                    textView7.setOnClickListener(new ActionClickListener2(linkedHashMap4, string, examActivity2, optString2, jSONObject3));
                                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                                    layoutParams4.topMargin = examActivity2.dp(14);
                                    createCard.addView(textView7, layoutParams4);
                                    createCard.setOnTouchListener(new PressScaleTouchListener());
                                    // Tapping the card opens the option picker for this slot. The
                                    // badge and title views are passed along so they refresh after
                                    // a pick.
                                    createCard.setOnClickListener(new DialogClickListener2(examActivity2, optString2, arrayList3, linkedHashMap4, string, textView3, textView4));
                                    ViewGroup viewGroup = examActivity2.content;
                                    if (viewGroup == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("content");
                                        throw null;
                                    }
                                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                                    layoutParams5.topMargin = examActivity2.dp(12);
                                    viewGroup.addView(createCard, layoutParams5);
                                }
                                String string4 = examActivity2.getString(R.string.exam_start);
                                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                                // The start button holds the selected parts and the shared map, so
                                // it sees every pick made before it is tapped.
                                ExamActivity.addBottomButton(examActivity2, string4, 16, new DeferredAction(examActivity2, (List) obj, linkedHashMap4, 1), 2);
                                String string5 = examActivity2.getString(R.string.exam_back);
                                Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                                ExamActivity.addBottomButton(examActivity2, string5, 0, new ExamActivityTask(examActivity2, 7), 6);
                            }
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (JSONException exception) {
            // JSONException, including one thrown by getJSONObject, getInt or getString above, is
            // rethrown unchanged.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
