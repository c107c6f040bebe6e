/*
 * Builds the reactivation dialog view: a centered message and a full-width confirm button in a
 * vertical layout, over a nine-patch alert background set on the parent. Confirm and close clicks
 * forward to the "Login.Reactivation.ConfirmButton" and "Login.Reactivation.CancelButton"
 * invocations with an empty JSON object. Texts come from getText keys, and element overrides come
 * from the "Login.Reactivation" replaceable UI manager.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

class ReactivateAccountLayout(context: Context) :
	SimpleLayout(context, false, false, WindowManager.LayoutParams.WRAP_CONTENT) {
	/**
	 * 账号重新激活页面
	 */


	override fun getContentView(): View {
			val background = DrawableUtils.createNinePatch(
				context!!,
				Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
			)
			// Building the content also replaces the parent's background as a side effect.
			this.parent.background = background
			val contentLayout = LinearLayout(context)
			contentLayout.orientation = LinearLayout.VERTICAL
			contentLayout.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
			//添加tip
			contentLayout.addView(createReactivateTips())
			// btMainStyle is assigned only here, so setMainStyleListener has no effect before
			// getContentView runs; called afterwards, it replaces the confirm invocation listener
			// set just below.
			btMainStyle = createReactivateButton()
			btMainStyle?.setOnClickListener {
				//激活点击
				getInvocation("Login.Reactivation.ConfirmButton").invoke(
					JSONObject(),
					null
				)
			}
			setCloseOnClickListener {
				//关闭点击
				getInvocation("Login.Reactivation.CancelButton").invoke(
					JSONObject(),
					null
				)
			}
			contentLayout.addView(btMainStyle)
			return contentLayout

		}

	private fun createReactivateTips(): TextView {
		val reTips = TextView(context)
		reTips.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		reTips.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
		// The size is passed in raw pixels, converted by getPx from Text.SIZE_28, and lines are
		// spaced at 1.5 times.
		reTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
		reTips.setLineSpacing(0f, 1.5f)
		reTips.text = getText("Login.Reactivation.Message")
		reTips.gravity = Gravity.CENTER_HORIZONTAL
		return reTips
	}

	private fun createReactivateButton(): MainStyleButton {
		val maintStyleButton = MainStyleButton(context!!)
		// The button fills the width and is getPx(80) tall, with a getPx(40) top gap below the
		// message.
		val rtButton = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80))
		rtButton.topMargin = getPx(40)
		maintStyleButton.layoutParams = rtButton
		maintStyleButton.text = getText("Login.Reactivation.ConfirmButton")
		return maintStyleButton
	}
	var btMainStyle: MainStyleButton? = null

	fun setMainStyleListener(listener: View.OnClickListener) {
		btMainStyle?.setOnClickListener(listener)
	}

	/**
	 * Element overrides are looked up under the same "Login.Reactivation" name that the activity
	 * passes to its base class.
	 */
	override fun getElementsManager(): IElementsManager {
		return ReplaceableUIManager.getInterfaceEvent("Login.Reactivation").elementsManager()
	}

}
