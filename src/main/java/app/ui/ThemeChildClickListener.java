/*
 * Opens DialogActivity for a tapped theme item, passing its title as the situation extra and its
 * subtitle as the french extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.ThemesActivity;

public final class ThemeChildClickListener implements ExpandableListView.OnChildClickListener {

    public final ThemesActivity activity;

    public ThemeChildClickListener(ThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long j) {
        // Group and child positions index activity.shownThemes, the same list
        // ThemesExpandableAdapter draws from, so the lookup matches the tapped row.
        ThemeGroup group = (ThemeGroup) activity.shownThemes.get(i);
        ThemeItem item = (ThemeItem) group.items.get(i2);

        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("situation", item.title);
        intent.putExtra("french", item.subtitle);
        activity.startActivity(intent);

        // Returning true marks the click as handled.
        return true;
    }
}
