/*
 * Builds a payment screen with two panels stacked in one FrameLayout: an order summary showing the
 * amount and product name, and a result panel with an icon, a title, a notice and a back button.
 * getContentView creates both panels and hides the result panel. checkResult switches to the
 * result panel, spins the loading icon and starts a three-step countdown on a main-looper Handler,
 * and the back button stays unclickable until that countdown ends. showSuccessStatus,
 * showFailedStatus and showNoResult stop the countdown and the spinner and show a final state. The
 * state methods use lateinit views that only getContentView assigns, so it must run first.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.MarqueeTextView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils

/**
 * amount and productName are the last two arguments passed to SimpleLayout; getContentView reads
 * exts[0] as the amount and exts[1] as the product name.
 */
class PayLayout(
    context: Context,
    amount: String,
    private val productName: String,
    private val weChatErrorCallback: () -> Unit
) : SimpleLayout(
    context,
    MDKTools.getString("pay"),
    32,
    true,
    UIConfigCenter.Colors.TITLE_TEXT,
    Icon.getIconPath("sdk/img/nav_help_pressed.png"),
    Icon.getIconPath("sdk/img/nav_help_default.png"),
    28,
    28,
    amount, productName
) {

    /**
     * Runs on the main looper. Every message it receives has what set to WHAT and arg1 set to the
     * number of seconds left.
     */
    lateinit var timer: Handler
    lateinit var pay: View
    lateinit var payResult: View
    lateinit var tvBack: MainStyleButton
    lateinit var ivIcon: ImageView
    lateinit var tvResult: TextView
    lateinit var tvNotice: TextView
    /**
     * The JVM name is changed because a plain getter would be getAnimation() returning
     * RotateAnimation, which clashes with View.getAnimation().
     */
    @get:JvmName("getAnimation_2")
    lateinit var animation: RotateAnimation
    lateinit var line: TextView

    init {
        // Counts down on the back button, re-posting itself once per second until it reaches zero
        timer = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                // pay_loading_time is formatted with the seconds left, and that result is inserted
                // into the pay_back_game text.
                tvBack.text =
                    StringUtils.safeFormat(
                        MDKTools.getString("pay_back_game"),
                        StringUtils.safeFormat(
                            MDKTools.getString("pay_loading_time"),
                            message.arg1.toString()
                        )
                    )
                // This is a post-decrement, so the old value is tested. Starting at 3, the button
                // shows 3, 2, 1 and then 0. At 0 the test fails and the else branch at once
                // replaces that text with the plain label and makes the button clickable, about
                // three seconds after the start.
                if (message.arg1-- > 0) {
                    // A new message is obtained because the one being handled is recycled after
                    // dispatch. It carries the already-decremented arg1.
                    Message.obtain(timer, WHAT, message.arg1, 0)
                        .let { msg -> timer.sendMessageDelayed(msg, 1000) }
                } else {
                    tvBack.isClickable = true
                    tvBack.text =
                        StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
                }
                // Returning false also lets Handler.handleMessage run, but this Handler is not
                // subclassed, so nothing extra happens.
                return false
            }

        })
        // Rotates about the view's own centre, one full turn every 500 ms, restarting without end
        // at a linear speed so the loading icon spins smoothly.
        animation = RotateAnimation(
            0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 500
            fillAfter = true
            interpolator = LinearInterpolator()
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
        }
    }


    /**
     * Both panels fill the frame and overlap. The result panel starts out GONE, so only the
     * summary shows until a state method switches them.
     */
    override fun getContentView(vararg exts: Any): View {
        return FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            pay = createPayView(exts[0].toString(), exts[1].toString())
            addView(pay)
            payResult = createResultView()
            addView(payResult)
            payResult.setVisibility(View.GONE)
        }
    }

    /**
     * Pending ticks are removed before the new message with arg1 of 3 is sent. A repeated call
     * therefore restarts the countdown instead of running two chains at once. The header back icon
     * is hidden, so tvBack is the only way out.
     */
    fun checkResult() {
        payResult.setVisibility(View.VISIBLE)
        pay.setVisibility(View.GONE)
        mIvBack.visibility = View.GONE
        Message.obtain(timer, WHAT, 3, 0).let {
            timer.apply { removeMessages(WHAT) }.sendMessage(it)
        }
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/loading_wbg_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        ivIcon.startAnimation(animation)
        tvBack.isClickable = false
        tvNotice.text = MDKTools.getString("pay_loading_notice")
        tvResult.text = MDKTools.getString("confirm_order")
    }

    /**
     * The countdown is removed first. A tick left in the queue would otherwise overwrite the
     * button text with a number after the success text is shown. clearAnimation stops the spinner
     * before its icon is swapped out.
     */
    fun showSuccessStatus() {
        payResult.setVisibility(View.VISIBLE)
        pay.setVisibility(View.GONE)
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/states_success_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        tvBack.isClickable = true
        // An empty string fills the countdown slot of pay_back_game, so the label reads without a
        // number.
        tvBack.text =
            StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
        tvResult.text = MDKTools.getString("pay_success")
        tvNotice.text = StringUtils.safeFormat(
            MDKTools.getString("pay_success_notice"), productName
        )
    }

    /**
     * Same steps as showSuccessStatus, but with the failure icon and text. The product name is
     * inserted into pay_failed_notice.
     */
    fun showFailedStatus() {
        payResult.setVisibility(View.VISIBLE)
        pay.setVisibility(View.GONE)
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/states_failure_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        tvBack.isClickable = true
        tvBack.text =
            StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
        tvResult.text = MDKTools.getString("pay_failed")
        tvNotice.text = StringUtils.safeFormat(
            MDKTools.getString("pay_failed_notice"), productName
        )
    }

    /**
     * Uses the warning icon and the pay_time_out title. The notice is set back to
     * pay_loading_notice instead of a text that names the product.
     */
    fun showNoResult() {
        payResult.setVisibility(View.VISIBLE)
        pay.setVisibility(View.GONE)
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/states_warning_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        tvBack.isClickable = true
        tvBack.text =
            StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
        tvResult.text = MDKTools.getString("pay_time_out")
        tvNotice.text =
            MDKTools.getString("pay_loading_notice")
    }

    /**
     * Moves line down by getPx(30). The second let only makes requestLayout run after the margin
     * has been changed.
     */
    fun showNoPayWay() {
        (line.layoutParams as LinearLayout.LayoutParams).let { it.topMargin = getPx(30) }
            .let { line.requestLayout() }
    }

    /**
     * Stacks, from the top: the centred currency-and-amount row, the product name row with a top
     * margin of getPx(8), and a full-width FrameLayout with id 1 that holds no children here.
     */
    private fun createPayView(amount: String, productName: String): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(
                // Amount
                LinearLayout(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                    ).apply { gravity = Gravity.CENTER_HORIZONTAL }
                    addView(
                        ViewUtils.createTextViewPX(
                            context,
                            getPx(Text.SIZE_28),
                            UIConfigCenter.Colors.AMOUNT_TEXT,
                            MDKTools.getString("currency")
                        )
                            .apply {
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            })
                    // Text size is Text.SIZE_20 doubled. The leading space keeps the amount apart
                    // from the currency text added just before it.
                    addView(
                        ViewUtils.createTextViewPX(
                            context,
                            getPx(Text.SIZE_20 * 2),
                            UIConfigCenter.Colors.AMOUNT_TEXT,
                            " $amount"
                        )
                            .apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                                )
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            })
                })
            addView(
                // ProductName Layout
                createItem(MDKTools.getString("product_name"), productName, getPx(8))
            )
            addView(FrameLayout(context).apply {
                id = 1
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            })
        }
    }

    /**
     * The white background keeps the summary panel behind it from showing through. Assigning
     * ivIcon, tvResult, tvNotice and tvBack here is what makes the state methods usable.
     */
    private fun createResultView(): View {
        return LinearLayout(context).apply {
            setBackgroundColor(0xFFFFFFFF.toInt())
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                topMargin = getPx(48)
            }
            ivIcon = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(getPx(96), getPx(96)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                setImageDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/loading_wbg_default.png"),
                        getPx(96),
                        getPx(96)
                    )
                )
            }
            addView(ivIcon)
            tvResult = ViewUtils.createTextViewPX(
                context,
                getPx(Text.SIZE_32),
                UIConfigCenter.Colors.TITLE_TEXT,
                MDKTools.getString("confirm_order")
            ).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = getPx(32)
                }
            }
            addView(tvResult)
            tvNotice = ViewUtils.createTextViewPX(
                context,
                getPx(Text.SIZE_28),
                UIConfigCenter.Colors.BODY_TEXT,
                MDKTools.getString("pay_loading_notice")
            ).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = getPx(8)
                }
            }
            addView(tvNotice)

            tvBack = MainStyleButton(context).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (context is SdkActivity) {
                            (context as SdkActivity).finish()
                            // Runs only when the host's baseModel is a PayActivity that still
                            // needs an order check and has not yet had its WeChat callback.
                            // Setting isWeChatCallback afterwards means a second click does not
                            // call weChatErrorCallback again.
                            if ((((context as SdkActivity).baseModel is PayActivity)) && ((context as SdkActivity).baseModel as PayActivity).needCheckOrder && !((context as SdkActivity).baseModel as PayActivity).isWeChatCallback) {
                                weChatErrorCallback.invoke()
                                ((context as SdkActivity).baseModel as PayActivity).isWeChatCallback = true
                            }
                        }
                    }

                })
                // The button starts disabled. Its first label shows 3, the same value checkResult
                // starts counting from.
                isClickable = false
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, getPx(80)
                ).apply {
                    topMargin = getPx(48)
                }
                text = StringUtils.safeFormat(
                    MDKTools.getString("pay_back_game"),
                    StringUtils.safeFormat(MDKTools.getString("pay_loading_time"), "3")
                )
            }
            addView(tvBack)

        }
    }

    /**
     * padding is applied as the row's top margin, not as padding. The label keeps its natural
     * width, and the marquee text takes the rest of the row through width 0 and weight 1.
     */
    private fun createItem(left: String, right: String, padding: Int): View {
        return LinearLayout(context).apply {
            background = DrawableUtils.createNinePatch(context, Icon.getIconPath("sdk/img/m_info_bg_default.png"))
            setPadding(getPx(12), getPx(12), getPx(12), getPx(12))
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, getPx(padding), 0, 0)
            }
            gravity = Gravity.CENTER_VERTICAL
            addView(
                ViewUtils.createTextViewPX(
                    context, getPx(Text.SIZE_28), 0xFF999999.toInt(), left
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        .apply { gravity = Gravity.CENTER }
                    // Replaces the 0xFF999999 colour that was passed to createTextViewPX.
                    setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
                }
            )
            addView(MarqueeTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
                setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
                setSingleLine()
                setText(right)
                layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                    // LayoutParams has no setPadding, so this call resolves to the MarqueeTextView
                    // receiver and gives the text a left padding of getPx(15).
                    setPadding(getPx(15), 0, 0, 0)
                }
            })
        }
    }

    /**
     * Removing pending ticks stops the Handler from changing tvBack after the view has left the
     * window. Cancelling the animation stops the infinite spin.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.removeMessages(WHAT)
        animation.cancel()
    }

    companion object {
        /**
         * Marks countdown messages, so removeMessages(WHAT) clears only those from the main-looper
         * queue.
         */
        const val WHAT = 0x123
    }

}
