/*
 * Holds one weighted area: an id, a kind, a weight, a strength, a falloff radius and a flat x,y
 * polygon. CharacterGraphics reads the id, the radius and the polygon.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Region {
    public final int regionId;
    public final int kind;
    public final float weight;
    public final float strength;
    public final float radius;
    public final float[] polygon;

    public Region(int regionId, int kind, float weight, float strength, float radius, float... poly) {
        Intrinsics.checkNotNullParameter(poly, "poly");
        this.regionId = regionId;
        this.kind = kind;
        this.weight = weight;
        this.strength = strength;
        this.radius = radius;
        this.polygon = poly;
    }
}
