/*
 * Pushes each animated Float from the ValueAnimator into the view's progress and forces a redraw.
 */
package app.ui

import android.animation.ValueAnimator

class AnimationValueListener(
    @JvmField val view: CircularProgressView,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(updated: ValueAnimator) {
        val actived = updated.animatedValue as Float
        view.progress = actived
        view.invalidate()
    }
}
