/*
 * Deforms and draws a character mesh from a small bone skeleton and a set of per-frame pose
 * parameters. The constructor reads bone pivots and parents from the frame's regions.
 * `renderFrame` then builds one affine transform per bone, adds procedural vertex offsets for
 * wires, the face area and gusts, and skins each vertex with up to three weighted bones. It draws
 * the mesh and then, in bone 2's space, shaded caps over each feature, a face layer and an
 * optional highlight glow. The public pose fields are written between frames and are put back to
 * neutral by `reset`.
 */
package app.ui;

import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

public final class SkeletonRenderer {
    private static final int BONE_ROOT = 0;
    private static final int BONE_COUNT = 14;

    public final CharacterGraphics shape;
    public final CharacterStyle frame;
    public final float[] points;
    public final float[] deltas;
    /**
     * Six floats per bone [a, b, c, d, e, f], mapping a point as x' = a·x + c·y + e and y' = b·x +
     * d·y + f.
     */
    public final float[] boneTransforms = new float[6 * BONE_COUNT];
    /**
     * Pivot (x, y) of each bone. Rotation and scaling happen about this pivot, and the offsets
     * move it.
     */
    public final float[] bonePositions = new float[2 * BONE_COUNT];
    public final int[] parentIndex = new int[BONE_COUNT];
    public final boolean[] boneActive = new boolean[BONE_COUNT];
    /**
     * Scratch paths reused for every shape drawn. Each use sets `length` to 0 before adding
     * segments.
     */
    public final PathBuilder fillPath = new PathBuilder();
    public final PathBuilder strokePath = new PathBuilder();

    /**
     * Bone angles in degrees, since `renderFrame` multiplies them by π/180 before taking sin and
     * cos.
     */
    public final float[] angles = new float[BONE_COUNT];
    public final float[] offsetX = new float[BONE_COUNT];
    public final float[] offsetY = new float[BONE_COUNT];
    public final float[] scaleX = new float[BONE_COUNT];
    public final float[] scaleY = new float[BONE_COUNT];

    public float progress;
    public float sway;
    public float wave;
    public float phase;
    public float heat;
    public float bulge;
    public float fade = 1f;
    public float scale = 1f;
    public float stretch;
    public float gustX;
    public float gustY;
    public float highlight;

    /**
     * Mask deformation grid, built on first use from the mask's size and reused by every later
     * call.
     */
    public float[] gridPoints;
    public float[] gridDisplacements;
    public int gridWidth;
    public int gridHeight;

    /**
     * Gradient stop positions that pair one-to-one with `stopColors`.
     */
    public final float[] stops = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public final int[] stopColors = new int[5];

    public SkeletonRenderer(CharacterGraphics shape) {
        this.shape = shape;
        this.frame = shape.source;
        this.points = new float[shape.vertexCount * 2];
        this.deltas = new float[shape.vertexCount * 2];

        // Slot 0 is the root's pivot, which is set to the frame's width and height.
        bonePositions[0] = frame.width;
        bonePositions[1] = frame.height;
        boneActive[BONE_ROOT] = true;

        // Each region defines one bone: its id is the slot, `weight`/`strength` are the pivot and
        // `kind` is the parent. An id of `BONE_COUNT` or more throws here.
        for (Region region : (List<Region>) frame.regions) {
            int index = region.regionId;
            bonePositions[index * 2] = region.weight;
            bonePositions[index * 2 + 1] = region.strength;
            parentIndex[index] = region.kind;
            boneActive[index] = true;
        }
        // Every pose field starts neutral, with scales at 1, offsets and angles at 0 and fade at
        // 1.
        reset();
    }

