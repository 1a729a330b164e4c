/*
 * Runs one small UI task chosen by action, casting first and second to whatever types that case
 * needs. Action 0 smoothly scrolls a dialog screen to a row. Action 1 preloads character sprites,
 * and 2 starts an endless sway-and-bob animation on an image. Action 3 opens a room from JSON, and
 * any other value dismisses a dialog unless a shared flag is set. Arguments must match the chosen
 * action, or run throws ClassCastException.
 */
package app.ui;

import kotlin.jvm.internal.Ref;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.PartnerActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction2 implements Runnable {

    public final int action;

    public final Object first;

    public final Object second;

    /**
     * Argument order differs from field order: obj becomes first, obj2 becomes second, and i
     * becomes the action.
     */
    public DeferredAction2(Object obj, Object obj2, int i) {
        this.action = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.action) {
            case 0:
                DialogActivity dialogActivity = (DialogActivity) obj2;
                LinearLayout linearLayout = (LinearLayout) obj;
                ScrollView scrollView = dialogActivity.scroll;
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, linearLayout.getTop());
                    return;
                } else {
                    // Reached when scroll has not been assigned yet; the call throws before any
                    // scrolling happens.
                    Intrinsics.throwUninitializedPropertyAccessException("scroll");
                    throw null;
                }
            case 1:
                for (CharacterStyle figure : (List<CharacterStyle>) obj2) {
                    // Nothing further happens for a figure unless its main sprite loads. The hand
                    // sprite is requested only for a non-negative layer and is otherwise passed as
                    // null, while the mouth sprite is always requested.
                    Context context = (Context) obj;
                    BitmapInfo loadSprite = SpriteCache.loadSprite(context, figure.name);
                    if (loadSprite != null) {
                        String str = figure.name;
                        BitmapInfo loadSprite2 = figure.layer >= 0 ? SpriteCache.loadSprite(context, str + "_hand") : null;
                        HashMap hashMap = CharacterGraphics.cache;
                        ExamUtils.getCached(figure, loadSprite, SpriteCache.loadSprite(context, str + "_mouth"), loadSprite2);
                    }
                }
                return;
            case 2:
                ImageView imageView = (ImageView) obj2;
                List list = PartnerActivity.levels;
                // With the pivot at bottom centre, the rotation rocks the image around its base.
                imageView.setPivotX(imageView.getWidth() / 2.0f);
                imageView.setPivotY(imageView.getHeight());
                ObjectAnimator duration = ObjectAnimator.ofFloat(imageView, View.ROTATION, -6.0f, 6.0f).setDuration(1100);
                // Repeat mode 2 reverses and count -1 repeats forever. The image swings between -6
                // and 6 degrees over 1100 ms while rising by dp(8) and falling back every 550 ms.
                duration.setRepeatMode(2);
                duration.setRepeatCount(-1);
                duration.start();
                ObjectAnimator duration2 = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0.0f, -(float) ((PartnerActivity) obj).dp(8)).setDuration(550);
                duration2.setRepeatMode(2);
                duration2.setRepeatCount(-1);
                duration2.start();
                return;
            case 3:
                List list2 = PartnerActivity.levels;
                ((PartnerActivity) obj2).launchRoom((JSONObject) obj);
                return;
            default:
                // Dismisses the dialog only while first's element is false and the dialog is still
                // showing.
                if (!((Ref.BooleanRef) obj2).element) {
                    Dialog dialog = (Dialog) obj;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
