/*
 * Defines sixteen fixed character style presets as public static final instances, each holding a
 * name, a numeric type, a size, lists of Region, Box and Line values, a Landmarks value and
 * several scalar and array parameters. Every preset is created once, in the static initializer,
 * when the class is first initialized; after that the fields are only read. Four presets (boy,
 * boyLaugh, girl, girlAngry) are built with the constructors here. The other twelve are returned
 * by ExamUtils.buildFace, which is given a name, a number, eye Boxes, brow Lines and either a
 * Landmarks or null.
 */
package app.ui;

import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Instances have only final fields and no methods, so a style cannot be reassigned after
 * construction; the lists and the bodyParts array are kept as the references passed in, so
 * changing those objects later changes what the style holds.
 */
public final class CharacterStyle {
    /**
     * Each preset must be assigned exactly once in the static block below, as Java requires for a
     * static final field, so adding a preset needs both a declaration here and an assignment
     * there.
     */
    public static final CharacterStyle boy;
    public static final CharacterStyle boyLaugh;
    public static final CharacterStyle girl;
    public static final CharacterStyle girlAngry;
    public static final CharacterStyle boyHips;
    public static final CharacterStyle boySit;
    public static final CharacterStyle boyThink;
    public static final CharacterStyle boyCheer;
    public static final CharacterStyle boySad;
    public static final CharacterStyle boyAngry;
    public static final CharacterStyle girlHips;
    public static final CharacterStyle girlSit;
    public static final CharacterStyle girlThink;
    public static final CharacterStyle girlCheer;
    public static final CharacterStyle girlSad;
    public static final CharacterStyle girlLaugh;

    /**
     * Every preset passes a distinct name string, so a style can be told apart by name.
     */
    public final String name;
    /**
     * The short constructor sets -1; of the presets built directly in the static block, only boy
     * sets another value, 5.
     */
    public final int layer;
    public final float width;
    public final float height;
    /**
     * These lists may be empty: boyLaugh passes CollectionsKt.emptyList() for features and knots,
     * and girlAngry does the same for knots, so readers must allow for zero elements.
     */
    public final List<Region> regions;
    public final List<Box> features;
    public final List<Line> knots;
    /**
     * girlAngry passes a Landmarks built with no arguments, so its face is not null even though it
     * gets no Ix/Iy arrays.
     */
    public final Landmarks face;

    public final float pivotX;
    public final float pivotY;
    public final float radius;
    /**
     * Each directly built preset passes a four-element array, for example {90, 0, 520, 430} for
     * boy. The array is stored without copying.
     */
    public final float[] bodyParts;

    /**
     * The four directly built presets use distinct values: 0 for boy, 1 for girl, 2 for boyLaugh
     * and 3 for girlAngry.
     */
    public final int type;
    /**
     * offsetY is declared before offsetX, but the full constructor takes offsetX first. So boy's
     * trailing arguments 5, 21, 161 give layer 5, offsetX 21 and offsetY 161.
     */
    public final float offsetY;
    public final float offsetX;

    // layer -1 and zero offsets by default
    public CharacterStyle(String n, int type, float w, float h, List shapes,
                   List eyes, List brows, Landmarks face,
                   float px, float py, float br, float[] bodyParts) {
        // Delegating keeps the full constructor as the one place that assigns fields, so a new
        // field needs a default supplied in this call as well.
        this(n, type, w, h, shapes, eyes, brows, face, px, py, br, bodyParts, -1, 0, 0);
    }

    /**
     * The raw List parameters let CollectionsKt.emptyList() stand in for any element type. They go
     * into the typed fields unchecked: shapes to regions, eyes to features, brows to knots, and br
     * to radius.
     */
    public CharacterStyle(String n, int type, float w, float h, List shapes,
                   List eyes, List brows, Landmarks face,
                   float px, float py, float br, float[] bodyParts, int layer, float offsetX, float offsetY) {
        // Every final field must be assigned exactly once on this path or the class will not
        // compile. The element types of the lists are not checked, so a list holding the wrong
        // kind of element is accepted here and fails with a ClassCastException only when an
        // element is read through the typed field.
        name = n; this.type = type; width = w; height = h; regions = shapes; features = eyes; knots = brows; this.face = face;
        pivotX = px; pivotY = py; radius = br; this.bodyParts = bodyParts;
        this.layer = layer; this.offsetX = offsetX; this.offsetY = offsetY;
    }

