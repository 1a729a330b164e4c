/*
 * Names the five modes the authentication flow can switch between.
 */
package app.ui;

public enum AuthMode {
    LOGIN,
    REGISTER,
    VERIFY,
    FORGOT,
    RESET;
}
