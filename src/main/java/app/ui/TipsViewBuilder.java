/*
 * Builds the exam tips panel as a `Function1`, and handles the reply to saving an account key as a
 * `Function2`. The two constructors fill the same four fields with different types, and each
 * `invoke` casts them for its own use, so each constructor must be paired with the matching
 * `invoke`. The one-argument `invoke` adds sections to the given body in a fixed order: header,
 * random-tips notice when there is no payload, vocabulary grid, question/answer examples,
 * pro/contra lists, phrases and advice. A section whose data is empty adds nothing. The
 * two-argument `invoke` re-enables the trigger view and updates `SettingsPanel` according to the
 * server error code.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;

import com.zaltavik.mouta.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are typed `Object` because their meaning depends on the constructor used.
 */
public final class TipsViewBuilder implements kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2 {
    public final Object payload;
    public final Object companion;
    public final Object helper;
    public final TextView headerView;

    /**
     * Key-reply form: `payload` is the view re-enabled when the reply arrives, `companion` is the
     * panel, `helper` is the submitted key and `headerView` is the status label.
     */
    public TipsViewBuilder(View view, SettingsPanel settingsPanel, String str, TextView textView) {
        this.payload = view;
        this.companion = settingsPanel;
        this.helper = str;
        this.headerView = textView;
    }

    /**
     * Tips form: `headerView` is added first, `payload` is the tips JSON (possibly null), `helper`
     * is the builder, and `companion` is a second JSON whose "saetze" and "tipps" are merged in.
     */
    public TipsViewBuilder(TextView textView, JSONObject jSONObject, ExamUiBuilder examUiBuilder, JSONObject jSONObject2) {
        this.headerView = textView;
        this.payload = jSONObject;
        this.helper = examUiBuilder;
        this.companion = jSONObject2;
    }