    static {
        // boyBody holds nine Regions. The leading integer pairs recur across bodies (2,1 and 1,0
        // appear in all four directly built bodies), while the order of Regions in the list
        // differs from body to body.
        List<Region> boyBody = CollectionsKt.listOf(new Region[] {
            new Region(5,4, 92, 362, 3, 24, 165, 98, 160, 100, 205, 99, 245, 100, 294, 111, 304, 134, 307, 134, 335, 118, 368, 70, 372, 46, 340, 48, 280, 70, 245, 24, 245),
            new Region(4,3, 112, 455, 8, 68, 360, 118, 360, 140, 420, 135, 468, 100, 472, 78, 440),
            new Region(8,7, 433, 412, 7, 418, 352, 470, 318, 500, 322, 578, 360, 578, 395, 520, 432, 445, 436, 420, 418),
            new Region(7,6, 372, 500, 8, 352, 455, 412, 392, 445, 402, 445, 428, 410, 480, 380, 520, 352, 510),
            new Region(3,1, 178, 385, 10, 120, 372, 175, 350, 200, 395, 185, 455, 150, 478, 108, 470, 110, 420),
            new Region(6,1, 362, 388, 10, 345, 365, 392, 368, 410, 430, 400, 505, 365, 522, 342, 470),
            new Region(2,1, 298, 335, 8, 150, 28, 200, 2, 330, 0, 402, 38, 434, 110, 432, 200, 420, 266, 390, 303, 342, 325, 300, 337, 255, 330, 215, 312, 178, 310, 140, 308, 122, 301, 110, 292, 104, 272, 101, 245, 99, 200, 103, 130, 120, 72),
            new Region(9,0, 318, 975, 6, 305, 835, 395, 828, 440, 880, 500, 930, 498, 985, 305, 990),
            new Region(1,0, 265, 650, 45, 140, 345, 250, 322, 345, 325, 400, 365, 410, 480, 395, 600, 140, 600, 128, 470)
        });
        // Each eyes list in this block holds two Boxes: the first has -1 as its last argument and
        // the second has 1.
        List<Box> eyes = CollectionsKt.listOf(new Box[] {new Box(257, 204, 27.5f, 24.6f, -1), new Box(348, 194, 22, 24, 1)});
        // Each brows list holds two Lines, built from four numbers each.
        List<Line> brows = CollectionsKt.listOf(new Line[] {new Line(270, 147, 224, 172), new Line(330, 142, 372, 156)});
        // boyIx and boyIy have the same length, 27 values. In every full Landmarks call here, the
        // second argument equals the first Ix value, the fourth equals the last Ix value and the
        // fifth equals the largest Iy value. For boy these are 254, 246 and 287. Editing an array
        // without updating those arguments breaks that correspondence.
        float[] boyIx = {254, 254, 254, 255, 260, 258, 258, 258, 258, 258, 257, 257, 257, 256, 256, 256, 255, 255, 254, 253, 253, 253, 251, 251, 248, 247, 246};
        float[] boyIy = {260, 266, 270, 274, 277, 279, 281, 283, 284, 285, 286, 287, 287, 287, 287, 287, 287, 286, 285, 284, 283, 280, 278, 274, 270, 264, 256};
        // boy is the only preset built with the full constructor, so it alone has a non-default
        // layer and offsets. The eyes and brows locals are used only here, because later presets
        // build their own lists.
        boy = new CharacterStyle("kozi3d_boy", 0, 270, 990, boyBody, eyes, brows,
            new Landmarks(271, 254, 349, 246, 287, 314, 5.5f, boyIx, boyIy, 249, 224),
            302.5f, 199, 45.5f, new float[] {90, 0, 520, 430}, 5, 21, 161);

        // boyLaughBody has only five Regions. boyLaugh also passes empty eye and brow lists.
        List<Region> boyLaughBody = CollectionsKt.listOf(new Region[] {
            new Region(11,0, 540, 150, 6, 345, 25, 735, 25, 735, 265, 345, 265),
            new Region(12,1, 575, 455, 10, 560, 360, 600, 300, 700, 280, 760, 135, 900, 130, 905, 350, 800, 365, 720, 380, 650, 420, 600, 450),
            new Region(13,1, 585, 545, 10, 560, 470, 650, 460, 740, 470, 770, 380, 970, 360, 975, 600, 860, 610, 700, 600, 600, 620, 560, 560),
            new Region(2,1, 390, 440, 10, 25, 170, 120, 110, 250, 110, 330, 140, 360, 200, 410, 290, 410, 360, 395, 420, 330, 450, 230, 465, 150, 470, 70, 480, 55, 400, 30, 300),
            new Region(1,0, 440, 600, 40, 230, 420, 380, 400, 560, 420, 600, 600, 470, 650, 240, 640)
        });
        // Both arrays hold 36 values. The Landmarks correspondence holds here: 344 is the first Ix
        // value, 336 the last, and 396 the largest Iy value.
        float[] boyLaughIx = {344, 343, 342, 342, 343, 342, 342, 340, 339, 338, 337, 336, 335, 334, 333, 332, 331, 332, 330, 329, 327, 325, 323, 321, 319, 317, 315, 313, 309, 307, 307, 308, 312, 318, 326, 336};
        float[] boyLaughIy = {358, 364, 368, 372, 375, 378, 381, 383, 385, 387, 389, 390, 391, 392, 393, 394, 395, 396, 396, 396, 396, 394, 394, 393, 393, 392, 390, 390, 389, 386, 385, 383, 381, 380, 376, 374};
        // The short constructor gives layer -1 and zero offsets. The width 420 and height 650
        // differ from the 270 width used by boy, girl and girlAngry.
        boyLaugh = new CharacterStyle("kozi3d_boy_laugh", 2, 420, 650, boyLaughBody, CollectionsKt.emptyList(), CollectionsKt.emptyList(),
            new Landmarks(269, 344, 374, 336, 396, 412, 2, boyLaughIx, boyLaughIy, 247, 285),
            286, 288, 47, new float[] {20, 90, 480, 520});

        // girlBody has ten Regions, the most of any body here. It includes a (10,2) Region that no
        // other directly built body contains.
        List<Region> girlBody = CollectionsKt.listOf(new Region[] {
            new Region(8,7, 455, 335, 7, 445, 300, 490, 272, 510, 285, 578, 310, 578, 345, 530, 362, 470, 362, 448, 345),
            new Region(7,6, 408, 462, 8, 395, 445, 440, 330, 470, 335, 450, 420, 425, 470, 395, 470),
            new Region(5,4, 225, 490, 6, 228, 468, 300, 470, 305, 505, 285, 532, 235, 530, 222, 500),
            new Region(4,3, 128, 445, 8, 118, 420, 160, 430, 235, 470, 232, 510, 200, 512, 125, 470),
            new Region(3,1, 185, 380, 10, 150, 360, 205, 350, 215, 420, 175, 440, 130, 445, 140, 400),
            new Region(6,1, 392, 390, 10, 372, 375, 412, 380, 425, 440, 410, 475, 380, 470, 368, 420),
            new Region(10,2, 150, 135, 22, 25, 190, 45, 142, 100, 128, 140, 145, 182, 160, 195, 220, 200, 280, 190, 370, 120, 372, 50, 335, 28, 265),
            new Region(2,1, 306, 320, 10, 110, 30, 200, 0, 300, 10, 360, 60, 390, 130, 395, 220, 395, 300, 370, 350, 330, 312, 310, 318, 270, 305, 235, 290, 200, 300, 190, 200, 170, 90),
            new Region(9,0, 275, 975, 6, 262, 860, 345, 860, 390, 900, 430, 940, 430, 985, 262, 985),
            new Region(1,0, 300, 560, 45, 155, 330, 260, 318, 350, 322, 410, 385, 400, 520, 230, 530, 170, 500, 150, 420)
        });
        List<Box> girlEyes = CollectionsKt.listOf(new Box[] {new Box(257, 199, 26.5f, 23, -1), new Box(335.5f, 180.5f, 20.5f, 23.5f, 1)});
        List<Line> girlBrows = CollectionsKt.listOf(new Line[] {new Line(268, 145, 236, 141), new Line(306, 133, 342, 138)});
        // Both arrays hold 23 values. 243 is the first Ix value, 230 the last, and 270 the largest
        // Iy value, matching the Landmarks arguments below.
        float[] girlIx = {243, 243, 243, 247, 246, 245, 244, 244, 243, 243, 242, 241, 241, 240, 240, 240, 238, 238, 237, 236, 234, 233, 230};
        float[] girlIy = {245, 251, 255, 258, 261, 263, 265, 267, 268, 269, 269, 270, 270, 270, 270, 269, 268, 267, 266, 264, 260, 256, 248};
        // girl uses the short constructor, with type 1 and height 985 rather than boy's 990.
        girl = new CharacterStyle("kozi3d_girl", 1, 270, 985, girlBody, girlEyes, girlBrows,
            new Landmarks(277, 243, 343, 230, 270, 297, 6, girlIx, girlIy, 255, 208),
            296, 190, 39, new float[] {60, 0, 520, 430});

        // girlAngry builds all its lists inline. It has two eye Boxes but an empty brow list and
        // an argument-free Landmarks.
        girlAngry = new CharacterStyle("kozi3d_girl_angry", 3, 270, 990, CollectionsKt.listOf(new Region[] {
            new Region(11,0, 465, 210, 6, 405, 95, 500, 95, 540, 230, 530, 340, 450, 340, 405, 220),
            new Region(5,4, 185, 475, 7, 172, 410, 230, 400, 252, 430, 250, 490, 215, 505, 178, 490),
            new Region(8,7, 400, 480, 7, 380, 410, 440, 400, 458, 440, 450, 490, 400, 500, 380, 470),
            new Region(4,3, 125, 500, 8, 112, 470, 170, 440, 200, 470, 185, 510, 140, 540, 110, 520),
            new Region(7,6, 370, 520, 8, 350, 470, 395, 455, 420, 490, 400, 540, 365, 545, 345, 510),
            new Region(3,1, 160, 420, 10, 125, 400, 180, 390, 185, 450, 150, 500, 115, 500, 115, 450),
            new Region(6,1, 370, 415, 10, 345, 400, 395, 400, 400, 460, 375, 520, 345, 520, 338, 460),
            new Region(2,1, 310, 375, 10, 40, 180, 100, 30, 200, 0, 330, 10, 390, 60, 430, 150, 440, 250, 430, 340, 380, 380, 310, 372, 240, 380, 200, 400, 130, 410, 50, 370, 30, 280),
            new Region(1,0, 260, 600, 45, 125, 380, 250, 370, 400, 375, 410, 480, 370, 570, 140, 570, 115, 480)
        }), CollectionsKt.listOf(new Box[] {new Box(257.5f, 277, 29, 19.5f, -1), new Box(356.5f, 272, 28.5f, 19.5f, 1)}), CollectionsKt.emptyList(), new Landmarks(),
            307, 274.5f, 49.5f, new float[] {40, 0, 540, 470});

        // Each preset from here on comes from ExamUtils.buildFace while this class is still
        // initializing. On the initializing thread, any code reached from that call that reads
        // these static fields sees the four presets assigned above and null for any assigned
        // later.
        List<Box> hipsEyes = CollectionsKt.listOf(new Box[] {new Box(168.5f, 202, 29, 26.5f, -1), new Box(256.5f, 198.5f, 19, 22, 1)});
        List<Line> hipsBrows = CollectionsKt.listOf(new Line[] {new Line(184, 146, 137, 169), new Line(251, 141, 282, 151)});
        // These arrays hold 30 values each, against 27 for boy and 43 for sit, so code reading
        // Ix/Iy arrays cannot assume a fixed length.
        float[] hipsIx = {254, 255, 255, 261, 260, 259, 258, 258, 258, 258, 257, 257, 257, 256, 256, 256, 255, 255, 254, 254, 253, 253, 252, 251, 251, 250, 250, 246, 245, 244};
        float[] hipsIy = {262, 266, 269, 272, 275, 277, 278, 280, 282, 283, 283, 284, 284, 285, 285, 285, 284, 284, 283, 283, 282, 280, 279, 277, 275, 272, 269, 266, 261, 256};
        // For the buildFace styles, this block supplies only the name, one number, the eyes, the
        // brows and the Landmarks. Every other field is set inside ExamUtils.buildFace.
        boyHips = ExamUtils.buildFace("kozi3d_boy_hips", 590, hipsEyes, hipsBrows,
            new Landmarks(180, 254, 267, 244, 285, 303, 5, hipsIx, hipsIy, 158, 222));

        List<Box> sitEyes = CollectionsKt.listOf(new Box[] {new Box(367, 311, 43, 41, -1), new Box(506, 273, 39, 38, 1)});
        List<Line> sitBrows = CollectionsKt.listOf(new Line[] {new Line(383, 212, 305, 245), new Line(447, 190, 525, 180)});
        // Both arrays hold 43 values. 383, 348 and 425 match the second, fourth and fifth
        // Landmarks arguments below.
        float[] sitIx = {383, 383, 384, 384, 384, 391, 387, 386, 385, 384, 384, 383, 382, 381, 381, 380, 379, 379, 378, 377, 376, 375, 375, 374, 373, 372, 371, 370, 369, 368, 367, 366, 364, 364, 362, 361, 360, 360, 355, 353, 351, 348, 348};
        float[] sitIy = {387, 391, 394, 398, 401, 404, 406, 409, 411, 413, 415, 417, 418, 419, 421, 422, 422, 423, 424, 424, 425, 425, 425, 425, 425, 425, 424, 424, 423, 422, 421, 420, 419, 417, 414, 412, 409, 406, 400, 394, 386, 375, 349};
        boySit = ExamUtils.buildFace("kozi3d_boy_sit", 715, sitEyes, sitBrows,
            new Landmarks(400, 383, 526, 348, 425, 450, 5, sitIx, sitIy, 378, 326));

        // The think, sad and laugh variants built with buildFace pass null for the Landmarks,
        // where girlAngry passes new Landmarks(). The null goes to ExamUtils.buildFace unchanged.
        boyThink = ExamUtils.buildFace("kozi3d_boy_think", 585, CollectionsKt.listOf(new Box[] {new Box(159.5f, 206.5f, 30, 27, -1), new Box(249.5f, 187, 27, 26.5f, 1)}),
            CollectionsKt.listOf(new Line[] {new Line(165, 151, 121, 176), new Line(216, 127, 267, 142)}), null);
        // cheerIx and cheerIy hold 33 values each; 253, 242 and 290 match the Landmarks arguments.
        List<Box> cheerEyes = CollectionsKt.listOf(new Box[] {new Box(263, 205, 30.5f, 26.5f, -1), new Box(360.5f, 195, 26, 27, 1)});
        List<Line> cheerBrows = CollectionsKt.listOf(new Line[] {new Line(289, 151, 236, 160), new Line(338, 143, 385, 150)});
        float[] cheerIx = {253, 253, 254, 255, 255, 259, 258, 259, 259, 258, 258, 258, 258, 257, 257, 257, 257, 256, 256, 255, 255, 254, 254, 253, 252, 252, 251, 250, 247, 245, 244, 242, 242};
        float[] cheerIy = {257, 263, 268, 272, 275, 278, 280, 283, 284, 286, 288, 289, 289, 290, 290, 290, 290, 290, 290, 289, 289, 288, 286, 285, 283, 281, 278, 275, 271, 267, 262, 256, 248};
        boyCheer = ExamUtils.buildFace("kozi3d_boy_cheer", 580, cheerEyes, cheerBrows,
            new Landmarks(271, 253, 367, 242, 290, 312, 5, cheerIx, cheerIy, 249, 220));
        boySad = ExamUtils.buildFace("kozi3d_boy_sad", 590, CollectionsKt.listOf(new Box[] {new Box(163.5f, 248.5f, 31, 27, -1), new Box(260, 228.5f, 27.5f, 26, 1)}),
            CollectionsKt.listOf(new Line[] {new Line(180, 186, 128, 218), new Line(221, 173, 277, 190)}), null);
        List<Box> angryEyes = CollectionsKt.listOf(new Box[] {new Box(171, 240, 36, 22.5f, -1), new Box(257.5f, 224, 37, 26, 1)});
        List<Line> angryBrows = CollectionsKt.listOf(new Line[] {new Line(204, 218, 128, 205), new Line(226, 214, 292, 181)});
        // Both arrays hold 24 values. Here the first Ix value 300 is the largest, and 321 is the
        // largest Iy value, again matching the second and fifth Landmarks arguments.
        float[] angryIx = {300, 294, 292, 292, 290, 289, 288, 288, 287, 286, 286, 285, 284, 283, 283, 282, 283, 283, 283, 285, 284, 285, 289, 295};
        float[] angryIy = {316, 319, 321, 321, 321, 321, 320, 320, 319, 318, 315, 313, 313, 313, 312, 313, 314, 314, 314, 314, 314, 315, 311, 311};
        boyAngry = ExamUtils.buildFace("kozi3d_boy_angry", 590, angryEyes, angryBrows,
            new Landmarks(194, 300, 263, 295, 321, 335, 5, angryIx, angryIy, 172, 260));
        List<Box> girlHipsEyes = CollectionsKt.listOf(new Box[] {new Box(233.8f, 228.8f, 26.3f, 23.8f, -1), new Box(318.8f, 217.5f, 23.8f, 20, 1)});
        List<Line> girlHipsBrows = CollectionsKt.listOf(new Line[] {new Line(255, 174, 208, 190), new Line(286, 155, 335, 167)});
        // Both hold 26 values; 274, 261 and 301 reappear as the second, fourth and fifth Landmarks
        // arguments.
        float[] girlHipsIx = {274, 274, 275, 277, 278, 277, 277, 276, 276, 276, 275, 275, 274, 272, 272, 271, 270, 270, 269, 268, 267, 267, 267, 265, 263, 261};
        float[] girlHipsIy = {276, 281, 285, 289, 291, 293, 296, 297, 299, 299, 300, 301, 301, 301, 301, 301, 301, 300, 299, 298, 296, 294, 290, 287, 282, 275};
        girlHips = ExamUtils.buildFace("kozi3d_girl_hips", 530, girlHipsEyes, girlHipsBrows,
            new Landmarks(248, 274, 323, 261, 301, 318, 5, girlHipsIx, girlHipsIy, 226, 239));
        List<Box> girlSitEyes = CollectionsKt.listOf(new Box[] {new Box(377, 357, 38, 35, -1), new Box(504, 330, 36, 30, 1)});
        List<Line> girlSitBrows = CollectionsKt.listOf(new Line[] {new Line(412, 268, 352, 280), new Line(446, 245, 522, 240)});
        // Both hold 32 values; 430, 402 and 457 reappear as the second, fourth and fifth Landmarks
        // arguments.
        float[] girlSitIx = {430, 430, 431, 433, 435, 432, 431, 430, 429, 429, 428, 427, 426, 425, 424, 424, 423, 423, 421, 420, 419, 418, 417, 416, 415, 414, 413, 412, 409, 407, 404, 402};
        float[] girlSitIy = {432, 435, 438, 441, 443, 445, 447, 449, 451, 453, 454, 455, 456, 456, 457, 457, 457, 457, 457, 456, 456, 455, 454, 453, 451, 449, 446, 443, 438, 432, 425, 412};
        // girlSit passes 760, the largest number given to buildFace in this block.
        girlSit = ExamUtils.buildFace("kozi3d_girl_sit", 760, girlSitEyes, girlSitBrows,
            new Landmarks(419, 430, 512, 402, 457, 478, 5, girlSitIx, girlSitIy, 397, 380));
        girlThink = ExamUtils.buildFace("kozi3d_girl_think", 540, CollectionsKt.listOf(new Box[] {new Box(254, 234, 29, 26, -1), new Box(336, 208, 24, 25, 1)}),
            CollectionsKt.listOf(new Line[] {new Line(264, 181, 220, 200), new Line(293, 152, 341, 150)}), null);
        List<Box> girlCheerEyes = CollectionsKt.listOf(new Box[] {new Box(277.5f, 237.5f, 27.5f, 25, -1), new Box(365, 223.8f, 25, 23.8f, 1)});
        List<Line> girlCheerBrows = CollectionsKt.listOf(new Line[] {new Line(291, 176, 252, 192), new Line(331, 155, 377, 163)});
        // Both hold 28 values; 283, 267 and 314 reappear as the second, fourth and fifth Landmarks
        // arguments.
        float[] girlCheerIx = {283, 284, 284, 287, 287, 285, 285, 285, 285, 284, 283, 283, 282, 282, 281, 281, 280, 279, 278, 278, 277, 276, 275, 275, 275, 270, 269, 267};
        float[] girlCheerIy = {287, 292, 296, 299, 302, 304, 306, 309, 310, 311, 312, 313, 313, 314, 314, 314, 313, 313, 312, 312, 310, 309, 306, 304, 299, 295, 288, 278};
        girlCheer = ExamUtils.buildFace("kozi3d_girl_cheer", 555, girlCheerEyes, girlCheerBrows,
            new Landmarks(292, 283, 373, 267, 314, 335, 5, girlCheerIx, girlCheerIy, 270, 245));
        girlSad = ExamUtils.buildFace("kozi3d_girl_sad", 545, CollectionsKt.listOf(new Box[] {new Box(251, 252, 26, 22.5f, -1), new Box(335, 234, 23, 21, 1)}),
            CollectionsKt.listOf(new Line[] {new Line(262, 194, 217, 227), new Line(297, 182, 347, 190)}), null);
        // girlLaugh goes through buildFace with two eye Boxes and two brow Lines, whereas boyLaugh
        // is built directly with empty lists.
        girlLaugh = ExamUtils.buildFace("kozi3d_girl_laugh", 545, CollectionsKt.listOf(new Box[] {new Box(268, 232, 26, 14, -1), new Box(360, 196, 22, 13, 1)}),
            CollectionsKt.listOf(new Line[] {new Line(275, 160, 232, 172), new Line(313, 147, 352, 142)}), null);
    }

}
