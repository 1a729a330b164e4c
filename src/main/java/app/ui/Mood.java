/*
 * Moods accepted by showMoodDialog and set on the character view it displays.
 */
package app.ui;

public enum Mood {
    HAPPY, LISTEN, TALK, LAUGH, IMPATIENT, ANGRY, PROUD, SAD
}
