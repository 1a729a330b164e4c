/*
 * Static helpers for the UI layer. They cover colour channel arithmetic, degree trigonometry,
 * exponential smoothing, decoding of 4-bit audio codes against a step table, and the RMS level of
 * 16-bit PCM bytes. They also parse display labels into ListEntry values, lay out face geometry
 * for a CharacterStyle, cache CharacterGraphics by style name, hash a device identity, open a chat
 * link and pick an avatar drawable. The only shared mutable state touched is the
 * CharacterGraphics.cache map, which is guarded by its own lock.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.zaltavik.mouta.R;

import app.ui2.Failure;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import text.MatchGroups;
import text.MatcherMatchResult;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExamUtils {
    /** Step sizes used by decodeSample. */
    public static final int[] STEP_TABLE = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /** Replaces the alpha channel of a color with the given 0..1 alpha. */
    public static int withAlpha(int i, float f) {
        // The low 24 colour bits are kept and the alpha is replaced. For example, f = 0.5 gives
        // (int) 127.5 = 127, so 0x00FF00 becomes 0x7F00FF00. Values of f outside 0..1 are clamped
        // first.
        return i & 16777215 | ((int) (RangesKt.coerceIn(f, 0.0f, 1.0f) * 255)) << 24;
    }

    public static float smoothTowards(float f, float f2, float f3, float f4) {
        // The result moves from f toward f2 by the fraction 1 - e^(-f3*f4). When f3*f4 is 0 it
        // returns f unchanged. As the product grows it approaches f2, and it never passes f2 while
        // the product is non-negative. For example, f = 0, f2 = 10 and f3*f4 = ln 2 give 5.
        return f + ((1.0f - ((float) Math.exp((-f3) * f4))) * (f2 - f));
    }

    public static String removeAccents(String str) {
        // Lowercasing comes first, then ß is expanded to "ss". NFD then splits accented letters
        // into a base letter plus combining marks, and the \p{M} pattern strips those marks. For
        // example, "Öß" becomes "oss".
        String lowerCase = str.toLowerCase(Locale.GERMAN);
        String normalize = Normalizer.normalize(StringsKt.replace(lowerCase, "ß", "ss", false), Normalizer.Form.NFD);
        Pattern compile = Pattern.compile("\\p{M}+");
        return compile.matcher(normalize).replaceAll("");
    }

    /**
     * Only the style's name is the key. The first call for a name builds the graphics from the
     * three bitmaps, and later calls with the same name return that instance, ignoring their
     * bitmap arguments.
     */
    public static CharacterGraphics getCached(CharacterStyle figure, BitmapInfo bitmapInfo, BitmapInfo bitmapInfo2, BitmapInfo bitmapInfo3) {
        CharacterGraphics shapeMesh;
        HashMap hashMap = CharacterGraphics.cache;
        // Lookup and insert happen under one lock on the shared map, so two threads asking for the
        // same name cannot both build and store an instance.
        synchronized (hashMap) {
            String str = figure.name;
            CharacterGraphics shapeMesh2 = (CharacterGraphics) hashMap.get(str);
            if (shapeMesh2 == null) {
                shapeMesh2 = new CharacterGraphics(figure, bitmapInfo, bitmapInfo2, bitmapInfo3);
                hashMap.put(str, shapeMesh2);
            }
            shapeMesh = shapeMesh2;
        }
        return shapeMesh;
    }

    /**
     * Splits a label into a leading emoji, a section prefix before " · ", the title,
     * an "Officiel" tag and a trailing parenthetical note.
     */
    public static ListEntry parseLabel(int i, String str) {
        // Worked example: "🎓 Lecture · Texte A (Officiel B)" yields emoji "🎓", section "Lecture",
        // title "Texte A", tag "Officiel · B" and no note. The same label ending in "(Audio)"
        // instead keeps "Audio" as the note and has no tag.
        String obj = StringsKt.trim(str).toString();
        String str2 = null;
        int i2;
        int codePointAt;
        // Skip the leading emoji code points; stop at the first ordinary one.
        for (i2 = 0; i2 < obj.length(); i2 += Character.charCount(codePointAt)) {
            codePointAt = obj.codePointAt(i2);
            // A code point continues the leading run if it is at or above 126976, lies in one of
            // the three listed ranges, equals one of the two single values, or has character type
            // 28. The first code point meeting none of these ends the run.
            if (codePointAt < 126976 && ((9728 > codePointAt || codePointAt >= 10176) && ((11008 > codePointAt || codePointAt >= 11264) && codePointAt != 8205 && codePointAt != 65039 && ((127995 > codePointAt || codePointAt >= 128000) && Character.getType(codePointAt) != 28)))) {
                break;
            }
        }
        String substring = obj.substring(0, i2);
        String obj2 = StringsKt.trim(substring).toString();
        // A label with no leading run gets a null emoji rather than an empty string.
        if (obj2.length() <= 0) {
            obj2 = null;
        }
        String substring2 = obj.substring(i2);
        String obj3 = StringsKt.trim(substring2).toString();
        Pattern compile = Pattern.compile("\\s*\\(([^()]*)\\)\\s*$");
        Matcher matcher = compile.matcher(obj3);
        // Only a parenthetical at the very end of the text matches, and the group captures its
        // contents without nested parentheses.
        MatcherMatchResult matchResult = !matcher.find(0) ? null : new MatcherMatchResult(matcher, obj3);
        String str3;
        String str4;
        if (matchResult != null) {
            // The groups object is created lazily on first use and stored back on the match
            // result.
            if (matchResult.groups == null) {
                matchResult.groups = new MatchGroups(matchResult);
            }
            MatchGroups matchGroups = (MatchGroups) matchResult.groups;
            str4 = StringsKt.trim((String) matchGroups.get(1)).toString();
            // A case-insensitive "officiel" prefix turns the parenthetical into the tag instead of
            // the note. The 8 characters of that word are dropped, and any rest is appended after
            // " ·".
            if (StringsKt.startsWith(str4, "officiel", true)) {
                String substring3 = str4.substring(8);
                str3 = "Officiel".concat(StringsKt.isBlank(substring3) ? "" : " ·".concat(substring3));
                str4 = null;
            } else {
                str3 = null;
            }
            Matcher groupMatcher = matchResult.matcher;
            // The title is cut at the start of the whole match, which also removes the whitespace
            // before the parenthesis.
            String substring4 = obj3.substring(0, RangesKt.until(groupMatcher.start(), groupMatcher.end()).getFirst());
            obj3 = StringsKt.trim(substring4).toString();
        } else {
            str3 = null;
            str4 = null;
        }
        int separatorIndex = StringsKt.indexOf(obj3, " · ", 0, false);
        // A separator at index 0 is ignored because there would be no section text before it.
        if (separatorIndex > 0) {
            String substring5 = obj3.substring(0, separatorIndex);
            str2 = StringsKt.trim(substring5).toString();
            String substring6 = obj3.substring(separatorIndex + 3);
            obj3 = StringsKt.trim(substring6).toString();
        }
        // If stripping the emoji, parenthetical and section leaves nothing, the whole trimmed
        // input is used as the title.
        if (obj3.length() == 0) {
            obj3 = StringsKt.trim(str).toString();
        }
        return new ListEntry(i, obj2, str2, obj3, str3, str4);
    }

    /**
     * list must hold at least two insets; only its first two are read. For example, lefts 100 and
     * 140 with tops 200 and 200 give centre x 120, centre y 200, half-span 20 and f7 = 262.
     */
    public static CharacterStyle buildFace(String str, float f, List list, List list2, Landmarks extent) {
        ExtendedInsets extendedInsets = (ExtendedInsets) list.get(0);
        float f2 = extendedInsets.left;
        ExtendedInsets extendedInsets2 = (ExtendedInsets) list.get(1);
        float f3 = (f2 + extendedInsets2.left) / 2.0f;
        ExtendedInsets extendedInsets3 = (ExtendedInsets) list.get(0);
        float f4 = extendedInsets3.top;
        ExtendedInsets extendedInsets4 = (ExtendedInsets) list.get(1);
        float f5 = extendedInsets4.top;
        float f6 = (f4 + f5) / 2.0f;
        float abs = Math.abs(extendedInsets4.left - extendedInsets3.left) / 2.0f;
        float f7 = f6 + (3.1f * abs);
        float[] fArr = new float[32];
        // 16 points on an ellipse around the centre between the two insets
        for (int i = 0; i < 16; i++) {
            double d = i * 6.283185307179586d / 16;
            int i2 = i * 2;
            // The 16 points lie on an ellipse with horizontal radius 4.4 and vertical radius 4.5
            // half-spans, centred 1.2 half-spans above the inset centre. In the example that is x
            // 32..208 around y 176.
            fArr[i2] = f3 + ((float) (abs * 4.4f * Math.cos(d)));
            fArr[i2 + 1] = f6 - 1.2f * abs + ((float) (Math.sin(d) * (4.5f * abs)));
        }
        // A four-point quad whose top edge sits 0.4 half-spans above f7 and is 7.2 half-spans
        // wide. Its bottom edge lies at y = f and is 7.8 half-spans wide.
        float[] fArr2 = {f3 - (3.6f * abs), f7 - (0.4f * abs), f3 + (3.6f * abs), f7 - (0.4f * abs), f3 + (3.9f * abs), f, f3 - (3.9f * abs), f};
        // The last float array is a box around the centre: 4.7 half-spans to each side, 4.4 up and
        // 5.1 down. In the example it is {26, 112, 214, 302}.
        return new CharacterStyle(str, 4, f3, 990.0f, CollectionsKt.listOf(new Region(2, 1, f3, f7, 10.0f, Arrays.copyOf(fArr, 32)), new Region(1, 0, f3, f, 30.0f, Arrays.copyOf(fArr2, 8))), list, list2, extent, f3, f6, abs, new float[]{f3 - (4.7f * abs), f6 - (4.4f * abs), f3 + (4.7f * abs), f6 + (5.1f * abs)}, -1, 0.0f, 0.0f);
    }

    /** Scales the existing alpha channel of a color by the given 0..1 factor. */
    public static final int multiplyAlpha(int i, float f) {
        // The shift uses >>> so the alpha byte is read without sign extension. For example, alpha
        // 0x80 with f = 0.5 becomes 64 (0x40), and the RGB bits are untouched.
        return (i & 16777215) | ((int) (RangesKt.coerceIn(f, 0.0f, 1.0f) * ((i >>> 24) & 255))) << 24;
    }

    /** Root mean square of little-endian 16-bit samples; i is the byte count, i2 the start offset. */
    public static final float rms(byte[] bArr, int i, int i2) {
        double d = 0.0d;
        int i3 = i2;
        while (true) {
            int i4 = i3 + 1;
            // Only whole byte pairs within i bytes from i2 are read, so a trailing odd byte is
            // skipped. The array must extend to at least i2 + i - 1.
            if (i4 >= i2 + i) {
                break;
            }
            int i5 = bArr[i3] & 255;
            int i6 = bArr[i4] & 255;
            int i7 = (i6 << 8) | i5;
            if (i7 >= 32768) {
                // Unsigned 16-bit values of 32768 and above are folded to negatives. For example,
                // bytes 0x00, 0x80 give -32768, and a lone such sample has RMS 32768.
                i7 -= 65536;
            }
            double d2 = i7;
            d += d2 * d2;
            i3 += 2;
        }
        // With fewer than two bytes no sample was read, and this check also avoids dividing by a
        // zero sample count.
        if (i < 2) {
            return 0.0f;
        }
        return (float) Math.sqrt(d / (i / 2));
    }

    /** Multiplies the RGB channels of a color by a factor, keeping its alpha. */
    public static int scaleColor(int i, float f) {
        // The top byte is kept as alpha, and each colour channel is scaled and clamped to 0..255.
        // For example, 0xFF804020 scaled by 1.5 gives 0xFFC06030, and by 3.0 the red channel
        // saturates at 0xFF.
        return (i & -16777216) | RangesKt.coerceIn((int) (((i >> 16) & 255) * f), 0, 255) << 16
                | RangesKt.coerceIn((int) (((i >> 8) & 255) * f), 0, 255) << 8 | RangesKt.coerceIn((int) ((i & 255) * f), 0, 255);
    }

    public static float cosDeg(float f) {
        // The factor is π/180, converting degrees to radians.
        return (float) Math.cos(f * 0.0174532924f);
    }

    public static float sinDeg(float f) {
        return (float) Math.sin(f * 0.0174532924f);
    }

    /**
     * Each long is narrowed to its low 32 bits, so 4294967297L becomes 1.
     */
    public static int[] toIntArray(long... jArr) {
        int[] iArr = new int[jArr.length];
        int length = jArr.length;
        for (int i = 0; i < length; i++) {
            iArr[i] = (int) jArr[i];
        }
        return iArr;
    }

    public static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};

    public static void openWhatsApp(Activity activity) {
        Object result;
        try {
            // Any throwable from starting the activity, such as no app handling the link, is
            // captured instead of propagating.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15555550123")));
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        // Only a failure shows the long-duration toast; success does nothing further.
        if ((result instanceof Failure ? ((Failure) result).exception : null) != null) {
            Toast.makeText(activity, R.string.whatsapp_missing, 1).show();
        }
    }

    /** Stable per-install identity hashed from the device's ANDROID_ID. */
    public static String deviceHash(Context context) throws IOException, NoSuchAlgorithmException {
        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (string == null) {
            string = "";
        }
        // The fixed prefix is hashed together with the ID, so the digest differs from a plain
        // SHA-256 of the ID.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("kozi-device:" + string).getBytes(Charsets.UTF_8));
        // The digest bytes are joined with no separator through the given transform, and only the
        // first 32 characters are returned.
        return StringsKt.take(ArraysKt.joinToString(digest, "", "", "", -1, "...", new ReplyHandler(2)), 32);
    }

    /**
     * i is the previous sample, i2 indexes STEP_TABLE and i3 is a 4-bit code. The delta starts at
     * step/8. Bits 2, 1 and 0 add step, step/2 and step/4, and bit 3 negates the delta. For
     * example, step 7 with code 5 gives 0 + 7 + 1 = 8.
     */
    public static int decodeSample(int i, int i2, int i3) {
        int i4 = STEP_TABLE[i2];
        int i5 = i4 >> 3;
        if ((i3 & 4) != 0) {
            i5 += i4;
        }
        if ((i3 & 2) != 0) {
            i5 += i4 >> 1;
        }
        if ((i3 & 1) != 0) {
            i5 += i4 >> 2;
        }
        if ((i3 & 8) != 0) {
            i5 = -i5;
        }
        // The sum is clamped to the signed 16-bit range so large deltas cannot wrap.
        return RangesKt.coerceIn(i + i5, -32768, 32767);
    }

    public static int getAvatarResource(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("mouta", 0);
        sharedPreferences.getBoolean("transcription", false);
        sharedPreferences.getString("personality", "curious");
        String string2 = sharedPreferences.getString("voice", "male");
        sharedPreferences.getFloat("speed", 1.0f);
        sharedPreferences.getString("level", "B1");
        sharedPreferences.getBoolean("spicy", false);
        // Only a "voice" value of exactly "female" selects the girl drawable. Any other value,
        // including the "male" default, selects the boy one.
        return string2.equals("female") ? R.drawable.kozi_search_girl : R.drawable.kozi_search_boy;
    }
}
