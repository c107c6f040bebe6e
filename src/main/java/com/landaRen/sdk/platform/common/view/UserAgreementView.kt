/*
 * Builds a horizontal row made of a toggleable radio-style icon and a notice text in which two
 * phrases are clickable, with taps forwarded to an Action callback. The constructor creates the
 * icon, which starts selected, and formats the notice from three localized strings. It then puts a
 * span over each phrase and posts a task that resizes the icon to one text line's height once the
 * text has been measured. Callers read the toggle state through selected() and can replace the
 * icon's click handler.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter.Colors
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

/**
 * @Description:用户协议选择模块
 */
class UserAgreementView(context: Context) : LinearLayout(context) {
    /**
     * Callbacks for taps on the agreement phrase and the privacy phrase of the notice.
     */
    interface Action {
        fun userAgreement()
        fun privacy()
    }

    var icon: ImageView? = null
    /**
     * Read through safe calls when a phrase is tapped, so taps made while this is null do nothing.
     */
    var action: Action? = null

    init {
        icon = ImageView(context)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            // The vertical padding equals the text view's own px(24) padding, so the icon and the
            // text share the same vertical spacing.
            icon?.setPadding(0, px(24), px(4), px(24))
            icon?.layoutParams = it
            it.gravity = Gravity.CENTER_VERTICAL
            icon?.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/radiobtn_pressed.png"),
                        px(28).toFloat(),
                        px(28).toFloat()
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/radiobtn_default.png"),
                        px(28).toFloat(),
                        px(28).toFloat()
                    )
                )
            )
            // Default handler that only toggles the state; setOnIconSelectListener replaces it
            // entirely.
            icon?.setOnClickListener {
                icon?.isSelected = !icon!!.isSelected
            }
            // Starts checked, so selected() returns true until the user taps the icon.
            icon?.isSelected = true
            addView(icon)
        }

        // Each span range is found with indexOf on this formatted result, so only the first
        // occurrence of each phrase is linked.
        val result = StringUtils.safeFormat(
            MDKTools.getString("user_agreement_notice"),
            MDKTools.getString("user_agreement_notice_ua"),
            MDKTools.getString("user_agreement_notice_privacy")
        )
        val string = SpannableString(result)
        // If a phrase is missing, indexOf gives -1 and setSpan throws; the catch leaves the text
        // unlinked from that point on, so the privacy span is also skipped.
        try {
            string.setSpan(
                object : TextClick() {
                    override fun onClick(widget: View) {
                        action?.userAgreement()
                    }
                },
                result.indexOf(MDKTools.getString("user_agreement_notice_ua")),
                result.indexOf(MDKTools.getString("user_agreement_notice_ua")) + MDKTools.getString("user_agreement_notice_ua").length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            string.setSpan(
                object : TextClick() {
                    override fun onClick(widget: View) {
                        action?.privacy()
                    }
                },
                result.indexOf(MDKTools.getString("user_agreement_notice_privacy")),
                result.indexOf(MDKTools.getString("user_agreement_notice_privacy")) + MDKTools.getString("user_agreement_notice_privacy").length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Throwable) {
        }

        val textView = TextView(context).also {
            val params2 = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params2.gravity = Gravity.CENTER_VERTICAL
            it.setTextColor(Colors.BODY_TEXT)
            it.setTextSize(COMPLEX_UNIT_PX, px(Text.SIZE_24).toFloat())
            it.setPadding(0, px(24), 0, px(24))
            it.layoutParams = params2
            it.text = string
            // A transparent highlight hides the selection background that is drawn while a span is
            // pressed.
            it.highlightColor = resources.getColor(android.R.color.transparent)
            // Without this movement method, the ClickableSpans never receive touch events.
            it.movementMethod = LinkMovementMethod.getInstance()
            addView(it)
        }

        // After layout, resize the icon to match the height of one text line
        icon?.post {
            // Removes the two px(24) paddings and divides by the line count, which max keeps at
            // least 1. For example, a measured height of 120 with px(48)=48 and two lines gives
            // (120-48)/2 = 36 px per icon side.
            val lineHeight = (textView.measuredHeight - px(48)) / Math.max(
                1,
                textView.lineCount
            )
            icon?.setImageDrawable(
                DrawableUtils
                    .newSelectedDrawable(
                        DrawableUtils.getDrawable(
                            context,
                            Icon.getIconPath("sdk/img/radiobtn_pressed.png"),
                            lineHeight.toFloat(),
                            lineHeight.toFloat()
                        ),
                        DrawableUtils.getDrawable(
                            context,
                            Icon.getIconPath("sdk/img/radiobtn_default.png"),
                            lineHeight.toFloat(),
                            lineHeight.toFloat()
                        )
                    )
            )
        }
    }

    fun selected(): Boolean {
        // Returns false only when icon is null, and init always assigns it.
        return icon?.isSelected ?: false
    }

    fun setOnIconSelectListener(invoke: () -> Unit) {
        // Still toggles before calling invoke, so invoke already sees the new state through
        // selected().
        icon?.setOnClickListener {
            icon?.isSelected = !icon!!.isSelected
            invoke()
        }
    }

    /**
     * Converts design units into pixels for this view's context.
     */
    private fun px(dp: Int) = ScreenUtils.getDesignPx(context, dp)
    /**
     * Colors each span with the interaction color and removes the underline; each subclass
     * supplies its own onClick.
     */
    abstract class TextClick : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Colors.TEXT_INTERACT
            ds.isUnderlineText = false
        }
    }
}
