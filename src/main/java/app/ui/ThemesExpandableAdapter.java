/*
 * Supplies the expandable themes list built in code: groups are ThemeGroup objects and children
 * are their ThemeItem entries, all read live from activity.shownThemes on each call. Every row is
 * created anew and convertView is ignored. Each row is a card wrapped in a padded frame, so the
 * list shows spaced, rounded tiles. Group rows reflect their expanded state through fill, border
 * and chevron rotation.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ThemesActivity;

import java.util.Map;

public final class ThemesExpandableAdapter extends BaseExpandableListAdapter {

    public final ThemesActivity activity;

    public ThemesExpandableAdapter(ThemesActivity activity) {
        this.activity = activity;
    }

    /**
     * Converts dp to pixels by scaling with screen density and truncating; for example, 46 at
     * density 2.75 gives 126.
     */
    public final int dp(int i) {
        return (int) (i * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * i and i2 are the top and bottom gaps and i3 the left inset, all in dp, with a fixed 16 dp on
     * the right.
     */
    public final FrameLayout wrapWithPadding(LinearLayout linearLayout, int i, int i2, int i3) {
        FrameLayout frameLayout = new FrameLayout(this.activity);
        // AbsListView params are used because the frame becomes a direct list row; width fills the
        // list and height wraps the content.
        frameLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        frameLayout.setPadding(dp(i3), dp(i), dp(16), dp(i2));
        // Turning off clipping lets the card's elevation shadow draw into the padding.
        frameLayout.setClipToPadding(false);
        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        return frameLayout;
    }

    /**
     * z selects the group style (17 sp against 16 sp, with a different colour). Colours are packed
     * ARGB ints, and style 1 is bold.
     */
    public final LinearLayout makeTitleBlock(String str, String str2, boolean z) {
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(linearLayout.getContext());
        textView.setText(str);
        textView.setTextSize(z ? 17.0f : 16.0f);
        textView.setTextColor(z ? -14806216 : -8635667);
        textView.setTypeface(textView.getTypeface(), 1);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(linearLayout.getContext());
        textView2.setText(str2);
        textView2.setTextSize(13.5f);
        textView2.setTextColor(-10791824);
        linearLayout.addView(textView2);
        return linearLayout;
    }

    @Override
    public final Object getChild(int i, int i2) {
        return ((ThemeGroup) this.activity.shownThemes.get(i)).items.get(i2);
    }

    @Override
    public final long getChildId(int i, int i2) {
        // Ids are just positions. hasStableIds reports false, so the list does not treat them as
        // lasting identities.
        return i2;
    }

    @Override
    public final View getChildView(int i, int i2, boolean z, View view, ViewGroup viewGroup) {
        ThemeItem item = (ThemeItem) ((ThemeGroup) this.activity.shownThemes.get(i)).items.get(i2);

        LinearLayout rowInner = new LinearLayout(this.activity);
        rowInner.setOrientation(LinearLayout.HORIZONTAL);
        rowInner.setGravity(Gravity.CENTER_VERTICAL);
        rowInner.setMinimumHeight(dp(56));
        rowInner.setPadding(dp(16), dp(10), dp(12), dp(10));
        rowInner.setBackgroundResource(R.drawable.tile_white);
        rowInner.addView(makeTitleBlock(item.title, item.subtitle, false), new LinearLayout.LayoutParams(0, -2, 1.0f));

        TextView arrow = new TextView(this.activity);
        arrow.setText("\u203a");
        arrow.setTextSize(22.0f);
        arrow.setTextColor(-8635667);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(-2, -2);
        arrowParams.setMarginStart(dp(8));
        arrow.setLayoutParams(arrowParams);
        rowInner.addView(arrow);

        // The last child of a group gets a 10 dp bottom gap instead of 3. The 36 dp left inset
        // indents children beneath their 16 dp group cards.
        return wrapWithPadding(rowInner, 3, z ? 10 : 3, 36);
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((ThemeGroup) this.activity.shownThemes.get(groupPosition)).items.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.activity.shownThemes.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // Group count follows the current size of shownThemes, so an empty list shows no rows.
        return this.activity.shownThemes.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ThemeGroup group = (ThemeGroup) this.activity.shownThemes.get(groupPosition);

        LinearLayout rowInner = new LinearLayout(this.activity);
        rowInner.setOrientation(LinearLayout.HORIZONTAL);
        rowInner.setGravity(Gravity.CENTER_VERTICAL);
        rowInner.setMinimumHeight(dp(68));
        rowInner.setPadding(dp(12), dp(10), dp(14), dp(10));

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(18));
        // Expanded groups get a different fill and a thicker 2 dp accent border; collapsed groups
        // use a 1 dp border.
        shape.setColor(isExpanded ? -593409 : -1);
        shape.setStroke(dp(isExpanded ? 2 : 1), isExpanded ? -8635667 : -1647365);
        rowInner.setBackground(shape);
        rowInner.setElevation(dp(2));

        TextView iconView = new TextView(this.activity);
        // The icon comes from ThemesActivity.THEMES, keyed by the group title, with a fixed emoji
        // when the title has no entry.
        String emoji = (String) ((Map) ThemesActivity.THEMES).get(group.title);
        iconView.setText(emoji != null ? emoji : "\uD83D\uDCAC");
        iconView.setTextSize(21.0f);
        iconView.setGravity(Gravity.CENTER);
        GradientDrawable iconShape = new GradientDrawable();
        // Shape 1 is GradientDrawable.OVAL, which makes a round 46 dp badge.
        iconShape.setShape(1);
        iconShape.setColor(-1186561);
        iconView.setBackground(iconShape);
        rowInner.addView(iconView, new LinearLayout.LayoutParams(dp(46), dp(46)));

        LinearLayout textBlock = makeTitleBlock(group.title, group.subtitle, true);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        textParams.setMarginStart(dp(12));
        rowInner.addView(textBlock, textParams);

        TextView countView = new TextView(this.activity);
        // The badge shows how many items the group holds.
        countView.setText(String.valueOf(group.items.size()));
        countView.setTextSize(12.5f);
        countView.setTypeface(countView.getTypeface(), 1);
        countView.setTextColor(-8635667);
        GradientDrawable countShape = new GradientDrawable();
        countShape.setCornerRadius(dp(10));
        countShape.setColor(-1186561);
        countView.setBackground(countShape);
        countView.setPadding(dp(8), dp(2), dp(8), dp(2));
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(-2, -2);
        countParams.setMarginStart(dp(8));
        countView.setLayoutParams(countParams);
        rowInner.addView(countView);

        ImageView chevron = new ImageView(this.activity);
        chevron.setImageResource(R.drawable.ic_chevron);
        chevron.setColorFilter(-8635667);
        // The chevron turns 90 degrees while the group is open.
        chevron.setRotation(isExpanded ? 90.0f : 0.0f);
        LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(dp(22), dp(22));
        chevronParams.setMarginStart(dp(8));
        chevron.setLayoutParams(chevronParams);
        rowInner.addView(chevron);

        return wrapWithPadding(rowInner, 7, 7, 16);
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows must be selectable for the list to deliver taps to its child click listener,
        // such as ThemeChildClickListener.
        return true;
    }
}
