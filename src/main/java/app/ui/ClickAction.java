/*
 * Dispatches one of three click behaviours by type: sending a chat reaction from a popup, applying
 * a partner level choice, or switching settings tabs with an entrance animation. The fields are
 * untyped, and each branch casts them back to the types its constructor stored.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ClickAction implements View.OnClickListener {

    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Used for type 0 and for types 2 and above; second accepts any KeyEvent.Callback, which
     * covers both a ChatActivity and a page View.
     */
    public ClickAction(Object first, KeyEvent.Callback second, Object third, Object fourth, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fixes type 1; level goes into third and buttons into second, matching the casts in onClick.
     */
    public ClickAction(Function1 onLevel, String level, ArrayList buttons, PartnerActivity partnerActivity) {
        this.type = 1;
        this.first = onLevel;
        this.third = level;
        this.second = buttons;
        this.fourth = partnerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((PopupWindow) first).dismiss();
                ((ChatActivity) second).sendReaction((String) third, (String) fourth);
                break;
            case 1:
                ((Function1) first).invoke((String) third);
                PartnerActivity.updateLevelButtons((ArrayList) second, (PartnerActivity) fourth);
                break;
            // Any type other than 0 or 1 lands here.
            default:
                View tab = (View) first;
                Intrinsics.checkNotNull(tab);
                SettingsPanel.selectTab((List) fourth, tab);
                View page = (View) second;
                Intrinsics.checkNotNull(page);
                page.setAlpha(0.0f);
                float f = page.getResources().getDisplayMetrics().density;
                // The page starts 24 dp lower and transparent, then rises with a slight overshoot
                // over 420 ms, like OfferDialog.fadeInView with no delay.
                page.setTranslationY(f * 24.0f);
                page.animate().alpha(1.0f).translationY(0.0f).setStartDelay(0L).setDuration(420L).setInterpolator(new OvershootInterpolator(1.4f)).start();
                if (page.getId() == R.id.page_account) {
                    ((SettingsPanel) third).loadKeyCard();
                }
                break;
        }
    }
}
