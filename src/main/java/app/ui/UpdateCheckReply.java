/*
 * Handles the reply of a version check on the admin screen. On success it stores the latest
 * versionCode in the shared versionHolder, sets and enables the minimum-version switch from the
 * current config, and fills the note text. On error nothing changes, so the switch keeps its
 * earlier state, and SaveConfigClickListener leaves minVersionCode out if the switch is still
 * disabled.
 */
package app.ui;

import android.widget.Switch;
import android.widget.TextView;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.R;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class UpdateCheckReply implements Function2 {
    public final Ref.IntRef versionHolder;
    public final Switch updateSwitch;
    public final JSONObject config;
    public final TextView noteView;
    public final AdminActivity activity;

    public UpdateCheckReply(Ref.IntRef versionHolder, Switch updateSwitch, JSONObject config, TextView noteView, AdminActivity activity) {
        this.versionHolder = versionHolder;
        this.updateSwitch = updateSwitch;
        this.config = config;
        this.noteView = noteView;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        JSONObject reply = (JSONObject) obj;
        String error = (String) obj2;
        if (error == null) {
            int latestVersionCode = reply.optInt("versionCode");
            Ref.IntRef versionHolder = this.versionHolder;
            versionHolder.element = latestVersionCode;
            int minVersionCode = config.optInt("minVersionCode");
            int versionCode = versionHolder.element;
            // The update is required when the configured minimum is at least the latest code. A
            // minimum of 42 with a latest of 42 checks the switch, while a latest of 43 unchecks
            // it. A missing versionCode reads as 0 and also unchecks it.
            boolean required = minVersionCode >= versionCode && versionCode > 0;
            Switch updateSwitch = this.updateSwitch;
            updateSwitch.setChecked(required);
            updateSwitch.setEnabled(true);
            Object[] args = {reply.optString("versionName"), "6.13"};
            String note = activity.getString(R.string.admin_update_note, args);
            noteView.setText(note);
        }
        return Unit.INSTANCE;
    }
}
