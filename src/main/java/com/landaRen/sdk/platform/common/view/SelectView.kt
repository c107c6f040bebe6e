/*
 * Builds one fixed-height row for an account list: an icon on the left, a thin divider, a column
 * with the account text and an optional last-login-time line, and a tappable image at the right
 * edge. All children are created in init and placed by RelativeLayout rules keyed on the three ID
 * constants, so those ids must stay distinct. Sizes go through getPx, which scales design units
 * for the screen. Callers can later swap the right image, attach a right-button callback, or
 * refresh the icon and texts with setContent.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager

class SelectView(
    context: Context,
    private val account: String = "",
    private val lastLoginTime: String = "",
    private val icon: String = Icon.getIconPath("sdk/img/login_method_phonenum_default.png"),
    private val right: Drawable? = null,
    private val bg: String? = null,
    private val showTime: Boolean = true
) : RelativeLayout(context) {

    /**
     * This is the callback for the right image. While it is null, a tap on that image is forwarded
     * to this row's own click through performClick.
     */
    var rightUnit: (() -> Unit)? = null

    var ivRight: ImageView? = null
    var ivIcon: ImageView? = null
    var tvAccount: TextView? = null
    var timeText: TextView? = null
    var accountArea: LinearLayout? = null

    var resource: Map<String, String>

    /**
     * Sibling ids for the relative rules: the divider sits RIGHT_OF ID_ICON, and the account
     * column sits between ID_DIVIDER and ID_RIGHT_BTN.
     */
    companion object {
        const val ID_ICON = 1
        const val ID_DIVIDER = 2
        const val ID_RIGHT_BTN = 3
    }

    init {
        resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A nine-patch background is built only when a bg path is given; otherwise no background
        // is set here.
        bg?.let {
            setBackgroundDrawable(DrawableUtils.createNinePatch(context, bg))
        }
        setPadding(getPx(24), 0, 0, 0)
        // The row is full parent width and 116 design units tall, with 24 units of left padding
        // before the icon.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getPx(116)).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        // 头像
        ivIcon = ImageView(context)
        val layoutParamsIcon = LayoutParams(getPx(56), getPx(56))
        ivIcon?.id = ID_ICON
        ivIcon?.layoutParams = layoutParamsIcon
        // The rule is added after the params are assigned, and it still applies because
        // layoutParamsIcon is the same object the view holds.
        layoutParamsIcon.addRule(CENTER_VERTICAL)
        ivIcon?.setImageDrawable(
            DrawableUtils.getDrawable(context, icon, getPx(56), getPx(56))
        )
        addView(ivIcon)

        // divider
        val divider = View(context)
        val ll = LayoutParams(
            ScreenUtils.getDesignPx(getContext(), 2f),
            ScreenUtils.getDesignPx(getContext(), 24f)
        )
        ll.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        ll.addRule(RelativeLayout.CENTER_VERTICAL)
        ll.leftMargin = getPx(24)
        ll.rightMargin = getPx(24)
        divider.id = ID_DIVIDER
        divider.layoutParams = ll
        divider.setBackgroundColor(UIConfigCenter.Colors.VERTICAL_LINE)
        addView(divider)

        // 账号文本信息
        addView(getAccountMsg(account, lastLoginTime))

        // 切换或者删除
        ivRight = ImageView(context)
        ivRight?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ivRight?.id = ID_RIGHT_BTN
        val layoutParamsRight =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParamsRight.addRule(ALIGN_PARENT_RIGHT)
        layoutParamsRight.addRule(CENTER_VERTICAL)
        layoutParamsRight.rightMargin = getPx(8)
        ivRight?.setPadding(getPx(16), getPx(16), getPx(16), getPx(16))
        ivRight?.layoutParams = layoutParamsRight
        ivRight?.setOnClickListener {
            // invoke() gives Unit when a callback is set and null when rightUnit is null. With no
            // listener, a tap calls performClick and the row's own click listener runs. With a
            // listener set, only that listener runs.
            if (rightUnit?.invoke() == null) {
                performClick()
            }
        }
        // When no right drawable is given, DrawableUtils.newClickedDrawable combines a default and
        // a pressed clean image, each 32 units in size.
        if (right == null) {
            // 默认Delete的样式
            ivRight?.setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/input_clean_default.png"),
                        getPx(32)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/input_clean_pressed.png"),
                        getPx(32)
                    )
                )
            )
        } else {
            ivRight?.setImageDrawable(right)
        }
        addView(ivRight)

        // The font is applied after every child is added, so the call covers the fully built tree.
        // Any exception is only logged, and construction continues.
        try {
            val typeface = ComboFontManager.createTypeface(context)
            ComboFontManager.applyFont(this, MDKConfig.getInstance().getFontsPath(), typeface)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * 右边按钮
     */
    fun changeRightIcon(icon: Drawable) {
        ivRight?.setImageDrawable(icon)
    }

    /**
     * 右边按钮点击事件
     * 设置后不在响应[performClick]
     */
    fun setRightClickListener(listener: () -> Unit) {
        rightUnit = listener
    }

    /**
     * Builds the vertical middle column: the account name, then a row holding a time icon and the
     * last-login text. It also stores tvAccount, timeText and accountArea for later updates.
     */
    private fun getAccountMsg(account: String, lastLoginTime: String): LinearLayout {
        val ll = LinearLayout(context)
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        ll.layoutParams = layoutParams
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_DIVIDER)
        layoutParams.addRule(RelativeLayout.LEFT_OF, ID_RIGHT_BTN)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        ll.orientation = LinearLayout.VERTICAL
        tvAccount = TextView(context)
        val tvParam = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tvAccount?.layoutParams = tvParam
        // The account text is 28 units when the time line is shown and 32 units when it is hidden.
        tvAccount?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (if (showTime)
                getPx(Text.SIZE_28)
            else
                getPx(Text.SIZE_32)).toFloat()
        )
        tvAccount?.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        tvAccount?.setSingleLine()
        tvAccount?.setEllipsize(TextUtils.TruncateAt.END)
        tvAccount?.text = account
        ll.addView(tvAccount)

        /*
         * 上次登录时间
         */
        val timeArea = LinearLayout(context)
        val timeParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // This leaves an 8-unit gap between the account name and the time row.
        timeParams.topMargin = getPx(8)
        timeArea.layoutParams = timeParams
        ll.addView(timeArea)

        val timeIcon = ImageView(context)
        val timeIconLiLay = LinearLayout.LayoutParams(
            getPx(32), getPx(32)
        )
        timeIconLiLay.gravity = Gravity.CENTER_VERTICAL
        timeIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/login_method_time_default.png"),
                getPx(32),
                getPx(32)
            )
        )
        timeIcon.layoutParams = timeIconLiLay
        timeArea.addView(timeIcon)

        timeText = TextView(context)
        val timeTextParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        timeTextParams.gravity = Gravity.CENTER_VERTICAL
        timeTextParams.setMargins(getPx(8), 0, 0, 0)
        timeText?.text = lastLoginTime
        timeText?.setTextColor(UIConfigCenter.Colors.CIPHER_TEXT)
        timeText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        timeText?.layoutParams = timeTextParams
        timeArea.addView(timeText)

        accountArea = timeArea
        // accountArea is the same view as timeArea, so this GONE is overridden at once. The time
        // row ends up visible only when showTime is true.
        timeArea.visibility = View.GONE
        accountArea?.visibility = if (showTime) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return ll
    }

    /**
     * Refreshes the icon and both texts in place, and re-applies the same showTime-based text
     * size. The time row's visibility is fixed at construction and is not changed here.
     */
    fun setContent(account: String, lastLoginTime: String, icon: String) {
        ivIcon?.setImageDrawable(
            DrawableUtils.getDrawable(context, icon, getPx(56), getPx(56))
        )
        tvAccount?.text = account
        tvAccount?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (if (showTime)
                getPx(Text.SIZE_28)
            else
                getPx(Text.SIZE_32)).toFloat()
        )
        timeText?.text = lastLoginTime
    }

    /**
     * Converts a design-unit size to pixels for the current screen with ScreenUtils.getDesignPx.
     * Every size in this row goes through it.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }
}
