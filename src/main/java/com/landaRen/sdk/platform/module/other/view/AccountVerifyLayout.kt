/*
 * Builds the new-device verification screen: a title, a tip, a captcha input with its own
 * send-code button, and a verify button, stacked vertically. User actions do not call handlers
 * directly but go through getInvocation with keys under "Login.NewDeviceVerify", and
 * getElementsManager resolves the element manager for the same key. The parent constructor gets
 * the content view, so the view tree exists before this class's own fields are assigned. After the
 * send-code call reports success, the captcha input's countdown is started on the same input
 * instance.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter.Colors
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

/**
 * captchaInput is filled in by getContentView and then shared by the listeners and startTime.
 */
class AccountVerifyLayout : SimpleLayout {
    var captchaInput: InputLayout? = null

    private val type: Int

    //用户手机号
    private val phone: String

    private val isLeftBtn: Boolean

    var switchListener: () -> Unit = {}

    var getCodeListener: () -> Unit = {}

    var enterGameListener: (String) -> Unit = {}

    /**
     * The help icons are passed as 28 by 28. The last three arguments, isLeftBtn, type and phone,
     * come back to getContentView as exts[0], exts[1] and exts[2].
     */
    constructor(context: Context, type: Int, phone: String, isLeftBtn: Boolean) : super(
        context, false, Icon.getIcon("sdk/img/nav_help_default.png"),
        Icon.getIcon("sdk/img/nav_help_pressed.png"), 28,
        28, true, isLeftBtn, type, phone
    ) {

        // These assignments run only after super(...) returns. If getContentView runs during super
        // construction, it sees these fields unset, which is why it reads exts instead.
        this.type = type
        this.phone = phone
        this.isLeftBtn = isLeftBtn
    }

    override fun getContentView(vararg exts: Any): View {

        // 由父类构造期间调用，参数经 exts 传入：[isLeftBtn, type, phone]
        exts[1] as Int
        val phone = exts[2] as String
        exts[0] as Boolean

        //默认样式，纵向排列
        val viewGroup = LinearLayout(context)
        viewGroup.orientation = LinearLayout.VERTICAL
        viewGroup.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        //提示
        val tvTitle = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_32),
            Colors.TITLE_TEXT,
            getText("Login.NewDeviceVerify.Notice")
        )
        val titleParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        tvTitle.layoutParams = titleParams
        viewGroup.addView(tvTitle)

        val tvNotice = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            Colors.SUBTITLE_TEXT, getText("Login.NewDeviceVerify.VerifyTip")
        )
        val noticeParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        noticeParams.setMargins(0, getPx(16), 0, 0)
        tvNotice.layoutParams = noticeParams
        viewGroup.addView(tvNotice)

        //输入验证码
        captchaInput = InputLayout(
            context,
            2,
            getHintText("Login.NewDeviceVerify.CaptchaInput")
        )
        captchaInput?.tvCode?.setTextColor(Colors.TEXT_INTERACT_PRESS)
        // The keyboard finish action sends the same body as the verify button, so both paths
        // submit identically. Returning false leaves the editor's default action handling in
        // place.
        captchaInput?.finishInputListener =
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    val bodyJson = JSONObject()
                    // When captchaInput is null, put() is given a null value, which JSONObject
                    // treats as removing the "captcha" key.
                    bodyJson.put("captcha", captchaInput?.text)
                    getInvocation("Login.NewDeviceVerify.VerifyButton").invoke(bodyJson, null)
                    return false
                }
            }
        captchaInput?.tvCode?.setOnClickListener(object :
            TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // The countdown starts only from onSuccess. A failed request leaves the code
                // button as it was, and nothing is shown.
                getInvocation("Login.NewDeviceVerify.GetCaptchaButton").invoke(
                    JSONObject(),
                    object : INormalCallback {
                        override fun onSuccess(message: String) {
                            startTime()
                        }

                        override fun onFailed(code: Int, e: Exception) {}
                    })
            }
        })


        val captchaParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80))
        // The margins are set on the same params object after it is assigned. They still take
        // effect because the view keeps that reference and layout has not happened yet.
        captchaInput?.layoutParams = captchaParams
        captchaParams.setMargins(0, getPx(24), 0, 0)
        viewGroup.addView(captchaInput)

        //验证按钮
        val btnEnterGame = MainStyleButton(context)
        btnEnterGame.text = getText("Login.NewDeviceVerify.VerifyButton")
        val enterGameParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80))
        btnEnterGame.layoutParams = enterGameParams
        enterGameParams.setMargins(0, getPx(24), 0, 0)
        btnEnterGame.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val bodyJson = JSONObject()
                bodyJson.put("captcha", captchaInput?.text)
                getInvocation("Login.NewDeviceVerify.VerifyButton").invoke(bodyJson, null)
            }
        })
        viewGroup.addView(btnEnterGame)

        //配置字体
        val fontEntirePath = ComboFontManager.getFontEntirePath(context)
        // The font is applied to this whole layout, not only viewGroup. With an empty path this
        // step is skipped. An exception is only logged, so the view is still returned without the
        // custom font.
        if (!TextUtils.isEmpty(fontEntirePath)) {
            try {
                ComboFontManager.applyFont(
                    this,
                    fontEntirePath,
                    ComboFontManager.createTypeface(context)
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }

        // The top-right button built from the help icons is routed to the "encounter problem"
        // action rather than closing the screen.
        setCloseOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                getInvocation("Login.NewDeviceVerify.EncounterProblemButton").invoke(
                    JSONObject(),
                    null
                )
            }
        })
        return viewGroup
    }

    /**
     * startTime is safe to call before getContentView has created the input; in that case nothing
     * happens.
     */
    fun startTime() {
        if (captchaInput != null) {
            captchaInput!!.startTiming()
        }
    }

    /**
     * The lookup uses the same "Login.NewDeviceVerify" prefix as the text and invocation keys
     * above.
     */
    override fun getElementsManager(): IElementsManager {
        return ReplaceableUIManager.getInterfaceEvent("Login.NewDeviceVerify").elementsManager()
    }
}