    // Applies the transforms of the bone and its active ancestors, root first.
    public void drawBoneChain(DrawContext pen, int bone) {
        // Holds at most six active bones, so a deeper chain of active ancestors throws.
        int[] chain = new int[6];
        int length = 0;
        while (true) {
            if (boneActive[bone]) {
                chain[length++] = bone;
            }
            if (bone == BONE_ROOT) {
                break;
            }
            // An inactive bone jumps straight to the root. The root is marked active in the
            // constructor, so it always ends the chain and the loop stops.
            bone = boneActive[bone] ? parentIndex[bone] : BONE_ROOT;
        }
        // The loop walks backwards so the root is applied first and the given bone last, the same
        // order `renderFrame` composes them in. Each step applies the bone's pivot-relative
        // translate, rotate and scale.
        for (int i = length - 1; i > -1; i--) {
            int current = chain[i];
            float x = bonePositions[current * 2];
            float y = bonePositions[current * 2 + 1];
            pen.translate2(x + offsetX[current], y + offsetY[current]);
            pen.rotate2(angles[current]);
            pen.scale2(scaleX[current], scaleY[current]);
            pen.translate2(-x, -y);
        }
    }

    /**
     * Builds bone transforms, deforms and skins the mesh, then draws the mesh and its overlays
     * with every colour's opacity multiplied by `alpha`.
     */
    public void renderFrame(DrawContext pen, float alpha) {
        int index;
        for (index = 0; index < BONE_COUNT; index++) {
            int parent;
            int offset = 6 * index;
            int point = 2 * index;
            float x = bonePositions[point];
            float y = bonePositions[point + 1];
            float angle = angles[index] * 0.017453292f;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float transformA = cos * scaleX[index];
            float transformB = sin * scaleX[index];
            float transformC = -sin * scaleY[index];
            float transformD = cos * scaleY[index];
            // The translation keeps the pivot fixed under rotation and scaling and then moves it
            // by the bone's offset. For example, with angle 0, scales 1 and offset (3, 0), a=d=1
            // and e=3, so every point shifts right by 3.
            float transformE = x + offsetX[index] - (transformC * y + transformA * x);
            float transformF = y + offsetY[index] - (transformD * y + transformB * x);
            if (index != BONE_ROOT && boneActive[index]) {
                // Compose the bone's local transform with its parent's transform.
                parent = 6 * parentIndex[index];
                float localA = transformA;
                float localB = transformB;
                float localC = transformC;
                float localD = transformD;
                float localE = transformE;
                float localF = transformF;
                boneTransforms[offset] = boneTransforms[parent] * localA + boneTransforms[parent + 2] * localB;
                boneTransforms[offset + 1] = boneTransforms[parent + 1] * localA + boneTransforms[parent + 3] * localB;
                boneTransforms[offset + 2] = localC * boneTransforms[parent] + localD * boneTransforms[parent + 2];
                boneTransforms[offset + 3] = localC * boneTransforms[parent + 1] + localD * boneTransforms[parent + 3];
                boneTransforms[offset + 4] = localE * boneTransforms[parent] + localF * boneTransforms[parent + 2] + boneTransforms[parent + 4];
                boneTransforms[offset + 5] = localE * boneTransforms[parent + 1] + localF * boneTransforms[parent + 3] + boneTransforms[parent + 5];
            } else if (index == BONE_ROOT) {
                boneTransforms[offset] = transformA;
                boneTransforms[offset + 1] = transformB;
                boneTransforms[offset + 2] = transformC;
                boneTransforms[offset + 3] = transformD;
                boneTransforms[offset + 4] = transformE;
                boneTransforms[offset + 5] = transformF;
            } else {
                // An inactive bone simply copies the root's transform, so vertices bound to it
                // follow the root.
                for (parent = 0; parent < 6; parent++) {
                    boneTransforms[offset + parent] = boneTransforms[parent];
                }
            }
        }
        int[] main = shape.visibleIndices;
        // Only visible vertices are cleared. Other vertices keep their earlier offsets and still
        // pass through the skinning loop below.
        for (int vertex : main) {
            int base = 2 * vertex;
            deltas[base] = 0f;
            deltas[base + 1] = 0f;
        }
        float[] vertices = shape.vertices;
        // Each knot is a segment from (left, top) to (right, bottom). Vertices near it are nudged
        // with a Gaussian falloff.
        for (Insets wire : frame.knots) {
            float dx = wire.right - wire.left;
            float dy = wire.bottom - wire.top;
            float length2 = dx * dx + dy * dy;
            float sign = wire.right < wire.left ? 1f : -1f;
            float shift = sign * wave * 0.12f;
            float start = phase * 1.3f + 0.36f * wave;
            float end = phase * 1.3f + (-0.12f) * wave;
            for (int position : main) {
                float px = vertices[2 * position];
                float py = vertices[2 * position + 1];
                // `t` is the projection of the vertex onto the segment, clamped so the closest
                // point stays between the endpoints.
                float t = RangesKt.coerceIn(((px - wire.left) * dx + (py - wire.top) * dy) / length2, 0.0f, 1.0f);
                float closestX = wire.left + t * dx;
                float closestY = wire.top + t * dy;
                float distance = (closestX - px) * (closestX - px) + (closestY - py) * (closestY - py);
                // Vertices more than 40 units away, where distance² > 1600, are skipped. At
                // distance² 260 the weight is e⁻¹ ≈ 0.37.
                if (!(distance > 1600f)) {
                    float weight = (float) Math.exp((-distance) / 260f);
                    deltas[2 * position] = deltas[2 * position] + shift * (1f - t) * weight;
                    // The vertical push blends from `start` at the knot's first end to `end` at
                    // its second. The horizontal `shift` fades to zero toward the second end.
                    deltas[2 * position + 1] = deltas[2 * position + 1] + (t * end + (1f - t) * start) * weight;
                }
            }
        }
        Landmarks head = frame.face;
        if (head != null) {
            float width = head.right - head.left;
            float center = (head.top + head.bottom) / 2f + 3f;
            for (int position2 : main) {
                float px = vertices[2 * position2];
                float py = vertices[2 * position2 + 1];
                // Heat bumps sit at the two face corners (left, top) and (right, bottom) and use
                // the same Gaussian as `heatAt`.
                for (int side = 0; side < 2; side++) {
                    float cornerX = side == 0 ? head.left : head.right;
                    float cornerY = side == 0 ? head.top : head.bottom;
                    float distance = (px - cornerX) * (px - cornerX) + (py - cornerY) * (py - cornerY);
                    if (distance < 4200f) {
                        deltas[2 * position2 + 1] = deltas[2 * position2 + 1] + heat * (float) Math.exp((-distance) / 750f);
                    }
                }
                deltas[2 * position2] = deltas[2 * position2] + ridgeOffset(head, px, py);
                float along = (px - head.left) / width;
                // `edge` is 1 across the face and eases to 0 over 0.2 of the width past each side.
                // For example, along = −0.02 gives smoothstep(0.5) = 0.5.
                float edge = (along < -0.12f || along > 1.12f)
                        ? 0f
                        : (along < 0.08f
                                ? smoothstep((along + 0.12f) / 0.2f)
                                : (along > 0.92f ? smoothstep((1.12f - along) / 0.2f) : 1f));
                if (!(edge <= 0f) && bulge != 0f) {
                    // `roof` runs from (left, top) to (right, bottom) with a 3-unit sine arch, and
                    // `arch` sits below it by (upper − center) scaled by at least 0.15.
                    float roof = head.top + RangesKt.coerceIn(along, 0.0f, 1.0f) * (head.bottom - head.top) + 3f * (float) Math.sin(RangesKt.coerceIn(along, 0.0f, 1.0f) * 3.1415927f);
                    float arch = roof + (head.upper - center) * Math.max(0.15f, (float) Math.sin(RangesKt.coerceIn(along, 0.0f, 1.0f) * 3.1415927f));
                    // Points between roof and arch move by bulge·(roof − py). Points between arch
                    // and `lower` get the arch's offset, tapering linearly to zero at `lower`.
                    if (py <= roof || py > arch) {
                        if (py > arch && py < head.lower) {
                            deltas[2 * position2 + 1] = deltas[2 * position2 + 1] + bulge * (roof - arch) * ((head.lower - py) / (head.lower - arch)) * edge;
                        }
                    } else {
                        deltas[2 * position2 + 1] = deltas[2 * position2 + 1] + bulge * (roof - py) * edge;
                    }
                }
            }
        }
        List<Box> conic = frame.features;
        // Each feature acts as an ellipse centred at (left, top) with radii 0.95·right and
        // 0.95·bottom. The inflation inside it is √(1 − r²): 1 at the centre and 0 at the rim.
        if (gustX != 0f || gustY != 0f) {
            for (ExtendedInsets cone : conic) {
                for (int position3 : main) {
                    float px = vertices[2 * position3];
                    float py = vertices[2 * position3 + 1];
                    float tx = (px - cone.left) / (0.95f * cone.right);
                    float ty = (py - cone.top) / (0.95f * cone.bottom);
                    float distance = 1f - tx * tx - ty * ty;
                    if (!(distance <= 0f)) {
                        float inflation = (float) Math.sqrt(distance);
                        deltas[2 * position3] = deltas[2 * position3] + gustX * 5f * inflation;
                        deltas[2 * position3 + 1] = deltas[2 * position3 + 1] + gustY * 3.5f * inflation;
                    }
                }
            }
        }
        // Skinning: each vertex reads three bone indices from `shape.triangles` and three weights.
        // Weights ≤ 0 are skipped, and the sum is not normalised.
        for (int i = 0; i < shape.vertexCount; i++) {
            float px = vertices[2 * i] + deltas[2 * i];
            float py = vertices[2 * i + 1] + deltas[2 * i + 1];
            float finalX = 0f;
            float finalY = 0f;
            for (int j = 0; j < 3; j++) {
                int boneIndexRef = shape.triangles[3 * i + j];
                float w = shape.weights[3 * i + j];
                if (!(w <= 0f)) {
                    int t = 6 * boneIndexRef;
                    finalX += w * (boneTransforms[t] * px + boneTransforms[t + 2] * py + boneTransforms[t + 4]);
                    finalY += w * (boneTransforms[t + 1] * px + boneTransforms[t + 3] * py + boneTransforms[t + 5]);
                }
            }
            points[2 * i] = finalX;
            points[2 * i + 1] = finalY;
        }
        // After the mesh, bone 2's chain is pushed so that the caps, face layer and highlight
        // follow that bone until the matching restore.
        pen.drawMesh(shape.bitmap, shape.cols, shape.rows, points, alpha);
        pen.save2();
        drawBoneChain(pen, 2);
        index = 0;
        for (ExtendedInsets conic2 : conic) {
            // `index` advances before the `continue` below, so `boxIds` stays aligned with
            // features even when a cap is skipped.
            int boxId = shape.boxIds[index++];
            float eased = RangesKt.coerceIn(progress, 0.0f, 1.0f);
            if (eased < 0.03f) {
                continue;
            }
            float y0 = conic2.top - conic2.bottom - 3f;
            // The cap's lower edge `y1` moves from `y0`, just above the ellipse, toward top +
            // 0.78·bottom as progress goes 0→1. For example, with top 100 and bottom 20, y0 = 77,
            // and at progress 0.5 y1 = 96.3.
            float y1 = (0.78f * conic2.bottom + conic2.top - y0) * eased + y0;
            // The sway tilts the lower edge, raising one side and lowering the other about the
            // feature's centre.
            float tilt = (-sway) * 0.35f * conic2.radius;
            float localLeft = conic2.left - 1.2f * conic2.right;
            float localRight = conic2.left + 1.2f * conic2.right;
            float localMidY = y1 - 0.12f * conic2.bottom;
            float leftY = localMidY + (localLeft - conic2.left) * tilt;
            float rightY = localMidY + (localRight - conic2.left) * tilt;
            fillPath.length = 0;
            // The fill is a band from well above the feature down to a curved lower edge through
            // (left, leftY) and (right, rightY).
            fillPath.moveTo(localLeft, conic2.top - conic2.bottom * 2f);
            fillPath.lineTo(localRight, conic2.top - conic2.bottom * 2f);
            fillPath.lineTo(localRight, rightY);
            fillPath.quadTo(conic2.left, y1 + 0.24f * conic2.bottom, localLeft, leftY);
            fillPath.close();
            pen.save2();
            strokePath.length = 0;
            strokePath.addOval(conic2.left, conic2.top, conic2.right + 3f, conic2.bottom + 3f);
            pen.clipPath2(strokePath);
            // The feature's `boxId` doubles as its colour, lightened for the top of the gradient
            // and darkened for the bottom.
            int topGlow = ExamUtils.multiplyAlpha(ExamUtils.scaleColor(boxId, 1.06f), alpha);
            int bottomGlow = ExamUtils.multiplyAlpha(ExamUtils.scaleColor(boxId, 0.9f), alpha);
            pen.fillPathWithLinearGradient(fillPath, conic2.left, y0 - 4f, conic2.left, y1 + 0.24f * conic2.bottom, topGlow, bottomGlow);
            pen.restore2();
            pen.save2();
            strokePath.length = 0;
            // The stroke uses a slightly larger clip than the fill so the 4.5-wide line isn't cut
            // at the rim.
            strokePath.addOval(conic2.left, conic2.top, conic2.right + 5f, conic2.bottom + 5f);
            pen.clipPath2(strokePath);
            fillPath.length = 0;
            fillPath.moveTo(localLeft, leftY);
            fillPath.quadTo(conic2.left, y1 + 0.24f * conic2.bottom, localRight, rightY);
            // The stroke's opacity ramps in three times faster than the cap and is full from
            // progress 1/3.
            pen.strokePath(fillPath, ExamUtils.multiplyAlpha(-14018030, Math.min(1f, eased * 3f) * alpha), 4.5f);
            pen.restore2();
        }
        // These are the shape's gradient colours, not the `stops` positions field.
        int[] stops = shape.gradientColors;
        BitmapInfo edge = shape.mask;
        int kind = frame.type;
        if (head == null || edge == null) {
            // This branch runs when the face has no mask bitmap: it draws a vector face layer
            // unless the frame type is 3.
            if (head != null && kind != 3) {
                float t3 = RangesKt.coerceIn(fade, 0.0f, 1.0f);
                // At fade ≥ 0.98 the layer matches its top curve and is not drawn.
                if (!(t3 >= 0.98f)) {
                    float leftEdge = head.left - 9f;
                    float rightEdge = 9f + head.right;
                    float startX = samplePosition(leftEdge, rightEdge, 0);
                    fillPath.length = 0;
                    // The closed outline runs along the mixed curve for 19 samples from left − 9
                    // to right + 9, then back along the top curve.
                    fillPath.moveTo(startX, computeMixedHeight(this, t3, head, startX));
                    for (int sample = 1; sample < 19; sample++) {
                        float value = samplePosition(leftEdge, rightEdge, sample);
                        fillPath.lineTo(value, computeMixedHeight(this, t3, head, value));
                    }
                    for (int sample = 18; -1 < sample; sample--) {
                        float value = samplePosition(leftEdge, rightEdge, sample);
                        fillPath.lineTo(value, computeTopHeight(this, head, value));
                    }
                    fillPath.close();
                    if (edge != null) {
                        pen.fillPathWithBitmap(fillPath, edge, head.originX, head.originY, alpha);
                    } else {
                        for (int color = 0; color < 5; color++) {
                            stopColors[color] = ExamUtils.multiplyAlpha(stops[color], alpha);
                        }
                        float deck = head.right - head.left;
                        float inset = (head.right - head.left) * 0.1f;
                        // The colour stops spread across the middle 80% of the face width.
                        pen.fillPathWithLinearGradientStops(fillPath, inset + head.left, 0f, head.left + 0.9f * deck, 0.0f, stopColors, this.stops);
                    }
                    // The border's opacity is 1 − fade/0.7, gone once fade reaches 0.7. For
                    // example, fade 0.35 gives 0.5, drawn at 0.31·alpha.
                    float border = RangesKt.coerceIn(1f - t3 / 0.7f, 0.0f, 1.0f);
                    if (!(border <= 0f)) {
                        strokePath.length = 0;
                        float ground = head.left + 1f;
                        strokePath.moveTo(ground, computeMixedHeight(this, t3, head, ground));
                        for (int sample = 1; sample < 19; sample++) {
                            float value = ground + (head.right - head.left - 2f) * sample / 18f;
                            strokePath.lineTo(value, computeMixedHeight(this, t3, head, value));
                        }
                        pen.strokePath(strokePath, ExamUtils.multiplyAlpha(-6662842, border * 0.62f * alpha), 2.3f);
                    }
                }
            }
        } else if (kind != 3) {
            float staffHead = 1f - fade;
            float support = RangesKt.coerceIn(staffHead, 0.0f, 1.0f);
            // Drawing is skipped only when both the fade-out support and the stretch are below
            // 0.02.
            if (!(support < 0.02f) || !(stretch < 0.02f)) {
                if (gridPoints == null) {
                    // Roughly one grid cell per two mask pixels, with at least 4 in each
                    // direction. The grid is laid over the mask from the face origin.
                    gridWidth = Math.max(4, edge.width / 2);
                    gridHeight = Math.max(4, edge.height / 2);
                    gridPoints = new float[2 * (gridWidth + 1) * (gridHeight + 1)];
                    for (int rowIndex = 0; rowIndex <= gridHeight; rowIndex++) {
                        for (int columnIndex = 0; columnIndex <= gridWidth; columnIndex++) {
                            int pointIndex = 2 * ((gridWidth + 1) * rowIndex + columnIndex);
                            gridPoints[pointIndex] = (float) columnIndex * edge.width / gridWidth + head.originX;
                            gridPoints[pointIndex + 1] = (float) rowIndex * edge.height / gridHeight + head.originY;
                        }
                    }
                    gridDisplacements = new float[gridPoints.length];
                }
                float softTarget = Math.min(head.originY + edge.height - 3f, head.lower - 4f);
                float staffWidth = head.right - head.left;
                for (int point = 0; point < gridPoints.length / 2; point++) {
                    float x = gridPoints[2 * point];
                    float y = gridPoints[2 * point + 1];
                    // `staffAlpha` is 1 within one unit of the face's horizontal span and fades to
                    // 0 nine units beyond it.
                    float staffAlpha = 1f - smoothstep(Math.max(Math.max(head.left - 1f - x, x - head.right - 1f), 0.0f) / 9f);
                    float drop;
                    if (staffAlpha > 0f) {
                        float along = RangesKt.coerceIn((x - head.left) / staffWidth, 0.0f, 1.0f);
                        float sag = shape.curveX(head, along) - 5.5f;
                        float rest = shape.curveY(head, along) + 1f;
                        float amount;
                        if (stretch > 0f) {
                            float dip = 1f - (float) Math.sin(along * 3.1415927f);
                            // Stretch adds most at the ends, where dip is 1, and nothing at the
                            // middle. The total is capped at 1.
                            amount = stretch * 0.35f * (float) Math.pow(dip, 1.6) + support;
                            if (amount > 1f) {
                                amount = 1f;
                            }
                        } else {
                            amount = support;
                        }
                        float depth = (sag - rest) * amount * staffAlpha;
                        // Points above `rest` drop by the full depth, easing to no drop at
                        // `softTarget`.
                        drop = (y <= rest ? 1f : y < softTarget ? smoothstep((softTarget - y) / (softTarget - rest)) : 0f) * depth;
                    } else {
                        drop = 0f;
                    }
                    gridDisplacements[2 * point] = ridgeOffset(head, x, y) + x;
                    gridDisplacements[2 * point + 1] = y + drop + heatAt(head, x, y);
                }
                pen.drawMesh(edge, gridWidth, gridHeight, gridDisplacements, alpha);
                // Glow is zero until heat passes 1.5 and reaches full at 7.5, scaled by the
                // support.
                float glow = support * RangesKt.coerceIn((heat - 1.5f) / 6f, 0.0f, 1.0f);
                if (glow > 0f) {
                    for (int side2 = 0; side2 < 2; side2++) {
                        float sparkX = side2 == 0 ? head.left - 4f : head.right + 3f;
                        float baseY = (side2 == 0 ? head.top : head.bottom) - 2f;
                        float sparkY = heatAt(head, sparkX, baseY) * 0.6f + baseY;
                        // Uses the first and fifth gradient colours, so `gradientColors` needs at
                        // least five entries here.
                        int emberColor = stops[side2 == 0 ? 0 : 4];
                        strokePath.length = 0;
                        strokePath.addOval(sparkX, sparkY, 8f, 8f);
                        pen.fillPathWithRadialGradient(strokePath, sparkX, sparkY, 8f, ExamUtils.multiplyAlpha(emberColor, glow * 0.95f * alpha), ExamUtils.multiplyAlpha(emberColor, 0.0f));
                    }
                }
            }
        }
        if (highlight > 0.01f) {
            // The highlight glow is centred 0.7 radius below the frame pivot, spans 2.3 radii and
            // fades to transparent at its edge.
            float rainbowY = frame.pivotY + frame.radius * 0.7f;
            float rainbowRadius = frame.radius * 2.3f;
            fillPath.length = 0;
            fillPath.addOval(frame.pivotX, rainbowY, rainbowRadius, rainbowRadius);
            int rainbowColor = -50384;
            pen.fillPathWithRadialGradient(fillPath, frame.pivotX, rainbowY, rainbowRadius, ExamUtils.multiplyAlpha(rainbowColor, highlight * 0.3f * alpha), ExamUtils.multiplyAlpha(rainbowColor, 0.0f));
        }
        pen.restore2();
        // The overlay is drawn in its own bone chain, outside the bone 2 transform, as a bitmap
        // rectangle at the frame offset.
        if (frame.layer >= 0 && (edge = shape.overlay) != null) {
            pen.save2();
            drawBoneChain(pen, frame.layer);
            fillPath.length = 0;
            fillPath.moveTo(frame.offsetX, frame.offsetY);
            fillPath.lineTo(frame.offsetX + edge.width, frame.offsetY);
            fillPath.lineTo(frame.offsetX + edge.width, frame.offsetY + edge.height);
            fillPath.lineTo(frame.offsetX, frame.offsetY + edge.height);
            fillPath.close();
            pen.fillPathWithBitmap(fillPath, edge, frame.offsetX, frame.offsetY, alpha);
            pen.restore2();
        }
    }

