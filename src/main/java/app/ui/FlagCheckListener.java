/*
 * Handles a toggle by writing its new state into a copy of the panel's settings and saving that
 * copy. The kind fixed at construction decides which argument of UserSettings.copy receives the
 * checked state.
 */
package app.ui;

import android.widget.CompoundButton;

/** Kind 0 sets the first flag of the settings, any other kind the last one. */
public final class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingsPanel owner;

    public FlagCheckListener(SettingsPanel settingsPanel, int i) {
        this.kind = i;
        this.owner = settingsPanel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        UserSettings copy;
        UserSettings copy2;
        // The kind-0 branch passes z as copy's first argument; any other kind passes it as the
        // sixth. Both branches save immediately on each change.
        if (this.kind != 0) {
            SettingsPanel settingsPanel = this.owner;
            copy2 = UserSettings.copy(settingsPanel.settings, false, null, null, 0.0f, null, z, 31);
            settingsPanel.saveSettings(copy2);
        } else {
            SettingsPanel settingsPanel2 = this.owner;
            copy = UserSettings.copy(settingsPanel2.settings, z, null, null, 0.0f, null, false, 62);
            settingsPanel2.saveSettings(copy);
        }
    }
}
