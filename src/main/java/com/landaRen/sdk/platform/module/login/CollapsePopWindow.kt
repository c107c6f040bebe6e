/*
 * Shows a focusable popup whose content grows from zero to its measured height on drop-down and
 * shrinks back to zero before closing. Both height animators are built once, at construction. The
 * flag makes the first dismiss start the collapse, and the collapse's end listener clears the flag
 * and calls dismiss again to close the window.
 */
package com.landaRen.sdk.platform.module.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.PopupWindow

class CollapsePopWindow(contentView: View, requireWidth: Int, requireHeight: Int) :
    PopupWindow(contentView, requireWidth, requireHeight, true) {

    private var closeAnimator: ValueAnimator? = null
    private var startAnimator: ValueAnimator? = null
    /**
     * True while a dismiss call should only start the collapse animation.
     */
    private var needCloseIntercept = true

    init {
        animationStyle = 0
        // A spec of 0 is UNSPECIFIED, so measuredHeight is the content's unconstrained height,
        // used as the full animation size.
        contentView.measure(0, 0)
        prepareAnimation(contentView, contentView.measuredHeight)
    }

    private fun prepareAnimation(view: View, height: Int) {
        ValueAnimator.ofInt(0, height).apply {
            addUpdateListener {
                val layoutParams = view.layoutParams
                layoutParams.height = it.animatedValue as Int
                view.layoutParams = layoutParams
            }
            duration = 150
        }.let { startAnimator = it }

        ValueAnimator.ofInt(height, 0).apply {
            addUpdateListener {
                val layoutParams = view.layoutParams
                layoutParams.height = it.animatedValue as Int
                view.layoutParams = layoutParams
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Cleared first so that the dismiss call below closes the window instead of
                    // restarting this animator.
                    needCloseIntercept = false
                    dismiss()
                }
            })
            duration = 150
        }.let { closeAnimator = it }
    }

    // The first dismiss plays the collapse animation; its end dismisses for real.
    override fun dismiss() {
        if (needCloseIntercept) {
            closeAnimator?.start()
        } else {
            needCloseIntercept = true
            super.dismiss()
        }
    }

    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        startAnimator?.start()
    }
}
