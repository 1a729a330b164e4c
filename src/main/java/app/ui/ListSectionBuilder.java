/*
 * Fills a LinearLayout with a "none" row, then, for each parsed entry, an optional uppercase
 * section header and a selectable row. A hidden empty-state text goes last. It also records
 * headers and rows as pairs in the lists passed in, and stores the empty view in a shared
 * reference, so other code can later filter or toggle them. Selection state comes from the given
 * id, and clicks are routed through actions built around the shared selection callback and view
 * holder.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.R;

import app.ui2.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Locale;

/** Fills the list body with a "none" row, section headers and one row per entry. */
public final class ListSectionBuilder implements Function1 {
    public final ExamUiBuilder examInterface;
    public final boolean multiSelect;
    public final Integer selectedId;
    public final ArrayList entries;
    public final ArrayList headers;
    public final ArrayList rows;
    public final Ref.ObjectRef emptyView;
    public final AnswerSelectionCallback selection;
    public final Ref.ObjectRef selectedView;

    public ListSectionBuilder(ExamUiBuilder examInterface, boolean multiSelect, Integer selectedId, ArrayList entries, ArrayList headers, ArrayList rows, Ref.ObjectRef emptyView, AnswerSelectionCallback selection, Ref.ObjectRef selectedView) {
        this.examInterface = examInterface;
        this.multiSelect = multiSelect;
        this.selectedId = selectedId;
        this.entries = entries;
        this.headers = headers;
        this.rows = rows;
        this.emptyView = emptyView;
        this.selection = selection;
        this.selectedView = selectedView;
    }

    @Override
    public final Object invoke(Object obj) {
        LinearLayout linearLayout = (LinearLayout) obj;
        Integer num = this.selectedId;
        // The "none" row shows as selected only when no id was given.
        boolean noneSelected = num == null;
        AnswerSelectionCallback selectionState = this.selection;
        Ref.ObjectRef dialogHolder = this.selectedView;
        AudioTask noneAction = new AudioTask(selectionState, dialogHolder, 1);
        ExamUiBuilder examInterface = this.examInterface;
        String str = null;
        boolean z = this.multiSelect;
        linearLayout.addView(examInterface.makeItemRow(null, z, noneSelected, noneAction), examInterface.topMarginParams(4));
        for (ListEntry listEntry : (ArrayList<ListEntry>) this.entries) {
            String str2 = listEntry.subtitle;
            // A header is added only when the subtitle differs from the last header shown. Entries
            // must be grouped by subtitle to get one header per section. A null subtitle neither
            // adds a header nor resets the comparison, so a repeat after it is not shown again.
            if (str2 != null && !str2.equals(str)) {
                Locale locale = Locale.GERMAN;
                str = listEntry.subtitle;
                // Uppercasing uses the German locale, matching the lowercasing used elsewhere in
                // this package.
                String upperCase = str.toUpperCase(locale);
                TextView makeText = examInterface.makeText(upperCase, 12.5f, -8753258, true);
                makeText.setLetterSpacing(0.06f);
                linearLayout.addView(makeText, examInterface.topMarginParams(18));
                this.headers.add(new Pair(str, makeText));
            }
            // A row is selected when its id equals the given id. With no id, no entry row is
            // selected.
            boolean z4 = num != null && listEntry.id == num.intValue();
            LinearLayout row = examInterface.makeItemRow(listEntry, z, z4, new DeferredAction(selectionState, listEntry, dialogHolder, 2));
            linearLayout.addView(row, examInterface.topMarginParams(8));
            this.rows.add(new Pair(listEntry, row));
        }
        String string = examInterface.activity.getString(R.string.exam_pick_none);
        TextView makeText2 = examInterface.makeText(string, 15.0f, -10791824, false);
        makeText2.setGravity(Gravity.CENTER);
        // The empty-state text starts hidden and is only reachable later through the stored
        // reference.
        makeText2.setVisibility(View.GONE);
        makeText2.setPadding(0, examInterface.dp(28), 0, 0);
        this.emptyView.element = makeText2;
        linearLayout.addView(makeText2, examInterface.topMarginParams(0));
        return Unit.INSTANCE;
    }
}
