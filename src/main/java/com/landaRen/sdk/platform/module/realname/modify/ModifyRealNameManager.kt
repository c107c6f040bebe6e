/*
 * Starts the screen where a phone-login user re-enters a real name and ID number, using the
 * replaceable UI framework. open builds one presenter and a UI event. When that event is shown, it
 * launches SdkActivity carrying the entity. open then registers every element of the
 * "Login.ModifyRealName" interface on the returned manager and only after that asks the framework
 * to display the interface. The confirm button passes the typed name and identity, together with
 * the same entity, to the presenter's verify. The back button goes through showConfirm, where
 * choosing to leave reports a failed real-name result and reopens the login UI.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

internal object ModifyRealNameManager {
    fun open(entity: PhoneLoginEntity) {
        // A new presenter is made on each call; the event below returns this same instance, and
        // the confirm handler reaches it again through lifecyclePresenter.
        val pres = NewModifyRealNamePresenter("Login.ModifyRealName")

        // Uses the same interface id that showUserInterface receives at the end of open.
        val registerEvent = object : BaseActivityComboUIEvent<NewModifyRealNamePresenter>("Login.ModifyRealName") {

            override fun getLifecyclePresenter(): NewModifyRealNamePresenter {
                return pres
            }

            override fun show() {
                val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                // The extra holds the full class name of NewModifyRealNameActivity, whose
                // constructor takes an SdkActivity and an Intent.
                intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.modify.NewModifyRealNameActivity")
                intent.putExtra("entity", entity)
                // CLEAR_TOP finishes any activities above an existing SdkActivity in the task
                // before this Intent is delivered.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ComboApplication.getCurrentActivity().startActivity(intent)

                // Set only when show runs, not when open registers the interface.
                ModifyRealNameService.setRealNameType(2)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }

        // The back button asks for confirmation before leaving the flow
        val backBtnElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> showConfirm() }
        // These handlers ignore both arguments, so events from these elements trigger no action
        // here; only the confirm and back buttons act.
        val helpBtnElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val titleElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val noticeElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val promptHint: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val nameTipElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val idTipElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val nameInputElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        val idInputElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }

        // Registers the event as the default implementation and returns the manager that every
        // element below is registered on.
        val manager = ReplaceableUIManager.registerDefaultInterfaceImpl(registerEvent)
        manager.apply {
            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.ConfirmButton",
                    { jsonObject, iNormalCallback ->
                        try {
                            // optString yields an empty string for a missing key, so a missing
                            // field reaches verify as an empty string rather than null.
                            val name = jsonObject.optString("name")
                            val identity = jsonObject.optString("identity")
                            (registerEvent.lifecyclePresenter as NewModifyRealNamePresenter).verify(entity, name, identity)
                        } catch (e: Exception) {
                            // Any exception here, including a failed presenter cast, is printed
                            // and swallowed; iNormalCallback is not invoked on either path.
                            e.printStackTrace()
                        }
                    },
                    MDKTools.getString("realname_button_finish"),
                    true,
                    null
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.BackButton",
                    backBtnElement,
                    "",
                    true,
                    null
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.HelpButton",
                    helpBtnElement,
                    "",
                    true,
                    null
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.Title",
                    titleElement,
                    MDKTools.getString("title_realname"),
                    true,
                    null
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.Notice",
                    noticeElement,
                    MDKTools.getString("realname_notice_content"),
                    true,
                    null
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.PromptHint",
                    promptHint,
                    MDKTools.getString("second_real_name_hint"),
                    true,
                    null
                )
            )
            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.NameTip",
                    nameTipElement,
                    MDKTools.getString("realname_account_notice"),
                    true,
                    null
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.IDTip",
                    idTipElement,
                    MDKTools.getString("realname_number_notice"),
                    true,
                    null
                )
            )

            // Unlike the text elements, both inputs pass empty text and put a localized string in
            // the last argument.
            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.NameInput",
                    nameInputElement,
                    "",
                    true,
                    MDKTools.getString("realname_account")
                )
            )

            registerElement(
                ComboElementFactory.baseElement(
                    "Login.ModifyRealName.IDInput",
                    idInputElement,
                    "",
                    true,
                    MDKTools.getString("realname_number")
                )
            )

            // Comes after all ten registerElement calls, so every element is already registered
            // when the interface is requested.
            ReplaceableUIManager.showUserInterface("Login.ModifyRealName")
            MDKInternalTracker.traceRealName(2, 1)
        }
    }

    /**
     * 显示二次实名取消确认框
     */
    private fun showConfirm() {
        // Only the left button acts: it reports a failed real-name result through RealNameManager
        // and reopens the login interface, while the right button and back press do nothing.
        val action = object : CommonUIManager.IConfirmAction {
            override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                RealNameManager.getInstance().callback(false)
                LoginManager.getInstance().reShowLoginUI("Login.ModifyRealName")
            }

            override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
            }

            override fun onBackPressed() {
            }
        }
        // The notice is a format string filled with the localized login label, followed by the two
        // button labels.
        CommonUIManager.showDefaultConfirm(
            StringUtils.safeFormat(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")),
            MDKTools.getString("ensure_back"),
            MDKTools.getString("realname_continue"),
            action
        )
    }

}