    // Position of x across the extent, clamped to [0, 1].
    public static float positionAlong(Landmarks extent, float x) {
        float left = extent.left;
        return RangesKt.coerceIn((x - left) / (extent.right - left), 0.0f, 1.0f);
    }

    /**
     * Blends from a base curve to `computeTopHeight` by `mix`. The base is `curveX` − 2.5 plus a
     * heat term that vanishes at mid-width and peaks at the ends.
     */
    public static float computeMixedHeight(SkeletonRenderer renderer, float mix, Landmarks extent, float x) {
        float along = positionAlong(extent, x);
        float sin = (float) Math.sin(3.1415927f * along);
        float base = renderer.shape.curveX(extent, along) - 2.5f + (1f - sin) * renderer.heat * 0.95f;
        return base + mix * (computeTopHeight(renderer, extent, x) - base);
    }

    public static float computeTopHeight(SkeletonRenderer renderer, Landmarks extent, float x) {
        float along = positionAlong(extent, x);
        float sin = (float) Math.sin(3.1415927f * along);
        // At along = 1, the float π can give a tiny negative sine, and the clamp keeps `pow(…,
        // 0.5)` from returning NaN.
        if (sin < 0f) {
            sin = 0f;
        }
        // The curve rises above `curveY` by 9 at the ends and by 21 at the middle.
        return 9f + renderer.shape.curveY(extent, along) + 12f * (float) Math.pow(sin, 0.5);
    }

