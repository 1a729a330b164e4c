/*
 * Wraps Android TextToSpeech for an activity. init creates the engine once and runs a callback
 * when it is ready. speak cleans up a string and speaks it, cutting off anything still being
 * spoken. shutdown releases the engine so a later init can create a new one. The ready flag gates
 * speaking and is cleared on shutdown.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.app.Activity;
import android.speech.tts.TextToSpeech;
import kotlin.text.StringsKt;

public final class SpeechController {
    public final Activity activity;
    public TextToSpeech tts;
    public boolean ready;
    
    public SpeechController(Activity activity) {
        super();
        this.activity = activity;
    }
    
    public final void speak(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Text passed before the engine reports ready is dropped, not queued.
        if (!this.ready) {
            return;
        }
        // Ellipses and arrows become spaces, German quotation marks are dropped.
        String trim = StringsKt.trim(
                StringsKt.replace(
                        StringsKt.replace(
                                StringsKt.replace(
                                        StringsKt.replace(value, "\u2026",
                                                " ", false), "\u2192", " ", false
                                ), "\u201e", "", false), "\u201c", "", false
                )
        ).toString();
        if (trim.length() == 0) {
            return;
        }
        TextToSpeech tts = this.tts;
        if (tts != null) {
            // QUEUE_FLUSH discards any utterance still playing or queued, so only the latest text
            // is heard.
            tts.speak((CharSequence)trim, TextToSpeech.QUEUE_FLUSH, null, "kozi-german");
        }
    }
    
    public final void init(kotlin.jvm.functions.Function0 onReady) {
        Intrinsics.checkNotNullParameter(onReady, "onReady");
        // A repeated init while the engine is still starting returns without ever invoking this
        // onReady.
        if (this.tts != null) {
            if (this.ready) {
                onReady.invoke();
            }
            return;
        }
        // The listener must exist before the engine it belongs to, so it gets a holder that is
        // filled right after construction.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        TtsInitListener listener = new TtsInitListener(holder, this, onReady);
        Activity activity = this.activity;
        TextToSpeech newTts = new TextToSpeech(activity, listener);
        holder.element = newTts;
        this.tts = newTts;
    }
    
    public final void shutdown() {
        // ready is cleared first so speak calls stop at once; nulling tts lets a later init start
        // a fresh engine.
        this.ready = false;
        TextToSpeech current = this.tts;
        if (current != null) {
            current.stop();
        }
        current = this.tts;
        if (current != null) {
            current.shutdown();
        }
        this.tts = null;
    }
}
