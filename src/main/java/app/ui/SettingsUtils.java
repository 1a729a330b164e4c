package app.ui;

import android.app.Activity;
import android.widget.RadioGroup;

import com.zaltavik.mouta.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers for the settings screens: the chip option lists, the level chip binding, and the
 * compact "1 h 2 min 3 s" duration label.
 */
public abstract class SettingsUtils {
    /** Speaking-rate options, slow to fast. */
    public static final List speedOptions = CollectionsKt.listOf(new Float[] {Float.valueOf(0.7f), Float.valueOf(0.8f), Float.valueOf(0.9f), Float.valueOf(1.0f), Float.valueOf(1.1f), Float.valueOf(1.4f)});
    /** CEFR levels, easiest to hardest. */
    public static final List levelOptions = CollectionsKt.listOf(new String[] {"A1", "A2", "B1", "B2"});

    /** Checks the chip for [store]'s level and reports changes through [onChange]. */
    public static final void bindLevelChips(Activity activity, SessionStore store, Function0 onChange) {
        Intrinsics.checkNotNullParameter(store, "store");
        Intrinsics.checkNotNullParameter(onChange, "onChange");
        // These ids line up with levelOptions by index, so both lists must keep the same order and
        // length.
        List ids = CollectionsKt.listOf(new Integer[] {R.id.chip_a1, R.id.chip_a2, R.id.chip_b1, R.id.chip_b2});
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.level_chips);
        // The listener is detached first so the programmatic check below does not reach onChange.
        group.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) null);
        int index = levelOptions.indexOf(store.getDialogLevel());
        // A stored level that is not in levelOptions falls back to the first chip, A1.
        group.check(((Number) ids.get(index < 0 ? 0 : index)).intValue());
        group.setOnCheckedChangeListener(new VoiceSelectionListener(store, ids, onChange, 1));
    }

    /** Formats a second count as a compact "1 h 2 min 3 s" label, dropping zero components. */
    public static final String formatDuration(int totalSeconds) {
        // For example, 3723 gives "1 h 2 min 3 s", 120 gives "2 min", and 0 gives "0 s". Zero or
        // negative components are dropped, so -5 also gives "0 s".
        int seconds = totalSeconds;
        Integer hours = seconds / 3600;
        if (((Number) hours).intValue() <= 0) hours = null;
        String str = null;
        String str2 = hours == null ? null : hours.intValue() + " h";
        Integer minutes = (seconds % 3600) / 60;
        if (((Number) minutes).intValue() <= 0) minutes = null;
        String t = minutes == null ? null : minutes.intValue() + " min";
        Integer remainingSeconds = seconds % 60;
        if (((Number) remainingSeconds).intValue() <= 0) remainingSeconds = null;
        if (remainingSeconds != null) {
            str = ((Number) remainingSeconds).intValue() + " s";
        }
        String joined = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[] {str2, t, str}), " ", "", "", -1, "...", null);
        // The joined string is empty only when every component was dropped.
        return joined.length() == 0 ? "0 s" : joined;
    }
}
