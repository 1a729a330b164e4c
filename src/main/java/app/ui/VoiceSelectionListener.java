package app.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.R;

import java.util.List;

/**
 * Kind 0: owner is a SettingsPanel, and extra and callback are the male and female views. Other
 * kinds: owner is a SessionStore, extra lists radio ids, and callback runs after a level is set.
 */
public final class VoiceSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final Object callback;

    public VoiceSelectionListener(Object owner, Object extra, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (kind) {
            case 0:
                SettingsPanel panel = (SettingsPanel) owner;
                // The female button stores "female" and any other id stores "male". The selection
                // states below are read from panel.settings after the save.
                panel.saveSettings(UserSettings.copy(panel.settings, false, null, checkedId == R.id.voice_female ? "female" : "male", 0.0f, null, false, 59));
                View maleView = (View) extra;
                View femaleView = (View) callback;
                maleView.setSelected(!panel.settings.voice.equals("female"));
                femaleView.setSelected(panel.settings.voice.equals("female"));
                panel.kozi.updateGirlFromContext();
                // Only the figure matching the checked button nods.
                KoziView koziView = (KoziView) panel.activity.findViewById(checkedId == R.id.voice_female ? R.id.voice_girl_kozi : R.id.voice_boy_kozi);
                koziView.setMood(Mood.HAPPY);
                koziView.triggerNod();
                break;
            default:
                // Every radio id in the group must sit in extra at the same index as its level in
                // SettingsUtils.levelOptions.
                int index = ((List) extra).indexOf(Integer.valueOf(checkedId));
                String level = (String) SettingsUtils.levelOptions.get(index);
                ((SessionStore) owner).setDialogLevel(level);
                ((kotlin.jvm.functions.Function0) callback).invoke();
                break;
        }
    }
}
