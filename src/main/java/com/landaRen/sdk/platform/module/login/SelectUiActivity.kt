package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.adapter.SelectAdapter
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.login.view.SelectLayout
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.trace.KibanaDataReport

/**
 * Screen that shows the most recently used saved account and lets the user pick another saved
 * account, delete accounts, or switch to a different login method. The chosen account is mirrored
 * into the registered account-list presenter.
 */
@Deprecated(message = "使用plugin ui重构")
class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<SelectUiPresenter>(sdkActivity) {
    /**
     * Stays null when init finishes early because there is no saved account, so every later use
     * goes through safe calls.
     */
    var mLayout: SelectLayout? = null
    var currentAccount: Account? = null
    private var delShowDialog: TwoBottomBtnDialog? = null
    private var window: PopupWindow? = null
    private var list: RecyclerView? = null
    /**
     * Saved accounts ordered by login time. The adapter and the delete paths share this same list,
     * so removing an entry here also removes it from the adapter's data.
     */
    private var data: MutableList<Account>? = null
    // The account list's UI that this screen's buttons invoke; it logs in the account chosen here.
    private var accountList: AccountListLoginPresenter? = null

    /**
     * Properties run in declaration order, so this block runs before adapter is built, and the
     * adapter receives the list assigned here. With no saved account the screen finishes, and data
     * is left null for the adapter.
     */
    init {
        val account = MDKAccountManager.getFirstAccount(false)
        if (account == null) {
            finish()
        } else {
            data = MDKAccountManager.getAllByLoginTime(false)
            currentAccount = account
            accountList = LoginManager.getInstance().registerAccountList(account, data!!, sdkActivity)
            LogUtils.d("account:$account")
            mLayout = SelectLayout(
                sdkActivity,
                account.showName, account.icon,
                if ((data?.size ?: 0) > 1) {
                    DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/lastlogin_down_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/lastlogin_down_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
                    )
                } else {
                    DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
                    )
                }, Icon.getIconPath("sdk/img/m_lastlogin_bg_default.png")
            )
            sdkActivity.setContentView(mLayout)

