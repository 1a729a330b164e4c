package app.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.zaltavik.mouta.R;

/**
 * Checks a voice button when a view is tapped. Modes 0 and 2 pick male; 1 and any other value pick
 * female.
 */
public final class VoiceChoiceListener implements View.OnClickListener {
    public final int mode;
    public final RadioGroup group;

    public VoiceChoiceListener(RadioGroup group, int i) {
        mode = i;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                RadioGroup radioGroup = group;
                // While the group is disabled, taps leave the current choice and its change
                // listener untouched.
                if (radioGroup.isEnabled()) {
                    radioGroup.check(R.id.voice_male);
                }
                break;
            case 1:
                RadioGroup radioGroup2 = group;
                if (radioGroup2.isEnabled()) {
                    radioGroup2.check(R.id.voice_female);
                }
                break;
            case 2:
                RadioGroup radioGroup3 = group;
                if (radioGroup3.isEnabled()) {
                    radioGroup3.check(R.id.voice_male);
                }
                break;
            default:
                RadioGroup radioGroup4 = group;
                if (radioGroup4.isEnabled()) {
                    radioGroup4.check(R.id.voice_female);
                }
                break;
        }
    }
}
