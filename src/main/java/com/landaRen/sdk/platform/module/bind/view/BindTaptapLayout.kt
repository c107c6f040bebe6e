/*
 * Builds a centered vertical card holding a tip line, a full-width bind button and a centered text
 * link, and forwards taps on the button and the link to a single listener. Every method first
 * checks the companion's director: if it is set and reports its own index (0 to 4) as redirected,
 * the method's body is skipped and the dispatched result is returned instead. The listener field
 * is the only state that the setter and the click handlers share. Handlers read it at tap time, so
 * it can be set before or after the card is built.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class BindTaptapLayout(context: Context) : SimpleLayout(context, false, false, false, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * Stays null until setOnBindClickListener is called, and while it is null, taps on the button
     * and the link do nothing.
     */
    private var listener: OnClickListener? = null
    private var resource: Map<String, String>? = null

    override fun getContentView(): View {
        // When index 0 is redirected, the rest of the body does not run, so the resource lookup
        // and all view building are skipped and the dispatched value must be a View for the cast
        // to succeed.
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(
                0,
                this,
                ArrayHelper.EMPTY
            ) as View
        }
        // The key is this class's fully qualified name, and the lookup runs again each time the
        // content view is built.
        resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        // The width is 620 passed through getPx, and the height wraps the three children.
        val layoutParams =
            RelativeLayout.LayoutParams(getPx(620), LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The background drawable is sized to the screen layout's width and height, not to the
        // card's 620 width.
        linearLayout.background = DrawableUtils.getDrawable(context, Icon.getIconPath(
            "sdk/img/m_alert_bg_primary_default.png"
        ), ScreenUtils.getLayoutWidth(context), ScreenUtils.getLayoutHeight(
            context
        ))
        linearLayout.layoutParams = layoutParams
        // The order of these calls sets the top-to-bottom order: the tips, then the bind button,
        // then the register link.
        linearLayout.addView(createTipsTextView())
        linearLayout.addView(createBindButton())
        linearLayout.addView(createRegisterTextButton())
        // A font is applied only when a fonts path is configured, and any exception is printed so
        // that the card is still returned with its default font.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                ComboFontManager.applyFont(
                    linearLayout,
                    MDKConfig.getInstance().fontsPath,
                    ComboFontManager.createTypeface(context)
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return linearLayout
    }

    private fun createTipsTextView(): TextView {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(
                1,
                this,
                ArrayHelper.EMPTY
            ) as TextView
        }
        val textView = TextView(context)
        textView.layoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // In raw pixels, so the user's font scale is not applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        textView.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        textView.text = MDKTools.getString("taptap_bind_tips")
        textView.includeFontPadding = false
        return textView
    }

    private fun createBindButton(): MainStyleButton {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(
                2,
                this,
                ArrayHelper.EMPTY
            ) as MainStyleButton
        }
        val button = MainStyleButton(context)
        // The button spans the card's width.
        val layoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78.0f))
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 44.0f)
        button.layoutParams = layoutParams
        button.text = MDKTools.getString("taptap_bind")
        // The anonymous listener has its own m__m, which is checked with index 0 and is separate
        // from the companion's director.
        button.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                val director: RuntimeDirector? = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, view)
                    return
                }
                // A safe call is used, so a tap made before a listener is set is dropped silently.
                listener?.onBind()
            }
        })
        return button
    }

    private fun createRegisterTextButton(): TextView {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(
                3,
                this,
                ArrayHelper.EMPTY
            ) as TextView
        }
        val textView = TextView(context)
        val layoutParams =
            LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The 15 padding on every side makes the tappable area larger than the text itself.
        val px: Int = getPx(15)
        textView.setPadding(px, px, px, px)
        layoutParams.topMargin = getPx(24)
        // Layout gravity centers the view in the vertical card, and the text gravity set below
        // centers the text inside the view's padded box.
        layoutParams.gravity = Gravity.CENTER
        textView.layoutParams = layoutParams
        textView.gravity = Gravity.CENTER
        textView.text = MDKTools.getString("registe_by_taptap")
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        textView.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                val director: RuntimeDirector? = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, view)
                    return
                }
                // This handler reads the same shared listener as the bind button and calls its
                // second callback.
                listener?.onRegister()
            }
        })
        textView.setTextColor(-0xff4d01)
        return textView
    }


    /**
     * This only replaces the field. Because both click handlers read the field on every tap, a new
     * listener takes effect at once, and passing null turns both taps off.
     */
    fun setOnBindClickListener(onClickListener: OnClickListener?) {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, onClickListener)
            return
        }
        listener = onClickListener
    }

    /**
     * The implementer receives onBind from the button and onRegister from the text link, and
     * neither callback is given the tapped view.
     */
    interface OnClickListener {
        fun onBind()
        fun onRegister()
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
