package app.ui;

/**
 * Mouth landmarks in sprite pixels: the corners (left, top) and (right, bottom), the lowest point
 * of the lower lip (upper), the chin (lower), the lip line's sag (bulge), the closed-lip line and
 * the lower-lip outline as evenly spaced y samples (profile, upperProfile), and the top-left of the
 * _mouth sprite (originX, originY). The no-argument form holds zeros and no samples.
 */
public final class Landmarks {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;
    public final float upper;
    public final float lower;
    public final float bulge;
    public final float[] profile;
    public final float[] upperProfile;
    public final float originX;
    public final float originY;

    public Landmarks(float left, float top, float right, float bottom, float upper, float lower, float bulge,
                     float[] profile, float[] upperProfile, float originX, float originY) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.upper = upper;
        this.lower = lower;
        this.bulge = bulge;
        this.profile = profile;
        this.upperProfile = upperProfile;
        this.originX = originX;
        this.originY = originY;
    }

    public Landmarks() {
        this(0, 0, 0, 0, 0, 0, 0, null, null, 0, 0);
    }
}
