/*
 * Maps a checked radio button to a level option by finding the button's id in the stored list and
 * reading SettingsUtils.levelOptions at the same position. It then saves a settings copy with that
 * value as copy's fifth argument. The id list must match the option list in order, and every id
 * the group reports must be in it; an unknown id gives index -1.
 */
package app.ui;

import android.widget.RadioGroup;

import java.util.List;

public final class OptionCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsPanel panel;
    public final List buttonIds;

    public OptionCheckListener(SettingsPanel settingsPanel, List list) {
        this.panel = settingsPanel;
        this.buttonIds = list;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        SettingsPanel settingsPanel = this.panel;
        UserSettings userSettings = settingsPanel.settings;
        List list = SettingsUtils.levelOptions;
        Integer valueOf = Integer.valueOf(i);
        // The checked button's position selects the value from the option list.
        settingsPanel.saveSettings(UserSettings.copy(userSettings, false, null, null, 0.0f, (String) list.get(this.buttonIds.indexOf(valueOf)), false, 47));
    }
}
