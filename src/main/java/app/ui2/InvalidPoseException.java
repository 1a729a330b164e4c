package app.ui2;

/**
 * Thrown where a switch over an enum meets a value it doesn't know.
 */
public final class InvalidPoseException extends RuntimeException {
}
