/*
 * Text watcher for the admin user search. After every edit it passes the current query, with the
 * stored container, user array and shared `BooleanRef`, to `AdminActivity.renderUsers` so the list
 * is redrawn. The before and on-change callbacks do nothing. The `BooleanRef` object is the same
 * on every call, so a change made to it during one render is seen by the next.
 */
package app.ui;

import kotlin.jvm.internal.Ref;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.zaltavik.mouta.AdminActivity;

import org.json.JSONArray;

public final class SearchTextWatcher2 implements TextWatcher {
    public final AdminActivity activity;
    public final LinearLayout container;
    public final JSONArray items;
    public final Ref.BooleanRef listener;

    public SearchTextWatcher2(LinearLayout linearLayout, JSONArray jSONArray, Ref.BooleanRef listener, AdminActivity adminActivity) {
        this.container = linearLayout;
        this.items = jSONArray;
        this.listener = listener;
        this.activity = adminActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // `String.valueOf` turns a null `Editable` into the text "null" instead of throwing.
        String string = String.valueOf(editable);
        AdminActivity.renderUsers(this.container, this.items, this.listener, this.activity, string);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
