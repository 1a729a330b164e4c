/*
 * A TextWatcher with two roles, chosen by kind. view holds either a TextView or a ThemesActivity,
 * typed only as KeyEvent.Callback and cast for the kind. Kind 0 hides the TextView after every
 * edit. Any other kind filters the themes list with the field's current text. beforeTextChanged
 * and onTextChanged have no effect for either kind. Only afterTextChanged does work.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltavik.mouta.ThemesActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final KeyEvent.Callback view;

    public SearchTextWatcher(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.view = callback;
    }

    private final void handleChangeCount(CharSequence charSequence, int start, int before, int count) {
    }

    private final void handleChangeEnd(CharSequence charSequence, int start, int before, int count) {
    }

    private final void handleChangeStart(CharSequence charSequence, int start, int before, int count) {
    }

    private final void handleChangeTail(CharSequence charSequence, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                ((TextView) this.view).setVisibility(View.GONE);
                return;
            default: {
                // A null Editable is treated as no text, so filterThemes never receives null.
                String query = editable != null ? editable.toString() : null;
                if (query == null) {
                    query = "";
                }
                Object themes = ThemesActivity.THEMES;
                ((ThemesActivity) this.view).filterThemes(query);
                return;
            }
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.kind) {
            case 0:
                // count and after are passed into the helper's before and count slots. The
                // helper's body is empty, so the mismatch has no effect.
                handleChangeStart(charSequence, start, count, after);
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                handleChangeCount(charSequence, start, before, count);
                return;
            default:
                return;
        }
    }
}
