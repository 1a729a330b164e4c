/*
 * Value type for six user settings with field-by-field equality, a matching hash and a readable
 * string, plus a static copy that builds a new instance with some fields replaced.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/** The user's settings as one immutable snapshot. */
public final class UserSettings {

    public final boolean transcription;
    public final String personality;

    public final String voice;
    public final float speed;

    public final String level;
    public final boolean spicy;

    public UserSettings(boolean transcription, String personality, String voice, float speed, String level, boolean spicy) {
        this.transcription = transcription;
        this.personality = personality;
        this.voice = voice;
        this.speed = speed;
        this.level = level;
        this.spicy = spicy;
    }

    /**
     * Each set bit in mask keeps the source's field instead of the argument: 1 transcription, 2
     * personality, 4 voice, 8 speed, 16 level, 32 spicy. To change only speed, pass mask
     * 1+2+4+16+32 = 55; the arguments for bits that are not set are used as given.
     */
    public static UserSettings copy(UserSettings source, boolean transcription, String personality, String voice, float speed, String level, boolean spicy, int mask) {
        if ((mask & 1) != 0) {
            transcription = source.transcription;
        }
        if ((mask & 2) != 0) {
            personality = source.personality;
        }
        if ((mask & 4) != 0) {
            voice = source.voice;
        }
        if ((mask & 8) != 0) {
            speed = source.speed;
        }
        if ((mask & 16) != 0) {
            level = source.level;
        }
        if ((mask & 32) != 0) {
            spicy = source.spicy;
        }
        // The null checks run after the mask is applied, so null may be passed for a string field
        // whose bit is set, but the result never holds a null string.
        Intrinsics.checkNotNullParameter(personality, "personality");
        Intrinsics.checkNotNullParameter(voice, "voice");
        Intrinsics.checkNotNullParameter(level, "level");
        return new UserSettings(transcription, personality, voice, speed, level, spicy);
    }

    @Override
        public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserSettings)) {
            return false;
        }
        UserSettings other = (UserSettings) obj;
        if (this.transcription != other.transcription) {
            return false;
        }
        if (!Intrinsics.areEqual(this.personality, other.personality)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.voice, other.voice)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which agrees with
        // Float.hashCode below.
        if (Float.compare(this.speed, other.speed) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.level, other.level)) {
            return false;
        }
        return this.spicy == other.spicy;
    }

    @Override
        public final int hashCode() {
        int result = Boolean.hashCode(this.transcription) * 31;
        // The constructor does not check its strings, so an instance built directly with a null
        // string throws here, unlike one made by copy.
        result = (this.personality.hashCode() + result) * 31;
        result = (this.voice.hashCode() + result) * 31;
        result = (Float.hashCode(this.speed) + result) * 31;
        result = (this.level.hashCode() + result) * 31;
        return Boolean.hashCode(this.spicy) + result;
    }

    @Override
        public final String toString() {
        String text = "UserSettings(transcription=" + this.transcription + ", personality=" + ((Object) this.personality) + ", voice=" + ((Object) this.voice) + ", speed=" + this.speed + ", level=" + ((Object) this.level) + ", spicy=" + this.spicy + ')';
        return text;
    }
}
