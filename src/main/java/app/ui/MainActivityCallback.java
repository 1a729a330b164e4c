/*
 * Callback that the main activity passes around as a one-argument function, doing one of two jobs
 * chosen by kind. Kind 0 takes a block of float samples and returns the level that the
 * conversation's VoiceSession computes, or 0 when not listening. Any other kind applies new
 * UserSettings to the activity, its voice session and its captions. It refreshes the character
 * view only when the voice moves to or from "female".
 */
package app.ui;

import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityCallback implements Function1 {
    public final MainActivity activity;
    // 0: audio level of a sample block, any other value: settings changed
    public final int kind;

    public MainActivityCallback(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                float[] samples = (float[]) obj;
                float level;
                // When not listening, the conversation is never read, so an unset session cannot
                // throw on this path.
                if (activity.listening) {
                    VoiceSession voiceSession = activity.conversation;
                    if (voiceSession == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("conversation");
                        throw null;
                    }
                    level = voiceSession.sampleLevel(samples);
                } else {
                    level = 0.0F;
                }
                return level;
            default:
                UserSettings newSettings = (UserSettings) obj;
                UserSettings userSettings = activity.settings;
                if (userSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                // Captured before settings is replaced, so the old and new voice can be compared
                // below.
                boolean areEqual = Intrinsics.areEqual(userSettings.voice, "female");
                activity.settings = newSettings;
                VoiceSession voiceSession2 = activity.conversation;
                // A missing session is simply skipped, unlike settings and kozi, which throw if
                // uninitialized.
                if (voiceSession2 != null) {
                    voiceSession2.updateSettings(newSettings);
                }
                activity.updateCaptions();
                if (areEqual != Intrinsics.areEqual(newSettings.voice, "female")) {
                    KoziView koziView = activity.kozi;
                    if (koziView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("kozi");
                        throw null;
                    }
                    koziView.updateGirlFromContext();
                }
                return Unit.INSTANCE;
        }
    }
}
