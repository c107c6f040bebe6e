package com.landaRen.sdk.platform.module.realname

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.openapi.ComboApplication

/**
 * The real-name step ("Login.RealName"): the logged-in account gives its name and id number. The
 * type tells where it was opened from: 1 login, 2 register, 3 bind, 4 pay, 5 TapTap login; after a
 * login, register or TapTap login the login result follows the step, unless its opener gave it.
 */
class RealNameManager private constructor() {

    private var realNameCallback: RealNameCallback? = null
    private var type = 0

    /** Set while the passport module asks for the real name: what the player enters goes to it. */
    var passportListener: IPorteRealNameEventListener? = null

    /** Where the step goes back to when it ends, with the extras that page was opened with. */
    private var previousViewID: String? = null
    private var previousData: Bundle? = null

    /** The step's presenter, which reports the login after a login's step. */
    private var presenter: NewRealNamePresenter? = null

    fun open(callback: RealNameCallback?, type: Int) {
        realNameCallback = callback
        passportListener = null
        show(type, null)
    }

    fun open(type: Int) = open(null as RealNameCallback?, type)

    fun open(onSuccess: () -> Unit, type: Int) = open(object : RealNameCallback {
        override fun onSuccess() = onSuccess()
    }, type)

    fun open(previousViewID: String?, data: Intent?, type: Int) = open(previousViewID, data?.extras, type)

    fun open(previousViewID: String?, data: Bundle?, type: Int) {
        realNameCallback = null
        passportListener = null
        previousData = data
        show(type, previousViewID)
    }

    /** A step the player may leave, with the notice and the button text for leaving. */
    fun open(cancelable: Boolean, closeNotice: String?, cancelText: String?, callback: RealNameCallback?, type: Int) {
        open(callback, type)
    }

    /** The step ended; the one who opened it hears how. */
    fun callback(success: Boolean) {
        val callback = realNameCallback
        realNameCallback = null
        if (success) {
            callback?.onSuccess(type == 5)
            callback?.onCompleted()
            // An opener that reported the login itself has ended it; the step does not report it again.
            if (!LoginManager.getInstance().logining) presenter?.mIsLoginCallback = false
        } else {
            callback?.onFailed()
        }
        val previous = previousViewID ?: return
        previousViewID = null
        if (!success) return
        if (previous.contains("Activity")) {
            val activity = ComboApplication.getCurrentActivity() ?: MDKConfig.getInstance().activity
            activity.startActivity(Intent(activity, SdkActivity::class.java).putExtras(previousData ?: Bundle()).putExtra("model", previous))
        } else {
            ReplaceableUIManager.showUserInterface(previous)
        }
    }

    private fun show(type: Int, previousViewID: String?) {
        this.type = type
        this.previousViewID = previousViewID?.takeIf { it.isNotEmpty() }
        val presenter = NewRealNamePresenter(REAL_NAME, type == 1 || type == 2 || type == 5, previousViewID)
        this.presenter = presenter
        val event = object : BaseActivityComboUIEvent<NewRealNamePresenter>(REAL_NAME) {
            override fun getLifecyclePresenter() = presenter

            override fun show() {
                val activity = ComboApplication.getCurrentActivity() ?: MDKConfig.getInstance().activity
                activity.startActivity(Intent(activity, SdkActivity::class.java).putExtra("model", RealNameActivity::class.java.name))
            }

            override fun closeActivity(activity: Activity) = activity.finish()
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
        event.elementsManager().registerElement(ComboElementFactory.baseElement("$REAL_NAME.EnsureButton", { data, _ ->
            val account = MDKAccountManager.getCurrentAccount() ?: MDKConfig.getInstance().currentAccount
            passportListener?.let { presenter.passportVerify(data.optString("name"), data.optString("number"), it) }
                ?: presenter.verify(data.optString("name"), data.optString("number"), account?.uid, account?.token)
        }, MDKTools.getString("tips_ok"), true, null))
        event.elementsManager().registerElement(ComboElementFactory.baseElement("$REAL_NAME.CloseButton", { _, _ ->
            val opener = realNameCallback
            ReplaceableUIManager.closeUserInterface(REAL_NAME)
            callback(false)
            opener?.onClose()
        }, "", true, null))
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                val opener = realNameCallback
                realNameCallback = null
                ReplaceableUIManager.closeUserInterface(REAL_NAME)
                opener?.onBack()
            }
        })
        ReplaceableUIManager.showUserInterface(REAL_NAME)
    }

    /** The step's page: the name, the id number and the button that sends them. */
    class RealNameActivity(sdkActivity: SdkActivity, intent: Intent) : BaseInterfaceActivity(REAL_NAME, sdkActivity, intent) {
        init {
            val name = EditText(sdkActivity).apply { hint = MDKTools.getString("realname_account") }
            val number = EditText(sdkActivity)
            val ensure = Button(sdkActivity).apply { text = MDKTools.getString("tips_ok") }
            ensure.setOnClickListener {
                ReplaceableUIManager.getInterfaceEvent(REAL_NAME).elementsManager().getElement("$REAL_NAME.EnsureButton")
                    .invocation.invoke(org.json.JSONObject().put("name", name.text.toString()).put("number", number.text.toString()), null)
            }
            sdkActivity.setContentView(LinearLayout(sdkActivity).apply {
                orientation = LinearLayout.VERTICAL
                addView(name)
                addView(number)
                addView(ensure)
            })
        }
    }

    companion object {
        const val REAL_NAME = "Login.RealName"

        @JvmField
        val instance = RealNameManager()

        @JvmStatic
        fun getInstance(): RealNameManager = instance
    }
}
