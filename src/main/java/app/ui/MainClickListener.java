/*
 * One click handler for MainActivity's views, where kind, fixed at construction, picks the action:
 * 0 toggles listening, 1 plays the KoziView nod and then toggles listening, and any other value
 * finishes the activity.
 */
package app.ui;

import com.zaltavik.mouta.KoziView;

import kotlin.jvm.internal.Intrinsics;

public final class MainClickListener implements android.view.View.OnClickListener {

    public final com.zaltavik.mouta.MainActivity activity;

    public final int kind;


    public MainClickListener(com.zaltavik.mouta.MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        com.zaltavik.mouta.MainActivity activity = this.activity;

        switch (kind) {
            case 0: {
                activity.toggleListening();
                return;

            }
            case 1: {
                KoziView kozi = activity.kozi;
                // kozi is a lateinit property, so reading it before it is set throws instead of
                // calling triggerNod on null.
                if (kozi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("kozi");
                    throw null;
                }
                kozi.triggerNod();
                activity.toggleListening();
                return;

            }
            default: {
                activity.finish();
                return;

            }
        }
    }
}
