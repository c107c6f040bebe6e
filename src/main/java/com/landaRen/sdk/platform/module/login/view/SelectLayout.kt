/*
 * Builds an account-list login panel with a row showing one account, an enter-game button, a "log
 * in with another account" text link and a close action. The constructor passes account, icon,
 * right icon and background to SimpleLayout, and getContentView reads them back from exts in that
 * order. It also stores the SelectView that every later method goes through. Each click runs the
 * invocation for its "Login.AccountListLogin" key with an empty JSONObject.
 */
package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The default right icon is a clicked-state drawable built from a normal and a pressed image, each
 * 32 design px. WRAP_CONTENT and 530 design px are the layout sizes given to SimpleLayout.
 */
class SelectLayout(
    context: Context, account: String, icon: String,
    rightIcon: Drawable = DrawableUtils.newClickedDrawable(
        DrawableUtils.getDrawable(
            context,
            Icon.getIconPath("sdk/img/lastlogin_down_default.png"),
            ScreenUtils.getDesignPx(context, 32f).toFloat()
        ),
        DrawableUtils.getDrawable(
            context,
            Icon.getIconPath("sdk/img/lastlogin_down_pressed.png"),
            ScreenUtils.getDesignPx(context, 32f).toFloat()
        )
    ),
    contentViewBg: String = Icon.getIconPath("sdk/img/m_account_list_bg_default.png")
) : SimpleLayout(
    context, false, ViewGroup.LayoutParams.WRAP_CONTENT,
    ScreenUtils.getDesignPx(context, 530f), account, icon, rightIcon, contentViewBg
) {

    /**
     * This stays null until getContentView runs. Until then changeRightIcon, setRightClickListener
     * and update do nothing, while selectWidth and selectHeight throw.
     */
    var selectView: SelectView? = null

    // exts: account, icon, right icon drawable, content background path
    override fun getContentView(vararg exts: Any?): View {
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lp.topMargin = getPx(4)
        contentView.layoutParams = lp
        // The casts throw ClassCastException if exts is not ordered as account, icon, Drawable,
        // background path. The second text argument is always empty here.
        selectView = SelectView(context, exts[0] as String, "", exts[1] as String, exts[2] as Drawable, exts[3] as String, false)
        contentView.addView(selectView)

        val enter = MainStyleButton(context)
        val height = ScreenUtils.getDesignPx(context, 80f)
        val lp1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        lp1.topMargin = getPx(40)
        lp1.gravity = Gravity.CENTER_HORIZONTAL
        enter.setOnClickListener {
            getInvocation("Login.AccountListLogin.EnterGameButton").invoke(JSONObject(), null)
        }
        enter.layoutParams = lp1
        enter.text = getText("Login.AccountListLogin.EnterGameButton")
        contentView.addView(enter)

        val loginOtherAccountTv = TextView(context)
        val lp2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp2.topMargin = getPx(24)
        loginOtherAccountTv.layoutParams = lp2
        // Gravity is set after the params are attached, which still works because the TextView
        // keeps this same LayoutParams object.
        lp2.gravity = Gravity.CENTER_HORIZONTAL
        loginOtherAccountTv.text = getText("Login.AccountListLogin.LoginOtherAccountButton")
        loginOtherAccountTv.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(Text.SIZE_28).toFloat()
        )
        loginOtherAccountTv.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        loginOtherAccountTv.setOnClickListener {
            getInvocation("Login.AccountListLogin.LoginOtherAccountButton").invoke(
                JSONObject(),
                null
            )
        }
        contentView.addView(loginOtherAccountTv)

        // The close handler is registered only when the content view is built, not in the
        // constructor.
        setCloseOnClickListener {
            getInvocation("Login.AccountListLogin.CloseButton").invoke(
                JSONObject(),
                null
            )
        }
        return contentView
    }

    fun changeRightIcon(icon: Drawable) {
        selectView?.changeRightIcon(icon)
    }

    fun setRightClickListener(listener: (select: View) -> Unit) {
        // The caller's listener receives the SelectView itself, not whatever view the inner
        // callback reports.
        selectView?.setRightClickListener { listener(selectView!!) }
    }

    /**
     * Before the first layout pass this returns 0, as View.width does.
     */
    val selectWidth: Int get() {
        return selectView!!.width
    }

    val selectHeight: Int get() {
        return selectView!!.height
    }

    fun update(account: Account?) {
        // A null account, or any null field, is shown as an empty string, so update(null) clears
        // the row.
        selectView?.setContent(account?.showName?:"",account?.loginNotice?:"",account?.icon?:"")
    }

    override fun getElementsManager(): IElementsManager {
        // Elements are looked up under the same "Login.AccountListLogin" prefix used by the click
        // invocations.
        return ReplaceableUIManager.getInterfaceEvent("Login.AccountListLogin").elementsManager()
    }
}
