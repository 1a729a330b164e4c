/*
 * Turns a radio-group check into a personality setting. The serious button gives "serious"; any
 * other checked id, including -1 when the check is cleared, gives "curious". The updated settings
 * copy is passed to owner.saveSettings.
 */
package app.ui;

import android.widget.RadioGroup;

import com.zaltavik.mouta.R;

public final class PersonalityListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsPanel owner;

    public PersonalityListener(SettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        UserSettings settings = this.owner.settings;
        String personality;
        if (checkedId == R.id.personality_serious) {
            personality = "serious";
        } else {
            personality = "curious";
        }

        this.owner.saveSettings(UserSettings.copy(settings, false, personality, null, 0.0F, null, false, 61));
    }
}
