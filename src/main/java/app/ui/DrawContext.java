/*
 * Draws paths and images onto one Android Canvas, reusing a fixed set of Paint, Path, Matrix and
 * array objects across calls. Each fill or stroke method turns a PathBuilder's command array into
 * the shared Path through toPath and draws it with a preconfigured Paint. Gradient shaders are
 * cached in gradientCache under a key from hashGradient, and bitmap shaders are kept in
 * bitmapShaders per Bitmap, so repeating a draw with the same inputs reuses its shader. The canvas
 * field must be assigned before any draw, clip or transform call, as getCanvas throws while it is
 * null.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class DrawContext {
    /**
     * Assigned from outside; every drawing and transform method reaches it only through getCanvas.
     */
    public Canvas canvas;

    public final Paint strokePaint;
    public final Paint shaderPaint;
    public final Paint textPaint;
    public final Paint imagePaint;
    /**
     * One Path shared by all draws. toPath rewinds and refills it, so a returned Path is valid
     * only until the next toPath call.
     */
    public final Path path = new Path();
    public final LruCache gradientCache;
    public final HashMap<Bitmap, BitmapShader> bitmapShaders = new HashMap<>();
    public final Matrix shaderMatrix;
    /**
     * Two-slot scratch array for the two-color gradient methods. It feeds only the cache key; the
     * shaders are built from the color arguments themselves.
     */
    public final int[] colorBuffer;
    public final Paint fillPaint;

    public DrawContext() {
        this.shaderPaint = new Paint(3);
        this.imagePaint = new Paint(3);
        this.gradientCache = new LruCache(256, 0.75f, true);
        this.colorBuffer = new int[2];
        this.shaderMatrix = new Matrix();
        Paint medianPaint = new Paint(1);
        medianPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        medianPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = medianPaint;
        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint = fillPaint;
        Paint strokePaint = new Paint(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = strokePaint;
    }

    public final Canvas getCanvas() {
        Canvas canvasInstance = this.canvas;
        if (canvasInstance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("canvas");
            throw null;
        }

        return canvasInstance;
    }

    // FNV-1a style hash over the gradient kind, rounded geometry, colors and stops.
    public static long hashGradient(long seed, float x0, float y0, float x1, float y1, int[] colors, float[] stops) {
        // The seed separates the gradient kinds: 1 is linear, 2 radial, 3 linear with stops and 4
        // radial with stops. Coordinates are scaled by 4 and rounded, so values within a quarter
        // unit can share a key: x0 = 10.0 and 10.1 both give 40, and the shader cached for one is
        // reused for the other. Stops are rounded to thousandths, so 0.5 mixes in 500.
        long hashVal = -3750763034362895579L;
        long positionHash = DrawContext.mixHash(hashVal, seed);
        long coordA = DrawContext.mixHash(positionHash, Math.round(x0 * 4.0f));
        long coordB = DrawContext.mixHash(coordA, Math.round(y0 * 4.0f));
        long coordC = DrawContext.mixHash(coordB, Math.round(x1 * 4.0f));
        hashVal = DrawContext.mixHash(coordC, Math.round(y1 * 4.0f));
        for (int color : colors) {
            hashVal = DrawContext.mixHash(hashVal, color);
        }
        if (stops != null) {
            for (float stop : stops) {
                int factor = Math.round(stop * 1000.0f);
                hashVal = DrawContext.mixHash(hashVal, factor);
            }
        }

        return hashVal;
    }

    public static long mixHash(long hash, long value) {
        // XORs the value in, then multiplies by a fixed odd constant. The product wraps on long
        // overflow.
        return (hash ^ value) * 1099511628211L;
    }

    public final Path toPath(PathBuilder path) {
        Path result = this.path;
        result.rewind();
        int index = 0;
        // Commands are read up to path.length rather than the array's size, so any slack at the
        // end of data is ignored.
        float[] data = (float[]) path.data;

        while (index < path.length) {
            float command = data[index];
            // Each command code is followed by its points: 0 (moveTo) and 1 (lineTo) take two
            // floats, 2 (quadTo) four and 3 (cubicTo) six. Any other value closes the contour and
            // takes none. For example, [0,1,2, 1,3,4, 9] with length 7 gives moveTo(1,2),
            // lineTo(3,4), close.
            if (command == 0.0F) {
                result.moveTo(data[index + 1], data[index + 2]);
                index += 3;
            } else if (command == 1.0F) {
                result.lineTo(data[index + 1], data[index + 2]);
                index += 3;
            } else if (command == 2.0F) {
                result.quadTo(data[index + 1], data[index + 2], data[index + 3], data[index + 4]);
                index += 5;
            } else if (command == 3.0F) {
                result.cubicTo(data[index + 1], data[index + 2], data[index + 3], data[index + 4], data[index + 5], data[index + 6]);
                index += 7;
            } else {
                result.close();
                ++index;
            }
        }

        return result;
    }

    public final void fillPathWithShader(Shader shader, PathBuilder path) {
        Paint paint = this.fillPaint;
        // The color is reset before the shader is set, and the shader is cleared after the draw,
        // so fillPaint is left shader-free for fillPath and other callers.
        paint.setColor(-16777216);
        paint.setShader(shader);
        this.getCanvas().drawPath(this.toPath(path), paint);
        paint.setShader(null);
    }

    public final void fillPath(PathBuilder path, int color) {
        Intrinsics.checkNotNullParameter(path, "path");
        Paint p = this.fillPaint;
        p.setShader(null);
        p.setColor(color);
        this.getCanvas().drawPath(this.toPath(path), p);
    }

    public final void strokePath(PathBuilder path, int color, float width) {
        Intrinsics.checkNotNullParameter(path, "path");
        Paint p = this.strokePaint;
        p.setColor(color);
        p.setStrokeWidth(width);
        this.getCanvas().drawPath(this.toPath(path), p);
    }

    public final void fillPathWithBitmap(PathBuilder path, BitmapInfo image, float dx, float dy, float alpha) {
        Intrinsics.checkNotNullParameter(image, "image");
        HashMap shaders = this.bitmapShaders;
        BitmapShader shader = (BitmapShader)shaders.get(image.bitmap);
        // One BitmapShader per Bitmap, clamped at its edges, is built on first use and kept; only
        // its local matrix changes between calls.
        if (shader == null) {
            Bitmap bitmap = image.bitmap;
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            shader = new BitmapShader(bitmap, mode, mode);
            shaders.put(image.bitmap, shader);
        }
        Matrix matrixField = this.shaderMatrix;
        matrixField.setTranslate(dx, dy);
        shader.setLocalMatrix(matrixField);
        Paint paint = this.shaderPaint;
        paint.setShader(shader);
        // Alpha is clamped to 0..1 and truncated after scaling: 0.5 gives 127, 1.5 gives 255 and
        // -0.2 gives 0. The shader stays set on shaderPaint after the draw.
        paint.setAlpha((int)(RangesKt.coerceIn(alpha, 0.0F, 1.0F) * 255.0F));
        this.getCanvas().drawPath(this.toPath(path), paint);
    }

    public final void drawMesh(BitmapInfo image, int width, int height, float[] verts, float alpha) {
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(verts, "verts");
        Paint p = this.imagePaint;
        p.setAlpha((int)(RangesKt.coerceIn(alpha, 0.0F, 1.0F) * 255.0F));

        // Canvas.drawBitmapMesh takes width columns and height rows, so verts must hold at least
        // (width + 1) * (height + 1) * 2 floats, read from index 0. No colors are passed.
        this.getCanvas().drawBitmapMesh(image.bitmap, width, height, verts, 0, null, 0, p);
    }

    public final void fillPathWithLinearGradient(PathBuilder path, float x0, float y0, float x1, float y1, int c0, int c1) {
        Intrinsics.checkNotNullParameter(path, "path");
        int[] colors = this.colorBuffer;
        colors[0] = c0;
        colors[1] = c1;
        long key = DrawContext.hashGradient(1L, x0, y0, x1, y1, colors, null);
        LruCache cache = this.gradientCache;
        Shader s = (Shader)cache.get(key);
        if (s == null) {
            // The end point is nudged by 0.01 so that a gradient whose start equals its end still
            // spans a nonzero length. The key uses the unnudged coordinates.
            s = new LinearGradient(x0, y0, x1 + 0.01F, y1 + 0.01F, c0, c1, Shader.TileMode.CLAMP);
            cache.put(key, s);
        }

        this.fillPathWithShader(s, path);
    }

    public final void fillPathWithRadialGradient(PathBuilder path, float centerX, float centerY, float radius, int centerColor, int outerColor) {
        Intrinsics.checkNotNullParameter(path, "path");
        int[] colors = this.colorBuffer;
        colors[0] = centerColor;
        colors[1] = outerColor;
        // The radius goes in the x1 slot and 0 in the y1 slot, since a radial gradient has no
        // second point.
        long key = DrawContext.hashGradient(2L, centerX, centerY, radius, 0.0F, colors, null);
        LruCache cache = this.gradientCache;
        Shader s = (Shader)cache.get(key);
        if (s == null) {
            // Android's RadialGradient rejects a radius of zero or less, so the radius is raised
            // to at least 0.1. The key still uses the raw radius, so radius 0 and radius -1 cache
            // two equal shaders.
            float safeRadius = Math.max(0.1f, radius);
            s = new RadialGradient(centerX, centerY, safeRadius, centerColor, outerColor, Shader.TileMode.CLAMP);
            cache.put(key, s);
        }

        this.fillPathWithShader(s, path);
    }

    public final void fillPathWithLinearGradientStops(PathBuilder path, float minX, float minY, float maxX, float maxY, int[] colors, float[] stops) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(colors, "colors");
        Intrinsics.checkNotNullParameter(stops, "stops");
        long key = DrawContext.hashGradient(3L, minX, minY, maxX, maxY, colors, stops);
        LruCache cache = this.gradientCache;
        Shader s = (Shader)cache.get(key);
        if (s == null) {
            s = new LinearGradient(minX, minY, maxX + 0.01F, maxY + 0.01F, colors, stops, Shader.TileMode.CLAMP);
            cache.put(key, s);
        }

        this.fillPathWithShader(s, path);
    }

    public final void fillPathWithRadialGradientStops(PathBuilder path, float centerX, float centerY, float radius, int[] colors, float[] stops) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(colors, "colors");
        Intrinsics.checkNotNullParameter(stops, "stops");
        long key = DrawContext.hashGradient(4L, centerX, centerY, radius, 0.0F, colors, stops);
        LruCache cache = this.gradientCache;
        Shader s = (Shader)cache.get(key);
        if (s == null) {
            float safeRadius = Math.max(0.1f, radius);
            s = new RadialGradient(centerX, centerY, safeRadius, colors, stops, Shader.TileMode.CLAMP);
            cache.put(key, s);
        }

        this.fillPathWithShader(s, path);
    }

    /**
     * The clip narrows the current one and lasts until the matching restore2(), so wrap it in
     * save2().
     */
    public final void clipPath2(PathBuilder path) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.getCanvas().clipPath(this.toPath(path));
    }

    public final void save2() {
        this.getCanvas().save();
    }

    public final void restore2() {
        this.getCanvas().restore();
    }

    public final void translate2(float dx, float dy) {
        // Translate, scale and rotate change the canvas matrix for all later draws until the
        // matching restore2, and path coordinates are read in that transformed space.
        this.getCanvas().translate(dx, dy);
    }

    public final void scale2(float sx, float sy) {
        this.getCanvas().scale(sx, sy);
    }

    public final void rotate2(float degrees) {
        this.getCanvas().rotate(degrees);
    }
}
