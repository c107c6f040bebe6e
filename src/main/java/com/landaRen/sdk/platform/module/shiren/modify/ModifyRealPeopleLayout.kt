/*
 * Builds the real-name modification form: a notice, a name field capped at 30 characters, a masked
 * ID-number field capped at 18, and a finish button. The caller registers an ActionListener.
 * Finish clicks, the ID field's editor action, back and close are forwarded to it only when one is
 * set. realName and identityCode read the two fields, so they work only after getContentView has
 * created them.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.content.Context
import android.content.res.Resources
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.ScreenUtils
import kotlin.math.roundToInt

class ModifyRealPeopleLayout(context: Context) : SimpleLayout(context, false, "sdk/img/nav_help_default.png", "sdk/img/nav_help_pressed.png", 28, 28, true) {

	private val ID_FINISH = 1

	private lateinit var mIlAccount: InputLayout

	private lateinit var mIlNumber: InputLayout

	/**
	 * Null until setActionListener is called; every handler checks it, so actions taken before
	 * then are dropped.
	 */
	private var mListener: ActionListener? = null

	fun setActionListener(listener: ActionListener?) {
		mListener = listener
	}

	/**
	 * Reads a lateinit field that getContentView assigns; calling this or identityCode earlier
	 * throws UninitializedPropertyAccessException.
	 */
	fun realName(): String {
		return mIlAccount.getText()
	}

	fun identityCode(): String {
		return mIlNumber.getText()
	}

	override fun getContentView(): View {
		val linearLayout = LinearLayout(getContext())
		linearLayout.orientation = LinearLayout.VERTICAL
		linearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

		val tvContent = TextView(getContext())
		val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
		tvContent.text = MDKTools.getString("realname_notice_content")
		tvContent.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
		tvContent.layoutParams = params
		tvContent.setLineSpacing(1f, 1.1f)
		linearLayout.addView(tvContent)

		// 游戏账号输入框
		mIlAccount = InputLayout(getContext(), 0, MDKTools.getString("realname_account"))
		(mIlAccount.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(24)
		mIlAccount.setMaxLength(30)
		linearLayout.addView(mIlAccount)

		// 身份证输入框
		mIlNumber = InputLayout(getContext(), 0, MDKTools.getString("realname_number"))
		(mIlNumber.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(16)
		// The password variation masks the ID number as it is typed.
		mIlNumber.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
		mIlNumber.setMaxLength(18)
		mIlNumber.setFinishInputListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				// Submits from the keyboard only when the ID has 15 or 18 characters, so a
				// 17-character entry is ignored here, while the finish button submits without this
				// check.
				if (mListener != null && (mIlNumber.getText().length == 18 ||
						mIlNumber.getText().length == 15)
				) {
					mListener!!.onVerify(mIlAccount.getText(), mIlNumber.getText())
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false
			}

		})
		linearLayout.addView(mIlNumber)

		val btnNext = MainStyleButton(getContext())
		val nextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 80f))
		nextParams.topMargin = ScreenUtils.getDesignPx(getContext(), 24f)
		nextParams.bottomMargin = ScreenUtils.getDesignPx(getContext(), 8f)
		btnNext.layoutParams = nextParams
		btnNext.setText(MDKTools.getString("realname_button_finish"))
		linearLayout.addView(btnNext)
		btnNext.setId(ID_FINISH)
		btnNext.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (mListener != null) {
					mListener!!.onVerify(mIlAccount.getText(), mIlNumber.getText())
				}
			}
		})
		// Close and back are installed on the SimpleLayout frame rather than on views in this
		// content, and only notify the listener.
		setCloseOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (mListener != null) {
					mListener!!.onClose()
				}
			}
		})

		setBackOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (mListener != null) {
					mListener!!.onBack()
				}
			}
		})
		return linearLayout
	}

	/**
	 * Scales by display density, e.g. 10 dp at density 2.75 gives 27.5, which rounds to 28.
	 */
	private fun dp2Px(dps: Int): Int {
		val resources: Resources = resources
		val px: Float = resources.getDisplayMetrics().density * dps
		return px.roundToInt()
	}

	/**
	 * Callbacks for the host; onVerify receives the raw name and ID text, with no length check
	 * when it comes from the button.
	 */
	interface ActionListener {
		fun onBack()

		fun onClose()

		fun onVerify(name: String, number: String)
	}
}
