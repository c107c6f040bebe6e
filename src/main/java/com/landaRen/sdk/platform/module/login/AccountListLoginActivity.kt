/*
 * Shows the current saved account in a SelectLayout and lets the user switch to or delete saved
 * accounts. The init block takes the presenter and element texts from the interface event
 * registered under "Login.AccountListLogin". It then either finishes at once or builds the layout
 * and makes it the content view. The right-hand button opens a dropdown PopupWindow that wraps a
 * lazily built RecyclerView of accounts. The adapter's callbacks keep presenter.currentAccount,
 * the main layout and the popup content in step.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.adapter.SelectAdapter
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.SelectLayout
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack

class AccountListLoginActivity(sdkActivity: SdkActivity, intent: Intent): BaseInterfaceActivity("Login.AccountListLogin", sdkActivity, intent) {
    private var list: RecyclerView? = null
    private var window: PopupWindow? = null
    var mLayout: SelectLayout? = null
    private var delShowDialog: TwoBottomBtnDialog? = null
    private lateinit var presenter: AccountListLoginPresenter

    init {
        val comboUIEvent = ReplaceableUIManager.getInterfaceEvent("Login.AccountListLogin")
        presenter = comboUIEvent.lifecyclePresenter as AccountListLoginPresenter
        val rightLeftText = comboUIEvent.elementsManager().getElement("Login.AccountListLogin.OperateAccountButton").text
        val labelText = comboUIEvent.elementsManager().getElement("Login.AccountListLogin.AccountText").text ?: ""
        val iconName = comboUIEvent.elementsManager().getElement("Login.AccountListLogin.AccountIcon").text

        // An element text of "Unfold" selects the down-arrow icon pair; any other value, including
        // null, selects the clear-input icon pair.
        val rightIcon = if (rightLeftText == "Unfold") {
            DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/lastlogin_down_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                    DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/lastlogin_down_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
            )
        } else {
            DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                    DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
            )
        }

        val account = presenter.currentAccount
        // With no current account the screen finishes and mLayout stays null, so no right-click
        // listener is ever installed.
        if (account == null) {
            finish()
        } else {
            mLayout = SelectLayout(
                sdkActivity,
                labelText,
                presenter.iconNameToPath(iconName),
                rightIcon,
                Icon.getIconPath("sdk/img/m_lastlogin_bg_default.png")
            ).apply {
                setRightClickListener {
                    // Elvis binds tighter than the comparison, so a null list counts as 0. For
                    // example, two saved accounts open the dropdown, while one account or a null
                    // list goes straight to the delete confirmation.
                    if (presenter.accountList?.size ?: 0 > 1) {
                        showPopupWindow(account)
                    } else {
                        presenter.showDeleteConfirm({
                            presenter.deleteFirstAccount()
                        })
                    }
                }
            }
            sdkActivity.setContentView(mLayout!!)
            // Moves the host window down by 43 design pixels.
            sdkActivity.window.attributes = sdkActivity.window.attributes.apply {
                y = ScreenUtils.getDesignPx(sdkActivity, 43f)
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so presenter is already
     * assigned when this initializer reads presenter.accountList.
     */
    private val adapter = SelectAdapter(
        sdkActivity,
            presenter.accountList,
            { account ->
                presenter.currentAccount = account
                mLayout?.update(account)
                // The popup content is only updated when it is a SelectWindowLayout; the safe cast
                // skips any other view.
                window?.contentView?.let {
                    (it as? SelectWindowLayout)?.update(account)
                }
                window?.dismiss()
                MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_CHOSE, presenter.currentAccount?.uid)
            },
            { index, account ->
                presenter.showDeleteConfirm({
                    presenter.deleteAccountInList(index, account)
                    list?.adapter?.notifyDataSetChanged()
                    compareCurrent(account)
                    if (presenter.accountList?.size == 1) {
                        window?.dismiss()
                        mLayout?.changeRightIcon(
                                DrawableUtils.newClickedDrawable(
                                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
                                )
                        )
                    }
                })
            },
            {
                // The third callback hands off to the presenter's otherLogin.
                presenter.otherLogin()
            }
    )

    private fun showPopupWindow(account: Account) {
        // Returning early stops a second click from showing the popup again while it is already
        // open.
        if (window?.isShowing == true) {
            return
        }
        val animationStyle = R.style.PopWindow
        if (list == null) {
            // The list is built once and reused. Its maximum height is two rows plus 88 design
            // pixels, so with a selectHeight of 100 px it grows to at most 200 + 88 = 288 px
            // before scrolling.
            list = MaxHeightRecyclerView(sdkActivity, mLayout!!.selectHeight * 2 + ScreenUtils.getDesignPx(sdkActivity, 88f))
            list!!.layoutManager = LinearLayoutManager(sdkActivity)
            list!!.adapter = adapter
            list!!.overScrollMode = View.OVER_SCROLL_NEVER
            // Each divider is 2 design pixels tall in the LIST_STROKE colour. It is inset 24
            // design pixels on the left and right.
            list!!.addItemDecoration(DividerItemDecoration(sdkActivity, DividerItemDecoration.VERTICAL).apply {
                setDrawable(
                    InsetDrawable(
                        object : GradientDrawable() {
                            init {
                                setSize(-1, ScreenUtils.getDesignPx(sdkActivity, 2f))
                                setColor(UIConfigCenter.Colors.LIST_STROKE)
                            }
                        },
                        ScreenUtils.getDesignPx(sdkActivity, 24f),
                        0,
                        ScreenUtils.getDesignPx(sdkActivity, 24f),
                        0))
            })
        }
        if (this.window == null) {
            // The popup and its layout are created only once, using the account from the first
            // call. Later selections reach the layout through update calls and not through this
            // constructor.
            val layout = SelectWindowLayout(
                sdkActivity,
                account,
                list!!
            ).apply {
                setClickListener {
                    window?.dismiss()
                }
            }
            // The popup is two pixels wider than the select view. The fourth argument makes it
            // focusable.
            this.window = PopupWindow(layout, mLayout!!.selectWidth + 2, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                setAnimationStyle(animationStyle)
            }
            this.window!!.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        }
        // The negative vertical offset of one selectHeight places the popup's top level with the
        // select view, so the popup overlaps the view.
        window?.showAsDropDown(mLayout!!.selectView, 0, -mLayout!!.selectHeight)
    }

    private fun compareCurrent(account: Account) {
        // Views are changed only when the deleted account is the current one. The current account
        // then falls back to MDKAccountManager.getFirstAccount(false).
        if (presenter.currentAccount?.uid == account.uid) {
            presenter.currentAccount = MDKAccountManager.getFirstAccount(false)
            if (presenter.currentAccount == null) {
                // When no account is left, control returns to the login view and the views are
                // left untouched.
                presenter.backLoginView()
                return
            }
            window?.contentView?.let {
                (it as? SelectWindowLayout)?.update(presenter.currentAccount)
            }
            mLayout?.update(presenter.currentAccount)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog and popup are dismissed and set to null, so nothing outlives the screen.
        delShowDialog?.dismiss()
        delShowDialog = null
        window?.dismiss()
        window = null
    }

    // Multi-touch events are swallowed
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (ev.pointerCount > 1) true else super.dispatchTouchEvent(ev)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The check keeps the same interface event from being pushed twice when state is restored.
        if (!UIStack.contains("Login.AccountListLogin")) {
            UIStack.push(ReplaceableUIManager.getInterfaceEvent("Login.AccountListLogin"))
        }
    }
}
