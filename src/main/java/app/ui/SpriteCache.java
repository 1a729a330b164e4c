/*
 * Process-wide cache of decoded character sprite bitmaps, keyed by drawable name. loadSprite maps
 * a listed name to its drawable resource through a fixed switch, decodes it at native size and
 * wraps it in a BitmapInfo. It then stores the result, so later calls for the same name get the
 * same object back. Every lookup, decode and insert runs while holding the map's lock.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltavik.mouta.R;

import java.util.HashMap;

public abstract class SpriteCache {
    // Decoded sprites by drawable name; a failed or unknown name is stored as null.
    public static final HashMap cache = new HashMap();

    public static final BitmapInfo loadSprite(Context context, String str) {
        BitmapInfo bitmapHolder;
        HashMap hashMap = cache;
        // Because the lock covers the decode, a second caller asking for a new name waits, then
        // finds a successfully decoded entry instead of decoding it again.
        synchronized (hashMap) {
            Object obj = hashMap.get(str);
            // A stored null cannot be told apart from a missing entry here, so names without a
            // bitmap run through the switch again on each call.
            if (obj == null) {
                // 0 marks "no resource". It stays 0 for any name not listed, and switching on a
                // null str throws NullPointerException.
                int i = 0;
                switch (str) {
                    case "kozi3d_boy_angry":
                        i = R.drawable.kozi3d_boy_angry;
                        break;
                    case "kozi3d_boy_cheer":
                        i = R.drawable.kozi3d_boy_cheer;
                        break;
                    case "kozi3d_boy_laugh":
                        i = R.drawable.kozi3d_boy_laugh;
                        break;
                    case "kozi3d_boy_mouth":
                        i = R.drawable.kozi3d_boy_mouth;
                        break;
                    case "kozi3d_boy_think":
                        i = R.drawable.kozi3d_boy_think;
                        break;
                    case "kozi3d_boy_hips_mouth":
                        i = R.drawable.kozi3d_boy_hips_mouth;
                        break;
                    case "kozi3d_girl_hips":
                        i = R.drawable.kozi3d_girl_hips;
                        break;
                    case "kozi3d_girl":
                        i = R.drawable.kozi3d_girl;
                        break;
                    case "kozi3d_boy_angry_mouth":
                        i = R.drawable.kozi3d_boy_angry_mouth;
                        break;
                    case "kozi3d_girl_sad":
                        i = R.drawable.kozi3d_girl_sad;
                        break;
                    case "kozi3d_girl_sit":
                        i = R.drawable.kozi3d_girl_sit;
                        break;
                    case "kozi3d_boy_sad":
                        i = R.drawable.kozi3d_boy_sad;
                        break;
                    case "kozi3d_boy_sit":
                        i = R.drawable.kozi3d_boy_sit;
                        break;
                    case "kozi3d_boy_laugh_mouth":
                        i = R.drawable.kozi3d_boy_laugh_mouth;
                        break;
                    case "kozi3d_boy_hand":
                        i = R.drawable.kozi3d_boy_hand;
                        break;
                    case "kozi3d_boy_hips":
                        i = R.drawable.kozi3d_boy_hips;
                        break;
                    case "kozi3d_boy":
                        i = R.drawable.kozi3d_boy;
                        break;
                    case "kozi3d_girl_angry":
                        i = R.drawable.kozi3d_girl_angry;
                        break;
                    case "kozi3d_girl_cheer":
                        i = R.drawable.kozi3d_girl_cheer;
                        break;
                    case "kozi3d_girl_laugh":
                        i = R.drawable.kozi3d_girl_laugh;
                        break;
                    case "kozi3d_girl_mouth":
                        i = R.drawable.kozi3d_girl_mouth;
                        break;
                    case "kozi3d_girl_think":
                        i = R.drawable.kozi3d_girl_think;
                        break;
                    case "kozi3d_boy_sit_mouth":
                        i = R.drawable.kozi3d_boy_sit_mouth;
                        break;
                    case "kozi3d_girl_cheer_mouth":
                        i = R.drawable.kozi3d_girl_cheer_mouth;
                        break;
                    case "kozi3d_girl_hips_mouth":
                        i = R.drawable.kozi3d_girl_hips_mouth;
                        break;
                    case "kozi3d_boy_cheer_mouth":
                        i = R.drawable.kozi3d_boy_cheer_mouth;
                        break;
                    case "kozi3d_girl_sit_mouth":
                        i = R.drawable.kozi3d_girl_sit_mouth;
                        break;
                    default:
                        break;
                }
                // A new sprite needs both a case above and a matching drawable in R, or it
                // resolves to null.
                if (i != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inScaled false, the bitmap keeps the pixel size of the resource file
                    // instead of being scaled for screen density.
                    options.inScaled = false;
                    Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), i, options);
                    // decodeResource returns null for data it cannot decode, and that null is
                    // cached like an unknown name.
                    bitmapHolder = decodeResource != null ? new BitmapInfo(decodeResource) : null;
                } else {
                    bitmapHolder = null;
                }
                hashMap.put(str, bitmapHolder);
                obj = bitmapHolder;
            }
            // The unchecked cast holds because only BitmapInfo or null is ever put into the map.
            bitmapHolder = (BitmapInfo) obj;
        }
        return bitmapHolder;
    }
}