    // Hermite smoothstep of the value clamped to [0, 1].
    public static float smoothstep(float value) {
        // For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
        float clamped = RangesKt.coerceIn(value, 0.0f, 1.0f);
        return clamped * clamped * (3f - clamped * 2f);
    }

    /**
     * Sums two Gaussian heat bumps at the face corners. Each is zero beyond distance² 4200, where
     * its weight is about e^−5.6, and at distance² 750 it adds heat·0.37.
     */
    public float heatAt(Landmarks extent, float x, float y) {
        float sum = 0f;
        for (int k = 0; k < 2; k++) {
            float cornerX = k == 0 ? extent.left : extent.right;
            float cornerY = k == 0 ? extent.top : extent.bottom;
            float dx = x - cornerX;
            float dy = y - cornerY;
            float lensq = dx * dx + dy * dy;
            if (lensq < 4200f) {
                sum += heat * (float) Math.exp((-lensq) / 750f);
            }
        }
        return sum;
    }

    /**
     * Stretches x about the face's mid-line by (scale − 1). It is damped by exp(−nx⁴) across 1.35×
     * the half-width and faded above and below the face.
     */
    public float ridgeOffset(Landmarks extent, float x, float y) {
        // A scale within 0.004 of 1 is treated as no stretch, which skips the work below.
        if (Math.abs(scale - 1f) < 0.004f) {
            return 0f;
        }
        float midX = 0.5f * (extent.left + extent.right);
        float halfW = 0.5f * (extent.right - extent.left) * 1.35f;
        float nx = (x - midX) / halfW;
        float rsq = nx * nx;
        if (rsq > 4f) {
            return 0f;
        }
        float minY = Math.min(extent.top, extent.bottom) - 6f;
        float peakY = extent.upper + 6f;
        // Outside the band it eases to zero over 22 units above the top and over 28 units below
        // `upper` + 6.
        float fade = y < minY ? smoothstep(1f - (minY - y) / 22f) : (y > peakY ? smoothstep(1f - (y - peakY) / 28f) : 1f);
        if (fade <= 0f) {
            return 0f;
        }
        // For example, with scale 1.1, halfW 27 and x − mid = 13.5, nx is 0.5, and the offset is
        // 0.1·13.5·e^−0.0625 ≈ 1.27.
        return (scale - 1f) * (x - midX) * (float) Math.exp((-rsq) * rsq) * fade;
    }

    /**
     * Restores the neutral pose only. The bone layout, the cached grid and the stop colours stay
     * as they are.
     */
    public void reset() {
        ArraysKt.fill(angles, 0f, 0, angles.length);
        ArraysKt.fill(offsetX, 0f, 0, offsetX.length);
        ArraysKt.fill(offsetY, 0f, 0, offsetY.length);
        ArraysKt.fill(scaleX, 1f, 0, scaleX.length);
        ArraysKt.fill(scaleY, 1f, 0, scaleY.length);
        progress = 0f;
        sway = 0f;
        wave = 0f;
        phase = 0f;
        heat = 0f;
        bulge = 0f;
        fade = 1f;
        scale = 1f;
        stretch = 0f;
        gustX = 0f;
        gustY = 0f;
        highlight = 0f;
    }

    // Sample position for step out of 18 between start and end.
    public static float samplePosition(float start, float end, int step) {
        // Step 0 gives `start` and step 18 gives `end`, so steps 0–18 make 19 evenly spaced
        // samples.
        return start + (end - start) * step / 18f;
    }
}
