/*
 * Passes settings changed in a panel on to a running practice voice session. invoke casts its
 * argument to UserSettings. If the target DialogActivity has a practiceSession, it hands that
 * session a copy whose dialogue level comes from the activity's SessionStore. Without a session,
 * the change is not forwarded.
 */
package app.ui;

import com.zaltavik.mouta.DialogActivity;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Settings panel change callback; kind 5 hands the new settings to DialogActivity's practice
 * session, which keeps the dialogue level.
 */
public final class SettingsChangeCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object target;

    public SettingsChangeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        UserSettings next = (UserSettings) obj;
        Intrinsics.checkNotNullParameter(next, "it");
        // Every kind takes the default branch, so kind does not change the behaviour.
        switch (this.kind) {
            default: {
                DialogActivity activity = (DialogActivity) this.target;
                VoiceSession session = activity.practiceSession;
                if (session != null) {
                    SessionStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    // The copy replaces the level chosen in the panel with the stored dialogue
                    // level.
                    session.updateSettings(UserSettings.copy(next, false, null, null, 0.0F, store.getDialogLevel(), false, 47));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
