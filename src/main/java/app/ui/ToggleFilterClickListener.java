/*
 * Toggles the admin user list between its two filter modes and redraws it. The filter flag lives
 * in a shared BooleanRef, so renderUsers and any later tap see the new value, and the redraw keeps
 * the search text already typed.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.R;

import org.json.JSONArray;

import kotlin.jvm.internal.Ref;

public final class ToggleFilterClickListener implements View.OnClickListener {
    public final Ref.BooleanRef filterState;
    public final TextView label;
    public final EditText searchField;
    public final LinearLayout container;
    public final JSONArray users;
    public final AdminActivity activity;

    public ToggleFilterClickListener(Ref.BooleanRef filterState, TextView label, EditText searchField, LinearLayout container, JSONArray users, AdminActivity activity) {
        this.filterState = filterState;
        this.label = label;
        this.searchField = searchField;
        this.container = container;
        this.users = users;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Ref.BooleanRef filterState = this.filterState;
        boolean showOnlineOnly = filterState.element;
        // The old value is read before flipping: going from false to true sets the filter_all
        // label, and going from true to false sets filter_online.
        filterState.element = !showOnlineOnly;
        int labelRes = !showOnlineOnly ? R.string.admin_users_filter_all : R.string.admin_users_filter_online;
        label.setText(labelRes);
        String query = searchField.getText().toString();
        AdminActivity.renderUsers(container, users, filterState, activity, query);
    }
}
