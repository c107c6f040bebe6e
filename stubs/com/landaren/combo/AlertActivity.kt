/*
 * Stand-in for the game-side framework's alert page: shows the common alert or confirm that the
 * Intent's "ALTER_CLASS" names ("Common.Alert" when none) from its elements in the plug-in UI
 * registry: the message, a check box, and a button per button element, each handing its click to
 * the element's handler; the back key goes to the UI's listener.
 */
package com.landaren.combo

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

class AlertActivity : Activity() {

    private lateinit var event: AbstractComboUIEvent<out IUILifecycle>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        event = ReplaceableUIManager.getInterfaceEvent(intent.getStringExtra("ALTER_CLASS") ?: "Common.Alert")
        (event as? BaseActivityComboUIEvent<*>)?.attachActivity(this)
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
        }
        for (name in listOf("CloseButton", "Message", "CheckBox", "LeftButton", "RightButton", "ConfirmButton")) {
            val element = runCatching { event.elementsManager().getElement("${event.id}.$name") }.getOrNull() ?: continue
            layout.addView(when (name) {
                "Message" -> TextView(this).apply { text = element.text }
                "CheckBox" -> CheckBox(this).apply {
                    text = element.text
                    setOnCheckedChangeListener { _, checked -> element.isChecked = checked }
                }
                else -> Button(this).apply {
                    text = element.text
                    setOnClickListener { click(element) }
                }
            }.apply { visibility = if (element.visible) View.VISIBLE else View.GONE })
        }
        setContentView(layout)
    }

    private fun click(element: ComboElement) {
        element.invocation.invoke(JSONObject(), object : INormalCallback {
            override fun onSuccess(message: String) {}
            override fun onFailed(code: Int, e: Exception) {}
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        event.activityLikeListener?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onDestroy() {
        (event as? BaseActivityComboUIEvent<*>)?.detachActivity(this)
        super.onDestroy()
    }
}
