/*
 * Full-screen loading overlay for a web view: a background chosen by orientation, with a centered
 * icon that spins continuously. startLoadingAnimation attaches the overlay when the global flag
 * allows it. Attaching to a window fades it in and scales the icon up. Success and error both
 * append reverse steps and remove the overlay after defaultDuration. forceRemoveFromParent
 * detaches the overlay at once.
 */
package com.torvinor.support.basewebview.common.view.animation

import android.content.Context
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.basewebview.common.view.WebviewEventListener
import com.landaren.combo.framework.ComboInternal

class WebviewLoadingAnimationView(context: Context, parentView: ViewGroup) : RelativeLayout(context), WebviewEventListener {

    private val currentView: RelativeLayout
    private val defaultDuration: Long
    private var parentView: ViewGroup
    private var imageView: ImageView
    private var iconAnimationSet: AnimationSet
    private var backgroundAnimationSet: AnimationSet
    private var rotateAnimation: RotateAnimation

    init {
        // 170 ms drives both the fade and scale steps and the delay before removal, so the overlay
        // leaves just as they end.
        this.defaultDuration = 170
        this.parentView = parentView
        currentView = this
        // The background is chosen once at construction, so a later rotation keeps the old image.
        currentView.background = DrawableUtils.getDrawable(context, if (ScreenUtils.isPortrait(context)) "sdk/img/webview_bg_loading_v_default.png" else "sdk/img/webview_bg_loading_default.png")
        setLayoutParams(
                ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        )
        imageView = ImageView(context)
        val imageViewParams = LayoutParams(
                ScreenUtils.getPx(context, 90),
                ScreenUtils.getPx(context, 90)
        )
        imageViewParams.addRule(CENTER_IN_PARENT)
        imageView.setLayoutParams(imageViewParams)
        imageView.setImageDrawable(
                DrawableUtils.getDrawable(
                        context,
                        "sdk/img/webview_loading_animation_icon_default.png",
                        ScreenUtils.getPx(context, 90),
                        ScreenUtils.getPx(context, 90)
                )
        )
        addView(imageView)
        iconAnimationSet = AnimationSet(false)
        backgroundAnimationSet = AnimationSet(false)
        // Rotating from 360 to 0 about the icon centre turns it counter-clockwise. A repeat count
        // of -1 is Animation.INFINITE, so it makes one turn every 2000 ms until cleared.
        rotateAnimation = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.setRepeatCount(-1)
        rotateAnimation.setDuration(2000)
        rotateAnimation.setInterpolator(LinearInterpolator())
    }

    fun forceRemoveFromParent() {
        // Only removes the overlay while it is attached to the given parent, so calling this twice
        // or before attachment does nothing.
        if (currentView.parent === parentView) {
            currentView.background = null
            parentView.removeView(currentView)
        }
    }

    override fun startLoadingAnimation() {
        // The null-parent check keeps a second call from adding the view twice, which addView
        // would reject with an exception.
        if (ComboInternal.info().webviewAnimationEnable && currentView.parent == null) {
            parentView.addView(currentView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The sets are rebuilt on every attach, so each show starts from alpha 0 and scale 0.
        // These new sets are what the success and error paths extend.
        currentView.clearAnimation()
        backgroundAnimationSet = AnimationSet(false)
        backgroundAnimationSet.addAnimation(initBackgroundAlphaAnimation(0f, 1.0f))
        currentView.startAnimation(backgroundAnimationSet)
        imageView.clearAnimation()
        iconAnimationSet = AnimationSet(false)
        iconAnimationSet.addAnimation(rotateAnimation)
        iconAnimationSet.addAnimation(initScaleAnimation(0f, 1.0f))
        imageView.startAnimation(iconAnimationSet)
    }

    override fun loadingSuccessAnimation() {
        if (currentView.parent != null) {
            // Appends the default reverse steps, scale 1 to 0 and alpha 1 to 0, to the sets built
            // on attach.
            iconAnimationSet.addAnimation(initScaleAnimation())
            backgroundAnimationSet.addAnimation(initBackgroundAlphaAnimation())
            clearLoadingAnimationView()
        }
    }

    override fun loadingErrorAnimation() {
        if (currentView.parent != null) {
            iconAnimationSet.addAnimation(initScaleAnimation())
            backgroundAnimationSet.addAnimation(initBackgroundAlphaAnimation())
            clearLoadingAnimationView()
        }
    }

    private fun clearLoadingAnimationView() {
        // If forceRemoveFromParent already ran, this check skips scheduling the removal.
        if (currentView.parent === parentView) {
            // Detach once the fade-out animation has had time to play
            postDelayed(Runnable {
                // Clearing first stops the infinite rotation before the view leaves its parent.
                imageView.clearAnimation()
                currentView.clearAnimation()
                parentView.removeView(currentView)
            }, defaultDuration)
        }
    }

    private fun initScaleAnimation(fromScale: Float = 1.0f, toScale: Float = 0f, duration: Long = defaultDuration): ScaleAnimation {
        // The pivot is half the icon size in pixels, which is the icon centre within the
        // ImageView. fillAfter holds the final scale, for example 0 after shrinking, so the icon
        // stays hidden until removal.
        val scaleAnimation = ScaleAnimation(fromScale, toScale, fromScale, toScale, (ScreenUtils.getPx(context, 90) / 2).toFloat(), (ScreenUtils.getPx(context, 90) / 2).toFloat())
        scaleAnimation.setDuration(duration)
        scaleAnimation.setInterpolator(LinearInterpolator())
        scaleAnimation.setFillAfter(true)
        return scaleAnimation
    }


    private fun initBackgroundAlphaAnimation(fromAlpha: Float = 1.0f, toAlpha: Float = 0f, duration: Long = defaultDuration): AlphaAnimation {
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
        alphaAnimation.setDuration(duration)
        alphaAnimation.setFillAfter(true)
        return alphaAnimation
    }

}
