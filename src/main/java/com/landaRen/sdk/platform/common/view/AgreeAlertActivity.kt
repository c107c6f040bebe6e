/*
 * Builds the agreement alert in code: a dimmed window holding a white card with a notice, three
 * agreement links, and a row with refuse and accept buttons. Each text, its visibility and its tap
 * action come from the elements registered under the ID, which are looked up through
 * ReplaceableUIManager. A tap runs that element's invocation. Back, from either back API, goes to
 * the event's activityLikeListener and finishes the activity only when there is none. The activity
 * attaches itself to the event once its content is set, and detaches before it is destroyed.
 */
package com.landaRen.sdk.platform.common.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.support.base.BaseLifeCyleActivity
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import org.json.JSONObject

/**
 * The agreement alert ("Login.ProtocolReConfirm"): its notice, the agreement links and the refuse
 * and accept buttons, each from the UI's elements and calling their actions.
 */
internal class AgreeAlertActivity : BaseLifeCyleActivity() {

    /**
     * A getter, so each use fetches the event again rather than keeping the first one.
     */
    private val event get() = ReplaceableUIManager.getInterfaceEvent(ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An alpha of 120 out of 255 gives a roughly half-transparent black scrim behind the card.
        window.setBackgroundDrawable(ColorDrawable(Color.argb(120, 0, 0, 0)))
        fun px(value: Int) = ScreenUtils.getDesignPx(this, value)
        val elements = event.elementsManager()
        // Looks elements up as ID plus name, for example "Login.ProtocolReConfirm.Notice".
        fun text(name: String, color: Int) = elements.getElement("$ID.$name").let { element ->
            TextView(this).apply {
                text = element.text
                setTextColor(color)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, px(Text.SIZE_28).toFloat())
                setPadding(0, px(8), 0, px(8))
                // Hidden elements are GONE, so they take no space in the card.
                if (!element.visible) visibility = android.view.View.GONE
                // Every text runs its element's action on tap, including the notice.
                setOnClickListener { invoke(element) }
            }
        }
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(px(40), px(40), px(40), px(32))
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = px(16).toFloat() }
            addView(text("Notice", UIConfigCenter.Colors.TITLE_TEXT))
            listOf("UserAgreementHyperLink", "UserPrivacyHyperLink", "OperatorAgreementHyperLink").forEach {
                addView(text(it, UIConfigCenter.Colors.TEXT_INTERACT))
            }
            val buttons = LinearLayout(this@AgreeAlertActivity)
            listOf("RefuseButton", "AcceptButton").forEach { name ->
                val element = elements.getElement("$ID.$name")
                // Width 0 with weight 1 makes the two buttons split the row equally, each with 8
                // design px on both sides.
                buttons.addView(MainStyleButton(this@AgreeAlertActivity).apply {
                    text = element.text
                    setOnClickListener { invoke(element) }
                }, LinearLayout.LayoutParams(0, px(80), 1f).apply { marginStart = px(8); marginEnd = px(8) })
            }
            addView(buttons)
        }
        // The card is 600 design px wide, and its height follows its content.
        setContentView(card, ViewGroup.LayoutParams(px(600), ViewGroup.LayoutParams.WRAP_CONTENT))
        (event as? BaseActivityComboUIEvent<*>)?.attachActivity(this)
    }

    private fun invoke(element: ComboElement) {
        // Sends an empty JSON object and no callback, so any result of the action is not seen
        // here.
        element.invocation.invoke(JSONObject(), null)
    }

    override fun onBackInvoked() {
        // Routes the newer back callback into onBackPressed, so both back paths behave the same.
        onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With no listener set, back simply closes the alert.
        event.activityLikeListener?.onBackPressed() ?: finish()
    }

    override fun onDestroy() {
        (event as? BaseActivityComboUIEvent<*>)?.detachActivity(this)
        // Detaches before the base class tears down, so the event drops this activity first.
        super.onDestroy()
    }

    companion object {
        private const val ID = "Login.ProtocolReConfirm"
    }
}
