/*
 * Phases of the partner flow. PartnerTicker tests ordinals 2 and 4 directly, so reordering these
 * constants changes which phases show a countdown.
 */
package app.ui;

public enum PartnerState {
    CHOICE,
    ONLINE,
    SEARCHING,
    BY_ID,
    WAITING_ANSWER,
    CHOOSE_LEVEL,
    ROOM,
    FOUND,
    MESSAGE
}
