/*
 * A LinearLayout whose width is capped at the kozi_max_width dimension: any width spec larger than
 * the cap becomes an EXACTLY spec of the cap, and smaller specs pass through unchanged.
 */
package com.zaltavik.mouta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class MaxWidthLayout extends LinearLayout {
    public final int maxWidth;

    public MaxWidthLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.maxWidth = getResources().getDimensionPixelSize(R.dimen.kozi_max_width);
    }

    @Override // android.widget.LinearLayout
    public final void onMeasure(int i, int i2) {
        int iSize = View.MeasureSpec.getSize(i);
        int i3 = this.maxWidth;
        // Example: a 1400 px spec with a 900 px cap is measured as exactly 900 px, whatever the
        // spec's original mode.
        if (iSize > i3) {
            i = View.MeasureSpec.makeMeasureSpec(i3, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(i, i2);
    }
}
