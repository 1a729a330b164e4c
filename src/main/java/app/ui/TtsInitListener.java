/*
 * Completes text-to-speech setup once the engine reports its init status. It reads the engine from
 * the shared holder and gives up if the engine is absent, init failed, or German is unavailable.
 * Otherwise it sets German at speech rate 0.9, marks the SpeechController ready, and posts onReady
 * to the UI thread.
 */
package app.ui;

import kotlin.jvm.internal.Ref;
import android.app.Activity;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Sets up German speech once the TTS engine has initialised, marks the
 * controller ready and runs the ready callback on the UI thread.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final Ref.ObjectRef ttsHolder;
    public final SpeechController owner;
    public final kotlin.jvm.functions.Function0 onReady;

    public TtsInitListener(Ref.ObjectRef ttsHolder, SpeechController owner, kotlin.jvm.functions.Function0 onReady) {
        this.ttsHolder = ttsHolder;
        this.owner = owner;
        this.onReady = onReady;
    }

    @Override
    public final void onInit(int status) {
        final TextToSpeech engine = (TextToSpeech) this.ttsHolder.element;
        if (engine == null || status != TextToSpeech.SUCCESS) {
            return;
        }
        final int check = engine.isLanguageAvailable(Locale.GERMANY);
        // isLanguageAvailable returns negative codes for a missing or unsupported language; in
        // that case the controller stays not ready and onReady never runs.
        if (check < 0) {
            return;
        }
        engine.setLanguage(Locale.GERMANY);
        engine.setSpeechRate(0.9f);
        this.owner.ready = true;
        final Activity act = this.owner.activity;
        act.runOnUiThread(new TaskRunnable(4, onReady));
    }
}