    @Override
    public final Object invoke(Object body) {
        // `getJSONObject` can throw the checked `JSONException`, which `Function1.invoke` cannot
        // declare. The catch passes it on unchanged through `rethrow`.
        try {
            LinearLayout body2 = (LinearLayout) body;
            Intrinsics.checkNotNullParameter(body2, "body");
            LinearLayout.LayoutParams layoutParamsWrapWrap = new LinearLayout.LayoutParams(-2, -2);
            ExamUiBuilder examUiBuilder = (ExamUiBuilder) this.helper;
            layoutParamsWrapWrap.topMargin = examUiBuilder.dp(2);
            body2.addView(this.headerView, layoutParamsWrapWrap);
            JSONObject jSONObject = (JSONObject) this.payload;
            Context context = examUiBuilder.activity;
            // With no payload, a notice that the tips are random is shown. The vocabulary and
            // examples sections check the payload again and are skipped.
            if (jSONObject == null) {
                String string = context.getString(R.string.exam_tips_random);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                TextView textViewMakeText = examUiBuilder.makeText(string, 14.5f, -14806216, false);
                textViewMakeText.setBackground(ExamUiBuilder.roundedBackgroundDefault(examUiBuilder, -1823, -8054, 1, 0, 8));
                textViewMakeText.setPadding(examUiBuilder.dp(14), examUiBuilder.dp(12), examUiBuilder.dp(14), examUiBuilder.dp(12));
                body2.addView(textViewMakeText, examUiBuilder.topMarginParams(10));
            }
            boolean z = examUiBuilder.isTablet;
            if (jSONObject != null) {
                JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("wortschatz");
                if (jSONArrayOptJSONArray != null) {
                    // An empty array is treated like a missing one, so no "words" header appears
                    // for zero entries.
                    if (jSONArrayOptJSONArray.length() <= 0) {
                        jSONArrayOptJSONArray = null;
                    }
                    if (jSONArrayOptJSONArray != null) {
                        String string2 = context.getString(R.string.exam_tips_words);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                        examUiBuilder.addTitledRow(body2, "🔑", string2, Integer.valueOf(jSONArrayOptJSONArray.length()));
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // The legend row shows one tinted chip per article key of `articleColors`.
                        // The map keeps insertion order, so the chips appear in the order the map
                        // was filled.
                        LinkedHashMap linkedHashMap = ExamUiBuilder.articleColors;
                        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                            String str = (String) entry.getKey();
                            int iIntValue = ((Number) entry.getValue()).intValue();
                            TextView textViewMakeText2 = examUiBuilder.makeText(str, 12.5f, iIntValue, true);
                            textViewMakeText2.setBackground(ExamUiBuilder.roundedBackgroundDefault(examUiBuilder, ExamUtils.multiplyAlpha(iIntValue, 0.1f), 0, 0, 10, 6));
                            textViewMakeText2.setPadding(examUiBuilder.dp(10), examUiBuilder.dp(2), examUiBuilder.dp(10), examUiBuilder.dp(2));
                            LinearLayout.LayoutParams layoutParamsWrapWrap2 = new LinearLayout.LayoutParams(-2, -2);
                            layoutParamsWrapWrap2.setMarginEnd(examUiBuilder.dp(6));
                            linearLayout.addView(textViewMakeText2, layoutParamsWrapWrap2);
                        }
                        body2.addView(linearLayout, examUiBuilder.topMarginParams(6));
                        // The grid has 3 columns on tablets and 2 otherwise. A new row starts
                        // whenever the index is a multiple of the column count, so 5 words in 2
                        // columns start rows at 0, 2 and 4.
                        int i = z ? 3 : 2;
                        int length = jSONArrayOptJSONArray.length();
                        LinearLayout linearLayoutMakeText = null;
                        for (int i2 = 0; i2 < length; i2++) {
                            int i3 = i2 % i;
                            if (i3 == 0) {
                                linearLayoutMakeText = new LinearLayout(context);
                                linearLayoutMakeText.setOrientation(LinearLayout.HORIZONTAL);
                                body2.addView(linearLayoutMakeText, examUiBuilder.topMarginParams(8));
                            }
                            JSONObject jSONObject2 = jSONArrayOptJSONArray.getJSONObject(i2);
                            // The row is always non-null here, because index 0 always creates one
                            // before any card is added.
                            Intrinsics.checkNotNull(linearLayoutMakeText);
                            String de = jSONObject2.optString("de");
                            Intrinsics.checkNotNullExpressionValue(de, "optString(...)");
                            String fr = jSONObject2.optString("fr");
                            Intrinsics.checkNotNullExpressionValue(fr, "optString(...)");
                            // split an optional leading article and a plural suffix off the word
                            String string3 = StringsKt.trim(de).toString();
                            // `commaIndex` is taken from the whole trimmed word and is used only
                            // when no article is recognised.
                            int commaIndex = StringsKt.indexOf(string3, ", ", 0, false);
                            int spaceIndex = StringsKt.indexOf(string3, ' ', 0, false);
                            String firstWord;
                            if (spaceIndex == -1) {
                                firstWord = string3;
                            } else {
                                firstWord = string3.substring(0, spaceIndex);
                                Intrinsics.checkNotNullExpressionValue(firstWord, "substring(...)");
                            }
                            Locale GERMAN = Locale.GERMAN;
                            Intrinsics.checkNotNullExpressionValue(GERMAN, "GERMAN");
                            String strToLowerCase = firstWord.toLowerCase(GERMAN);
                            Intrinsics.checkNotNullExpressionValue(strToLowerCase, "toLowerCase(...)");
                            // The first word counts as an article only if its lower-case form is a
                            // key of `articleColors` and the text has a space. A lone word is
                            // never split, even if it matches a key.
                            if (!linkedHashMap.containsKey(strToLowerCase) || !StringsKt.contains(string3, ' ', false)) {
                                strToLowerCase = null;
                            }
                            String string4 = null;
                            // With an article, "der Hund, -e" loses "der " to become "Hund, -e",
                            // then splits at ", " into the word "Hund" and the plural "-e".
                            if (strToLowerCase != null) {
                                int articleEnd = StringsKt.indexOf(string3, ' ', 0, false);
                                if (articleEnd != -1) {
                                    String strSubstring = string3.substring(articleEnd + 1, string3.length());
                                    Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                                    string3 = strSubstring;
                                }
                                string3 = StringsKt.trim(string3).toString();
                                int pluralComma = StringsKt.indexOf(string3, ", ", 0, false);
                                // A comma at index 0 is not split. A plural that is empty after
                                // trimming becomes null, so no plural line is drawn.
                                if (pluralComma > 0) {
                                    String strSubstring2 = string3.substring(pluralComma + 2);
                                    Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
                                    string4 = StringsKt.trim(strSubstring2).toString();
                                    if (string4.length() <= 0) {
                                        string4 = null;
                                    }
                                    String strSubstring3 = string3.substring(0, pluralComma);
                                    Intrinsics.checkNotNullExpressionValue(strSubstring3, "substring(...)");
                                    string3 = StringsKt.trim(strSubstring3).toString();
                                }
                            } else if (commaIndex > 0) {
                                String strSubstring4 = string3.substring(commaIndex + 2);
                                Intrinsics.checkNotNullExpressionValue(strSubstring4, "substring(...)");
                                if (StringsKt.startsWith(strSubstring4, "-", false)) {
                                    String strSubstring5 = string3.substring(commaIndex + 2);
                                    Intrinsics.checkNotNullExpressionValue(strSubstring5, "substring(...)");
                                    String string5 = StringsKt.trim(strSubstring5).toString();
                                    String strSubstring6 = string3.substring(0, commaIndex);
                                    Intrinsics.checkNotNullExpressionValue(strSubstring6, "substring(...)");
                                    string4 = string5;
                                    string3 = StringsKt.trim(strSubstring6).toString();
                                }
                            }
                            // The lookup with a null key finds nothing, so words without an
                            // article use the fallback colour.
                            Integer num = (Integer) linkedHashMap.get(strToLowerCase);
                            int iIntValue2 = num != null ? num.intValue() : -8635667;
                            LinearLayout linearLayout2 = new LinearLayout(context);
                            linearLayout2.setOrientation(LinearLayout.VERTICAL);
                            linearLayout2.setPadding(examUiBuilder.dp(12), examUiBuilder.dp(10), examUiBuilder.dp(12), examUiBuilder.dp(10));
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setCornerRadius(examUiBuilder.dp(14));
                            gradientDrawable.setColor(-1);
                            // The card border uses the article colour with the alpha scaled by
                            // 0.35, so it matches the colour bar.
                            gradientDrawable.setStroke(examUiBuilder.dp(1), ExamUtils.multiplyAlpha(iIntValue2, 0.35f));
                            linearLayout2.setBackground(gradientDrawable);
                            linearLayout2.setElevation(examUiBuilder.dp(1));
                            linearLayout2.setOnTouchListener(new PressScaleTouchListener());
                            // The click listener gets the article (possibly null), the split-off
                            // word and mode 6.
                            linearLayout2.setOnClickListener(new ActionClickListener4(examUiBuilder, strToLowerCase, string3, 6));
                            View view = new View(context);
                            view.setBackground(ExamUiBuilder.roundedBackgroundDefault(examUiBuilder, iIntValue2, 0, 0, 2, 6));
                            linearLayout2.addView(view, new LinearLayout.LayoutParams(examUiBuilder.dp(26), examUiBuilder.dp(4)));
                            if (strToLowerCase != null) {
                                linearLayout2.addView(examUiBuilder.makeText(strToLowerCase, 12.5f, iIntValue2, true), examUiBuilder.topMarginParams(6));
                            }
                            // When the article label sits above the word, the word gets no top
                            // margin. Otherwise it gets 6 dp of space below the colour bar.
                            linearLayout2.addView(examUiBuilder.makeText(string3, 16.5f, -14806216, true), examUiBuilder.topMarginParams(strToLowerCase != null ? 0 : 6));
                            if (string4 != null) {
                                String article = context.getString(R.string.exam_tips_plural, string4);
                                Intrinsics.checkNotNullExpressionValue(article, "getString(...)");
                                linearLayout2.addView(examUiBuilder.makeText(article, 12.0f, -7699808, false), examUiBuilder.topMarginParams(1));
                            }
                            // The French translation line is added only when "fr" has visible
                            // text.
                            if (!StringsKt.isBlank(fr)) {
                                linearLayout2.addView(examUiBuilder.makeText(fr, 13.5f, -10791824, false), examUiBuilder.topMarginParams(4));
                            }
                            // A width of 0 with weight 1 makes the cards in a row share its width
                            // equally. Only cards after the first column get a start margin.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
                            if (i3 != 0) {
                                layoutParams.setMarginStart(examUiBuilder.dp(8));
                            }
                            linearLayoutMakeText.addView(linearLayout2, layoutParams);
                        }
                        // The last row is padded with empty weighted spacers so its cards keep the
                        // same width as full rows. With 5 words in 2 columns the remainder is 1,
                        // so one spacer is added.
                        int length2 = jSONArrayOptJSONArray.length() % i;
                        if (length2 != 0) {
                            int i4 = i - length2;
                            for (int i5 = 0; i5 < i4; i5++) {
                                Intrinsics.checkNotNull(linearLayoutMakeText);
                                View view2 = new View(context);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 0, 1.0f);
                                layoutParams2.setMarginStart(examUiBuilder.dp(8));
                                linearLayoutMakeText.addView(view2, layoutParams2);
                            }
                        }
                    }
                }
            }
            if (jSONObject != null) {
                JSONArray jSONArrayOptJSONArray2 = jSONObject.optJSONArray("beispiele");
                if (jSONArrayOptJSONArray2 != null) {
                    if (jSONArrayOptJSONArray2.length() <= 0) {
                        jSONArrayOptJSONArray2 = null;
                    }
                    if (jSONArrayOptJSONArray2 != null) {
                        String string6 = context.getString(R.string.exam_tips_examples);
                        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                        examUiBuilder.addTitledRow(body2, "💬", string6, null);
                        int length3 = jSONArrayOptJSONArray2.length();
                        for (int i6 = 0; i6 < length3; i6++) {
                            // A non-object entry makes `getJSONObject` throw, which ends the whole
                            // build through `rethrow`.
                            JSONObject jSONObject3 = jSONArrayOptJSONArray2.getJSONObject(i6);
                            String frage = jSONObject3.optString("frage");
                            Intrinsics.checkNotNullExpressionValue(frage, "optString(...)");
                            // The question chip is laid out on one side with 10 dp above it. The
                            // answer chip is laid out on the other side with 6 dp above, so each
                            // pair reads like a short dialogue.
                            body2.addView(examUiBuilder.makeChip(frage, true), examUiBuilder.sideLayoutParams(true, 10));
                            String antwort = jSONObject3.optString("antwort");
                            Intrinsics.checkNotNullExpressionValue(antwort, "optString(...)");
                            body2.addView(examUiBuilder.makeChip(antwort, false), examUiBuilder.sideLayoutParams(false, 6));
                        }
                    }
                }
            }
            // `optStringList` is called with the payload even when it is null. Pro and contra show
            // one shared header when either list has items.
            List pros = ExamUiBuilder.optStringList("pro", jSONObject);
            List contras = ExamUiBuilder.optStringList("contra", jSONObject);
            if (!pros.isEmpty() || !contras.isEmpty()) {
                examUiBuilder.addTitledRow(body2, "⚖️", context.getString(R.string.exam_tips_pro) + " / " + context.getString(R.string.exam_tips_contra), null);
                LinearLayout linearLayout3 = new LinearLayout(context);
                // Tablets put the pro and contra sections side by side; phones stack them.
                linearLayout3.setOrientation(z ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                if (!pros.isEmpty()) {
                    String string7 = context.getString(R.string.exam_tips_pro);
                    Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                    linearLayout3.addView(examUiBuilder.makeSection(string7, "➕", pros, -1378322, -14975173), examUiBuilder.listParams(true));
                }
                if (!contras.isEmpty()) {
                    String string8 = context.getString(R.string.exam_tips_contra);
                    Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
                    // The contra section gets `listParams(true)` when it is the only section and
                    // `false` when it follows the pro section.
                    linearLayout3.addView(examUiBuilder.makeSection(string8, "➖", contras, -135954, -3790808), examUiBuilder.listParams(pros.isEmpty()));
                }
                body2.addView(linearLayout3, examUiBuilder.topMarginParams(8));
            }
            // Phrases from the payload and the companion are joined, and duplicates are dropped,
            // keeping the first occurrence. ["a","b"] plus ["b","c"] gives ["a","b","c"], and the
            // header count shows 3.
            List listDistinct = CollectionsKt.distinct(CollectionsKt.plus(ExamUiBuilder.optStringList("saetze", jSONObject), ExamUiBuilder.optStringList("saetze", (JSONObject) this.companion)));
            if (!listDistinct.isEmpty()) {
                String string9 = context.getString(R.string.exam_tips_phrases);
                Intrinsics.checkNotNullExpressionValue(string9, "getString(...)");
                examUiBuilder.addTitledRow(body2, "🗣️", string9, Integer.valueOf(listDistinct.size()));
                Iterator it = listDistinct.iterator();
                while (it.hasNext()) {
                    String str2 = (String) it.next();
                    Intrinsics.checkNotNull(str2);
                    LinearLayout linearLayout4 = new LinearLayout(context);
                    linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout4.setBackground(examUiBuilder.roundedBackground(-1, -1383432, 1, 14));
                    linearLayout4.setOnTouchListener(new PressScaleTouchListener());
                    // Tapping a phrase passes its text to `TargetClickListener` with mode 0, while
                    // `PressScaleTouchListener` handles the touch.
                    linearLayout4.setOnClickListener(new TargetClickListener(examUiBuilder, str2, 0));
                    View view3 = new View(context);
                    view3.setBackground(ExamUiBuilder.roundedBackgroundDefault(examUiBuilder, -8635667, 0, 0, 2, 6));
                    // The accent bar is 4 dp wide and matches the parent's height, less 10 dp at
                    // top and bottom, so it spans the phrase text.
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(examUiBuilder.dp(4), -1);
                    layoutParams3.topMargin = examUiBuilder.dp(10);
                    layoutParams3.bottomMargin = examUiBuilder.dp(10);
                    layoutParams3.setMarginStart(examUiBuilder.dp(10));
                    linearLayout4.addView(view3, layoutParams3);
                    TextView textView = examUiBuilder.makeText(str2, 15.0f, -14806216, false);
                    textView.setPadding(examUiBuilder.dp(12), examUiBuilder.dp(11), examUiBuilder.dp(14), examUiBuilder.dp(11));
                    linearLayout4.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    body2.addView(linearLayout4, examUiBuilder.topMarginParams(8));
                }
            }
            // Advice is merged and de-duplicated the same way as phrases, but its header shows no
            // count.
            List listDistinct2 = CollectionsKt.distinct(CollectionsKt.plus(ExamUiBuilder.optStringList("tipps", jSONObject), ExamUiBuilder.optStringList("tipps", (JSONObject) this.companion)));
            if (!listDistinct2.isEmpty()) {
                String string10 = context.getString(R.string.exam_tips_advice);
                Intrinsics.checkNotNullExpressionValue(string10, "getString(...)");
                examUiBuilder.addTitledRow(body2, "💡", string10, null);
                Iterator it2 = listDistinct2.iterator();
                while (it2.hasNext()) {
                    LinearLayout linearLayout5 = new LinearLayout(context);
                    linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout5.setBackground(examUiBuilder.roundedBackground(-1823, -8054, 1, 14));
                    linearLayout5.setPadding(examUiBuilder.dp(12), examUiBuilder.dp(10), examUiBuilder.dp(14), examUiBuilder.dp(10));
                    linearLayout5.addView(examUiBuilder.makeText("💡", 16.0f, -14806216, false));
                    String str3 = (String) it2.next();
                    Intrinsics.checkNotNull(str3);
                    TextView textViewMakeText3 = examUiBuilder.makeText(str3, 14.5f, -10664400, false);
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    layoutParams4.setMarginStart(examUiBuilder.dp(10));
                    linearLayout5.addView(textViewMakeText3, layoutParams4);
                    body2.addView(linearLayout5, examUiBuilder.topMarginParams(8));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        JSONObject reply = (JSONObject) obj;
        String error = (String) obj2;
        Intrinsics.checkNotNullParameter(reply, "reply");
        ((View) this.payload).setEnabled(true);
        SettingsPanel settingsPanel = (SettingsPanel) this.companion;
        if (error == null) {
            ((TextView) settingsPanel.activity.findViewById(R.id.account_key_field)).setText("");
            String optString = reply.optString("last4");
            // `isNull` is checked because `optString` turns a JSON null into text. An empty
            // "last4" is also passed on as null.
            if (!reply.isNull("last4")) {
                Intrinsics.checkNotNull(optString);
                if (optString.length() <= 0) {
                    optString = null;
                }
            } else {
                optString = null;
            }
            settingsPanel.showKeyStatus(optString);
            // An empty submitted key shows the "removed" message, and any other key shows the
            // success message. Duration 0 is `LENGTH_SHORT`.
            Toast.makeText(settingsPanel.activity, ((String) this.helper).length() == 0 ? R.string.account_key_removed : R.string.account_key_ok, 0).show();
        } else if (error.equals("disabled")) {
            // "disabled" hides the whole account key card.
            settingsPanel.activity.findViewById(R.id.account_key_card).setVisibility(View.GONE);
        } else if (error.equals("invalid_key")) {
            // An invalid key is reported both in the status label and in a long toast.
            this.headerView.setText(R.string.account_key_invalid);
            Toast.makeText(settingsPanel.activity, R.string.account_key_invalid, 1).show();
        } else {
            // Any other error reloads the key card from the panel and shows a generic server
            // error.
            settingsPanel.loadKeyCard();
            Toast.makeText(settingsPanel.activity, R.string.error_server, 1).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * The unchecked generic cast lets any `Throwable`, checked ones included, be thrown without a
     * `throws` clause. The method never returns; callers write `throw rethrow(th)` so the compiler
     * sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
