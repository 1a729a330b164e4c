/*
 * Two framing choices: full and bust.
 */
package app.ui;

public enum Framing {
    FULL, BUST
}
