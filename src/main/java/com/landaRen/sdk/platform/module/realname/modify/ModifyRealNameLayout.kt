/*
 * Builds the real-name modification form on SimpleLayout: a notice, a warning row with an icon, a
 * name field, a masked identity number field and a confirm button, stacked vertically. The confirm
 * button and the editor action on the number field both send the current name and identity as JSON
 * to the "Login.ModifyRealName.ConfirmButton" invocation. The close click sends an empty object to
 * "Login.ModifyRealName.HelpButton", and back clicks go to the ActionListener. realName and
 * identityCode read the fields created by getContentView, so they need it to have run first.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.math.roundToInt
import org.json.JSONObject

class ModifyRealNameLayout(context: Context) :
    SimpleLayout(context,
        false, "sdk/img/nav_help_default.png",
        "sdk/img/nav_help_pressed.png", 28, 28, true) {

    /**
     * Set through setActionListener; while it is null, back clicks do nothing.
     */
    private var mListener: ActionListener? = null

    /**
     * View id given to the confirm button.
     */
    private val ID_FINISH = 1

    /**
     * Both fields are assigned only in getContentView; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlNumber: InputLayout

    fun setActionListener(listener: ActionListener?) {
        ModifyRealNameLayout.m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, listener)
                return
            }
        }

        mListener = listener
    }

    fun realName(): String {
        ModifyRealNameLayout.m__m?.let {
            if (it.isRedirect(1)) {
                return it.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
            }
        }

        // Returns the field text as it stands, with no trimming or validation.
        return mIlAccount.text
    }

    fun identityCode(): String {
        ModifyRealNameLayout.m__m?.let {
            if (it.isRedirect(2)) {
                return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
            }
        }

        return mIlNumber.text
    }

    override fun getContentView(): View? {
        ModifyRealNameLayout.m__m?.let {
            if (it.isRedirect(3)) {
                return it.invocationDispatch(3, this, *ArrayHelper.EMPTY) as View
            }
        }


        // A new view tree is built on every call and both input fields are reassigned, so the
        // getters always read the latest tree.
        val llContent = LinearLayout(context)
        llContent.orientation = LinearLayout.VERTICAL
        llContent.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        // 实名认证说明文字
        val tvNotice = TextView(context)
        val llNotice = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The size is given in raw pixels from getPx, so the system font scale is not applied on
        // top of it.
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvNotice.text = MDKTools.getString("realname_notice_content")
        tvNotice.layoutParams = llNotice
        // Adds 1 px of extra spacing and multiplies the line height by 1.1.
        tvNotice.setLineSpacing(1f, 1.1f)
        llContent.addView(tvNotice)
        tvNotice.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)


        // 警告图标和提示文字
        val llWarningInfo = LinearLayout(context)
        llWarningInfo.orientation = LinearLayout.HORIZONTAL
        val llWarningInfoLayoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // These margins use getPx, while the icon below uses dp2Px, so the two are sized by
        // different conversions.
        llWarningInfoLayoutParams.topMargin = getPx(16)
        llWarningInfoLayoutParams.bottomMargin = getPx(24)
        llWarningInfo.layoutParams = llWarningInfoLayoutParams
        llWarningInfo.gravity = Gravity.CENTER_VERTICAL


        val llWarningIcon = ImageView(context)
        // The icon is a 14 dp square; at density 2.0 dp2Px gives 28 px per side.
        llWarningIcon.layoutParams = LinearLayout.LayoutParams(dp2Px(14), dp2Px(14))
        llWarningIcon.scaleType = ImageView.ScaleType.CENTER
        llWarningIcon.setImageDrawable(
            DrawableUtils.getDrawable(context, Icon.getIcon("sdk/img/description_alert_default.png"), dp2Px(14), dp2Px(14))
        )

        val tvTips = TextView(context)
        tvTips.setTextColor(UIConfigCenter.Colors.WARNING_TEXT)
        tvTips.text = MDKTools.getString("second_real_name_hint")
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        val llTipLayoutParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llTipLayoutParam.gravity = Gravity.CENTER_VERTICAL
        llTipLayoutParam.leftMargin = dp2Px(2)
        tvTips.layoutParams = llTipLayoutParam
        llWarningInfo.addView(llWarningIcon)
        llWarningInfo.addView(tvTips)
        llContent.addView(llWarningInfo)


        // 真实姓名输入框
        mIlAccount = InputLayout(context, 0, MDKTools.getString("realname_account")).apply {
            // The real name is capped at 30 characters.
            setMaxLength(30)
        }
        llContent.addView(mIlAccount)


        // 身份证号码输入框
        mIlNumber = InputLayout(context, 0, MDKTools.getString("realname_number"))
        // Reuses the field's own LayoutParams, so that object has to already be a
        // LinearLayout.LayoutParams.
        val llNumberParam = mIlNumber.layoutParams as LinearLayout.LayoutParams
        llNumberParam.topMargin = getPx(24)
        // The password variation masks the identity number while it is typed.
        mIlNumber.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // The identity number is capped at 18 characters.
        mIlNumber.setMaxLength(18)
        mIlNumber.setFinishInputListener(object : TextView.OnEditorActionListener {

            // Fires for any editor action id, not only a "done" action.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val args = JSONObject()
                args.put("name", mIlAccount.text)
                args.put("identity", mIlNumber.text)
                // Sends the same payload as the confirm button, so finishing input on the keyboard
                // submits the form.
                getInvocation("Login.ModifyRealName.ConfirmButton").invoke(args, null)

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false
            }
        })
        llContent.addView(mIlNumber)


        // 确定按钮
        val btnFinish = MainStyleButton(context)
        // Height and margins use design units from ScreenUtils instead of dp2Px.
        val btParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 80f)
        )
        btParam.topMargin = ScreenUtils.getDesignPx(context, 24f)
        btParam.bottomMargin = ScreenUtils.getDesignPx(context, 8f)
        btnFinish.layoutParams = btParam
        btnFinish.text = MDKTools.getString("realname_button_finish")
        llContent.addView(btnFinish)
        btnFinish.id = ID_FINISH
        btnFinish.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val args = JSONObject()
                args.put("name", mIlAccount.text)
                args.put("identity", mIlNumber.text)
                getInvocation("Login.ModifyRealName.ConfirmButton").invoke(args, null)
            }
        })

        setCloseOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                getInvocation("Login.ModifyRealName.HelpButton").invoke(JSONObject(), null)
            }
        })

        setBackOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // With no listener, the elvis returns early and the click is ignored.
                mListener?.onBack() ?: return
            }
        })
        return llContent
    }

    /**
     * 将dp尺寸转换为px
     */
    private fun dp2Px(dps: Int): Int {
        ModifyRealNameLayout.m__m?.let {
            if (it.isRedirect(4)) {
                return it.invocationDispatch(4, this, dps) as Int
            }
        }

        // Multiplies density by dps and rounds: 14 dp at density 2.75 gives 38.5, which rounds to
        // 39 px.
        return (resources.displayMetrics.density * dps).roundToInt()
    }

    override fun getElementsManager(): IElementsManager? {
        ModifyRealNameLayout.m__m?.let {
            if (it.isRedirect(5)) {
                return it.invocationDispatch(5, this, *ArrayHelper.EMPTY) as IElementsManager
            }
        }
        // Elements come from the interface registered as "Login.ModifyRealName" in
        // ReplaceableUIManager.
        return ReplaceableUIManager.getInterfaceEvent("Login.ModifyRealName").elementsManager()
    }

    /**
     * Host callbacks. This class calls only onBack; confirm and help go through getInvocation
     * instead.
     */
    interface ActionListener {
        fun onBack()
        fun onClose()
        fun onVerify(name: String, number: String)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
