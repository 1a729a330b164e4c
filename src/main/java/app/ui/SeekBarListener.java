/*
 * Connects a speed slider to the settings panel. While the bar moves, the label for the current
 * step is shown; only when the touch ends is the speed option at that index copied into the
 * panel's settings and saved. labels and SettingsUtils.speedOptions are both indexed by progress,
 * so each needs an entry for every bar position.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView valueView;
    public final SettingsPanel panel;
    public final String[] labels;

    public SeekBarListener(TextView valueView, String[] labels, SettingsPanel panel) {
        this.valueView = valueView;
        this.labels = labels;
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        // fromUser is ignored, so programmatic progress changes update the label too.
        this.valueView.setText((CharSequence)this.labels[progress]);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar bar) {
        Intrinsics.checkNotNullParameter(bar, "bar");
    }

    @Override
    public void onStopTrackingTouch(final SeekBar bar) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        final SettingsPanel panel = this.panel;
        panel.saveSettings(UserSettings.copy(panel.settings, false, null, null, ((Number) SettingsUtils.speedOptions.get(bar.getProgress())).floatValue(), null, false, 55));
    }
}
