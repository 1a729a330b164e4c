/*
 * Builds a deformable mesh over a character bitmap and samples colours from it, all inside the
 * constructor. A grid of vertices about 6 px apart is laid over the bitmap. Each vertex gets up to
 * three region ids and normalised weights from the style's polygon regions, using an inside test
 * and a Gaussian falloff outside. The constructor then picks the vertices inside the padded bounds
 * of the feature boxes, knots and face landmarks, and averages bitmap colours under each box and
 * along the face curve. The profile arrays are assigned before the colour sampling because curveY,
 * which the sampling calls, reads them.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;


import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CharacterGraphics {
    public static final HashMap cache = new HashMap<>();
    public final int cols;
    public final BitmapInfo bitmap;
    public final BitmapInfo mask;
    public final BitmapInfo overlay;
    public final CharacterStyle source;
    // Lower face line: the head profile clipped to its own smoothed version.
    public final float[] lowerBounds;
    // Average colour sampled just below each ellipse.
    public final int[] boxIds;
    public final float[] smoothedProfile;
    // Mesh vertices that fall inside the bounding box of the animated features.
    public final int[] visibleIndices;
    // Colours sampled along the mouth curve, five steps from start to end.
    public final int[] gradientColors;
    /**
     * Interleaved x,y pairs in row-major order with cols+1 vertices per row, so vertex v sits at
     * [2v] and [2v+1].
     */
    public final float[] vertices;
    public final int rows;
    // Up to three region weights per vertex, normalised to sum to 1.
    public final float[] weights;
    // Up to three region ids per vertex, matching the entries in weights.
    public final int[] triangles;
    public final int vertexCount;

    public CharacterGraphics(CharacterStyle characterStyle, BitmapInfo baseBitmap, BitmapInfo mask, BitmapInfo overlay) {
        this.source = characterStyle;
        this.bitmap = baseBitmap;
        this.mask = mask;
        this.overlay = overlay;
        Landmarks face = characterStyle.face;
        float[] profile;
        float[] lower;
        if (face != null && (profile = face.profile) != null) {
            float[] smoothProfile = smooth(profile);
            int length = profile.length;
            lower = new float[length];
            for (int i = 0; i < length; i++) {
                lower[i] = Math.min(profile[i], smoothProfile[i]);
            }
        } else {
            lower = null;
        }
        this.lowerBounds = lower;
        Landmarks face2 = this.source.face;
        float[] upperProfile = face2 != null ? face2.upperProfile : null;
        // The upper profile passed through the five-point moving average; when it is non-null,
        // curveY interpolates it instead of using its sine fallback.
        this.smoothedProfile = upperProfile == null ? null : smooth(upperProfile);
        // Aims for one cell per 6 px, with at least 8 cells each way; a 120×30 bitmap gives 20
        // columns and 8 rows (30/6 = 5, raised to 8), so 21 × 9 = 189 vertices.
        int colCount = Math.max(8, this.bitmap.width / 6);
        this.cols = colCount;
        int rowCount = Math.max(8, this.bitmap.height / 6);
        this.rows = rowCount;
        int rowsPlusOne = rowCount + 1;
        int total = (colCount + 1) * rowsPlusOne;
        this.vertexCount = total;
        this.vertices = new float[total * 2];
        this.triangles = new int[total * 3];
        this.weights = new float[total * 3];
        float width = this.bitmap.width;
        float height = this.bitmap.height;
        // Rows run from 0 to rows inclusive, so the last row lands exactly on the bitmap height
        // and the last column on its width.
        if (this.rows >= 0) {
            int row = 0;
            while (true) {
                int nextRow = row + 1;
                for (int col = 0; col <= this.cols; col++) {
                    int index = (((this.cols + 1) * row) + col) * 2;
                    float[] points = this.vertices;
                    points[index] = (col * width) / this.cols;
                    points[index + 1] = (row * height) / this.rows;
                }
                if (row == this.rows) {
                    break;
                } else {
                    row = nextRow;
                }
            }
        }
        int[] ids = new int[4];
        float[] amounts = new float[4];
        int vertex = 0;
        while (vertex < this.vertexCount) {
            float x = this.vertices[vertex * 2];
            float y = this.vertices[(vertex * 2) + 1];
            float remaining = 1.0f;
            int used = 0;
            // Regions are visited in list order and each takes coverage times the weight still
            // left, so earlier regions take priority; the region whose id equals source.layer is
            // skipped.
            for (Region region : (List<Region>) this.source.regions) {
                if (region.regionId != this.source.layer) {
                    // With under 0.002 weight left, later regions could add almost nothing, so the
                    // scan stops.
                    if (remaining < 0.002f) {
                        break;
                    }
                    int pointCount = region.polygon.length / 2;
                    int current = 0;
                    // Starting previous at the last point makes the first edge the closing edge
                    // from the last point back to the first.
                    int previous = pointCount - 1;
                    boolean inside = false;
                    float minDistanceSq = Float.MAX_VALUE;
                    while (current < pointCount) {
                        int next = current + 1;
                        float x1 = region.polygon[current * 2];
                        float y1 = region.polygon[(current * 2) + 1];
                        float x2 = region.polygon[previous * 2];
                        float y2 = region.polygon[(previous * 2) + 1];
                        // Even-odd rule: toggle on every edge crossed by a ray to the right.
                        if (((y1 > y) != (y2 > y)) && x < (((x2 - x1) * (y - y1)) / (y2 - y1)) + x1) {
                            inside = !inside;
                        }
                        float edgeX = x2 - x1;
                        float edgeY = y2 - y1;
                        float edgeLengthSq = (edgeX * edgeX) + (edgeY * edgeY);
                        // Projects the vertex onto the edge and clamps the result to the segment;
                        // a zero-length edge uses its start point.
                        float clamp = edgeLengthSq > 0.0f ? RangesKt.coerceIn((((x - x1) * edgeX) + ((y - y1) * edgeY)) / edgeLengthSq, 0.0f, 1.0f) : 0.0f;
                        // Squared offsets from the nearest point on the segment; after the loop,
                        // minDistanceSq is the squared distance to the polygon outline.
                        float dxSq = (((clamp * edgeX) + x1) - x) * (((x1 + (clamp * edgeX)) - x) * 1.0f);
                        float dySq = (((clamp * edgeY) + y1) - y) * (((y1 + (clamp * edgeY)) - y) * 1.0f);
                        minDistanceSq = Math.min(minDistanceSq, dxSq + dySq);
                        current = next;
                        previous = current - 1;
                    }
                    float coverage;
                    if (inside) {
                        coverage = 1.0f;
                    } else {
                        float distance = (float) Math.sqrt(minDistanceSq);
                        float radius = region.radius;
                        // Outside the polygon, coverage is a Gaussian of distance over radius and
                        // is cut off beyond three radii: a distance equal to the radius gives
                        // exp(-1) ≈ 0.37.
                        if (distance > radius * 3.0f) {
                            coverage = 0.0f;
                        } else {
                            float scaled = distance / radius;
                            coverage = (float) Math.exp(-scaled * scaled);
                        }
                    }
                    if (!(coverage <= 0.0f)) {
                        // Example: coverages of 0.5 and then 0.8 give the first region 0.5 and the
                        // second 0.8 × 0.5 = 0.4, leaving 0.1.
                        float amount = coverage * remaining;
                        remaining -= amount;
                        // Only three slots exist; a later contributor replaces the smallest slot
                        // only if it is larger, and otherwise its weight is dropped.
                        if (used < 3) {
                            ids[used] = region.regionId;
                            amounts[used] = amount;
                            used++;
                        } else {
                            int smallest = 0;
                            for (int k = 1; k < 3; k++) {
                                if (amounts[k] < amounts[smallest]) {
                                    smallest = k;
                                }
                            }
                            if (amount > amounts[smallest]) {
                                ids[smallest] = region.regionId;
                                amounts[smallest] = amount;
                            }
                        }
                    }
                }
            }
            // Weight that no region claimed goes to id 0 under the same three-slot rule; in the
            // example above, the leftover 0.1 becomes the third entry.
            if (remaining > 0.002f) {
                if (used < 3) {
                    ids[used] = 0;
                    amounts[used] = remaining;
                    used++;
                } else {
                    int smallest = 0;
                    for (int k = 1; k < 3; k++) {
                        if (amounts[k] < amounts[smallest]) {
                            smallest = k;
                        }
                    }
                    if (remaining > amounts[smallest]) {
                        ids[smallest] = 0;
                        amounts[smallest] = remaining;
                    }
                }
            }
            float sum = 0.0f;
            for (int k = 0; k < used; k++) {
                sum += amounts[k];
            }
            // Normalising brings the total back to 1 after weight was dropped or cut off; kept
            // amounts 0.5, 0.4 and 0.05 (sum 0.95) become about 0.526, 0.421 and 0.053. Unused
            // slots get id 0 and weight 0.
            for (int k = 0; k < 3; k++) {
                this.triangles[(vertex * 3) + k] = k < used ? ids[k] : 0;
                this.weights[(vertex * 3) + k] = (k < used && sum > 0.0f) ? amounts[k] / sum : 0.0f;
            }
            vertex++;
        }
        // FloatRef holders let expandBounds grow the four limits in place; they start inverted, so
        // the first call sets them.
        FloatRef minX = new FloatRef();
        minX.element = Float.MAX_VALUE;
        FloatRef minY = new FloatRef();
        minY.element = Float.MAX_VALUE;
        FloatRef maxX = new FloatRef();
        maxX.element = -3.4028235E38f;
        FloatRef maxY = new FloatRef();
        maxY.element = -3.4028235E38f;
        for (Box box : (List<Box>) this.source.features) {
            float boxX = box.left;
            // Each box grows the bounds around (left, top) by the larger of right and bottom, plus
            // 20.
            expandBounds(minX, minY, maxX, maxY, boxX, box.top, Math.max(box.right, box.bottom) + 20.0f);
        }
        for (Line line : (List<Line>) this.source.knots) {
            expandBounds(minX, minY, maxX, maxY, line.left, line.top, 45.0f);
            expandBounds(minX, minY, maxX, maxY, line.right, line.bottom, 45.0f);
        }
        Landmarks head = this.source.face;
        if (head != null) {
            expandBounds(minX, minY, maxX, maxY, head.left, head.top, 40.0f);
            expandBounds(minX, minY, maxX, maxY, head.right, head.bottom, 40.0f);
            expandBounds(minX, minY, maxX, maxY, (head.left + head.right) / 2.0f, head.lower, 20.0f);
        }
        ArrayList arrayList = new ArrayList();
        // The limits stay inverted when there are no features, knots or face, and then no vertex
        // is selected.
        if (minX.element < maxX.element) {
            int count = this.vertexCount;
            for (int index = 0; index < count; index++) {
                float vx = this.vertices[index * 2];
                float vy = this.vertices[(index * 2) + 1];
                if (minX.element <= vx && vx <= maxX.element && minY.element <= vy && vy <= maxY.element) {
                    arrayList.add(Integer.valueOf(index));
                }
            }
        }
        int[] indices = new int[arrayList.size()];
        Iterator it = arrayList.iterator();
        int position = 0;
        while (it.hasNext()) {
            indices[position] = ((Number) it.next()).intValue();
            position++;
        }
        this.visibleIndices = indices;
        // The sample band runs 8 to 22 px below box.top + bottom and spans box.left ± right/2. For
        // example, left=50, right=20, top=10, bottom=10 samples x 40..60 and y 28..42.
        int boxCount = this.source.features.size();
        int[] boxColors = new int[boxCount];
        for (int index = 0; index < boxCount; index++) {
            Box box = (Box) this.source.features.get(index);
            float centerX = box.left;
            float halfWidth = box.right * 0.5f;
            float bottom = box.top + box.bottom;
            boxColors[index] = averageColor(centerX - halfWidth, 8.0f + bottom, halfWidth + centerX, bottom + 22.0f);
        }
        this.boxIds = boxColors;
        Landmarks face3 = this.source.face;
        if (face3 != null) {
            float startX = face3.left;
            float startY = face3.top;
            ExamUtils.scaleColor(averageColor(startX - 14.0f, startY - 4.0f, startX - 8.0f, startY + 4.0f), 0.62f);
        }
        Landmarks face4 = this.source.face;
        if (face4 != null) {
            // t takes the values 0.1, 0.3, 0.5, 0.7 and 0.9, the centres of five equal spans
            // between face.left and face.right. Each sample averages a patch of about 7×6 pixels,
            // 12 px below curveY.
            int[] colors = new int[5];
            int step = 0;
            while (step < 5) {
                int nextStep = step + 1;
                float t = (0.2f * step) + 0.1f;
                float endX = face4.right;
                float startX = face4.left;
                float sampleX = ((endX - startX) * t) + startX;
                float sampleY = curveY(face4, t) + 12.0f;
                colors[step] = averageColor(sampleX - 3.0f, sampleY - 2.0f, sampleX + 3.0f, sampleY + 3.0f);
                step = nextStep;
            }
            this.gradientColors = colors;
        } else {
            // Without a face, all five entries use the fallback colour that averageColor returns
            // when it finds no opaque pixel.
            int[] colors = new int[5];
            for (int step = 0; step < 5; step++) {
                colors[step] = -867680;
            }
            this.gradientColors = colors;
        }
        Landmarks face5 = this.source.face;
        if (face5 != null) {
            float centerX = (face5.left + face5.right) / 2.0f;
            float top = face5.upper + 2.0f;
            averageColor(centerX - 4.0f, top, centerX + 4.0f, top + 3.0f);
        }
    }

    /**
     * Interpolates lowerBounds when it exists. Otherwise it moves linearly from head.top at f=0 to
     * head.bottom at f=1 and adds head.bulge × sin(πf), so f=0.5 gives the midpoint plus the full
     * bulge.
     */
    public final float curveX(Landmarks head, float f) {
        Intrinsics.checkNotNullParameter(head, "m");
        float[] bounds = this.lowerBounds;
        if (bounds != null) {
            return sample(bounds, f);
        }
        float endY = head.bottom;
        float startY = head.top;
        float wave = (float) Math.sin(f * 3.1415927f);
        return head.bulge * wave + ((endY - startY) * f + startY);
    }

    /**
     * Linear interpolation over evenly spaced values with f clamped to 0..1; for [0, 10, 20],
     * f=0.75 gives position 1.5 and returns 15. At f=1 the index is clamped to length-2 with
     * fraction 1, so it returns the last value. Needs at least two entries.
     */
    public static float sample(float[] values, float f) {
        float position = RangesKt.coerceIn(f, 0.0f, 1.0f) * (values.length - 1);
        int index = (int) position;
        int last = values.length - 2;
        if (index > last) {
            index = last;
        }
        float fraction = position - index;
        float previousPart = (1.0f - fraction) * values[index];
        return values[index + 1] * fraction + previousPart;
    }

    /**
     * A five-point moving average that is truncated at the ends: [0, 0, 10, 0, 0] becomes [3.33,
     * 2.5, 2, 2.5, 3.33]. An empty input returns an empty array.
     */
    public static float[] smooth(float[] values) {
        float[] result = new float[values.length];
        int i = 0;
        int length = result.length;
        if (0 < length) {
            while (true) {
                int next = i + 1;
                float sum = 0.0f;
                int count = 0;
                for (int j = i - 2; j <= i + 2; j++) {
                    if (j >= 0 && j < values.length) {
                        sum += values[j];
                        count++;
                    }
                }
                result[i] = sum / count;
                if (next >= length) {
                    break;
                } else {
                    i = next;
                }
            }
        }
        return result;
    }

    /**
     * Without a smoothed profile, adds lift * sin(pi*f)^0.8 to curveX. This matches curveX at both
     * ends and equals upper at f = 0.5. Negative sine values are zeroed so pow never gets a
     * negative base.
     */
    public final float curveY(Landmarks head, float f) {
        Intrinsics.checkNotNullParameter(head, "m");
        float[] profile = this.smoothedProfile;
        if (profile != null) {
            return sample(profile, f);
        }
        float middle = curveX(head, 0.5f);
        float lift = head.upper - middle;
        float wave = (float) Math.sin(RangesKt.coerceIn(f, 0.0f, 1.0f) * 3.1415927f);
        float positive = !(wave < 0.0f) ? wave : 0.0f;
        float base = curveX(head, f);
        return lift * (float) Math.pow(positive, 0.8) + base;
    }

    /**
     * Grows the bounds so they cover a square reaching margin units on every side of (x, y).
     */
    public static final void expandBounds(FloatRef minX, FloatRef minY, FloatRef maxX, FloatRef maxY, float x, float y, float margin) {
        minX.element = Math.min(minX.element, x - margin);
        minY.element = Math.min(minY.element, y - margin);
        maxX.element = Math.max(maxX.element, x + margin);
        maxY.element = Math.max(maxY.element, y + margin);
    }

    /**
     * Averages RGB over an inclusive integer rectangle; the float edges are truncated toward zero,
     * and pixels outside the bitmap are skipped.
     */
    public final int averageColor(float left, float top, float right, float bottom) {
        int y = (int) top;
        int yEnd = (int) bottom;
        int count = 0;
        long red = 0;
        long green = 0;
        long blue = 0;
        if (y <= yEnd) {
            while (true) {
                int x = (int) left;
                int xEnd = (int) right;
                if (x <= xEnd) {
                    while (true) {
                        if (x >= 0 && y >= 0 && x < this.bitmap.width && y < this.bitmap.height) {
                            int pixel = this.bitmap.bitmap.getPixel(x, y);
                            // Only count mostly opaque pixels.
                            if ((pixel >>> 24) >= 200) {
                                red += (pixel >> 16) & 255;
                                green += (pixel >> 8) & 255;
                                blue += pixel & 255;
                                count++;
                            }
                        }
                        if (x == xEnd) {
                            break;
                        }
                        x++;
                    }
                }
                if (y == yEnd) {
                    break;
                }
                y++;
            }
        }
        // Each channel is an integer mean and the result is given full alpha; when no pixel
        // qualified, a fixed fallback colour is returned.
        return count == 0 ? -867680 : (-16777216) | (((int) (red / count)) << 16) | (((int) (green / count)) << 8) | ((int) (blue / count));
    }
}