            mLayout?.setRightClickListener {
                // The size is read at click time, not when the layout is built, so once deletions
                // leave a single account the same button opens the delete dialog.
                if ((data?.size ?: 0) > 1) {
                    showPopupWindow(account)
                } else {
                    TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
                        override fun onClick(which: Int) {
                            // Only which == 1 deletes. With one saved account, deleting it leaves
                            // nothing to show, so the screen hands off to another login view.
                            if (which == 1) {
                                if (data?.isNotEmpty() == true) {
                                    val first = data?.first()
                                    first?.run { MDKAccountManager.deleteAccount(this) }
                                    MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_DELETE, first?.uid)
                                    backLoginView()
                                }
                            }
                        }
                    }, MDKTools.getString("delete_account_notice"), MDKTools.getString("cancel"), MDKTools.getString("delete_ensure")).show()
                }
            }
            // Moves the activity window down by 43 design px. The attributes object is assigned
            // back because editing the copy alone does not update the window.
            val dialogWindow = sdkActivity.window
            val wl = dialogWindow.attributes
            wl.y = ScreenUtils.getDesignPx(sdkActivity, 43f)
            val dialogWindow2 = sdkActivity.window
            dialogWindow2.attributes = wl
        }
    }

    /**
     * The three callbacks handle, in order, choosing an account, deleting the account at a
     * position, and the other-login entry.
     */
    private val adapter = SelectAdapter(sdkActivity, data, { account ->
        currentAccount = account
        accountList?.currentAccount = account
        mLayout?.update(account)
        // The popup header shows the chosen account too, so it is refreshed before the popup is
        // dismissed.
        window?.contentView?.run {
            if (this is SelectWindowLayout) {
                update(account)
            }
        }
        window?.dismiss()
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_CHOSE, currentAccount?.uid)
    }, { position, account ->
        delShowDialog = TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(which: Int) {
                if (which == 1) {
                    MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_DELETE, account.uid)
                    MDKAccountManager.deleteAccount(account)
                    // A failed removal is reported with its position and the list size instead of
                    // crashing. The account is already deleted from storage by then, and the steps
                    // below still run.
                    try {
                        data?.removeAt(position)
                    } catch (e: Exception) {
                        KibanaDataReport.getInstance().report(
                            mapOf(
                                "error_type" to "account list delete error",
                                "position" to position, "size" to data?.size
                            )
                        )
                    }
                    list?.adapter?.notifyDataSetChanged()
                    compareCurrent(account)
                    // For example, with 3 accounts the first delete leaves 2 and the popup stays
                    // open. The next delete leaves 1, so the popup closes and the icon becomes the
                    // clear icon.
                    if (data?.size ?: 0 == 1) {
                        window?.dismiss()
                        mLayout?.changeRightIcon(DrawableUtils.newClickedDrawable(DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)), DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))))
                    }
                    delShowDialog?.dismiss()
                }
            }
        }, MDKTools.getString("delete_account_notice"), MDKTools.getString("cancel"), MDKTools.getString("delete_ensure"))
        delShowDialog?.show()
    }, {
        otherLogin()
    })

    override fun getPresenter() = SelectUiPresenter(this)

    /**
     * Repeated taps while the popup is showing are ignored. The list and the popup are built once
     * and reused on every later show.
     */
    private fun showPopupWindow(account: Account) {
        if (window?.isShowing == true) return
        if (list == null) {
            // The list height is capped at twice the row height plus 88 design px. For example,
            // with 60 px rows the cap is 120 + 88 px, and longer lists scroll.
            list = MaxHeightRecyclerView(
                sdkActivity,
                mLayout?.selectHeight!! * 2 + ScreenUtils.getDesignPx(sdkActivity, 88f)
            ).apply {
                layoutManager = LinearLayoutManager(sdkActivity)
            }
            list?.adapter = adapter
            list?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            list?.let {
                val itemDecoration = DividerItemDecoration(sdkActivity, DividerItemDecoration.VERTICAL)
                // Divider drawable that is 2 design px tall in the list stroke colour. It is inset
                // 24 design px on each side, so it does not span the full row width.
                val drawable = object : GradientDrawable() {
                    init {
                        this.setSize(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ScreenUtils.getDesignPx(sdkActivity, 2f)
                        )
                        setColor(UIConfigCenter.Colors.LIST_STROKE)
                    }
                }
                itemDecoration.setDrawable(
                    InsetDrawable(
                        drawable,
                        ScreenUtils.getDesignPx(sdkActivity, 24f), 0,
                        ScreenUtils.getDesignPx(sdkActivity, 24f), 0
                    )
                )
                it.addItemDecoration(itemDecoration)
            }
        }

        if (window == null) {
            // The popup is focusable and is 2 px wider than the select row. Tapping its own layout
            // dismisses it.
            window = PopupWindow(
                SelectWindowLayout(
                    sdkActivity,
                    account, list!!
                ).apply { setClickListener { window?.dismiss() } },
                mLayout?.selectWidth!! + 2, WindowManager.LayoutParams.WRAP_CONTENT, true
            ).apply {

                animationStyle = R.style.PopWindow
                // 0xffffff has zero alpha, so this is a transparent background rather than white.
                setBackgroundDrawable(ColorDrawable(0xffffff))
            }
        }

        // The negative y offset of one row height makes the popup cover the select row instead of
        // opening below it.
        window?.showAsDropDown(mLayout?.selectView, 0, -mLayout?.selectHeight!!)
    }


    /**
     * Acts only when the deleted account is the one on display. The first remaining account then
     * becomes current. If none remain, the screen falls back to a login view and nothing is
     * updated.
     */
    private fun compareCurrent(account: Account) {
        if (currentAccount?.uid == account.uid) {
            currentAccount = MDKAccountManager.getFirstAccount(false)
            accountList?.currentAccount = currentAccount
            if (currentAccount == null) {
                backLoginView()
                return
            }
            (window?.contentView as? SelectWindowLayout)?.update(currentAccount)
            mLayout?.update(currentAccount)
        }
    }

    /**
     * Dismisses the dialog and the popup, and drops the references to them, so neither is left
     * attached once the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        delShowDialog?.dismiss()
        delShowDialog = null
        window?.dismiss()
        window = null
    }

    /**
     * Fallback order: the auth login view if there is one, then one-key login if local phone login
     * is open and the phone number was obtained, and otherwise phone or account login depending on
     * the init config. This screen closes in every case.
     */
    private fun backLoginView() {
        if (AuthLoginManager.hasAuthLoginView()) {
            AuthLoginManager.openAuthLoginView()
        } else if (LocalPhoneLoginManager.hasOpen() && LocalPhoneLoginManager.isGetPhoneSucceed()) {
            LocalPhoneLoginManager.openOneKeyLogin()
        } else {
            if (MDKConfig.getInstance().initConfig.isNormal()) {
                LoginManager.getInstance().phoneLogin(null)
            } else {
                LoginManager.getInstance().accountLogin(null)
            }
        }
        mSdkActivity.finish()
    }

    /**
     * Records the choice, then opens phone or account login depending on the init config, and
     * closes this screen.
     */
    private fun otherLogin() {
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_OTHER)
        if (MDKConfig.getInstance().initConfig.isNormal()) {
            LoginManager.getInstance().phoneLogin(null)
            mSdkActivity.finish()
        } else {
            LoginManager.getInstance().accountLogin(null)
            mSdkActivity.finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //禁用多点触控
        return if (ev.pointerCount > 1) {
            // Returning true consumes any event with more than one pointer, so child views only
            // ever see single-touch events.
            true
        } else super.dispatchTouchEvent(ev)
    }

}
