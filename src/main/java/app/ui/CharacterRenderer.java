/*
 * Draws an animated cartoon figure onto a DrawContext, either from bitmap skeleton art or from
 * vector shapes built in code. updatePose writes 28 pose channels into targetValues from mood,
 * phase, gesture counters and speech inputs, and the constructor copies them into poseValues,
 * which the drawing code reads. drawScene picks a bitmap style for the current mood, builds and
 * caches a SkeletonRenderer per style name, cross-fades from the previous style, and maps the pose
 * onto its bones through applyPoseTransform. When no art is found it draws legs, shoes, shirt,
 * torso, arms, head and effects itself. All drawing shares the two scratch paths mainPath and
 * auxPath, so each helper clears and rebuilds them, and a caller that still needs a shape must
 * rebuild it after calling a helper.
 */
package app.ui;

import android.graphics.Paint;

import java.util.HashMap;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class CharacterRenderer {
   /**
    * Has 28 entries, matching the length of poseValues and targetValues; bodyAngles and bodyScales
    * below have the same count.
    */
   public static final float[] bodySizes = new float[]{16.0F, 6.0F, 8.0F, 9.0F, 9.0F, 20.0F, 12.0F, 8.0F, 10.0F, 10.0F, 12.0F, 10.0F, 18.0F, 12.0F, 16.0F, 12.0F, 32.0F, 12.0F, 14.0F, 6.0F, 5.0F, 9.0F, 9.0F, 9.0F, 9.0F, 28.0F, 6.0F, 6.0F};
   public static final float[] bodyAngles = new float[]{220.0F, 60.0F, 0.0F, 120.0F, 90.0F, 200.0F, 160.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 110.0F, 80.0F, 110.0F, 80.0F, 0.0F, 40.0F, 40.0F};
   public static final float[] bodyScales = new float[]{0.55F, 0.7F, 1.0F, 0.7F, 0.45F, 0.6F, 0.4F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.62F, 0.5F, 0.62F, 0.5F, 1.0F, 0.9F, 0.9F};
   /**
    * Five gradient stops paired with the five-colour arrays (outlineColors, hairColors,
    * skinColors, shadeColors, whiteColors) in drawCapsule and in the shoe, shirt, neck and torso
    * fills.
    */
   public static final float[] strokeStops5 = new float[]{0.0F, 0.2F, 0.5F, 0.84F, 1.0F};
   /**
    * Five packed colours used for the limb capsules and the neck fill.
    */
   public static final int[] outlineColors;
   /**
    * Five colours used for sleeves, shoes and the torso fill.
    */
   public static final int[] hairColors;
   /**
    * Shirt colours when male is false; shadeColors on the next line are used when it is true.
    */
   public static final int[] skinColors;
   public static final int[] shadeColors;
   /**
    * Sock colours, filled across the sock with strokeStops5.
    */
   public static final int[] whiteColors;
   public static final float[] gradientStops4;
   public static final int[] noseColors;
   public static final int[] blushColors;
   public static final int[] glowColors;
   public static final int[] tearColors;
   /**
    * Stops for cheekColors, the radial fill of the face outline.
    */
   public static final float[] gradientStops4b;
   public static final int[] cheekColors;
   /**
    * Stops for bubbleColors, the vertical fill of the open eye.
    */
   public static final float[] gradientStops4c;
   public static final int[] bubbleColors;
   /**
    * Stops for shineColors, the radial fill of the iris.
    */
   public static final float[] gradientStops4d;
   public static final int[] shineColors;
   /**
    * Stops for sparkleColors, used for the shoe badge disc and the toe cap.
    */
   public static final float[] gradientStops4e;
   public static final int[] sparkleColors;
   /**
    * Three stops for bellyColors, the vertical fill of the shoe sole.
    */
   public static final float[] gradientStops3;
   public static final int[] bellyColors;
   /**
    * Three stops for the hem bands; sleeveShadeColors is chosen when male is true, sleeveColors
    * otherwise.
    */
   public static final float[] gradientStops3b;
   public static final int[] sleeveColors;
   public static final int[] sleeveShadeColors;
   /**
    * Three stops for capColors, the cap brim drawn when male is false.
    */
   public static final float[] gradientStops3c;
   public static final int[] capColors;
   /**
    * Four stops for darkColors: back hair, side locks, tuft, hair spikes and cap badge.
    */
   public static final float[] gradientStops4f;
   public static final int[] darkColors;
   /**
    * Four stops for tailColors: the hair bow, the cap crown and its top button.
    */
   public static final float[] gradientStops4g;
   public static final int[] tailColors;
   /**
    * Four stops for hatColors, the radial fill of the front hair when male is true.
    */
   public static final float[] gradientStops4h;
   public static final int[] hatColors;
   /**
    * Five rows of three floats each.
    */
   public static final float[][] penPaths;

   static {
      // Each colour array is built by ExamUtils.toIntArray from long literals; every stops array
      // has the same length as the colour arrays it is paired with, as the gradient helpers take
      // them in pairs.
      outlineColors = ExamUtils.toIntArray(4294960335L, 4294628018L, 4293966484L, 4292515955L, 4293306758L);
      hairColors = ExamUtils.toIntArray(4287028367L, 4284269672L, 4282231371L, 4280779834L, 4281570890L);
      skinColors = ExamUtils.toIntArray(4287995054L, 4286218644L, 4284508026L, 4282665561L, 4283652716L);
      shadeColors = ExamUtils.toIntArray(4286548395L, 4284705934L, 4283060848L, 4281547349L, 4282402916L);
      whiteColors = ExamUtils.toIntArray(4294967295L, 4294967295L, 4293980661L, 4291678427L, 4292862441L);
      gradientStops4 = new float[]{0.0F, 0.45F, 0.8F, 1.0F};
      noseColors = ExamUtils.toIntArray(4294960852L, 4294495401L, 4293636234L, 4292252784L);
      blushColors = ExamUtils.toIntArray(4294958278L, 4294229146L, 4293238396L, 4291854946L);
      glowColors = ExamUtils.toIntArray(4294958276L, 4294228376L, 4293238395L, 4292184679L);
      tearColors = ExamUtils.toIntArray(4294629052L, 4294032536L, 4293108350L, 4292185707L);
      gradientStops4b = new float[]{0.0F, 0.42F, 0.8F, 1.0F};
      cheekColors = ExamUtils.toIntArray(4294962912L, 4294628275L, 4293965713L, 4292646513L);
      gradientStops4c = new float[]{0.0F, 0.32F, 0.62F, 1.0F};
      bubbleColors = ExamUtils.toIntArray(4291411126L, 4294242802L, 4294967295L, 4293913328L);
      gradientStops4d = new float[]{0.0F, 0.45F, 0.8F, 1.0F};
      shineColors = ExamUtils.toIntArray(4293045862L, 4290082613L, 4285809434L, 4282195978L);
      gradientStops4e = new float[]{0.0F, 0.4F, 0.8F, 1.0F};
      sparkleColors = ExamUtils.toIntArray(4294967295L, 4294243832L, 4292467683L, 4290757326L);
      gradientStops3 = new float[]{0.0F, 0.5F, 1.0F};
      bellyColors = ExamUtils.toIntArray(4294967295L, 4294046454L, 4292073183L);
      gradientStops3b = new float[]{0.0F, 0.45F, 1.0F};
      sleeveColors = ExamUtils.toIntArray(4288324019L, 4286416022L, 4283784043L);
      sleeveShadeColors = ExamUtils.toIntArray(4286943408L, 4285297812L, 4282600038L);
      gradientStops3c = new float[]{0.0F, 0.55F, 1.0F};
      capColors = ExamUtils.toIntArray(4283283802L, 4281308224L, 4280183593L);
      gradientStops4f = new float[]{0.0F, 0.35F, 0.75F, 1.0F};
      darkColors = ExamUtils.toIntArray(4290347353L, 4287255858L, 4284364317L, 4282327826L);
      gradientStops4g = new float[]{0.0F, 0.38F, 0.78F, 1.0F};
      tailColors = ExamUtils.toIntArray(4288407715L, 4283941219L, 4281637194L, 4280447534L);
      gradientStops4h = new float[]{0.0F, 0.4F, 0.78F, 1.0F};
      hatColors = ExamUtils.toIntArray(4290808418L, 4287518773L, 4285152802L, 4283050517L);
      penPaths = new float[][]{{1.0F, 0.0F, 0.0F}, {0.3F, 0.8F, 0.0F}, {0.12F, 1.0F, 0.0F}, {0.08F, 0.0F, 0.9F}, {0.35F, 0.0F, 0.6F}};
   }

   /**
    * Vertical gaze input; updatePose copies it into channel 9, scaled in some moods, and drawEye
    * moves the iris 4.5 units per unit of that channel.
    */
   public float lookY;
   /**
    * Clock for the current happy gesture: its sine drives the raised-hand swings, gesture 2
    * divides it by 1.1 to step through crouch, jump and landing, and gesture 4 switches gaze side
    * once it reaches 1.1.
    */
   public float gestureTime;
   /**
    * Rotates the back hair in drawHead by −0.9 degrees per unit and adds −0.2 per unit to skeleton
    * angle 10, which is then clamped to ±2.5.
    */
   public float swing;
   public float swingVelocity;
   public float swingTarget;
   /**
    * Hand shape for the right hand, reset to 0 by every updatePose and passed to drawBody as
    * handPose: 0 draws a palm with four short fingers, 4 a palm with four long spread fingers, 1
    * to 3 a closed palm with knuckles, where 2 adds a straight finger and 3 an upward thumb.
    */
   public int rightArmMode;
   /**
    * Same codes as rightArmMode, for the left hand.
    */
   public int leftArmMode;
   /**
    * Chooses the arm layout in mood ordinal 2: 0 moves only the right forearm, 1 also raises a
    * pointing left hand (mode 2), any other value swings both forearms in opposite directions.
    */
   public int talkGesture;
   /**
    * Extra vertical head offset: added to the head translation in the vector path and, scaled by
    * 0.96, to skeleton offset 2.
    */
   public float armPosition;
   /**
    * Maps a style name to its BitmapInfo through apply2; a null result, or a null map, makes
    * drawScene fall back to the base style or to the vector drawing.
    */
   public ReplyHandler2 assetMap;
   /**
    * Style shown by the last drawScene that found art; a change moves the old value into
    * previousPose and restarts transitionProgress.
    */
   public CharacterStyle currentPose;
   /**
    * Style being faded out; drawn only while transitionProgress is below 1.
    */
   public CharacterStyle previousPose;
   public boolean active;
   /**
    * Counts as speaking in drawScene while lastIndex is negative, even when intensity is low.
    */
   public boolean hasFocus;
   public float elapsed;
   /**
    * Second clock read modulo fixed periods: 3.4 for the sigh, 2.6 and 0.9 for the fist shake and
    * stomp, 2.4 for the falling drop, and scaled by 0.75 for the rising HA words.
    */
   public float wobble;
   /**
    * Speech level. Above 0.04 it marks the figure as speaking; updatePose turns it into talkBlend
    * = min(1, 2.2 × intensity), so about 0.455 or more applies the mouth inputs fully.
    */
   public float intensity;
   /**
    * Mouth inputs read by updatePose: mouthRound adds to the opening and narrows the width,
    * mouthWide widens it, and mouthOpen sets the opening.
    */
   public float mouthRound;
   public float mouthWide;
   /**
    * Output of updatePose, talkBlend × mouthRound, passed to the skeleton as stretch and folded
    * into heat.
    */
   public float mouthPucker;
   public float talkTime;
   /**
    * isCheerful needs this above 20 before the sitting style is chosen.
    */
   public float happyTime;
   /**
    * Any positive value switches mood ordinal 1 to a raised-arm pose and turns on the rising arcs
    * in drawEffects.
    */
   public float smileLevel;
   public float level;
   public float lookX;
   public boolean male;
   /**
    * FULL frames the whole body with ground shadows; any other value crops to the style's
    * bodyParts box, or to head and shoulders in the vector path.
    */
   public Framing quality;
   /**
    * Its ordinal selects the pose in updatePose, the style in drawScene and the extras in
    * drawEffects and drawAccessory; updatePose throws for an ordinal outside 0 to 7.
    */
   public Mood mood;
   /**
    * Starts at −1; with hasFocus set, a negative value counts as speaking.
    */
   public float lastIndex;
   public final float[] headAngles;
   public final kotlin.random.Random rng;
   /**
    * Main animation clock; every idle sway and effect is a sine of it or a fraction of it taken
    * modulo 1.
    */
   public float phase;
   public final float[] torsoAngles;
   /**
    * Default opening input, 0.5, used by the speech blend in updatePose.
    */
   public float mouthOpen;
   /**
    * Mouth width factor written by updatePose and passed to the skeleton; it stays 1 when
    * talkBlend is 0.
    */
   public float mouthScale;
   public float blinkInterval;
   public float blinkTimer;
   /**
    * Multiplies pose channel 12 in drawEye and sets eye closure in applyPoseTransform; 1 is fully
    * open.
    */
   public float eyeOpenness;
   public float targetEyeOpenness;
   /**
    * Gesture in mood ordinal 0: 1 waves a raised open right hand, 2 jumps, 3 raises a closed right
    * hand, 4 looks from side to side, and 0 adds nothing and is what isCheerful requires. Starts
    * at 1.
    */
   public int happyGesture;
   public float nextGestureTime;
   /**
    * Current pose, 28 channels: 0 body height (negative is higher), 1 body turn in degrees, 2
    * breathing, 3 chest drop, 4 head tilt, 5 and 6 head offset, 7 face shift, 8 and 9 gaze, 10 and
    * 11 brow height and tilt, 12 eye open, 13 lid slant, 14 squint, 15 smile, 16 mouth open, 17
    * mouth width, 18 teeth, 19 cheek glow, 20 face flush, 21 to 24 right then left upper and lower
    * arm angles, 25 foot tap, 26 hip sway, 27 hip tilt.
    */
   public final float[] poseValues;
   /**
    * Goal pose rebuilt from scratch by each updatePose, with the same channel layout as
    * poseValues.
    */
   public final float[] targetValues;
   public final float[] scratchHeightValues;
   /**
    * Scratch path shared by every drawing method; each use clears length first, and drawCapsule,
    * drawStroke, drawStar, drawLashes and drawHat all overwrite it.
    */
   public final PathBuilder mainPath;
   /**
    * Second scratch path, used for shading and detail while mainPath still holds an outline, often
    * the active clip shape.
    */
   public final PathBuilder auxPath;
   /**
    * Cache of SkeletonRenderer per style name, filled by getCharacterFor and read by drawScene for
    * the art size.
    */
   public final HashMap instances;
   /**
    * Cross-fade amount from previousPose to currentPose, 0 to 1; drawScene resets it to 0 on a
    * style change, or to 1 for the first style.
    */
   public float transitionProgress;
   /**
    * Leg joints for the vector path, six floats per leg: hip x and y, knee x and y, foot x and y;
    * slots 0 to 5 hold the left leg (side −1).
    */
   public final float[] faceAngles;
   /**
    * Neck top in body coordinates, written during drawScene and read afterwards by isLegClear and
    * the head placement, so it must be set before those run.
    */
   public float hatY;
   /**
    * Light direction (−0.6, −0.8) expressed in the current hand's rotated and mirrored frame;
    * drawBody sets it before drawing a hand, and drawStroke and drawHat shift highlights along it.
    */
   public float dirX;
   public float dirY;

   public CharacterRenderer(boolean male, int seed) {
      this.male = male;
      this.quality = Framing.FULL;
      this.mood = Mood.HAPPY;
      this.lastIndex = -1.0F;
      this.headAngles = new float[3];
      // The random generator is seeded from the given seed.
      this.rng = kotlin.random.RandomKt.Random(seed);
      // Starting phase in [0, 10), so each seed begins the animation at a different point.
      this.phase = this.rng.nextFloat() * 10.0F;
      this.torsoAngles = new float[3];
      this.mouthOpen = 0.5F;
      this.mouthScale = 1.0F;
      this.blinkInterval = 1.5F;
      this.blinkTimer = -1.0F;
      this.eyeOpenness = 1.0F;
      this.targetEyeOpenness = 1.0F;
      this.happyGesture = 1;
      this.nextGestureTime = 5.0F;
      // The pose arrays exist before updatePose writes targetValues; mood, phase and happyGesture
      // are already set above because updatePose reads them.
      this.poseValues = new float[28];
      this.targetValues = new float[28];
      this.scratchHeightValues = new float[28];
      this.mainPath = new PathBuilder();
      this.auxPath = new PathBuilder();
      // updatePose fills only targetValues and the arm modes; the copy on the next line makes the
      // first drawn frame match the goal pose rather than all zeros.
      this.updatePose();
      ArraysKt.copyInto(this.targetValues, this.poseValues, 0, 0, this.targetValues.length);
      this.instances = new HashMap<>();
      this.transitionProgress = 1.0F;
      this.faceAngles = new float[12];
      // Initial neck top and light direction, used until drawScene and drawBody compute them.
      this.hatY = -368.0F;
      this.dirX = -0.6F;
      this.dirY = -0.8F;
   }

   // Builds a tapered limb outline from (startX, startY) to (endX, endY) with rounded caps.
   public static void addTailOutline(PathBuilder path, float startX, float startY, float startWidth, float endX, float endY, float endWidth, float bulgeLeft, float bulgeRight) {
      // Length is floored at 0.001 so coincident points don't divide by zero; the unit direction
      // then becomes (0, 0) and every offset collapses onto the end points.
      float dx = endX - startX;
      float dy = endY - startY;
      float length = Math.max(0.001F, (float)Math.sqrt(dy * dy + dx * dx));
      float ux = dx / length;
      float uy = dy / length;
      // (nx, ux) is the left normal, the direction turned a quarter turn. Worked example: start
      // (0, 0), end (0, 100), widths 20 and 10 give u = (0, 1), normal (−1, 0), left start (−10,
      // 0) and left end (−5, 100).
      float nx = -uy;
      float halfStart = startWidth / 2.0F;
      float halfEnd = endWidth / 2.0F;
      float halfMid = (halfStart + halfEnd) / 2.0F;
      float midX = (startX + endX) / 2.0F;
      float midY = (startY + endY) / 2.0F;
      // Clearing length discards whatever shape the shared path still held.
      path.length = 0;
      float startOffX = nx * halfStart;
      float startLeftX = startX + startOffX;
      float startOffY = ux * halfStart;
      float startLeftY = startY + startOffY;
      path.moveTo(startLeftX, startLeftY);
      float leftBulge = halfMid + bulgeLeft;
      float endOffX = nx * halfEnd;
      float endLeftX = endX + endOffX;
      float endOffY = ux * halfEnd;
      float endLeftY = endY + endOffY;
      // The side curve's control sits at the midpoint pushed out by the mean half-width plus
      // bulgeLeft, so a positive bulge swells the limb; in the example with bulgeLeft 1.5 it is
      // (−9, 50).
      path.quadTo(nx * leftBulge + midX, leftBulge * ux + midY, endLeftX, endLeftY);
      // The end cap passes through the tip end + u × halfEnd, (0, 105) in the example, with both
      // controls pushed 1.1 × halfEnd along u so the cap rounds out instead of coming to a point.
      float endCapX = endOffY * 1.1F;
      float endTipY = halfEnd * uy;
      float endCapY = endTipY * 1.1F;
      path.quadTo(endLeftX + endCapX, endLeftY + endCapY, endX + endOffY, endY + endTipY);
      float endRightX = endX - endOffX;
      float endRightY = endY - endOffY;
      path.quadTo(endCapX + endRightX, endRightY + endCapY, endRightX, endRightY);
      float rightBulge = halfMid + bulgeRight;
      float startRightX = startX - startOffX;
      float startRightY = startY - startOffY;
      // The right side returns to the start with bulgeRight, then the start cap reaches start − u
      // × halfStart, (0, −10) in the example, before closing at the left start.
      path.quadTo(midX - nx * rightBulge, midY - ux * rightBulge, startRightX, startRightY);
      float startCapX = startOffY * 1.1F;
      float startTipY = uy * halfStart;
      float startCapY = 1.1F * startTipY;
      path.quadTo(startRightX - startCapX, startRightY - startCapY, startX - startOffY, startY - startTipY);
      path.quadTo(startLeftX - startCapX, startLeftY - startCapY, startLeftX, startLeftY);
      path.append(4.0F);
   }

   /**
    * Builds a closed outline mirrored about x = 0, from a collar dip through shoulders and sides
    * to a wavy hem near y −225. Only the collar, shoulder and armpit-control points add offset, so
    * a positive offset lowers the neckline while the sides and hem stay put. drawScene fills it as
    * the torso and drawArm clips to it.
    */
   public static void addHeadOutline(PathBuilder path, float offset) {
      path.length = 0;
      float collarY = -372.0F + offset;
      path.moveTo(-17.0F, collarY);
      path.quadTo(0.0F, -356.0F + offset, 17.0F, collarY);
      float shoulderCtrlY = -370.0F + offset;
      float shoulderY = -364.0F + offset;
      path.quadTo(36.0F, shoulderCtrlY, 50.0F, shoulderY);
      float armpitCtrlY = offset + -358.0F;
      path.quadTo(61.0F, armpitCtrlY, 60.0F, -338.0F);
      path.quadTo(55.0F, -296.0F, 60.0F, -250.0F);
      path.quadTo(63.0F, -234.0F, 60.0F, -227.0F);
      path.quadTo(46.0F, -221.0F, 30.0F, -225.0F);
      path.quadTo(14.0F, -229.0F, 0.0F, -224.0F);
      path.quadTo(-14.0F, -220.0F, -30.0F, -224.0F);
      path.quadTo(-46.0F, -228.0F, -60.0F, -227.0F);
      path.quadTo(-63.0F, -234.0F, -60.0F, -250.0F);
      path.quadTo(-55.0F, -296.0F, -60.0F, -338.0F);
      path.quadTo(-61.0F, armpitCtrlY, -50.0F, shoulderY);
      path.quadTo(-36.0F, shoulderCtrlY, -17.0F, collarY);
      path.close();
   }

   // pass 1 skips the forearm and hand, pass 2 draws only them.
   public final void drawBody(DrawContext renderer, float side, float upperAngle, float lowerAngle, int handPose, float drop, int pass) {
      // Arm chain in body coordinates: the shoulder sits 48 units out from the centre, the upper
      // arm is 54 long and the forearm 52. Angles are degrees from straight down, mirrored by
      // side; upperAngle 90 with side 1 puts the elbow at (102, shoulderY).
      float shoulderX = side * 48.0F;
      float shoulderY = -352.0F - drop + this.poseValues[3];
      float elbowX = ExamUtils.sinDeg(upperAngle) * side * 54.0F + shoulderX;
      float elbowY = ExamUtils.cosDeg(upperAngle) * 54.0F + shoulderY;
      float handX = ExamUtils.sinDeg(lowerAngle) * side * 52.0F + elbowX;
      float handY = ExamUtils.cosDeg(lowerAngle) * 52.0F + elbowY;
      // The forearm is drawn first so the upper arm covers the elbow joint; pass 0 draws all three
      // parts.
      if (pass != 1) {
         this.drawCapsule(renderer, elbowX, elbowY, 23.0F, handX, handY, 18.0F, 2.5F, 0.5F, outlineColors);
      }

      PathBuilder detail = this.auxPath;
      PathBuilder outline = this.mainPath;
      if (pass != 2) {
         // drawCapsule builds its outline in a translated and rotated frame, so the next line
         // rebuilds the same upper-arm outline in this frame before it is used as a clip.
         this.drawCapsule(renderer, shoulderX, shoulderY, 29.0F, elbowX, elbowY, 23.0F, 1.5F, 1.5F, outlineColors);
         addTailOutline(this.mainPath, shoulderX, shoulderY, 29.0F, elbowX, elbowY, 23.0F, 1.5F, 1.5F);
         renderer.save2();
         renderer.clipPath2(outline);
         // A soft oval 30 units down the upper arm, shaded along the arm, adds a fold shadow that
         // the clip keeps inside the arm.
         float dirSin = ExamUtils.sinDeg(upperAngle) * side;
         float dirCos = ExamUtils.cosDeg(upperAngle);
         float shadeX = dirSin * 30.0F + shoulderX;
         float shadeY = dirCos * 30.0F + shoulderY;
         detail.length = 0;
         detail.addOval(dirSin * 6.0F + shadeX, dirCos * 6.0F + shadeY, 16.0F, 16.0F);
         renderer.fillPathWithLinearGradient(detail, shadeX, shadeY, dirSin * 14.0F + shadeX, dirCos * 14.0F + shadeY, ExamUtils.withAlpha(-12968428, 0.45F), ExamUtils.withAlpha(-12968428, 0.0F));
         renderer.restore2();
      }

      if (pass != 1) {
         // angle turns the hand frame so its +y axis points along the forearm, away from the
         // elbow; drawCapsule uses the same atan2(−dx, dy) form.
         float angle = (float)Math.atan2(-(ExamUtils.sinDeg(lowerAngle) * side), ExamUtils.cosDeg(lowerAngle));
         double angleRad = angle;
         float cos = (float)Math.cos(angleRad);
         float sin = (float)Math.sin(angleRad);
         // flip is +1 or −1 from the sign of this expression and mirrors the hand on x. dirX and
         // dirY are the light vector (−0.6, −0.8) rotated into the hand frame, with x mirrored by
         // flip.
         float flip = sin * -0.6F + -side * cos >= 0.0F ? 1.0F : -1.0F;
         this.dirX = (sin * -0.8F + -0.6F * cos) * flip;
         this.dirY = -0.8F * cos + sin * 0.6F;
         renderer.save2();
         // The hand is drawn at 1.1 times size from the wrist; from here coordinates are in the
         // hand frame.
         renderer.translate2(handX, handY);
         renderer.rotate2(angle * 180.0F / 3.1415927F);
         renderer.scale2(flip * 1.1F, 1.1F);
         if (handPose != 0) {
            if (handPose != 4) {
               // Modes 1, 2 and 3 draw a closed palm with knuckle ovals along y 17; mode 2 leaves
               // out the knuckle at x −9 and adds a straight finger, mode 3 adds a thumb.
               boolean pointing = handPose == 2;
               outline.length = 0;
               outline.moveTo(-11.0F, -2.0F);
               outline.lineTo(11.0F, -2.0F);
               outline.quadTo(15.0F, 6.0F, 14.0F, 15.0F);
               outline.quadTo(0.0F, 19.0F, -14.0F, 15.0F);
               outline.quadTo(-15.0F, 6.0F, -11.0F, -2.0F);
               outline.close();
               renderer.strokePath(outline, ExamUtils.withAlpha(-3965348, 0.45F), 1.6F);
               float palmShadeX = this.dirX * 7.0F;
               float palmShadeY = this.dirY * 7.0F + 7.0F;
               // The gradient centre moves 7 units along the light direction, and each knuckle's
               // 2.5 units.
               renderer.fillPathWithRadialGradientStops(this.mainPath, palmShadeX, palmShadeY, 22.0F, noseColors, gradientStops4);
               float[] fingerXs = new float[]{-9.0F, -3.0F, 3.0F, 9.0F};

               for(int finger = 0; finger < 4; ++finger) {
                  float fingerX = fingerXs[finger];
                  if (!pointing || !(fingerX < -5.0F)) {
                     outline.length = 0;
                     outline.addOval(fingerX, 17.0F, 4.8F, 4.8F);
                     renderer.strokePath(outline, ExamUtils.withAlpha(-3965348, 0.2F), 1.2F);
                     float tipX = this.dirX * 2.5F + fingerX;
                     float tipY = this.dirY * 2.5F + 17.0F;
                     renderer.fillPathWithRadialGradientStops(this.mainPath, tipX, tipY, 6.5F, noseColors, gradientStops4);
                  }
               }

               if (handPose == 2) {
                  this.drawSegmentAt(renderer, -6.0F, 14.0F, 0.0F, 22.0F);
               }

               if (handPose == 3) {
                  // The thumb end, (4, 7) plus (−sin × flip, −cos) × 20, is screen-up expressed in
                  // the hand frame, so the thumb points up whatever the forearm angle.
                  this.drawStroke(renderer, 4.0F, 7.0F, flip * -sin * 20.0F + 4.0F, -cos * 20.0F + 7.0F, 9.0F);
               } else {
                  this.drawStroke(renderer, 11.0F, 4.0F, 1.0F, 11.0F, 7.5F);
               }
            } else {
               // Mode 4: palm from drawHat, thumb, and four long fingers fanned from −22 to 21
               // degrees.
               this.drawStroke(renderer, 9.0F, 6.0F, 20.0F, 9.0F, 7.5F);
               this.drawHat(renderer);
               this.drawSegmentAt(renderer, -9.0F, 14.0F, -22.0F, 14.0F);
               this.drawSegmentAt(renderer, -3.0F, 16.0F, -7.0F, 16.5F);
               this.drawSegmentAt(renderer, 3.0F, 16.0F, 7.0F, 16.0F);
               this.drawSegmentAt(renderer, 8.5F, 14.0F, 21.0F, 13.0F);
            }
         } else {
            // Mode 0: palm from drawHat, thumb, and four short fingers fanned slightly outward.
            this.drawStroke(renderer, 9.0F, 4.0F, 13.0F, 14.0F, 7.5F);
            this.drawHat(renderer);
            this.drawSegmentAt(renderer, -7.5F, 15.0F, -3.0F, 9.5F);
            this.drawSegmentAt(renderer, -2.5F, 16.0F, -1.0F, 11.5F);
            this.drawSegmentAt(renderer, 2.5F, 16.0F, 1.0F, 11.0F);
            this.drawSegmentAt(renderer, 7.0F, 15.0F, 3.0F, 9.0F);
         }

         // Pointing while mood is TALK adds three rays fanned ±0.6 rad around the hand's +y axis
         // from (−6, 38), just past the finger tip at (−6, 36); pulse runs 0 to 1 with sin(7 ×
         // phase), lengthening the rays and raising their alpha from 0.5 to 1.
         if (handPose == 2 && this.mood == Mood.TALK) {
            float pulse = (float)Math.sin(this.phase * 7.0F) * 0.5F + 0.5F;

            for(int ray = -1; ray < 2; ++ray) {
               double rayAngle = ray * 0.6F;
               float raySin = (float)Math.sin(rayAngle);
               float rayCos = (float)Math.cos(rayAngle);
               detail.length = 0;
               float inner = pulse * 3.0F;
               detail.moveTo((inner + 14.0F) * raySin + -6.0F, (inner + 12.0F) * rayCos + 38.0F);
               float outer = pulse * 4.0F;
               detail.lineTo((24.0F + outer) * raySin + -6.0F, (outer + 22.0F) * rayCos + 38.0F);
               renderer.strokePath(detail, ExamUtils.withAlpha(-15811, pulse * 0.5F + 0.5F), 4.0F);
            }
         }

         renderer.restore2();
      }

      // The sleeve goes on last so it covers the shoulder end of the upper arm and its shading; it
      // spans 4 to 30 units down the upper arm.
      if (pass != 2) {
         float dirSin = side * ExamUtils.sinDeg(upperAngle);
         float dirCos = ExamUtils.cosDeg(upperAngle);
         float sleeveStartX = dirSin * 4.0F + shoulderX;
         float sleeveStartY = dirCos * 4.0F + shoulderY;
         float sleeveEndX = dirSin * 30.0F + shoulderX;
         float sleeveEndY = 30.0F * dirCos + shoulderY;
         this.drawCapsule(renderer, sleeveStartX, sleeveStartY, 36.0F, sleeveEndX, sleeveEndY, 37.0F, 2.0F, 2.0F, hairColors);
         addTailOutline(this.mainPath, sleeveStartX, sleeveStartY, 36.0F, sleeveEndX, sleeveEndY, 37.0F, 2.0F, 2.0F);
         renderer.save2();
         renderer.clipPath2(outline);
         detail.length = 0;
         // (crossX, crossY) is the arm's normal scaled to 20, so each band is a 40-unit line
         // across the sleeve that the clip trims to its edge; the cuff band is 3 units in from the
         // end and the thinner seam 7.
         float cuffX = sleeveEndX - dirSin * 3.0F;
         float crossX = -dirCos * 20.0F;
         float cuffY = sleeveEndY - 3.0F * dirCos;
         float crossY = dirSin * 20.0F;
         detail.moveTo(cuffX + crossX, cuffY + crossY);
         detail.lineTo(cuffX - crossX, cuffY - crossY);
         renderer.strokePath(detail, ExamUtils.withAlpha(-13990087, 0.75F), 5.0F);
         detail.length = 0;
         float seamX = sleeveEndX - dirSin * 7.0F;
         float seamY = sleeveEndY - dirCos * 7.0F;
         detail.moveTo(seamX + crossX, seamY + crossY);
         detail.lineTo(seamX - crossX, seamY - crossY);
         renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.15F), 2.0F);
         renderer.restore2();
      }

   }

   /**
    * Draws only the cast shadow of one forearm and hand onto the torso. It repeats drawBody's arm
    * chain, then fills the forearm outline and a hand oval at two offsets, clipped to the torso
    * outline so nothing spills past the shirt. drawScene calls it before drawBody so the arm
    * covers its own shadow.
    */
   public final void drawArm(DrawContext renderer, float side, float upperAngle, float lowerAngle, float drop) {
      float[] pose = this.poseValues;
      float shoulderY = -352.0F - drop + pose[3];
      float elbowX = ExamUtils.sinDeg(upperAngle) * side * 54.0F + 48.0F * side;
      float elbowY = ExamUtils.cosDeg(upperAngle) * 54.0F + shoulderY;
      float handX = ExamUtils.sinDeg(lowerAngle) * side * 52.0F + elbowX;
      float handY = ExamUtils.cosDeg(lowerAngle) * 52.0F + elbowY;
      renderer.save2();
      float chestOffset = pose[3];
      PathBuilder detail = this.auxPath;
      addHeadOutline(detail, chestOffset);
      renderer.clipPath2(detail);

      // Offsets (3.5, 5) and (7, 10) at alpha 0.1 each give a denser core where the copies overlap
      // and a fainter edge.
      for(int layer = 1; layer < 3; ++layer) {
         float step = layer;
         float offsetX = 3.5F * step;
         float offsetY = step * 5.0F;
         float shadowX = offsetX + handX;
         float shadowY = offsetY + handY;
         PathBuilder outline;
         PathBuilder shadow = outline = this.mainPath;
         addTailOutline(outline, elbowX + offsetX, elbowY + offsetY, 23.0F, shadowX, shadowY, 18.0F, 2.5F, 0.5F);
         renderer.fillPath(shadow, ExamUtils.withAlpha(-12968428, 0.1F));
         PathBuilder handShadow = this.mainPath;
         handShadow.length = 0;
         handShadow.addOval(shadowX, shadowY + 10.0F, 14.0F, 14.0F);
         renderer.fillPath(handShadow, ExamUtils.withAlpha(-12968428, 0.1F));
      }

      renderer.restore2();
   }

   /**
    * Draws mood decorations around the vector head coordinates; ordinals 1 (only with a positive
    * smileLevel), 3, 4 and 6 draw something, any other ordinal draws nothing.
    */
   public final void drawEffects(DrawContext renderer) {
      int ordinal = this.mood.ordinal();
      PathBuilder detail = this.auxPath;
      switch(ordinal) {
      case 1:
         if (this.smileLevel > 0.0F) {
            for(int wave = 0; wave < 2; ++wave) {
               // Two arcs half a cycle apart; progress runs 0 to 1 every 1/1.6 phase units, the
               // arc grows from 14 to 36 and its alpha falls from 0.8 to 0.
               float progress = (wave * 0.5F + this.phase * 1.6F) % 1.0F;
               float size = 22.0F * progress + 14.0F;
               detail.length = 0;
               float arcX = size * 0.5F + 118.0F;
               float rise = size * 0.6F;
               detail.moveTo(arcX, -500.0F - rise);
               detail.quadTo(size + 118.0F, -470.0F, arcX, rise + -440.0F);
               renderer.strokePath(detail, ExamUtils.withAlpha(-8635667, (1.0F - progress) * 0.8F), 3.5F);
            }
         }
         break;
      case 3:
         for(int word = 0; word < 3; ++word) {
            float drift = this.wobble * 0.75F;
            float index = word;
            // Three words staggered by a third of a cycle rise 80 units and shrink from size 40 to
            // 30. Alpha ramps in over the first eighth and fades once less than 0.625 of the cycle
            // remains; progress 0.5 gives min(1, 4) × min(1, 0.8) = 0.8.
            float progress = (index / 3.0F + drift) % 1.0F;
            float remaining = 1.0F - progress;
            float fadeOut = Math.min(1.0F, remaining * 1.6F);
            float alpha = Math.min(1.0F, progress * 8.0F) * fadeOut;
            float baseX = word % 2 == 0 ? 98.0F : -98.0F;
            float textX = (float)Math.sin(progress * 6.0F + index) * 8.0F + baseX;
            int color = ExamUtils.withAlpha(-8635667, alpha);
            Paint paint = renderer.textPaint;
            paint.setTextSize(remaining * 10.0F + 30.0F);
            paint.setColor(color);
            renderer.getCanvas().drawText("HA", textX, -548.0F - progress * 80.0F, paint);
         }
         break;
      case 4:
         PathBuilder outline = this.mainPath;
         outline.length = 0;
         // Bubble: a rounded rect over a faint copy offset by (2, −4) in reverse, then two small
         // ovals trailing toward the head.
         outline.addRoundRect(66.0F, -616.0F, 146.0F, -576.0F, 20.0F);
         renderer.fillPath(outline, ExamUtils.withAlpha(-14017963, 0.1F));
         outline.length = 0;
         outline.addRoundRect(64.0F, -620.0F, 144.0F, -580.0F, 20.0F);
         renderer.fillPath(outline, -1);
         detail.length = 0;
         detail.addOval(66.0F, -572.0F, 6.0F, 6.0F);
         renderer.fillPath(detail, -1);
         detail.length = 0;
         detail.addOval(56.0F, -562.0F, 3.5F, 3.5F);
         renderer.fillPath(detail, -1);
         // phase × 2.5 modulo 4 steps through 0, 1, 2 and 3 dots; phase 1 gives 2.5, so two dots.
         int dots = Math.min(3, (int)(this.phase * 2.5F % 4.0F));

         for(int dot = 0; dot < dots; ++dot) {
            detail.length = 0;
            detail.addOval(dot * 20.0F + 84.0F, -600.0F, 6.0F, 6.0F);
            renderer.fillPath(detail, -8635667);
         }
         break;
      case 6:
         float[] spots = new float[]{-122.0F, -520.0F, 128.0F, -580.0F, -108.0F, -612.0F, 134.0F, -440.0F};

         for(int spot = 0; spot < 4; ++spot) {
            // Each sparkle twinkles with its own offset of 1.7 radians; twinkle in [0, 1] sets a
            // size of 7 to 16 and an alpha of 0.4 to 1.
            float twinkle = (float)Math.sin(spot * 1.7F + this.phase * 4.0F) * 0.5F + 0.5F;
            int base = spot * 2;
            float centerX = spots[base];
            float centerY = spots[base + 1];
            float size = 9.0F * twinkle + 7.0F;
            int color = ExamUtils.withAlpha(-15811, twinkle * 0.6F + 0.4F);
            // Controls 0.28 × size from the centre pull each edge inward, giving four points size
            // units out.
            float inner = 0.28F * size;
            detail.length = 0;
            float topY = centerY - size;
            detail.moveTo(centerX, topY);
            float rightCtrlX = centerX + inner;
            float upperCtrlY = centerY - inner;
            detail.quadTo(rightCtrlX, upperCtrlY, centerX + size, centerY);
            float lowerCtrlY = centerY + inner;
            detail.quadTo(rightCtrlX, lowerCtrlY, centerX, centerY + size);
            float leftCtrlX = centerX - inner;
            detail.quadTo(leftCtrlX, lowerCtrlY, centerX - size, centerY);
            detail.quadTo(leftCtrlX, upperCtrlY, centerX, topY);
            detail.close();
            renderer.fillPath(detail, color);
         }
      }

   }

   /**
    * Draws one finger or thumb as three strokes along the same line: an outline at width + 1.6,
    * the fill at width, then a thin highlight at 0.38 × width shifted 0.22 × width along dirX,
    * dirY. It depends on dirX and dirY having been set for the current hand and overwrites both
    * scratch paths.
    */
   public final void drawStroke(DrawContext renderer, float startX, float startY, float endX, float endY, float width) {
      PathBuilder outline = this.mainPath;
      outline.length = 0;
      outline.moveTo(startX, startY);
      outline.lineTo(endX, endY);
      renderer.strokePath(outline, ExamUtils.withAlpha(-3965348, 0.55F), 1.6F + width);
      renderer.strokePath(outline, -670560, width);
      PathBuilder highlight = this.auxPath;
      highlight.length = 0;
      highlight.moveTo(this.dirX * width * 0.22F + startX, this.dirY * width * 0.22F + startY);
      highlight.lineTo(this.dirX * width * 0.22F + endX, this.dirY * width * 0.22F + endY);
      renderer.strokePath(highlight, ExamUtils.withAlpha(-7217, 0.85F), width * 0.38F);
   }

   /**
    * Fills a tapered limb between two points with a five-stop gradient across it. The outline is
    * built along +y in a frame rotated so +y runs from start to end, which keeps the gradient
    * perpendicular to the limb. litFromRight is true when the light vector (−0.6, −0.8) has
    * positive x in that frame, and the gradient then starts at +halfSpan, so the first colour lies
    * on the side facing the light. mainPath is left holding the local-frame outline.
    */
   public final void drawCapsule(DrawContext renderer, float startX, float startY, float startWidth, float endX, float endY, float endWidth, float bulgeLeft, float bulgeRight, int[] colors) {
      float dx = endX - startX;
      float dy = endY - startY;
      float length = Math.max(0.001F, (float)Math.sqrt(dy * dy + dx * dx));
      float angle = (float)Math.atan2(-dx, dy);
      renderer.save2();
      renderer.translate2(startX, startY);
      renderer.rotate2(180.0F * angle / 3.1415927F);
      addTailOutline(this.mainPath, 0.0F, 0.0F, startWidth, 0.0F, length, endWidth, bulgeLeft, bulgeRight);
      double angleRad = angle;
      float cosPart = (float)Math.cos(angleRad) * -0.6F;
      boolean litFromRight = (float)Math.sin(angleRad) * -0.8F + cosPart > 0.0F;
      // halfSpan covers the wider half-width plus the larger bulge so the gradient reaches both
      // limb edges.
      float halfSpan = Math.max(startWidth, endWidth) / 2.0F + Math.max(bulgeLeft, bulgeRight);
      float[] stops = strokeStops5;
      if (litFromRight) {
         renderer.fillPathWithLinearGradientStops(this.mainPath, halfSpan, 0.0F, -halfSpan, 0.0F, colors, stops);
      } else {
         renderer.fillPathWithLinearGradientStops(this.mainPath, -halfSpan, 0.0F, halfSpan, 0.0F, colors, stops);
      }

      renderer.restore2();
   }

   /**
    * Draws one frame into a view of width × height. With art available it draws the bitmap
    * skeleton for the chosen style and returns; otherwise it draws the vector figure. Saves and
    * restores on the renderer are balanced on both paths.
    */
   public final void drawScene(DrawContext renderer, float width, float height) {
      float[] pose = this.poseValues;
      ReplyHandler2 assets = this.assetMap;
      SkeletonRenderer previous = null;
      CharacterStyle figure;
      if (assets == null) {
         figure = null;
      } else {
         // Counts as speaking when intensity is above 0.04, or when focused while lastIndex is
         // still negative.
         boolean speaking = this.intensity > 0.04F || this.hasFocus && this.lastIndex < 0.0F;
         // male picks one of two style families, each mapped from the mood ordinal; ordinal 0 uses
         // the sitting style only when isCheerful holds, and ordinals without a case use the
         // family's base style.
         if (this.male) {
            switch(this.mood.ordinal()) {
            case 0:
               if (this.isCheerful()) {
                  figure = CharacterStyle.girlSit;
               } else {
                  figure = CharacterStyle.girl;
               }
               break;
            case 1:
               figure = CharacterStyle.girlThink;
               break;
            case 3:
               figure = CharacterStyle.girlLaugh;
               break;
            case 4:
               figure = CharacterStyle.girlHips;
               break;
            case 5:
               figure = CharacterStyle.girlAngry;
               break;
            case 6:
               figure = CharacterStyle.girlCheer;
               break;
            case 7:
               figure = CharacterStyle.girlSad;
               break;
            default:
               figure = CharacterStyle.girl;
            }
         } else {
            switch(this.mood.ordinal()) {
            case 0:
               if (this.isCheerful()) {
                  figure = CharacterStyle.boySit;
               } else {
                  figure = CharacterStyle.boy;
               }
               break;
            case 1:
               figure = CharacterStyle.boyThink;
               break;
            case 3:
               figure = CharacterStyle.boyLaugh;
               break;
            case 4:
               figure = CharacterStyle.boyHips;
               break;
            case 5:
               figure = CharacterStyle.boyAngry;
               break;
            case 6:
               figure = CharacterStyle.boyCheer;
               break;
            case 7:
               figure = CharacterStyle.boySad;
               break;
            default:
               figure = CharacterStyle.boy;
            }
         }

         // A type-4 style without face art is replaced by the family base while speaking, and any
         // style whose name has no art in assetMap is replaced too; the base may itself lack art,
         // which getCharacterFor then reports as null.
         CharacterStyle fallback = this.male ? CharacterStyle.girl : CharacterStyle.boy;
         if (figure.type != 4 || figure.face != null || !speaking) {
            ReplyHandler2 lookup = this.assetMap;
            if ((lookup != null ? (BitmapInfo)lookup.apply2(figure.name) : null) == null) {
               figure = fallback;
            }
         } else {
            figure = fallback;
         }
      }

      Framing full = Framing.FULL;
      PathBuilder outline = this.mainPath;
      if (figure != null) {
         SkeletonRenderer skeleton = this.getCharacterFor(figure);
         if (skeleton != null) {
            CharacterStyle current = this.currentPose;
            // A style change starts a cross-fade from the old style; the very first style appears
            // at once because progress is set to 1.
            if (current != figure) {
               this.previousPose = current;
               this.currentPose = figure;
               this.transitionProgress = current == null ? 1.0F : 0.0F;
            }

            CharacterStyle fading = this.previousPose;
            if (fading != null) {
               // The old style is drawn only while the fade is unfinished.
               if (!(this.transitionProgress < 1.0F)) {
                  fading = null;
               }

               if (fading != null) {
                  previous = this.getCharacterFor(fading);
               }
            }

            renderer.save2();
            HashMap map = this.instances;
            String key = figure.name;
            // The art size is read from the renderer cached under this style's name; 600 × 1000 is
            // used when the cache has none.
            SkeletonRenderer cachedForWidth = (SkeletonRenderer)map.get(key);
            float imageWidth;
            if (cachedForWidth != null) {
               imageWidth = cachedForWidth.shape.bitmap.width;
            } else {
               imageWidth = 600.0F;
            }

            SkeletonRenderer cachedForHeight = (SkeletonRenderer)map.get(key);
            float imageHeight;
            if (cachedForHeight != null) {
               imageHeight = cachedForHeight.shape.bitmap.height;
            } else {
               imageHeight = 1000.0F;
            }

            Framing framing = this.quality;
            int kind = figure.type;
            if (framing == full) {
               // Type 4 scales so the figure's radius shows at the same size as the base style's
               // inside a 636 × 1100 reference box, but never larger than fitting the image with a
               // 2% margin. x centres pivotX, clamped so the image stays on screen when it fits,
               // and is centred when the image is wider than the view.
               if (kind == 4) {
                  CharacterStyle base = this.male ? CharacterStyle.girl : CharacterStyle.boy;
                  float scale = Math.min(Math.min(width / 635.99994F, height / 1100.0F) * base.radius / figure.radius, Math.min(width / (imageWidth * 1.02F), height / (1.02F * imageHeight)));
                  float centeredX = width / 2.0F - figure.pivotX * scale;
                  float scaledWidth = imageWidth * scale;
                  float slack = width - scaledWidth;
                  // The image bottom sits 1% of the height above the view's bottom edge.
                  renderer.translate2(scaledWidth <= width ? RangesKt.coerceIn(centeredX, 0.0F, slack) : slack / 2.0F, height - imageHeight * scale - 0.01F * height);
                  renderer.scale2(scale, scale);
               } else {
                  // Other types fit the image with 6% and 10% margins, centred and bottom-aligned.
                  // Example: a 1080 × 1920 view and a 600 × 1000 image give scale min(1.698,
                  // 1.745) = 1.698, x offset 30.6 and y offset 202.8.
                  float scale = Math.min(width / (1.06F * imageWidth), height / (1.1F * imageHeight));
                  renderer.translate2((width - imageWidth * scale) / 2.0F, height - imageHeight * scale - 0.01F * height);
                  renderer.scale2(scale, scale);
               }
            } else {
               float[] bounds = figure.bodyParts;
               // figure.bodyParts holds left, top, right and bottom. The box is fitted to the view
               // and centred.
               float scale = Math.min(width / (bounds[2] - bounds[0]), height / (bounds[3] - bounds[1]));
               renderer.translate2(width / 2.0F - (bounds[0] + bounds[2]) / 2.0F * scale, height / 2.0F - (bounds[1] + bounds[3]) / 2.0F * scale);
               renderer.scale2(scale, scale);
            }

            if (this.quality == full) {
               // Ground shadow: type 2 uses a fixed centre and a wider oval, other types centre it
               // at figure.width and figure.height − 2; the oval is squashed to a tenth of its
               // height and follows hip sway at 0.4.
               boolean wide = kind == 2;
               float shadowX = wide ? 450.0F : figure.width;
               float shadowY = wide ? 655.0F : figure.height - 2.0F;
               float shadowSize = wide ? 330.0F : 230.0F;
               // A raised body (negative channel 0) shrinks and fades the shadow, reaching half at
               // 30 units: −30 gives 1 − min(0.5, 0.5) = 0.5.
               float shadowFade = 1.0F - Math.min(0.5F, Math.max(0.0F, -pose[0]) / 60.0F);
               renderer.save2();
               renderer.translate2(pose[26] * 0.4F + shadowX, shadowY);
               renderer.scale2(1.0F, 0.1F);
               outline.length = 0;
               float radius = shadowSize * shadowFade;
               outline.addOval(0.0F, 0.0F, radius, radius);
               renderer.fillPathWithRadialGradient(outline, 0.0F, 0.0F, radius, ExamUtils.withAlpha(-12968428, shadowFade * 0.3F), ExamUtils.withAlpha(-12968428, 0.0F));
               renderer.restore2();
            }

            // applyPoseTransform writes into the renderer's own arrays, so each renderer gets it
            // just before drawing; the fading style draws at 1 − progress and the new one at
            // progress.
            if (previous != null) {
               this.applyPoseTransform(previous);
               previous.renderFrame(renderer, 1.0F - this.transitionProgress);
            }

            this.applyPoseTransform(skeleton);
            skeleton.renderFrame(renderer, previous != null ? this.transitionProgress : 1.0F);
            CharacterStyle shown = skeleton.frame;
            int shownKind = shown.type;
            // Types 2 and 3 get no vector extras. For the rest, after drawBoneChain with 2, the
            // accessory frame maps vector y −471 onto the style's pivot and 29 vector units onto
            // its radius; effects, after chain 1, map y −480 onto the pivot and 32.77 units onto
            // the radius.
            if (shownKind != 2 && shownKind != 3) {
               renderer.save2();
               skeleton.drawBoneChain(renderer, 2);
               float headSize = shown.radius;
               float headScale = headSize / 29.0F;
               float headX = shown.pivotX;
               float headY = shown.pivotY;
               renderer.translate2(headX, headY);
               renderer.scale2(headScale, headScale);
               renderer.translate2(0.0F, 471.0F);
               this.drawAccessory(renderer);
               renderer.restore2();
               renderer.save2();
               skeleton.drawBoneChain(renderer, 1);
               float effectScale = headSize / 32.77F;
               renderer.translate2(headX, 480.0F * effectScale + headY);
               renderer.scale2(effectScale, effectScale);
               this.drawEffects(renderer);
               renderer.restore2();
            }

            renderer.restore2();
            return;
         }
      }

      float left;
      float top;
      float right;
      float bottom;
      // Vector framing: FULL fits a 350 × 654 box around the whole figure with its bottom at the
      // view bottom; otherwise a 300 × 328 box around head and shoulders is centred. Example: 1080
      // × 1920 in FULL gives scale min(3.086, 2.936) = 2.936 and a y offset of 1920 − 14 × 2.936 ≈
      // 1878.9.
      if (this.quality == full) {
         left = -175.0F;
         top = -640.0F;
         right = 175.0F;
         bottom = 14.0F;
      } else {
         left = -150.0F;
         top = -628.0F;
         right = 150.0F;
         bottom = -300.0F;
      }

      float scale = Math.min(width / (right - left), height / (bottom - top));
      renderer.save2();
      if (this.quality == full) {
         renderer.translate2(width / 2.0F - (left + right) / 2.0F * scale, height - bottom * scale);
      } else {
         renderer.translate2(width / 2.0F - (left + right) / 2.0F * scale, height / 2.0F - (top + bottom) / 2.0F * scale);
      }

      renderer.scale2(scale, scale);
      // drop moves the shoulders and the neck top up 1.3 units per unit of channel 2, since y
      // grows downward.
      float drop = pose[2] * 1.3F;
      float hipCos = ExamUtils.cosDeg(pose[27]);
      float hipSin = ExamUtils.sinDeg(pose[27]);
      float[] joints = this.faceAngles;

      // Two-bone leg placement: hip, knee and foot for each side.
      for(int leg = 0; leg < 2; ++leg) {
         // Each foot aims at (±37, −76); the hips sit ±28 across and 44 down from the hip centre
         // (channel 26, channel 0 − 240), rotated by the hip tilt.
         float footY = -76.0F;
         float sideSign;
         if (leg == 0) {
            sideSign = -1.0F;
         } else {
            sideSign = 1.0F;
         }

         float hipOffset = 28.0F * sideSign;
         float hipX = hipOffset * hipCos + pose[26] - hipSin * 44.0F;
         float hipY = 44.0F * hipCos + (hipOffset * hipSin + (pose[0] + -240.0F));
         float footX = sideSign * 37.0F;
         float dx = footX - hipX;
         float dy = -76.0F - hipY;
         float reach = (float)Math.sqrt(dy * dy + dx * dx);
         // Reach is capped at 117.5, just under thigh 60 plus shin 58, so acos below stays
         // defined; the foot is pulled toward the hip along the same line.
         if (reach > 117.5F) {
            footX = dx / reach * 117.5F + hipX;
            footY = dy / reach * 117.5F + hipY;
            dx = footX - hipX;
            dy = footY - hipY;
            reach = 117.5F;
         }

         // Law of cosines for the angle between the hip-to-foot line and the thigh: (r² + 60² −
         // 58²) / (2 × 60 × r). At rest the left hip is (−28, −196), the foot is clamped to about
         // (−36.8, −78.8), and bend ≈ acos(0.9959) ≈ 0.09 rad.
         float bend = (float)Math.acos(RangesKt.coerceIn((reach * reach + 3600.0F - 3364.0F) / (reach * 120.0F), -1.0F, 1.0F));
         float ux = dx / reach;
         float uy = dy / reach;
         double bendRad = bend;
         float bendCos = (float)Math.cos(bendRad);
         float bendSin = (float)Math.sin(bendRad);
         float uxCos = ux * bendCos;
         float uySin = uy * bendSin;
         float kneeDirX = uxCos - uySin;
         float uyCos = uy * bendCos;
         float kneeDirY = ux * bendSin + uyCos;
         float otherDirX = uxCos + uySin;
         float otherDirY = -ux * bendSin + uyCos;
         // The two knee candidates are the hip-to-foot direction turned by +bend and −bend; the
         // one further out on this side (larger x × sideSign) is kept, so knees bow outward.
         boolean firstSolution = kneeDirX * sideSign > sideSign * otherDirX;
         if (!firstSolution) {
            kneeDirX = otherDirX;
         }

         float kneeX = kneeDirX * 60.0F + hipX;
         if (!firstSolution) {
            kneeDirY = otherDirY;
         }

         float kneeY = kneeDirY * 60.0F + hipY;
         float midX = (hipX + footX) / 2.0F;
         float midY = (hipY + footY) / 2.0F;
         int base = leg * 6;
         joints[base] = hipX;
         joints[base + 1] = hipY;
         // The stored knee is pulled 40% toward the hip-to-foot midpoint, softening the visible
         // bend.
         joints[base + 2] = (kneeX - midX) * 0.6F + midX;
         joints[base + 3] = (kneeY - midY) * 0.6F + midY;
         joints[base + 4] = footX;
         joints[base + 5] = footY;
      }

      if (this.quality == full) {
         // The shadow shrinks as the higher foot rises above the ground line at −76, down to half
         // size at 30 units up.
         float shadowFade = 1.0F - Math.min(0.5F, Math.max(0.0F, -76.0F - Math.min(joints[5], joints[11])) / 60.0F);
         renderer.save2();
         renderer.translate2(pose[26] * 0.5F, 2.0F);
         renderer.scale2(1.0F, 0.14F);
         outline.length = 0;
         float radius = shadowFade * 108.0F;
         outline.addOval(0.0F, 0.0F, radius, radius);
         renderer.fillPathWithRadialGradient(outline, 0.0F, 0.0F, radius, ExamUtils.withAlpha(-12968428, shadowFade * 0.32F), ExamUtils.withAlpha(-12968428, 0.0F));
         renderer.restore2();

         for(int foot = 0; foot < 2; ++foot) {
            float footShadowX = joints[foot * 6 + 4] + (foot == 0 ? -3.0F : 3.0F);
            renderer.save2();
            renderer.translate2(footShadowX, 1.0F);
            renderer.scale2(1.0F, 0.22F);
            outline.length = 0;
            float footRadius = shadowFade * 44.0F;
            outline.addOval(0.0F, 0.0F, footRadius, footRadius);
            renderer.fillPathWithRadialGradient(outline, 0.0F, 0.0F, footRadius, ExamUtils.withAlpha(-12968428, shadowFade * 0.35F), ExamUtils.withAlpha(-12968428, 0.0F));
            renderer.restore2();
         }
      }

      renderer.save2();
      // Channel 1 turns everything drawn from here, legs included.
      renderer.rotate2(pose[1]);
      Framing framing = this.quality;
      float[] stops = strokeStops5;
      PathBuilder detail = this.auxPath;
      if (framing == full) {
         // waistY uses the same male-dependent heights as the shirt hem drawn later, shifted by
         // channel 0.
         float waistY = (this.male ? -192.0F : -170.0F) + pose[0];

         for(int leg = 0; leg < 2; ++leg) {
            float sideSign = leg == 0 ? -1.0F : 1.0F;
            int base = leg * 6;
            float hipX = joints[base];
            float hipY = joints[base + 1];
            float kneeX = joints[base + 2];
            float kneeY = joints[base + 3];
            float footX = joints[base + 4];
            float footY = joints[base + 5];
            int[] legColors = outlineColors;
            // Shin first, then thigh over it; the shin ends 6 units above the foot point.
            this.drawCapsule(renderer, kneeX, kneeY, 30.0F, footX, footY - 6.0F, 22.0F, 4.5F, 1.5F, legColors);
            this.drawCapsule(renderer, hipX, hipY, 40.0F, kneeX, kneeY, 30.0F, 3.0F, 1.5F, legColors);
            // Rebuilds the thigh outline in this frame, as drawCapsule left a rotated one, to clip
            // the waist shadow to the thigh.
            addTailOutline(this.mainPath, hipX, hipY, 40.0F, kneeX, kneeY, 30.0F, 3.0F, 1.5F);
            renderer.save2();
            renderer.clipPath2(outline);
            detail.length = 0;
            detail.addRect(hipX - 30.0F, waistY - 6.0F, hipX + 30.0F, waistY + 20.0F);
            renderer.fillPathWithLinearGradient(detail, 0.0F, waistY - 2.0F, 0.0F, waistY + 18.0F, ExamUtils.withAlpha(-12968428, 0.4F), ExamUtils.withAlpha(-12968428, 0.0F));
            renderer.restore2();
            detail.length = 0;
            float kneeShineX = kneeX - 3.0F;
            float kneeShineY = kneeY - 2.0F;
            detail.addOval(kneeShineX, kneeShineY, 9.0F, 9.0F);
            renderer.fillPathWithRadialGradient(detail, kneeShineX, kneeShineY, 9.0F, ExamUtils.withAlpha(-1, 0.32F), ExamUtils.withAlpha(-1, 0.0F));
            outline.length = 0;
            float sockLeft = footX - 15.0F;
            float sockRight = footX + 15.0F;
            outline.addRoundRect(sockLeft, footY - 22.0F, sockRight, footY + 2.0F, 7.0F);
            // Sock: a rounded rect 30 wide ending 2 below the foot, shaded across, then three
            // stripes 5 apart.
            renderer.fillPathWithLinearGradientStops(this.mainPath, sockLeft, 0.0F, sockRight, 0.0F, whiteColors, stops);

            for(int stripe = 0; stripe < 3; ++stripe) {
               detail.length = 0;
               float stripeY = stripe * 5.0F + (footY - 17.0F);
               detail.moveTo(footX - 11.0F, stripeY);
               detail.lineTo(footX + 11.0F, stripeY);
               renderer.strokePath(detail, ExamUtils.withAlpha(-3815212, 0.7F), 1.4F);
            }

            renderer.save2();
            // Shoe frame: origin 3 units outward of the foot and 76 lower, so local y −76 is the
            // foot point and y 0 the sole.
            renderer.translate2(sideSign * 3.0F + footX, footY + 76.0F);
            // Only the right foot taps: channel 25 rotates it up to −12 degrees about (−26, −6);
            // mood IMPATIENT with tap below 0.25 adds two motion lines.
            if (sideSign > 0.0F) {
               float tap = pose[25];
               renderer.translate2(-26.0F, -6.0F);
               renderer.rotate2(-tap * 12.0F);
               renderer.translate2(26.0F, 6.0F);
               if (tap < 0.25F && this.mood == Mood.IMPATIENT) {
                  detail.length = 0;
                  detail.moveTo(52.0F, -20.0F);
                  detail.lineTo(64.0F, -27.0F);
                  renderer.strokePath(detail, ExamUtils.withAlpha(-8635667, 0.6F), 3.0F);
                  detail.length = 0;
                  detail.moveTo(55.0F, -7.0F);
                  detail.lineTo(69.0F, -7.0F);
                  renderer.strokePath(detail, ExamUtils.withAlpha(-8635667, 0.6F), 3.0F);
               }
            }

            // Mirrors the left shoe, so every shape from here is authored for the right foot.
            renderer.scale2(sideSign, 1.0F);
            float gradientX = sideSign * -40.0F;
            outline.length = 0;
            outline.moveTo(-21.0F, -78.0F);
            outline.lineTo(20.0F, -78.0F);
            outline.quadTo(26.0F, -46.0F, 35.0F, -30.0F);
            outline.quadTo(42.0F, -16.0F, 31.0F, -11.0F);
            outline.lineTo(-27.0F, -11.0F);
            outline.quadTo(-35.0F, -14.0F, -31.0F, -30.0F);
            outline.quadTo(-25.0F, -50.0F, -21.0F, -78.0F);
            outline.close();
            int[] shoeColors = hairColors;
            renderer.fillPathWithLinearGradientStops(this.mainPath, gradientX, -60.0F, -gradientX, -30.0F, shoeColors, stops);
            renderer.save2();
            renderer.clipPath2(outline);
            detail.length = 0;
            detail.addRect(-40.0F, -40.0F, 46.0F, -10.0F);
            renderer.fillPathWithLinearGradient(detail, 0.0F, -40.0F, 0.0F, -12.0F, ExamUtils.withAlpha(-12968428, 0.0F), ExamUtils.withAlpha(-12968428, 0.25F));
            detail.length = 0;
            float shineX = sideSign * -8.0F;
            detail.addOval(shineX, -66.0F, 18.0F, 18.0F);
            renderer.fillPathWithRadialGradient(detail, shineX, -66.0F, 18.0F, ExamUtils.withAlpha(-1, 0.3F), ExamUtils.withAlpha(-1, 0.0F));
            renderer.restore2();

            // Three crossed laces, each 12 lower and 2.5 wider per step: half-widths 9, 11.5 and
            // 14, with an eyelet just outside each end.
            for(int lace = 0; lace < 3; ++lace) {
               float laceIndex = lace;
               float laceY = laceIndex * 12.0F + -66.0F;
               float halfWidth = laceIndex * 2.5F + 9.0F;
               float[] eyeletSides = new float[]{-1.0F, 1.0F};

               for(int eyelet = 0; eyelet < 2; ++eyelet) {
                  float eyeletSide = eyeletSides[eyelet];
                  detail.length = 0;
                  detail.addOval((1.5F + halfWidth) * eyeletSide, laceY + 2.0F, 2.2F, 2.2F);
                  renderer.fillPath(detail, -4604471);
               }

               detail.length = 0;
               float laceLeft = -halfWidth;
               detail.moveTo(laceLeft, 1.5F + laceY);
               detail.lineTo(halfWidth, 5.5F + laceY);
               renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.25F), 3.4F);
               detail.length = 0;
               detail.moveTo(laceLeft, laceY);
               float laceBottom = laceY + 4.0F;
               detail.lineTo(halfWidth, laceBottom);
               renderer.strokePath(detail, -1, 3.0F);
               detail.length = 0;
               detail.moveTo(laceLeft, laceBottom);
               detail.lineTo(halfWidth, laceY);
               renderer.strokePath(detail, -920842, 3.0F);
            }

            outline.length = 0;
            outline.addOval(19.0F, -57.0F, 7.5F, 7.5F);
            renderer.fillPathWithRadialGradientStops(outline, 17.0F, -59.0F, 9.0F, sparkleColors, gradientStops4e);
            detail.length = 0;

            // Ten-point star badge around (19, −57): points alternate radius 5 and 2.25 every 36
            // degrees, starting straight up at −90.
            for(int point = 0; point < 10; ++point) {
               float radius;
               if (point % 2 == 0) {
                  radius = 5.0F;
               } else {
                  radius = 2.25F;
               }

               float pointAngle = (point * 36.0F + -90.0F) * 0.017453292F;
               if (point == 0) {
                  double pointRad = pointAngle;
                  detail.moveTo((float)Math.cos(pointRad) * radius + 19.0F, (float)Math.sin(pointRad) * radius + -57.0F);
               } else {
                  double pointRad = pointAngle;
                  detail.lineTo((float)Math.cos(pointRad) * radius + 19.0F, (float)Math.sin(pointRad) * radius + -57.0F);
               }
            }

            detail.append(4.0F);
            renderer.fillPath(detail, -14408134);
            outline.length = 0;
            outline.addOval(3.0F, -19.0F, 27.0F, 9.5F);
            renderer.fillPathWithRadialGradientStops(this.mainPath, 3.0F - 8.0F * sideSign, -24.0F, 30.0F, sparkleColors, gradientStops4e);
            detail.length = 0;
            detail.addOval(-4.0F * sideSign, -24.0F, 9.0F, 2.5F);
            renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.8F));
            outline.length = 0;
            outline.addRoundRect(-36.0F, -15.0F, 44.0F, 0.0F, 7.0F);
            renderer.fillPathWithLinearGradientStops(this.mainPath, 0.0F, -15.0F, 0.0F, 0.0F, bellyColors, gradientStops3);
            detail.length = 0;
            detail.moveTo(-33.0F, -6.5F);
            detail.lineTo(41.0F, -6.5F);
            renderer.strokePath(detail, -14408134, 2.4F);
            renderer.restore2();
         }
      }

      renderer.save2();
      // Upper-body frame: hip sway and height, then hip tilt about the hip centre at y −240.
      renderer.translate2(pose[26], pose[0]);
      renderer.translate2(0.0F, -240.0F);
      renderer.rotate2(pose[27]);
      renderer.translate2(0.0F, 240.0F);
      // FULL only: shirt shape from the armpits at y −256 down to a hem at hemY, with a notch at
      // the centre rising 26 units.
      if (this.quality == full) {
         boolean isMale = this.male;
         float hemY;
         if (isMale) {
            hemY = -192.0F;
         } else {
            hemY = -170.0F;
         }

         float notchY = hemY - 26.0F;
         // male selects the shirt colours here and the hem band colours below.
         int[] shirtColors = isMale ? shadeColors : skinColors;
         outline.length = 0;
         outline.moveTo(-57.0F, -256.0F);
         outline.lineTo(57.0F, -256.0F);
         outline.quadTo(64.0F, -222.0F, 68.0F, hemY);
         float hemCtrlY = hemY + 5.0F;
         float hemInnerY = hemY + 1.0F;
         outline.quadTo(37.0F, hemCtrlY, 5.0F, hemInnerY);
         float notchCtrlY = notchY + 8.0F;
         outline.quadTo(2.0F, notchCtrlY, 0.0F, notchY);
         outline.quadTo(-2.0F, notchCtrlY, -5.0F, hemInnerY);
         outline.quadTo(-37.0F, hemCtrlY, -68.0F, hemY);
         outline.quadTo(-64.0F, -222.0F, -57.0F, -256.0F);
         outline.close();
         renderer.fillPathWithLinearGradientStops(this.mainPath, -70.0F, 0.0F, 70.0F, 0.0F, shirtColors, stops);
         renderer.save2();
         renderer.clipPath2(outline);
         detail.length = 0;
         detail.addRect(-70.0F, -240.0F, 70.0F, -205.0F);
         renderer.fillPathWithLinearGradient(detail, 0.0F, -232.0F, 0.0F, -210.0F, ExamUtils.withAlpha(-12968428, 0.42F), ExamUtils.withAlpha(-12968428, 0.0F));
         detail.length = 0;
         float notchShadeY = notchY + 6.0F;
         detail.addOval(0.0F, notchShadeY, 26.0F, 26.0F);
         renderer.fillPathWithRadialGradient(detail, 0.0F, notchShadeY, 26.0F, ExamUtils.withAlpha(-12968428, 0.3F), ExamUtils.withAlpha(-12968428, 0.0F));
         detail.length = 0;
         detail.moveTo(0.0F, -246.0F);
         detail.quadTo(3.0F, notchY - 14.0F, 0.0F, notchY - 4.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.3F), 2.0F);
         renderer.restore2();
         float[] bandSides = new float[]{-1.0F, 1.0F};

         // Two mirrored hem bands, each from near the centre out to the side edge, shaded with
         // three stops.
         for(int band = 0; band < 2; ++band) {
            float bandSide = bandSides[band];
            detail.length = 0;
            float bandTop = hemY - 11.0F;
            detail.moveTo(bandSide * 5.0F, bandTop);
            float bandCtrlX = bandSide * 37.0F;
            detail.quadTo(bandCtrlX, hemY - 6.0F, 69.0F * bandSide, bandTop);
            float bandBottom = hemY + 3.0F;
            detail.lineTo(bandSide * 70.0F, bandBottom);
            detail.quadTo(bandCtrlX, hemY + 8.0F, bandSide * 4.0F, bandBottom);
            detail.close();
            float gradientEnd = hemY + 6.0F;
            int[] bandColors = this.male ? sleeveShadeColors : sleeveColors;
            renderer.fillPathWithLinearGradientStops(this.auxPath, 0.0F, bandTop, 0.0F, gradientEnd, bandColors, gradientStops3b);
         }
      }

      // Counter-rotates the upper body by 1.6 × hip tilt, leaving a net lean of −0.6 × tilt
      // against the hips.
      renderer.translate2(0.0F, -240.0F);
      renderer.rotate2(-pose[27] * 1.6F);
      renderer.translate2(0.0F, 240.0F);
      // Neck top: half of channel 3 added below −368, raised by drop; stored in hatY for
      // isLegClear and the head placement below.
      float neckTop = this.hatY = pose[3] * 0.5F + (-368.0F - drop);
      float breathe = pose[2];
      float chestOffset = pose[3];
      PathBuilder torso = this.mainPath;
      torso.length = 0;
      // Neck: 28 wide, from 16 above the neck top down to the collar at −358 + channel 3, with a
      // gradient band at its top.
      torso.addRoundRect(-14.0F, neckTop - 16.0F, 14.0F, chestOffset + -358.0F, 7.0F);
      renderer.fillPathWithLinearGradientStops(this.mainPath, -14.0F, 0.0F, 14.0F, 0.0F, outlineColors, stops);
      renderer.save2();
      renderer.clipPath2(torso);
      detail.length = 0;
      detail.addRect(-16.0F, this.hatY - 18.0F, 16.0F, -356.0F);
      float neckY = this.hatY;
      renderer.fillPathWithLinearGradient(detail, 0.0F, neckY - 12.0F, 0.0F, neckY + 6.0F, ExamUtils.withAlpha(-12968428, 0.45F), ExamUtils.withAlpha(-12968428, 0.1F));
      renderer.restore2();
      renderer.save2();
      renderer.translate2(0.0F, -240.0F);
      // Breathing scales the torso about the line y −240, 0.8% wider and 1.4% taller per unit of
      // channel 2.
      renderer.scale2(0.008F * breathe + 1.0F, breathe * 0.014F + 1.0F);
      renderer.translate2(0.0F, 240.0F);
      addHeadOutline(torso, chestOffset);
      renderer.fillPathWithLinearGradientStops(this.mainPath, -64.0F, -360.0F, 64.0F, -250.0F, hairColors, stops);
      renderer.save2();
      renderer.clipPath2(torso);
      detail.length = 0;
      detail.addRect(-70.0F, -380.0F, 70.0F, -215.0F);
      renderer.fillPathWithLinearGradient(detail, 0.0F, -372.0F, 0.0F, -222.0F, ExamUtils.withAlpha(-1, 0.14F), ExamUtils.withAlpha(-12968428, 0.16F));
      renderer.save2();
      renderer.translate2(0.0F, -366.0F + chestOffset);
      renderer.scale2(1.7F, 0.7F);
      detail.length = 0;
      detail.addOval(0.0F, 0.0F, 30.0F, 30.0F);
      renderer.fillPathWithRadialGradient(detail, 0.0F, 0.0F, 30.0F, ExamUtils.withAlpha(-12968428, 0.35F), ExamUtils.withAlpha(-12968428, 0.0F));
      renderer.restore2();
      float[] foldSides = new float[]{-1.0F, 1.0F};

      for(int fold = 0; fold < 2; ++fold) {
         float foldSide = foldSides[fold];
         // Shirt folds under each armpit move in and up as that upper arm rises: raise is the
         // angle over 120 clamped to [0, 1], so 60 degrees gives 0.5 and a fold end at x ±31, y
         // −307.
         float raise = RangesKt.coerceIn((foldSide > 0.0F ? pose[21] : pose[23]) / 120.0F, 0.0F, 1.0F);
         float foldX = (36.0F - 10.0F * raise) * foldSide;
         float foldY = -300.0F - raise * 14.0F;
         detail.length = 0;
         detail.moveTo(57.0F * foldSide, -336.0F);
         float lift = raise * 6.0F;
         detail.quadTo((44.0F - lift) * foldSide, -318.0F + lift, foldX, foldY);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, raise * 0.06F + 0.09F), 9.0F);
         detail.length = 0;
         detail.moveTo(54.0F * foldSide, -332.0F);
         detail.quadTo((40.0F - lift) * foldSide, lift + -314.0F, foldX - foldSide * 4.0F, foldY - 2.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.08F), 4.0F);
      }

      detail.length = 0;
      detail.addOval(-22.0F, -330.0F, 46.0F, 46.0F);
      renderer.fillPathWithRadialGradient(detail, -22.0F, -330.0F, 46.0F, ExamUtils.withAlpha(-1, 0.16F), ExamUtils.withAlpha(-1, 0.0F));
      renderer.restore2();
      detail.length = 0;
      // Collar: a band and a thin shine following the same dip as addHeadOutline's neckline.
      float collarY = -371.0F + chestOffset;
      detail.moveTo(-17.0F, collarY);
      detail.quadTo(0.0F, -354.0F + chestOffset, 17.0F, collarY);
      renderer.strokePath(detail, -13990087, 6.5F);
      detail.length = 0;
      float collarShineY = -372.5F + chestOffset;
      detail.moveTo(-15.0F, collarShineY);
      detail.quadTo(0.0F, chestOffset + -356.5F, 15.0F, collarShineY);
      renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.25F), 2.0F);
      // Closes the breathing scale; arms and head are drawn in the counter-rotated frame.
      renderer.restore2();
      // Arm shadows first so the arms drawn next cover them; the left side uses channels 23 and
      // 24, the right 21 and 22.
      this.drawArm(renderer, -1.0F, pose[23], pose[24], drop);
      this.drawArm(renderer, 1.0F, pose[21], pose[22], drop);
      // A hand raised above the neck is split: pass 1 now, then pass 2 after the head so the
      // forearm and hand cross in front of the face; otherwise pass 0 draws the whole arm before
      // the head.
      int leftPass = this.isLegClear(-1.0F, drop) ? 1 : 0;
      int rightPass = this.isLegClear(1.0F, drop) ? 1 : 0;
      this.drawBody(renderer, -1.0F, pose[23], pose[24], this.leftArmMode, drop, leftPass);
      this.drawBody(renderer, 1.0F, pose[21], pose[22], this.rightArmMode, drop, rightPass);
      renderer.save2();
      // Head placement: after scaling by 1.13 the chin line y −402 meets the neck top, and adding
      // 0.6 × hip tilt cancels the upper body's net lean, leaving channels 1 and 4 to turn the
      // head.
      renderer.translate2(pose[5], this.hatY + pose[6] + this.armPosition);
      float headTilt = pose[4];
      renderer.rotate2(pose[27] * 0.6F + headTilt);
      renderer.scale2(1.13F, 1.13F);
      renderer.translate2(0.0F, 402.0F);
      this.drawHead(renderer);
      this.drawAccessory(renderer);
      renderer.restore2();
      if (leftPass != 0) {
         this.drawBody(renderer, -1.0F, pose[23], pose[24], this.leftArmMode, drop, 2);
      }

      if (rightPass != 0) {
         this.drawBody(renderer, 1.0F, pose[21], pose[22], this.rightArmMode, drop, 2);
      }

      renderer.save2();
      // Effects are drawn 34 units lower than the head frame's origin, in the upper-body frame.
      renderer.translate2(0.0F, 34.0F);
      this.drawEffects(renderer);
      renderer.restore2();
      // Closes the upper-body, body-turn and framing saves in that order.
      renderer.restore2();
      renderer.restore2();
      renderer.restore2();
   }

   // Draws a drop shape centered at (x, y).
   public final void drawStar(DrawContext renderer, float x, float y, float size, int color) {
      // size scales the drop: size 1 is 20 tall (y − 10 to y + 10) and 14 wide, pointed at the top
      // and widest 3 units below the centre.
      PathBuilder outline = this.mainPath;
      outline.length = 0;
      float tipOffset = size * 10.0F;
      float topY = y - tipOffset;
      outline.moveTo(x, topY);
      float ctrlOffset = size * 3.0F;
      float upperY = y - 4.0F * size;
      float sideOffset = size * 7.0F;
      float rightX = x + sideOffset;
      float lowerY = y + ctrlOffset;
      outline.cubicTo(x + ctrlOffset, upperY, rightX, y, rightX, lowerY);
      float bulgeY = 7.5F * size + y;
      float bottomCtrl = size * 3.5F;
      float bottomY = y + tipOffset;
      outline.cubicTo(rightX, bulgeY, x + bottomCtrl, bottomY, x, bottomY);
      float leftX = x - sideOffset;
      outline.cubicTo(x - bottomCtrl, bottomY, leftX, bulgeY, leftX, lowerY);
      outline.cubicTo(leftX, y, x - ctrlOffset, upperY, x, topY);
      outline.close();
      renderer.fillPath(outline, color);
   }

   /**
    * Draws one eye centred at (29 × side + face shift, −471) over a soft halo, in one of three
    * forms: an arc when channel 14 is above 0.5, a closed lid when openness is under 0.12, or an
    * open eye cut across by an upper lid whose height follows openness. Overwrites both scratch
    * paths.
    */
   public final void drawEye(DrawContext renderer, float side, float faceShift) {
      float eyeX = 29.0F * side + faceShift;
      PathBuilder detail = this.auxPath;
      detail.length = 0;
      detail.addOval(eyeX, -472.0F, 24.5F, 27.5F);
      renderer.fillPathWithRadialGradient(detail, eyeX, -471.0F, 28.5F, ExamUtils.withAlpha(-3108754, 0.3F), ExamUtils.withAlpha(-3108754, 0.0F));
      float[] pose = this.poseValues;
      float squint = pose[14];
      PathBuilder outline = this.mainPath;
      if (squint > 0.5F) {
         outline.length = 0;
         outline.moveTo(eyeX - 16.5F, -466.0F);
         outline.quadTo(eyeX, -488.0F, 16.5F + eyeX, -466.0F);
         renderer.strokePath(outline, -14018546, 5.0F);
         detail.length = 0;
         detail.moveTo(eyeX - 11.55F, -462.0F);
         detail.quadTo(eyeX, -469.0F, eyeX + 11.55F, -462.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-3965348, 0.35F), 1.6F);
         return;
      }

      // openness combines channel 12 with the blink factor eyeOpenness, clamped to [0, 1].
      float openness = RangesKt.coerceIn(pose[12] * this.eyeOpenness, 0.0F, 1.0F);
      if (openness < 0.12F) {
         outline.length = 0;
         outline.addOval(eyeX, -471.0F, 16.5F, 16.575F);
         renderer.fillPathWithRadialGradientStops(this.mainPath, eyeX - 5.0F, -479.0F, 25.5F, tearColors, gradientStops4);
         detail.length = 0;
         detail.moveTo(eyeX - 16.5F, -468.0F);
         detail.quadTo(eyeX, -460.0F, eyeX + 16.5F, -468.0F);
         renderer.strokePath(detail, -14018546, 4.5F);
         if (this.male) {
            this.drawLashes(renderer, side * 16.5F + eyeX, -468.0F, side);
         }

         return;
      }

      // Lid line: slant from channel 13, mirrored per side; its height runs from −492.5, above the
      // eye top at −490.5, when fully open, down 30.2 units when closed. Openness 0.5 gives lidY ≈
      // −477.4.
      float lidSlope = -pose[13] * 0.42F * side;
      float lidY = (1.0F - openness) * 19.5F * 1.55F + -492.5F;
      float lidLeft = eyeX - 16.5F - 4.0F;
      float lidRight = eyeX + 16.5F + 4.0F;
      float lidLeftY = (lidLeft - eyeX) * lidSlope + lidY;
      float lidRightY = (lidRight - eyeX) * lidSlope + lidY;
      renderer.save2();
      outline.length = 0;
      outline.addOval(eyeX, -471.0F, 16.5F, 19.5F);
      // Everything up to the next restore is clipped to the eye oval and to the area below the lid
      // line.
      renderer.clipPath2(outline);
      detail.length = 0;
      detail.moveTo(lidLeft, lidLeftY);
      detail.lineTo(lidRight, lidRightY);
      detail.lineTo(lidRight, -445.5F);
      detail.lineTo(lidLeft, -445.5F);
      detail.append(4.0F);
      renderer.clipPath2(detail);
      outline.length = 0;
      outline.addOval(eyeX, -471.0F, 16.5F, 19.5F);
      renderer.fillPathWithLinearGradientStops(outline, eyeX, -490.5F, eyeX, -451.5F, bubbleColors, gradientStops4c);
      // The iris follows gaze channels 8 and 9 by up to 4.5 units each way.
      float irisX = pose[8] * 4.5F + eyeX;
      float irisY = pose[9] * 4.5F + -469.0F;
      outline.length = 0;
      outline.addOval(irisX, irisY, 12.8F, 12.8F);
      float[] irisStops = gradientStops4d;
      renderer.fillPathWithRadialGradientStops(outline, irisX, irisY + 5.0F, 15.0F, shineColors, irisStops);
      renderer.strokePath(outline, ExamUtils.withAlpha(-14019578, 0.6F), 1.5F);
      detail.length = 0;
      detail.addOval(irisX, irisY, 6.4F, 6.4F);
      renderer.fillPathWithRadialGradient(detail, irisX - 1.0F, irisY - 1.5F, 7.0F, -13755116, -16054781);
      detail.length = 0;
      detail.addRect(lidLeft, Math.min(lidLeftY, lidRightY) - 2.0F, lidRight, Math.max(lidLeftY, lidRightY) + 12.0F);
      renderer.fillPathWithLinearGradient(detail, eyeX, lidY - 1.0F, eyeX, lidY + 10.0F, ExamUtils.withAlpha(-10864086, 0.35F), ExamUtils.withAlpha(-10864086, 0.0F));
      detail.length = 0;
      detail.addOval(irisX - 4.6F, irisY - 5.2F, 4.6F, 4.1F);
      renderer.fillPath(detail, -1);
      detail.length = 0;
      detail.addOval(irisX + 4.6F, irisY + 4.4F, 1.8F, 1.8F);
      renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.9F));
      detail.length = 0;
      float glintY = irisY + 6.5F;
      detail.moveTo(irisX - 6.5F, glintY);
      detail.quadTo(irisX, irisY + 10.5F, irisX + 6.5F, glintY);
      renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.35F), 2.0F);
      renderer.restore2();
      // Upper lid: the part of the eye above the lid line, filled with a gradient from the eye top
      // to lidY.
      renderer.save2();
      outline.length = 0;
      outline.addOval(eyeX, -471.0F, 16.5F, 19.5F);
      renderer.clipPath2(outline);
      detail.length = 0;
      detail.moveTo(lidLeft, lidLeftY);
      detail.lineTo(lidRight, lidRightY);
      detail.lineTo(lidRight, -504.5F);
      detail.lineTo(lidLeft, -504.5F);
      detail.append(4.0F);
      renderer.fillPathWithLinearGradient(detail, 0.0F, -490.5F, 0.0F, lidY, -602706, -934760);
      renderer.restore2();
      // Lid edge stroke, clipped to a slightly larger oval so its ends stop at the eye outline.
      renderer.save2();
      outline.length = 0;
      outline.addOval(eyeX, -471.0F, 18.0F, 21.0F);
      renderer.clipPath2(outline);
      detail.length = 0;
      detail.moveTo(lidLeft, lidLeftY);
      detail.lineTo(lidRight, lidRightY);
      renderer.strokePath(detail, -14018546, 4.4F);
      renderer.restore2();
      // The rim stroke is clipped to below the lid line and above y −474, so only the upper rim
      // under the lid is outlined.
      renderer.save2();
      detail.length = 0;
      detail.moveTo(lidLeft, lidLeftY);
      detail.lineTo(lidRight, lidRightY);
      detail.lineTo(lidRight, -445.5F);
      detail.lineTo(lidLeft, -445.5F);
      detail.append(4.0F);
      renderer.clipPath2(detail);
      detail.length = 0;
      detail.addRect(lidLeft - 2.0F, -504.5F, lidRight + 2.0F, -474.0F);
      renderer.clipPath2(detail);
      outline.length = 0;
      outline.addOval(eyeX, -471.0F, 16.5F, 19.5F);
      renderer.strokePath(outline, -14018546, 4.4F);
      renderer.restore2();
      if (openness > 0.5F) {
         detail.length = 0;
         detail.moveTo(eyeX - 13.2F, -493.5F);
         detail.quadTo(eyeX, -499.5F, 13.2F + eyeX, -493.5F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-3965348, 0.32F), 1.6F);
      }

      detail.length = 0;
      detail.moveTo(eyeX - 11.55F, -449.5F);
      detail.quadTo(eyeX, -446.5F, eyeX + 11.55F, -449.5F);
      renderer.strokePath(detail, ExamUtils.withAlpha(-3965348, 0.22F), 1.6F);
      // Lashes sit at 82% of the half-width on the outer side, 2 below the lid's higher end but
      // never above −482.7.
      if (this.male && openness > 0.6F) {
         this.drawLashes(renderer, 16.5F * side * 0.82F + eyeX, Math.max(-482.7F, (lidRightY > lidLeftY ? lidLeftY : lidRightY) + 2.0F), side);
      }

   }

   /**
    * Draws a finger from (x, y) at angleDeg measured from the +y axis toward +x, so 0 points
    * straight along +y; width is fixed at 6.6 through drawStroke.
    */
   public final void drawSegmentAt(DrawContext renderer, float x, float y, float angleDeg, float length) {
      double angle = angleDeg * 3.1415927F / 180.0F;
      this.drawStroke(renderer, x, y, (float)Math.sin(angle) * length + x, (float)Math.cos(angle) * length + y, 6.6F);
   }

   /**
    * True only for mood HAPPY with happyTime above 20 and happyGesture 0; drawScene then picks the
    * sitting style.
    */
   public final boolean isCheerful() {
      return this.mood == Mood.HAPPY && this.happyTime > 20.0F && this.happyGesture == 0;
   }

   // True when the hand on this side is raised above the neck.
   public final boolean isLegClear(float side, float drop) {
      // Uses drawBody's shoulder and elbow maths for y only; hatY must already hold this frame's
      // neck top. Example: angles 150 and 190 with no drop put the hand near y −450, above −398,
      // so the result is true.
      float[] pose = this.poseValues;
      float upperAngle = side > 0.0F ? pose[21] : pose[23];
      float lowerAngle = side > 0.0F ? pose[22] : pose[24];
      float shoulderY = -352.0F - drop + pose[3];
      float elbowY = ExamUtils.cosDeg(upperAngle) * 54.0F + shoulderY;
      return ExamUtils.cosDeg(lowerAngle) * 52.0F + elbowY < this.hatY - 30.0F;
   }

   /**
    * Draws the vector head in a frame where the face spans y −552 to −402 and x ±75: back hair or
    * cap brim, ears, face, cheeks, eyes, nose, mouth, front hair or cap, then brows, each later
    * part covering earlier ones. male chooses between the two hair and headwear sets; channel 7
    * shifts the features sideways.
    */
   public final void drawHead(DrawContext renderer) {
      float[] pose = this.poseValues;
      float faceShift = pose[7];
      boolean isMale = this.male;
      PathBuilder outline = this.mainPath;
      PathBuilder detail = this.auxPath;
      if (isMale) {
         renderer.save2();
         // The back hair rotates about (−46, −556) by −0.9 degrees per unit of swing.
         renderer.translate2(-46.0F, -556.0F);
         renderer.rotate2(-this.swing * 0.9F);
         renderer.translate2(46.0F, 556.0F);
         outline.length = 0;
         outline.moveTo(-40.0F, -566.0F);
         outline.cubicTo(-98.0F, -582.0F, -130.0F, -526.0F, -116.0F, -474.0F);
         outline.cubicTo(-108.0F, -444.0F, -124.0F, -420.0F, -104.0F, -396.0F);
         outline.cubicTo(-98.0F, -424.0F, -84.0F, -440.0F, -86.0F, -472.0F);
         outline.cubicTo(-88.0F, -506.0F, -72.0F, -530.0F, -40.0F, -542.0F);
         outline.close();
         int[] backColors = darkColors;
         float[] backStops = gradientStops4f;
         renderer.fillPathWithLinearGradientStops(this.mainPath, -126.0F, -500.0F, -84.0F, -480.0F, backColors, backStops);
         renderer.save2();
         renderer.clipPath2(outline);
         detail.length = 0;
         detail.moveTo(-66.0F, -566.0F);
         detail.cubicTo(-110.0F, -560.0F, -116.0F, -500.0F, -106.0F, -462.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.25F), 6.0F);
         detail.length = 0;
         detail.moveTo(-60.0F, -556.0F);
         detail.cubicTo(-100.0F, -548.0F, -104.0F, -500.0F, -96.0F, -460.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.25F), 2.0F);
         detail.length = 0;
         detail.moveTo(-102.0F, -460.0F);
         detail.cubicTo(-96.0F, -440.0F, -108.0F, -420.0F, -103.0F, -404.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.3F), 2.2F);
         renderer.restore2();
         renderer.restore2();
         outline.length = 0;
         outline.moveTo(-80.0F, -470.0F);
         outline.cubicTo(-90.0F, -556.0F, -40.0F, -584.0F, 4.0F, -582.0F);
         outline.cubicTo(52.0F, -580.0F, 90.0F, -548.0F, 82.0F, -470.0F);
         outline.cubicTo(84.0F, -446.0F, 80.0F, -432.0F, 74.0F, -424.0F);
         outline.lineTo(-74.0F, -424.0F);
         outline.cubicTo(-80.0F, -432.0F, -84.0F, -446.0F, -80.0F, -470.0F);
         outline.close();
         // Hair mass behind the face, filled before the face outline covers its middle.
         renderer.fillPathWithLinearGradient(this.mainPath, 0.0F, -580.0F, 0.0F, -424.0F, -11259878, -12902385);
      } else {
         outline.length = 0;
         outline.moveTo(-50.0F, -548.0F);
         outline.quadTo(-112.0F, -552.0F, -122.0F, -496.0F);
         outline.quadTo(-118.0F, -474.0F, -96.0F, -478.0F);
         outline.quadTo(-74.0F, -500.0F, -50.0F, -514.0F);
         outline.close();
         int[] visorColors = capColors;
         float[] visorStops = gradientStops3c;
         renderer.fillPathWithLinearGradientStops(this.mainPath, -60.0F, -552.0F, -112.0F, -480.0F, visorColors, visorStops);
         detail.length = 0;
         detail.moveTo(-122.0F, -496.0F);
         detail.quadTo(-118.0F, -474.0F, -96.0F, -478.0F);
         renderer.strokePath(detail, -15049692, 3.5F);
         detail.length = 0;
         detail.moveTo(-56.0F, -546.0F);
         detail.quadTo(-108.0F, -548.0F, -118.0F, -500.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.3F), 2.0F);
      }

      float[] earSides = new float[]{-1.0F, 1.0F};

      for(int ear = 0; ear < 2; ++ear) {
         float earSide = earSides[ear];
         // Ears move 0.4 units opposite to each unit of face shift.
         float earX = earSide * 72.0F - 0.4F * faceShift;
         outline.length = 0;
         outline.addOval(earX, -468.0F, 12.5F, 16.5F);
         renderer.fillPathWithRadialGradientStops(this.mainPath, earX - 4.0F, -475.0F, 21.0F, blushColors, gradientStops4);
         detail.length = 0;
         detail.addOval(earSide * 2.0F + earX, -466.0F, 6.0F, 9.5F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-3179936, 0.55F));
         detail.length = 0;
         detail.addOval(earX - earSide * 3.0F, -472.0F, 2.2F, 5.0F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.3F));
      }

      // Face outline from symmetric cubics; the shading below is clipped to it and the outline is
      // stroked after the clip is removed.
      outline.length = 0;
      outline.moveTo(0.0F, -552.0F);
      outline.cubicTo(44.0F, -552.0F, 75.0F, -526.0F, 75.0F, -486.0F);
      outline.cubicTo(75.0F, -455.0F, 63.0F, -428.0F, 41.0F, -413.0F);
      outline.cubicTo(27.0F, -404.0F, 13.0F, -402.0F, 0.0F, -402.0F);
      outline.cubicTo(-13.0F, -402.0F, -27.0F, -404.0F, -41.0F, -413.0F);
      outline.cubicTo(-63.0F, -428.0F, -75.0F, -455.0F, -75.0F, -486.0F);
      outline.cubicTo(-75.0F, -526.0F, -44.0F, -552.0F, 0.0F, -552.0F);
      outline.close();
      // Radial fill centred left of the middle and shifted with the face.
      renderer.fillPathWithRadialGradientStops(this.mainPath, faceShift + -24.0F, -510.0F, 130.0F, cheekColors, gradientStops4b);
      renderer.save2();
      renderer.clipPath2(outline);
      detail.length = 0;
      detail.addOval(58.0F, -420.0F, 46.0F, 46.0F);
      renderer.fillPathWithRadialGradient(detail, 58.0F, -420.0F, 46.0F, ExamUtils.withAlpha(-11596, 0.4F), ExamUtils.withAlpha(-11596, 0.0F));
      float browShadeY;
      if (this.male) {
         browShadeY = -508.0F;
      } else {
         browShadeY = -517.0F;
      }

      detail.length = 0;
      detail.addRect(-80.0F, browShadeY - 30.0F, 80.0F, browShadeY + 26.0F);
      renderer.fillPathWithLinearGradient(detail, 0.0F, browShadeY, 0.0F, browShadeY + 22.0F, ExamUtils.withAlpha(-7714262, 0.32F), ExamUtils.withAlpha(-7714262, 0.0F));
      detail.length = 0;
      float glossX = faceShift * 0.5F + -28.0F;
      detail.addOval(glossX, -505.0F, 32.0F, 32.0F);
      renderer.fillPathWithRadialGradient(detail, glossX, -505.0F, 32.0F, ExamUtils.withAlpha(-1, 0.3F), ExamUtils.withAlpha(-1, 0.0F));
      // Channel 20 adds a flush overlay whose alpha runs from 0.1 × value at the top to 0.45 ×
      // value at the chin; skipped at or below 0.01.
      if (pose[20] > 0.01F) {
         detail.length = 0;
         detail.addRect(-80.0F, -560.0F, 80.0F, -400.0F);
         renderer.fillPathWithLinearGradient(detail, 0.0F, -550.0F, 0.0F, -404.0F, ExamUtils.withAlpha(-50384, pose[20] * 0.1F), ExamUtils.withAlpha(-50384, pose[20] * 0.45F));
      }

      renderer.restore2();
      renderer.strokePath(outline, ExamUtils.withAlpha(-3965348, 0.3F), 1.6F);
      float[] cheekSides = new float[]{-1.0F, 1.0F};

      for(int cheek = 0; cheek < 2; ++cheek) {
         float cheekX = cheekSides[cheek] * 46.0F + faceShift;
         detail.length = 0;
         detail.addOval(cheekX, -447.0F, 19.0F, 19.0F);
         // Cheek glow alpha is 0.22 plus 0.45 × channel 19; each cheek gets a shine and three dots
         // 5 apart alternating 4 units in height.
         renderer.fillPathWithRadialGradient(detail, cheekX, -447.0F, 19.0F, ExamUtils.withAlpha(-30080, pose[19] * 0.45F + 0.22F), ExamUtils.withAlpha(-30080, 0.0F));
         detail.length = 0;
         float freckleX = cheekX - 5.0F;
         detail.addOval(freckleX, -452.0F, 4.0F, 2.5F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.3F));

         for(int freckle = 0; freckle < 3; ++freckle) {
            outline.length = 0;
            outline.addOval(freckle * 5.0F + freckleX, freckle % 2 * 4.0F + -448.0F, 1.3F, 1.3F);
            renderer.fillPath(outline, ExamUtils.withAlpha(-3571616, 0.55F));
         }
      }

      this.drawEye(renderer, -1.0F, faceShift);
      this.drawEye(renderer, 1.0F, faceShift);
      // The nose moves 1.1 times the face shift.
      float noseX = faceShift * 1.1F;
      detail.length = 0;
      float noseShadowX = noseX + 2.0F;
      detail.addOval(noseShadowX, -445.0F, 10.0F, 4.5F);
      renderer.fillPathWithRadialGradient(detail, noseShadowX, -445.0F, 10.0F, ExamUtils.withAlpha(-12968428, 0.22F), ExamUtils.withAlpha(-12968428, 0.0F));
      outline.length = 0;
      outline.addOval(noseX, -452.0F, 7.5F, 6.0F);
      float noseShineX = noseX - 2.5F;
      renderer.fillPathWithRadialGradientStops(outline, noseShineX, -455.0F, 10.0F, glowColors, gradientStops4);
      detail.length = 0;
      detail.addOval(noseShineX, -455.0F, 2.0F, 2.0F);
      renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.75F));
      float smile = pose[15];
      float open = pose[16];
      // Mouth geometry: half-width grows with channel 17, with positive smile (30% per unit) and
      // with opening (15% per unit); smile lifts the corners 5 and lowers the centre 6 per unit.
      // Example: smile 0.75, open 0.3, width 1 give half-width ≈ 18.6, corners at −434.75 and
      // centre at −426.5.
      float mouthWidth = pose[17] * 14.5F;
      float halfWidth = (open * 0.15F + 1.0F) * ((Math.max(0.0F, smile) * 0.3F + 1.0F) * mouthWidth);
      float cornerY = -431.0F - smile * 5.0F;
      float centerY = smile * 6.0F + -431.0F;
      // Below an opening of 0.06 the mouth is a single line with a lip shine and two corner dots.
      if (open < 0.06F) {
         outline.length = 0;
         float leftX = faceShift - halfWidth;
         outline.moveTo(leftX, cornerY);
         float rightX = faceShift + halfWidth;
         // The control 2 × centre − corner makes the quadratic pass through the centre at its
         // midpoint, since that point is (P0 + 2C + P2) / 4.
         outline.quadTo(faceShift, centerY * 2.0F - cornerY, rightX, cornerY);
         renderer.strokePath(outline, -7715274, 3.4F);
         detail.length = 0;
         float lipHalf = halfWidth * 0.5F;
         float lipY = centerY + 6.0F;
         detail.moveTo(faceShift - lipHalf, lipY);
         detail.quadTo(faceShift, centerY + 9.0F, faceShift + lipHalf, lipY);
         renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.3F), 2.2F);
         detail.length = 0;
         float dimpleY = cornerY - 1.0F;
         detail.addOval(leftX - 2.0F, dimpleY, 2.0F, 2.0F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-3965348, 0.3F));
         detail.length = 0;
         detail.addOval(rightX + 2.0F, dimpleY, 2.0F, 2.0F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-3965348, 0.3F));
      } else {
         // Open mouth: the upper lip rises 4 and the lower lip drops 22 per unit of opening, both
         // placed by the same midpoint rule; the example above gives −427.7 and −418.9.
         float upperY = centerY - open * 4.0F;
         float lowerY = open * 22.0F + centerY + 1.0F;
         outline.length = 0;
         float leftX = faceShift - halfWidth;
         outline.moveTo(leftX, cornerY);
         float rightX = faceShift + halfWidth;
         outline.quadTo(faceShift, upperY * 2.0F - cornerY, rightX, cornerY);
         outline.quadTo(faceShift, lowerY * 2.0F - cornerY, leftX, cornerY);
         outline.close();
         renderer.fillPathWithLinearGradient(this.mainPath, faceShift, upperY, faceShift, lowerY, -11202016, -6409402);
         renderer.save2();
         renderer.clipPath2(outline);
         float gap = lowerY - upperY;
         detail.length = 0;
         detail.addOval(faceShift, lowerY + 1.0F, 0.62F * halfWidth, Math.max(4.0F, gap * 0.38F));
         renderer.fillPathWithRadialGradient(detail, faceShift - 2.0F, lowerY - gap * 0.2F, halfWidth * 0.7F, -483156, -2531730);
         // Teeth show when channel 18 is above 0.5, or with smile above 0.6 and opening above
         // 0.15; the band is at most 7 deep, and a line splits it when the gap is under 9.
         if (pose[18] > 0.5F || smile > 0.6F && open > 0.15F) {
            detail.length = 0;
            detail.addRect(leftX - 2.0F, upperY - 8.0F, rightX + 2.0F, Math.min(7.0F, gap * 0.32F) + upperY);
            renderer.fillPathWithLinearGradient(detail, faceShift, upperY, faceShift, upperY + 7.0F, -1, -1778206);
            if (gap < 9.0F) {
               detail.length = 0;
               float midY = (upperY + lowerY) / 2.0F;
               detail.moveTo(leftX, midY);
               detail.lineTo(rightX, midY);
               renderer.strokePath(detail, ExamUtils.withAlpha(-7715274, 0.4F), 1.2F);
            }
         }

         renderer.restore2();
         renderer.strokePath(outline, ExamUtils.withAlpha(-7715274, 0.85F), 2.2F);
         detail.length = 0;
         float lipHalf = halfWidth * 0.45F;
         float lipY = lowerY + 4.0F;
         detail.moveTo(faceShift - lipHalf, lipY);
         detail.quadTo(faceShift, lowerY + 6.5F, faceShift + lipHalf, lipY);
         renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.3F), 2.2F);
      }

      // Front hair when male is true: two side locks, a crown cut away above the brows, shine and
      // strand lines clipped to the crown, then two bow loops and a small oval at (−40, −573).
      if (this.male) {
         outline.length = 0;
         outline.moveTo(68.0F, -506.0F);
         outline.cubicTo(88.0F, -474.0F, 80.0F, -446.0F, 90.0F, -424.0F);
         outline.cubicTo(76.0F, -430.0F, 68.0F, -456.0F, 64.0F, -478.0F);
         outline.close();
         PathBuilder lock = this.mainPath;
         int[] lockColors = darkColors;
         float[] lockStops = gradientStops4f;
         renderer.fillPathWithLinearGradientStops(lock, 64.0F, -490.0F, 90.0F, -460.0F, lockColors, lockStops);
         outline.length = 0;
         outline.moveTo(-68.0F, -506.0F);
         outline.cubicTo(-90.0F, -470.0F, -78.0F, -442.0F, -88.0F, -420.0F);
         outline.cubicTo(-72.0F, -430.0F, -66.0F, -456.0F, -62.0F, -480.0F);
         outline.close();
         renderer.fillPathWithLinearGradientStops(this.mainPath, -90.0F, -490.0F, -62.0F, -460.0F, lockColors, lockStops);
         outline.length = 0;
         outline.moveTo(-79.0F, -466.0F);
         outline.cubicTo(-86.0F, -542.0F, -46.0F, -582.0F, 2.0F, -582.0F);
         outline.cubicTo(50.0F, -582.0F, 88.0F, -546.0F, 79.0F, -466.0F);
         outline.cubicTo(72.0F, -498.0F, 52.0F, -522.0F, 22.0F, -527.0F);
         outline.cubicTo(2.0F, -514.0F, -28.0F, -510.0F, -50.0F, -499.0F);
         outline.cubicTo(-62.0F, -492.0F, -71.0F, -480.0F, -79.0F, -466.0F);
         outline.close();
         int[] crownColors = hatColors;
         float[] crownStops = gradientStops4h;
         renderer.fillPathWithRadialGradientStops(this.mainPath, -18.0F, -566.0F, 118.0F, crownColors, crownStops);
         renderer.save2();
         renderer.clipPath2(outline);
         renderer.save2();
         renderer.translate2(-14.0F, -556.0F);
         renderer.scale2(1.0F, 0.38F);
         detail.length = 0;
         detail.addOval(0.0F, 0.0F, 48.0F, 48.0F);
         renderer.fillPathWithRadialGradient(detail, 0.0F, 0.0F, 48.0F, ExamUtils.withAlpha(-1, 0.3F), ExamUtils.withAlpha(-1, 0.0F));
         renderer.restore2();
         detail.length = 0;
         detail.moveTo(22.0F, -575.0F);
         detail.quadTo(-10.0F, -548.0F, -30.0F, -515.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.28F), 2.2F);
         detail.length = 0;
         detail.moveTo(40.0F, -570.0F);
         detail.quadTo(62.0F, -540.0F, 70.0F, -500.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.28F), 2.2F);
         detail.length = 0;
         detail.moveTo(-4.0F, -578.0F);
         detail.quadTo(-30.0F, -556.0F, -48.0F, -516.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-12968428, 0.2F), 2.0F);
         renderer.restore2();
         outline.length = 0;
         outline.moveTo(-40.0F, -572.0F);
         outline.cubicTo(-62.0F, -602.0F, -82.0F, -580.0F, -66.0F, -562.0F);
         outline.close();
         PathBuilder bow = this.mainPath;
         int[] bowColors = tailColors;
         float[] bowStops = gradientStops4g;
         renderer.fillPathWithRadialGradientStops(bow, -64.0F, -586.0F, 26.0F, bowColors, bowStops);
         outline.length = 0;
         outline.moveTo(-40.0F, -572.0F);
         outline.cubicTo(-22.0F, -606.0F, 0.0F, -588.0F, -16.0F, -568.0F);
         outline.close();
         renderer.fillPathWithRadialGradientStops(this.mainPath, -26.0F, -592.0F, 26.0F, bowColors, bowStops);
         outline.length = 0;
         outline.addOval(-40.0F, -573.0F, 7.5F, 7.5F);
         renderer.fillPathWithRadialGradientStops(outline, -42.0F, -575.0F, 9.0F, bowColors, bowStops);
         detail.length = 0;
         detail.addOval(-28.0F, -590.0F, 5.0F, 2.5F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.45F));
      } else {
         // Other set: a sideburn, a tuft at the right, five spikes from x −46 to 46, 23 apart with
         // every second tip 5 higher, then a cap crown with seams, a band, a front badge, a strap
         // and a top button.
         outline.length = 0;
         outline.moveTo(-75.0F, -512.0F);
         outline.quadTo(-82.0F, -490.0F, -73.0F, -474.0F);
         outline.lineTo(-64.0F, -492.0F);
         outline.close();
         renderer.fillPathWithLinearGradient(this.mainPath, -80.0F, -512.0F, -66.0F, -476.0F, -6067644, -11259878);
         outline.length = 0;
         outline.moveTo(64.0F, -522.0F);
         outline.quadTo(92.0F, -526.0F, 100.0F, -506.0F);
         outline.quadTo(88.0F, -508.0F, 85.0F, -503.0F);
         outline.quadTo(95.0F, -493.0F, 92.0F, -480.0F);
         outline.quadTo(81.0F, -490.0F, 72.0F, -488.0F);
         outline.close();
         int[] tuftColors = darkColors;
         float[] tuftStops = gradientStops4f;
         renderer.fillPathWithLinearGradientStops(this.mainPath, 64.0F, -526.0F, 98.0F, -482.0F, tuftColors, tuftStops);

         for(int tuft = 0; tuft < 5; ++tuft) {
            float tuftX = tuft * 23.0F + -46.0F;
            float tipY = -497.0F - tuft % 2 * 5.0F;
            outline.length = 0;
            outline.moveTo(tuftX - 14.0F, -522.0F);
            outline.quadTo(tuftX - 4.0F, -516.0F, tuftX + 7.0F, tipY);
            outline.quadTo(tuftX + 6.0F, -508.0F, tuftX + 13.0F, -522.0F);
            outline.close();
            float shadeX = tuftX - 6.0F;
            int[] strandColors = darkColors;
            float[] strandStops = gradientStops4f;
            renderer.fillPathWithLinearGradientStops(this.mainPath, shadeX, -522.0F, tuftX + 4.0F, tipY, strandColors, strandStops);
            detail.length = 0;
            detail.moveTo(shadeX, -518.0F);
            detail.quadTo(tuftX - 1.0F, -514.0F, tuftX + 3.0F, tipY + 7.0F);
            renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.22F), 1.6F);
         }

         outline.length = 0;
         outline.moveTo(-78.0F, -504.0F);
         outline.cubicTo(-82.0F, -566.0F, -42.0F, -592.0F, 0.0F, -592.0F);
         outline.cubicTo(42.0F, -592.0F, 82.0F, -566.0F, 78.0F, -504.0F);
         outline.cubicTo(52.0F, -522.0F, -52.0F, -522.0F, -78.0F, -504.0F);
         outline.close();
         int[] crownColors = tailColors;
         float[] crownStops = gradientStops4g;
         renderer.fillPathWithRadialGradientStops(this.mainPath, -30.0F, -578.0F, 124.0F, crownColors, crownStops);
         renderer.save2();
         renderer.clipPath2(outline);
         detail.length = 0;
         detail.addOval(-30.0F, -572.0F, 26.0F, 13.0F);
         renderer.fillPathWithRadialGradient(detail, -30.0F, -572.0F, 24.0F, ExamUtils.withAlpha(-1, 0.42F), ExamUtils.withAlpha(-1, 0.0F));
         detail.length = 0;
         detail.addRect(-80.0F, -530.0F, 80.0F, -500.0F);
         renderer.fillPathWithLinearGradient(detail, 0.0F, -526.0F, 0.0F, -506.0F, ExamUtils.withAlpha(-12968428, 0.0F), ExamUtils.withAlpha(-12968428, 0.22F));
         renderer.restore2();
         float[] seamSides = new float[]{-1.0F, 1.0F};

         for(int seam = 0; seam < 2; ++seam) {
            float seamSide = seamSides[seam];
            detail.length = 0;
            detail.moveTo(34.0F * seamSide, -584.0F);
            detail.quadTo(seamSide * 46.0F, -550.0F, 44.0F * seamSide, -518.0F);
            renderer.strokePath(detail, ExamUtils.withAlpha(-15049692, 0.45F), 2.0F);
            detail.length = 0;
            detail.moveTo(31.0F * seamSide, -584.0F);
            detail.quadTo(43.0F * seamSide, -550.0F, seamSide * 41.0F, -518.0F);
            renderer.strokePath(detail, ExamUtils.withAlpha(-1, 0.18F), 1.4F);
         }

         detail.length = 0;
         detail.moveTo(-77.0F, -506.0F);
         detail.cubicTo(-52.0F, -523.0F, 52.0F, -523.0F, 77.0F, -506.0F);
         renderer.strokePath(detail, -14519249, 3.5F);
         outline.length = 0;
         outline.moveTo(-21.0F, -518.0F);
         outline.quadTo(-21.0F, -542.0F, 0.0F, -543.0F);
         outline.quadTo(21.0F, -542.0F, 21.0F, -518.0F);
         outline.close();
         int[] badgeColors = darkColors;
         float[] badgeStops = gradientStops4f;
         renderer.fillPathWithLinearGradientStops(this.mainPath, -10.0F, -543.0F, 6.0F, -518.0F, badgeColors, badgeStops);
         outline.length = 0;
         outline.addRoundRect(-24.0F, -530.0F, 24.0F, -522.0F, 3.0F);
         renderer.fillPathWithLinearGradient(this.mainPath, 0.0F, -530.0F, 0.0F, -522.0F, -12935865, -14784983);
         detail.length = 0;
         detail.addOval(0.0F, -591.0F, 5.5F, 5.5F);
         renderer.fillPathWithRadialGradientStops(detail, -1.5F, -593.0F, 7.0F, tailColors, gradientStops4g);
         detail.length = 0;
         detail.addOval(-1.5F, -593.0F, 1.6F, 1.6F);
         renderer.fillPath(detail, ExamUtils.withAlpha(-1, 0.6F));
      }

      // Brows: channel 10 moves both, channel 11 tilts them, lowering the inner ends 0.32 and
      // raising the outer ends 0.12 per unit. Tilt 27 puts the inner end 8.6 lower and the outer
      // 3.2 higher.
      float browY = pose[10] + -499.0F;
      float browTilt = pose[11];
      float browWidth;
      if (this.male) {
         browWidth = 4.8F;
      } else {
         browWidth = 6.6F;
      }

      float[] browSides = new float[]{-1.0F, 1.0F};

      for(int brow = 0; brow < 2; ++brow) {
         float browSide = browSides[brow];
         float innerX = 15.0F * browSide + faceShift;
         float innerY = browTilt * 0.32F + browY;
         float outerX = 45.0F * browSide + faceShift;
         float outerY = browY - 0.12F * browTilt + 3.0F;
         outline.length = 0;
         outline.moveTo(innerX, innerY);
         float midX = (innerX + outerX) / 2.0F;
         outline.quadTo(midX, Math.min(innerY, outerY) - 6.0F, outerX, outerY);
         renderer.strokePath(outline, ExamUtils.withAlpha(-12968428, 0.18F), browWidth + 2.0F);
         renderer.strokePath(outline, -11259878, browWidth);
         detail.length = 0;
         detail.moveTo(browSide * 4.0F + innerX, innerY - 1.5F);
         detail.quadTo(midX, Math.min(innerY, outerY) - 7.5F, outerX - browSide * 6.0F, outerY - 1.0F);
         renderer.strokePath(detail, ExamUtils.withAlpha(-6067644, 0.6F), browWidth * 0.3F);
      }

   }

   /**
    * Draws mood extras in head coordinates through drawStar and mainPath: ordinal 3 two drops
    * beside the eyes, 4 a sliding drop, 5 a pulsing mark with rising puffs, 7 a falling drop;
    * other ordinals draw nothing.
    */
   public final void drawAccessory(DrawContext renderer) {
      switch(this.mood.ordinal()) {
      case 3:
         this.drawStar(renderer, -52.0F, -462.0F, 0.7F, ExamUtils.withAlpha(-8598529, 0.85F));
         this.drawStar(renderer, 52.0F, -462.0F, 0.7F, ExamUtils.withAlpha(-8598529, 0.85F));
         break;
      case 4:
         // The drop slides 26 units per cycle of 1/0.45 phase units and fades over the second
         // half, with alpha min(1, 2 × (1 − progress)).
         float dripProgress = this.phase * 0.45F % 1.0F;
         this.drawStar(renderer, -80.0F, -522.0F + 26.0F * dripProgress, 1.0F, ExamUtils.withAlpha(-8598529, Math.min(1.0F, (1.0F - dripProgress) * 2.0F)));
         break;
      case 5:
         // Mark scale pulses between 0.85 and 1.15; its four strokes are one curve rotated 90
         // degrees at a time.
         float pulse = (float)Math.sin(this.phase * 10.0F) * 0.15F + 1.0F;
         renderer.save2();
         renderer.translate2(58.0F, -562.0F);
         renderer.scale2(pulse, pulse);
         PathBuilder outline = this.mainPath;

         for(int quarter = 0; quarter < 4; ++quarter) {
            renderer.save2();
            renderer.rotate2(quarter * 90.0F);
            outline.length = 0;
            outline.moveTo(4.0F, -15.0F);
            outline.quadTo(4.0F, -4.0F, 15.0F, -4.0F);
            renderer.strokePath(outline, -1754827, 5.0F);
            renderer.restore2();
         }

         renderer.restore2();

         for(int puff = 0; puff < 2; ++puff) {
            // Two puffs half a cycle apart rise 46 units and drift 22 outward while growing from 8
            // to 19 and fading from 0.75.
            float puffProgress = (puff * 0.5F + this.phase * 0.8F) % 1.0F;
            float puffSide = puff == 0 ? -1.0F : 1.0F;
            outline.length = 0;
            float size = 11.0F * puffProgress + 8.0F;
            outline.addOval((22.0F * puffProgress + 42.0F) * puffSide, -592.0F - 46.0F * puffProgress, size, size);
            renderer.fillPath(outline, ExamUtils.withAlpha(-1185547, (1.0F - puffProgress) * 0.75F));
         }
         break;
      case 7:
         // The drop falls 60 and drifts 6 left per 2.4 units of wobble, fading over the last 40%
         // of each cycle.
         float tearProgress = this.wobble % 2.4F / 2.4F;
         this.drawStar(renderer, -32.0F - 6.0F * tearProgress, -455.0F + 60.0F * tearProgress, 0.8F, ExamUtils.withAlpha(-8598529, Math.min(1.0F, (1.0F - tearProgress) * 2.5F)));
      }

   }

   /**
    * Two short strokes from the outer lid corner, both leaning outward by side: one 7 out and 4
    * up, the other 6 across while rising 7.
    */
   public final void drawLashes(DrawContext renderer, float x, float y, float side) {
      PathBuilder outline = this.mainPath;
      outline.length = 0;
      outline.moveTo(x, y);
      outline.lineTo(7.0F * side + x, y - 4.0F);
      renderer.strokePath(outline, -14018546, 2.6F);
      outline.length = 0;
      float spread = side * 3.0F;
      outline.moveTo(x - spread, y - 3.0F);
      outline.lineTo(x + spread, y - 10.0F);
      renderer.strokePath(outline, -14018546, 2.6F);
   }

   /**
    * Draws the open palm used by hand modes 0 and 4: an outline stroke, then a radial fill centred
    * 7 units along dirX, dirY.
    */
   public final void drawHat(DrawContext renderer) {
      PathBuilder outline = this.mainPath;
      outline.length = 0;
      outline.moveTo(-10.0F, -2.0F);
      outline.lineTo(10.0F, -2.0F);
      outline.quadTo(14.0F, 7.0F, 13.0F, 17.0F);
      outline.quadTo(0.0F, 22.0F, -13.0F, 17.0F);
      outline.quadTo(-14.0F, 7.0F, -10.0F, -2.0F);
      outline.close();
      renderer.strokePath(outline, ExamUtils.withAlpha(-3965348, 0.45F), 1.6F);
      float shadeX = this.dirX * 7.0F;
      float shadeY = this.dirY * 7.0F + 8.0F;
      renderer.fillPathWithRadialGradientStops(this.mainPath, shadeX, shadeY, 22.0F, noseColors, gradientStops4);
   }

   /**
    * Rebuilds targetValues from neutral defaults, idle sines of phase, mood overrides and then the
    * speech blend, and sets both arm modes. Reads mood, phase, gestureTime, wobble, gaze,
    * smileLevel, intensity and the mouth inputs; poseValues is not touched.
    */
   public final void updatePose() {
      float[] target = this.targetValues;
      ArraysKt.fill(target, 0.0F, 0, target.length);
      // Defaults before overrides: mouth width 1, eyes open 1, smile 0.55, cheek glow 0.45; every
      // other channel starts at 0.
      target[17] = 1.0F;
      target[12] = 1.0F;
      target[15] = 0.55F;
      target[19] = 0.45F;
      // Idle motion: breathing, head tilt, body turn, hip sway and tilt, and arms hanging about 13
      // degrees out with forearms at 7, each on its own sine rate so they drift out of step.
      target[2] = (float)Math.sin(this.phase * 1.75F);
      target[4] = (float)Math.sin(this.phase * 0.7F) * 2.2F;
      target[1] = (float)Math.sin(this.phase * 0.55F) * 1.2F;
      target[8] = this.lookX;
      target[9] = this.lookY;
      target[26] = (float)Math.sin(this.phase * 0.42F) * 6.0F;
      target[27] = (float)Math.sin(this.phase * 0.42F + 0.4F) * 2.6F;
      target[21] = (float)Math.sin(this.phase * 1.1F) * 2.5F + 13.0F;
      target[22] = (float)Math.sin(this.phase * 1.3F) * 3.0F + 7.0F;
      target[23] = (float)Math.sin(this.phase * 1.2F + 1.0F) * 2.5F + 13.0F;
      target[24] = (float)Math.sin(this.phase * 1.4F + 2.0F) * 3.0F + 7.0F;
      this.rightArmMode = 0;
      this.leftArmMode = 0;
      int ordinal = this.mood.ordinal();
      float direction = -1.0F;
      switch(ordinal) {
      case 0: {
         target[15] = 0.75F;
         target[19] = 0.55F;
         switch(this.happyGesture) {
         case 1:
            target[21] = 128.0F;
            target[22] = (float)Math.sin(this.gestureTime * 11.0F) * 22.0F + 165.0F;
            this.rightArmMode = 4;
            target[16] = 0.3F;
            target[15] = 0.95F;
            target[4] = -5.0F;
            target[10] = -3.0F;
            target[8] = 0.0F;
            target[9] = 0.0F;
            break;
         case 2:
            // Gesture 2 runs over 1.1 units of gestureTime: crouch until 22%, airborne with hands
            // spread until 62%, landing until 80%, then the idle arms. gestureTime 0.5 is progress
            // 0.45, the airborne step.
            float progress = this.gestureTime / 1.1F;
            if (progress < 0.22F) {
               target[0] = 14.0F;
               target[21] = -6.0F;
               target[22] = -10.0F;
               target[23] = -6.0F;
               target[24] = -10.0F;
            } else if (progress < 0.62F) {
               target[0] = -38.0F;
               target[21] = 70.0F;
               target[22] = 110.0F;
               target[23] = 70.0F;
               target[24] = 110.0F;
               this.rightArmMode = 4;
               this.leftArmMode = 4;
            } else if (progress < 0.8F) {
               target[0] = 12.0F;
               target[21] = 30.0F;
               target[22] = 40.0F;
               target[23] = 30.0F;
               target[24] = 40.0F;
            }

            target[26] = 0.0F;
            target[27] = 0.0F;
            target[14] = 1.0F;
            target[16] = 0.45F;
            target[15] = 1.0F;
            target[18] = 1.0F;
            break;
         case 3:
            target[21] = 150.0F;
            target[22] = (float)Math.sin(this.gestureTime * 16.0F) * 9.0F + 190.0F;
            this.rightArmMode = 1;
            target[4] = 7.0F;
            target[8] = 0.5F;
            target[9] = -0.6F;
            target[15] = 0.25F;
            target[11] = -10.0F;
            target[10] = -2.0F;
            break;
         case 4:
            // Gesture 4 looks one way for the first 1.1 units of gestureTime, then the other.
            if (!(this.gestureTime < 1.1F)) {
               direction = 1.0F;
            }

            target[8] = 0.9F * direction;
            target[4] = direction * 4.0F;
            target[10] = -2.0F;
         }
         break;
      }
      case 1:
         target[4] = (float)Math.sin(this.phase * 0.8F) * 1.5F + 7.0F;
         target[8] = this.lookX * 0.3F + -0.25F;
         target[9] = this.lookY * 0.3F + -0.15F;
         target[10] = -3.0F;
         target[15] = 0.45F;
         target[21] = 8.0F;
         target[22] = -52.0F;
         target[23] = 8.0F;
         target[24] = -52.0F;
         // A positive smileLevel replaces the arm pose with a raised right arm and a bobbing head.
         if (this.smileLevel > 0.0F) {
            target[21] = 118.0F;
            target[22] = 192.0F;
            target[4] = 11.0F;
            target[6] = (float)Math.sin(this.phase * 6.5F) * 3.5F;
            target[8] = -0.55F;
            target[9] = -0.25F;
            target[10] = -5.0F;
            target[15] = 0.6F;
         }
         break;
      case 2: {
         float level = this.intensity;
         target[15] = 0.6F;
         target[19] = 0.55F;
         float negLevel = -level;
         target[10] = negLevel * 6.0F;
         target[6] = negLevel * 3.0F;
         float slowNod = (float)Math.sin(this.phase * 1.6F) * 4.0F;
         target[4] = (float)Math.sin(this.phase * 3.1F) * 1.5F + slowNod;
         target[8] = this.lookX * 0.4F;
         target[9] = this.lookY * 0.3F;
         // Talking gesture amplitude grows with intensity, from 6 at silence to 18 at full level,
         // swung by sin(5.2 × phase).
         float gesture = (level * 12.0F + 6.0F) * (float)Math.sin(this.phase * 5.2F);
         int talk = this.talkGesture;
         if (talk == 0) {
            target[21] = 32.0F;
            target[22] = gesture + 88.0F;
            this.rightArmMode = 4;
         } else if (talk == 1) {
            target[23] = 30.0F;
            target[24] = gesture * 0.3F + 168.0F;
            this.leftArmMode = 2;
            target[21] = 28.0F;
            target[22] = gesture + 84.0F;
            this.rightArmMode = 4;
         } else {
            target[21] = 30.0F;
            target[22] = 78.0F + gesture;
            this.rightArmMode = 4;
            target[23] = 30.0F;
            target[24] = 78.0F - gesture;
            this.leftArmMode = 4;
         }
         break;
      }
      case 3: {
         // Laughing: the body bounces with |sin| so it only moves down, the mouth opens 0.64 to 1,
         // and the eyes squint.
         float bounce = Math.abs((float)Math.sin(this.phase * 9.5F));
         target[14] = 1.0F;
         target[16] = (float)Math.sin(this.phase * 19.0F) * 0.18F + 0.82F;
         target[15] = 1.0F;
         target[18] = 1.0F;
         target[19] = 1.0F;
         target[17] = 1.1F;
         target[0] = bounce * 8.0F;
         target[26] = 0.0F;
         target[27] = 0.0F;
         target[4] = (float)Math.sin(this.phase * 9.5F) * 3.0F + -7.0F;
         target[6] = -2.0F;
         target[1] = (float)Math.sin(this.phase * 4.7F) * 3.0F;
         target[21] = 12.0F;
         target[22] = (float)Math.sin(this.phase * 9.5F) * 7.0F + -68.0F;
         target[23] = 12.0F;
         target[24] = (float)Math.sin(this.phase * 9.5F + 1.0F) * 7.0F + -68.0F;
         break;
      }
      case 4: {
         target[21] = -12.0F;
         target[22] = -97.0F;
         target[23] = -12.0F;
         target[24] = -84.0F;
         this.rightArmMode = 1;
         this.leftArmMode = 1;
         target[26] = -7.0F;
         target[27] = 4.0F;
         // Foot tap is the positive half of sin(11 × phase), so the foot rests half the time.
         target[25] = Math.max(0.0F, (float)Math.sin(this.phase * 11.0F));
         target[4] = (float)Math.sin(this.phase * 1.3F) * 1.5F + -8.0F;
         target[8] = 0.85F;
         target[9] = -0.5F;
         target[12] = 0.58F;
         target[10] = 1.0F;
         target[11] = 7.0F;
         target[15] = -0.25F;
         target[17] = 0.7F;
         target[19] = 0.3F;
         // Sigh every 3.4 units of wobble: for the first 28% channel 3 goes negative in a
         // half-sine of depth 7, raising the shoulders.
         float sighProgress = this.wobble % 3.4F / 3.4F;
         if (sighProgress < 0.28F) {
            target[3] = -(float)Math.sin(sighProgress / 0.28F * 3.1415927F) * 7.0F;
         }
         break;
      }
      case 5: {
         target[20] = (float)Math.sin(this.phase * 6.0F) * 0.25F + 0.6F;
         target[19] = 0.15F;
         target[11] = 27.0F;
         target[10] = 3.0F;
         target[12] = 0.86F;
         target[13] = 1.0F;
         target[15] = -0.85F;
         target[18] = 1.0F;
         target[16] = 0.2F;
         target[1] = 2.0F;
         target[26] = 0.0F;
         target[27] = 0.0F;
         target[0] = 4.0F;
         target[5] = (float)Math.sin(this.phase * 38.0F) * 1.2F;
         this.rightArmMode = 1;
         this.leftArmMode = 1;
         target[23] = 42.0F;
         target[24] = -40.0F;
         // Within each 2.6-unit wobble cycle the right arm lifts and shakes between 1.2 and 2.3; a
         // stomp lifts the body during the first 16% of each 0.9-unit cycle.
         float shakeCycle = this.wobble % 2.6F;
         if (shakeCycle > 1.2F && shakeCycle < 2.3F) {
            target[21] = 102.0F;
            target[22] = (float)Math.sin(this.phase * 24.0F) * 10.0F + 152.0F;
         } else {
            target[21] = 42.0F;
            target[22] = -40.0F;
         }

         float stompProgress = this.wobble % 0.9F / 0.9F;
         if (stompProgress < 0.16F) {
            target[0] = -(float)Math.sin(stompProgress / 0.16F * 3.1415927F) * 8.0F;
         }
         break;
      }
      case 6:
         target[21] = 34.0F;
         target[22] = (float)Math.sin(this.phase * 4.0F) * 6.0F + 152.0F;
         this.rightArmMode = 3;
         target[23] = 42.0F;
         target[24] = -40.0F;
         this.leftArmMode = 1;
         target[15] = 1.0F;
         target[18] = 1.0F;
         target[16] = 0.35F;
         target[19] = 0.8F;
         target[4] = -5.0F;
         // Channel 2 stays near 1.6 here, so drop keeps the shoulders and neck about 2 units
         // higher.
         target[2] = (float)Math.sin(this.phase * 1.75F) * 0.4F + 1.6F;
         target[0] = Math.abs((float)Math.sin(this.phase * 3.0F)) * 3.0F;
         target[26] = 5.0F;
         target[27] = -3.0F;
         target[10] = -3.0F;
         break;
      case 7:
         target[6] = 7.0F;
         target[4] = 4.0F;
         target[9] = 0.7F;
         target[8] = -0.2F;
         target[11] = -22.0F;
         target[10] = -1.0F;
         target[12] = 0.72F;
         target[13] = -1.0F;
         target[15] = -0.7F;
         target[17] = 0.8F;
         target[19] = 0.25F;
         target[21] = 3.0F;
         target[22] = 0.0F;
         target[23] = 3.0F;
         target[24] = 0.0F;
         target[3] = 6.0F;
         target[2] = (float)Math.sin(this.phase * 1.1F) * 1.2F;
         target[1] = 0.0F;
         target[26] = (float)Math.sin(this.phase * 0.3F) * 2.0F;
         target[27] = 0.0F;
         target[0] = 3.0F;
         break;
      default:
         throw new kotlin.NoWhenBranchMatchedException();
      }

      // Speech blend: talkBlend = min(1, 2.2 × intensity); opening becomes the larger of the
      // mood's value and the shape times talkBlend; width scales by 1 + talkBlend × (0.16 ×
      // mouthWide − 0.46 × mouthRound). Intensity 0.3, mouthOpen 0.5 and round 0 give talkBlend
      // 0.66 and an opening of at least 0.429.
      float talkBlend = Math.min(1.0F, this.intensity * 2.2F);
      float openBase = target[16];
      float shape = this.mouthOpen * 0.7F + 0.3F + this.mouthRound * 0.1F;
      target[16] = Math.max(openBase, (shape > 1.0F ? 1.0F : shape) * talkBlend);
      float wide = this.mouthWide * 0.16F;
      float round = this.mouthRound;
      float widthScale = this.mouthScale = (wide - 0.46F * round) * talkBlend + 1.0F;
      this.mouthPucker = talkBlend * round;
      target[17] *= widthScale;
      // Face shift follows gaze x at 3 units per unit.
      target[7] = target[8] * 3.0F;
   }

   /**
    * Maps poseValues and state onto a SkeletonRenderer after reset: bone 0 takes body height and
    * squash, bone 1 body turn, sway and breathing, bone 2 head tilt and offset, bone 9 foot tap,
    * bone 10 a clamped sway, plus the face fields. Arm bones 3 to 8 then depend on figure.type,
    * and types 2, 3 and 4 override some face fields.
    */
   public final void applyPoseTransform(SkeletonRenderer skeleton) {
      skeleton.reset();
      float level = this.intensity;
      float[] pose = this.poseValues;
      float crouch = -pose[0];
      float shoulderLift = 0.0F;
      float squat = Math.max(0.0F, crouch);
      float hop = Math.max(0.0F, pose[0]);
      float[] offsetY = skeleton.offsetY;
      // A raised body (negative channel 0) moves the root up 1.6 per unit; a lowered one squashes
      // it 0.4% shorter and 0.2% wider per unit. Channel 0 at 14 gives scaleY 0.944 and scaleX
      // 1.028.
      offsetY[0] = -squat * 1.6F;
      float[] scaleY = skeleton.scaleY;
      scaleY[0] = 1.0F - hop * 0.004F;
      float[] scaleX = skeleton.scaleX;
      scaleX[0] = hop * 0.002F + 1.0F;
      float bodyTilt = pose[1] * 0.7F;
      float hipTilt = pose[27];
      float[] angles = skeleton.angles;
      angles[1] = bodyTilt - hipTilt * 0.45F;
      float bodySway = pose[26] * 0.5F;
      float[] offsetX = skeleton.offsetX;
      offsetX[1] = bodySway;
      scaleY[1] = pose[2] * 0.007F + 1.0F;
      // Head angle mixes hip tilt and head tilt, damped to 55% when male is true.
      angles[2] = (hipTilt * 0.3F + pose[4] * 0.7F) * (this.male ? 0.55F : 1.0F);
      offsetY[2] = (pose[6] + this.armPosition) * 1.6F * 0.6F;
      offsetX[2] = pose[5] * 1.6F;
      angles[9] = -pose[25] * 7.0F;
      float swingTilt = -this.swing * 0.2F;
      angles[10] = RangesKt.coerceIn((float)Math.sin(this.phase * 1.3F) * 0.8F + swingTilt, -2.5F, 2.5F);
      // progress is full closure while squinting, otherwise 1 − combined eye openness clamped to
      // [0, 1]; heat mixes pucker with how far the smile sits below 0.6.
      skeleton.progress = pose[14] > 0.5F ? 1.0F : RangesKt.coerceIn(1.0F - pose[12] * this.eyeOpenness, 0.0F, 1.0F);
      skeleton.sway = pose[13];
      skeleton.wave = pose[11];
      skeleton.phase = pose[10];
      float smileShift = -(pose[15] - 0.6F);
      float forearmTurn = 8.0F;
      skeleton.heat = this.mouthPucker * 5.0F + smileShift * 8.0F;
      skeleton.fade = RangesKt.coerceIn(pose[16] * 1.1F, 0.0F, 1.0F);
      skeleton.scale = this.mouthScale;
      skeleton.stretch = this.mouthPucker;
      skeleton.gustX = pose[8];
      skeleton.gustY = pose[9];
      skeleton.highlight = pose[20];
      CharacterStyle figure = skeleton.frame;
      float armRaise = 10.0F;
      float armBend = 6.0F;
      int kind = figure.type;
      // Type 0: arm angles per mood. Every path in the labelled block sets shoulderAngle and
      // elbowAngle, and armBend is forced to 0 at the block's end unless a branch breaks out:
      // ordinal 7 keeps the initial 6 and happy gesture 2 sets −6.
      if (kind == 0) {
         float armSwing = (float)Math.sin(this.phase * 1.3F) * 2.5F;
         float idleRaise = (float)Math.sin(this.phase * 1.1F + 1.0F) * 3.0F;
         float idleTurn = (float)Math.sin(this.phase * 1.7F) * 3.0F;
         int ordinal = this.mood.ordinal();
         float shoulderAngle;
         float elbowAngle;
         resolved: {
            if (ordinal != 0) {
               if (ordinal == 1) {
                  armSwing = -6.0F;
                  shoulderAngle = -5.0F;
                  forearmTurn = 5.0F;
                  elbowAngle = 0.0F;
               } else if (ordinal == 2) {
                  // Talking: swing and raise amplitudes grow with intensity, as in the vector
                  // pose.
                  armSwing = -4.0F + (level * 5.0F + 3.0F) * (float)Math.sin(this.phase * 5.2F);
                  elbowAngle = (float)Math.sin(this.phase * 7.0F) * 5.0F * level;
                  armRaise = (9.0F * level + 4.0F) * (float)Math.sin(this.phase * 4.1F + 1.0F);
                  forearmTurn = (float)Math.sin(this.phase * 6.0F) * 6.0F * level;
                  shoulderAngle = 0.0F;
               } else if (ordinal == 4) {
                  armSwing = (float)Math.sin(this.phase * 9.0F) * 7.0F + -7.0F;
                  elbowAngle = (float)Math.sin(this.phase * 9.0F + 0.6F) * 6.0F;
                  armRaise = 12.0F;
                  shoulderAngle = 0.0F;
               } else {
                  if (ordinal == 5) {
                     armSwing = (float)Math.sin(this.phase * 14.0F) * 8.0F + -7.0F;
                     armRaise = (float)Math.sin(this.phase * 14.0F) * 4.0F + 14.0F;
                     shoulderAngle = 4.0F;
                     forearmTurn = 6.0F;
                  } else if (ordinal == 6) {
                     armRaise = idleRaise;
                     forearmTurn = -6.0F;
                     armSwing = -5.0F;
                     shoulderAngle = 5.0F;
                  } else {
                     if (ordinal == 7) {
                        shoulderAngle = -10.0F;
                        armSwing = -16.0F;
                        forearmTurn = 10.0F;
                        elbowAngle = 0.0F;
                        armRaise = 20.0F;
                        break resolved;
                     }

                     armRaise = idleRaise;
                     forearmTurn = idleTurn;
                     shoulderAngle = 0.0F;
                  }

                  elbowAngle = 0.0F;
               }
            } else {
               int gesture = this.happyGesture;
               if (gesture == 1) {
                  armSwing = (float)Math.sin(this.gestureTime * 12.0F) * 7.0F + -7.0F;
                  elbowAngle = (float)Math.sin(this.gestureTime * 12.0F + 0.7F) * 10.0F;
                  armRaise = idleRaise;
                  forearmTurn = idleTurn;
                  shoulderAngle = 0.0F;
               } else {
                  if (gesture == 2) {
                     armRaise = idleRaise;
                     forearmTurn = idleTurn;
                     shoulderAngle = 6.0F;
                     elbowAngle = 0.0F;
                     armBend = -6.0F;
                     break resolved;
                  }

                  armRaise = idleRaise;
                  forearmTurn = idleTurn;
                  shoulderAngle = 0.0F;
                  elbowAngle = 0.0F;
               }
            }

            armBend = 0.0F;
         }

         angles[3] = shoulderAngle;
         angles[4] = armSwing;
         angles[5] = elbowAngle;
         angles[6] = armBend;
         angles[7] = armRaise;
         angles[8] = forearmTurn;
      } else if (kind == 1) {
         float shoulderTilt = (float)Math.sin(this.phase * 0.9F) * 1.2F;
         float idleRaise = (float)Math.sin(this.phase * 1.1F + 1.0F) * 3.0F;
         float forearm = (float)Math.sin(this.phase * 1.7F) * 3.0F;
         int ordinal = this.mood.ordinal();
         if (ordinal == 0) {
            if (this.happyGesture == 1) {
               armRaise = 10.0F * (float)Math.sin(this.gestureTime * 11.0F);
               forearm = (float)Math.sin(this.gestureTime * 11.0F + 0.6F) * 12.0F;
            } else {
               armRaise = idleRaise;
            }
         } else if (ordinal == 1) {
            forearm = 6.0F;
         } else if (ordinal == 2) {
            armRaise = (9.0F * level + 4.0F) * (float)Math.sin(this.phase * 4.1F + 1.0F);
            forearm = (float)Math.sin(this.phase * 6.0F) * 6.0F * level;
            shoulderTilt = (float)Math.sin(this.phase * 2.0F) * 2.0F;
         } else if (ordinal == 3) {
            armRaise = (float)Math.sin(this.phase * 9.5F) * 6.0F;
         } else if (ordinal == 4) {
            forearm = (float)Math.sin(this.phase * 9.0F) * 9.0F;
            armRaise = 6.0F;
         } else if (ordinal == 6) {
            forearm = -6.0F;
            armRaise = -4.0F;
         } else if (ordinal != 7) {
            armRaise = idleRaise;
         } else {
            shoulderTilt = -3.0F;
            shoulderLift = 8.0F;
            forearm = 10.0F;
            armRaise = 22.0F;
         }

         angles[3] = shoulderTilt;
         angles[6] = shoulderLift;
         angles[7] = armRaise;
         angles[8] = forearm;
      } else if (kind == 2) {
         // Type 2: rhythmic body and limb swings, bone 11 pulsing 6%, mouth fade from the bounce
         // plus intensity, and the other face fields cleared.
         angles[0] = (float)Math.sin(this.phase * 9.5F) * 2.0F;
         angles[2] = (float)Math.sin(this.phase * 9.5F + 0.5F) * 4.0F;
         angles[12] = (float)Math.sin(this.phase * 7.0F) * 7.0F;
         angles[13] = (float)Math.sin(this.phase * 7.0F + 1.8F) * 7.0F;
         scaleY[11] = scaleX[11] = (float)Math.sin(this.phase * 10.0F) * 0.06F + 1.0F;
         skeleton.fade = RangesKt.coerceIn(level * 0.3F + (Math.abs((float)Math.sin(this.phase * 9.5F)) * 0.38F + 0.62F), 0.0F, 1.0F);
         skeleton.scale = 1.0F;
         skeleton.stretch = 0.0F;
         skeleton.progress = 0.0F;
         skeleton.heat = 0.0F;
         skeleton.wave = 0.0F;
         skeleton.phase = 0.0F;
         skeleton.gustX = 0.0F;
         skeleton.gustY = 0.0F;
      } else if (kind == 3) {
         // Type 3: fast limb shakes on sines of 16 × phase, a small shake added to the existing
         // head angle, bone 11 pulsing 8%, and eye closure from eyeOpenness alone.
         angles[4] = (float)Math.sin(this.phase * 16.0F) * 5.0F;
         angles[7] = (float)Math.sin(this.phase * 16.0F + 1.0F) * 5.0F;
         angles[3] = (float)Math.sin(this.phase * 16.0F + 0.5F) * 2.0F;
         angles[6] = (float)Math.sin(this.phase * 16.0F + 1.5F) * 2.0F;
         float headAngle = angles[2];
         angles[2] = (float)Math.sin(this.phase * 21.0F) * 1.5F + headAngle;
         scaleY[11] = scaleX[11] = (float)Math.sin(this.phase * 8.0F) * 0.08F + 1.0F;
         skeleton.bulge = -level * 0.35F;
         skeleton.fade = 1.0F;
         skeleton.heat = 0.0F;
         skeleton.wave = 0.0F;
         skeleton.phase = 0.0F;
         skeleton.sway = 0.0F;
         skeleton.progress = RangesKt.coerceIn(1.0F - this.eyeOpenness, 0.0F, 1.0F);
         skeleton.highlight = pose[20] * 0.4F;
      } else if (kind == 4) {
         // Type 4: with male true the body and head bones are zeroed and only the root turns and
         // breathes; otherwise body turn is damped to 40%, sway to 30%, and speech nods are added
         // to the head.
         boolean isMale = this.male;
         String key = figure.name;
         if (isMale) {
            angles[1] = 0.0F;
            offsetX[1] = 0.0F;
            scaleY[1] = 1.0F;
            angles[2] = 0.0F;
            offsetX[2] = 0.0F;
            offsetY[2] = 0.0F;
            float idleSway = (float)Math.sin(this.phase * 0.7F) * 0.45F;
            float headTurn = pose[4] * 0.08F + idleSway;
            angles[0] = (float)Math.sin(this.phase * 6.0F) * level * 0.35F + headTurn;
            scaleY[0] = pose[2] * 0.004F + 1.0F;
            offsetY[0] = 0.0F;
         } else {
            float bodyAngle = angles[1] * 0.4F;
            angles[1] = (float)Math.sin(this.phase * 0.7F) * 0.5F + bodyAngle;
            offsetX[1] *= 0.3F;
            float headTurn = pose[4] * 0.6F;
            float headSway = (float)Math.sin(this.phase * 0.9F) * 1.4F + headTurn;
            angles[2] = (float)Math.sin(this.phase * 6.0F) * level * 1.2F + headSway;
            scaleY[1] = pose[2] * 0.009F + 1.0F;
            offsetY[0] = 0.0F;
            if (StringsKt.endsWith(key, "_angry", false)) {
               float headAngle = angles[2];
               angles[2] = (float)Math.sin(this.phase * 21.0F) * 0.8F + headAngle;
            }
         }

         skeleton.highlight = pose[20] * 0.3F;
         // Style names ending in _angry or _sad get no brow motion and eye closure from
         // eyeOpenness only; other names keep 30% of brow tilt and 60% of brow height.
         boolean moody = StringsKt.endsWith(key, "_angry", false) || StringsKt.endsWith(key, "_sad", false);
         skeleton.wave = moody ? 0.0F : skeleton.wave * 0.3F;
         skeleton.phase = moody ? 0.0F : skeleton.phase * 0.6F;
         if (moody) {
            skeleton.progress = RangesKt.coerceIn(1.0F - this.eyeOpenness, 0.0F, 1.0F);
            skeleton.sway = 0.0F;
         }

         // Near silence the mouth fade is held at 0.42 or more.
         if (level < 0.04F) {
            skeleton.fade = Math.max(skeleton.fade, 0.42F);
         }

         // _angry styles fix the mouth fade at 1 and pull the bulge in with intensity; _laugh
         // styles keep the eyes open and add a root bounce.
         if (StringsKt.endsWith(key, "_angry", false)) {
            skeleton.fade = 1.0F;
            skeleton.bulge = -level * 0.3F;
            skeleton.heat = 0.0F;
            skeleton.scale = 1.0F;
            skeleton.stretch = 0.0F;
         }

         if (StringsKt.endsWith(key, "_laugh", false)) {
            skeleton.progress = 0.0F;
            skeleton.heat = 0.0F;
            float bodyAngle = angles[0];
            angles[0] = (float)Math.sin(this.phase * 9.5F) * 0.9F + bodyAngle;
         }
      }

   }

   /**
    * Returns the cached renderer for the style name, or builds one when assetMap has body art
    * under that name, adding whatever mouth and hand art it finds. Returns null and caches nothing
    * when assetMap is null or lacks body art, so the lookup is tried again on the next call.
    */
   public final SkeletonRenderer getCharacterFor(CharacterStyle figure) {
      HashMap map = this.instances;
      String key = figure.name;
      SkeletonRenderer cached = (SkeletonRenderer)map.get(key);
      if (cached != null) {
         return cached;
      }

      ReplyHandler2 assets = this.assetMap;
      BitmapInfo hand = null;
      if (assets != null) {
         BitmapInfo body = (BitmapInfo)assets.apply2(key);
         if (body != null) {
            ReplyHandler2 mouthAssets = this.assetMap;
            // Mouth art is looked up under key + "_mouth". Hand art is looked up under key +
            // "_hand", and only when layer is non-negative.
            BitmapInfo mouth = mouthAssets != null ? (BitmapInfo)mouthAssets.apply2(key + "_mouth") : null;
            if (figure.layer >= 0) {
               ReplyHandler2 handAssets = this.assetMap;
               if (handAssets != null) {
                  hand = (BitmapInfo)handAssets.apply2(key + "_hand");
               }
            }

            HashMap cache = CharacterGraphics.cache;
            // The model comes from ExamUtils.getCached with body art present and mouth and hand
            // art possibly null; the new renderer is cached under the style name.
            CharacterGraphics model = ExamUtils.getCached(figure, body, mouth, hand);
            SkeletonRenderer created = new SkeletonRenderer(model);
            map.put(key, created);
            return created;
         }
      }

      return null;
   }
}
