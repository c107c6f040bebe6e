/*
 * Builds and shows the account reactivation page through the replaceable UI system. Each entry
 * point creates a NewReactivatePresenter and an anonymous UI event. The event launches SdkActivity
 * with a "model" extra naming the reactivation activity. It is registered as the default
 * implementation, with cancel, message and confirm elements, and the page is then shown and
 * traced. passportOpenReactivateView sends button taps to a caller's listener and closes the
 * previous UI event afterwards. The navigate and tapNavigate paths carry their data in an Intent
 * whose extras reach both the launched activity and the confirm action.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteReactivateEventListener
import org.json.JSONObject

object ReactivateManager {

    /**
     * PAGE_NAME and NAME_EVENT hold the same string, so showing PAGE_NAME asks for the page whose
     * event was registered under NAME_EVENT.
     */
    private const val PAGE_NAME = "Login.Reactivation"
    private const val NAME_EVENT = "Login.Reactivation"
    private const val NAME_CANCEL = "Login.Reactivation.CancelButton"
    private const val NAME_MESSAGE = "Login.Reactivation.Message"
    private const val NAME_FINAL = "Login.Reactivation.ConfirmButton"

    // Returns to the given view, or to the login UI when no source view is known
    private fun backLoginView(sourceViewID: String?) {
        // Both null and "" fall back to the login UI; open() passes "" whenever no "back_model"
        // extra exists, so this is the default branch.
        if (sourceViewID.isNullOrEmpty()) {
            LoginManager.getInstance().reShowLoginUI(null)
        } else {
            ReplaceableUIManager.showUserInterface(sourceViewID)
        }
        // The target view is requested first and the reactivation page is closed afterwards.
        ReplaceableUIManager.closeUserInterface(NAME_EVENT)
    }

    fun passportOpenReactivateView(
        loginType: LoginType,
        listener: IPorteReactivateEventListener
    ) {
        // Read before the new event is registered, so it names whatever UI was on top beforehand;
        // that event is closed at the end of this method.
        val lastEvent = UIStack.lastEventId()
        // One presenter per call, returned by every getLifecyclePresenter call, so repeated show()
        // calls on this event share it.
        val presenter = NewReactivatePresenter(NAME_EVENT, lastEvent)
        val event = object : BaseActivityComboUIEvent<NewReactivatePresenter>(NAME_EVENT) {
            override fun getLifecyclePresenter(): NewReactivatePresenter {
                return presenter
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun show() {
                // FLAG_ACTIVITY_NEW_TASK lets a start from a non-activity context work, and
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SdkActivity by finishing the
                // activities above it.
                val intent = Intent(
                    ComboApplication.getCurrentActivity() as Context,
                    SdkActivity::class.java
                ).apply {
                    // SdkActivity receives the class name of the screen it should host through
                    // this extra.
                    putExtra("model", "com.landaRen.sdk.platform.module.login.reactive.NewReactivateActivity")
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ComboApplication.getCurrentActivity().startActivity(intent)
            }
        }

        ReplaceableUIManager.registerDefaultInterfaceImpl(
            event
        ).apply {
            // The lambda only notifies the listener; closing or replacing the page is left to that
            // listener.
            val closeBtnElement: (JSONObject, INormalCallback?) -> Unit = { _, _ ->
                listener.onCancel()
            }
            registerElement(
                ComboElementFactory.baseElement(
                    NAME_CANCEL,
                    function = closeBtnElement,
                    content = MDKTools.getString("cancel"),
                    enable = true,
                    null
                )
            )
            // The message element has a no-op callback; only its text content is used.
            val messageElement: (JSONObject, INormalCallback?) -> Unit = { _, _ -> }
            registerElement(
                ComboElementFactory.baseElement(
                    NAME_MESSAGE,
                    function = messageElement,
                    content = MDKTools.getString("reactivate_accoun_notice_cn"),
                    enable = true,
                    null
                )
            )
            val reactivateButtonElement: (JSONObject, INormalCallback?) -> Unit = { _, _ ->
                listener.onReactivate()
            }
            registerElement(
                ComboElementFactory.baseElement(
                    NAME_FINAL,
                    function = reactivateButtonElement,
                    content = MDKTools.getString("reactivate_account"),
                    enable = true,
                    null
                )
            )
        }

        ReplaceableUIManager.showUserInterface(PAGE_NAME)
        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REVEAL)
        // The previous event is closed only after the reactivation page has been requested and
        // traced.
        ReplaceableUIManager.closeUserInterface(lastEvent)
    }

    fun navigate() {
        // With no Intent, open() sees sourceViewID "" and null mac_key and kid, so cancel returns
        // to the login UI.
        open(null)
    }

    fun navigate(sourceViewID: String?) {
        val intent = Intent()
        // A null or empty id leaves "back_model" unset, which open() then reads as "".
        if (!TextUtils.isEmpty(sourceViewID)) {
            intent.putExtra("back_model", sourceViewID)
        }
        open(intent)
    }

    fun tapNavigate(macKey: String?, kid: String?) {
        val intent = Intent()
        // Only the empty string skips both extras. For example, tapNavigate("", "k") also drops
        // kid, while tapNavigate(null, "k") still stores a null mac_key and "k".
        if (macKey != "") {
            intent.putExtra("mac_key", macKey)
            intent.putExtra("kid", kid)
        }
        open(intent)
    }

    private fun open(extraData: Intent?) {
        // Both a null Intent and a missing extra give "", which backLoginView treats as "no source
        // view".
        val sourceViewID = extraData?.getStringExtra("back_model") ?: ""
        val presenter = NewReactivatePresenter(NAME_EVENT, sourceViewID)
        val event = object : BaseActivityComboUIEvent<NewReactivatePresenter>(NAME_EVENT) {
            override fun getLifecyclePresenter(): NewReactivatePresenter {
                return presenter
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun show() {
                val intent = Intent(
                    ComboApplication.getCurrentActivity() as Context,
                    SdkActivity::class.java
                ).apply {
                    putExtra("model", "com.landaRen.sdk.platform.module.login.reactive.NewReactivateActivity")
                    // Copies every extra (back_model, mac_key, kid) into the launch Intent so the
                    // hosted activity sees the same data.
                    extraData?.let { putExtras(it) }
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ComboApplication.getCurrentActivity().startActivity(intent)
            }
        }

        ReplaceableUIManager.registerDefaultInterfaceImpl(
            event
        ).apply {
            // Unlike the listener-based path, cancel here navigates back itself and closes this
            // page.
            val closeBtnElement: (JSONObject, INormalCallback?) -> Unit = { _, _ ->
                backLoginView(sourceViewID)
            }
            registerElement(
                ComboElementFactory.baseElement(
                    NAME_CANCEL,
                    function = closeBtnElement,
                    content = MDKTools.getString("cancel"),
                    enable = true,
                    null
                )
            )
            val messageElement: (JSONObject, INormalCallback?) -> Unit = { _, _ -> }
            registerElement(
                ComboElementFactory.baseElement(
                    NAME_MESSAGE,
                    function = messageElement,
                    content = MDKTools.getString("reactivate_accoun_notice_cn"),
                    enable = true,
                    null
                )
            )
            // mac_key and kid are read at tap time and are null when never set; the jsonObject
            // argument is not used.
            val reactivateButtonElement: (JSONObject, INormalCallback?) -> Unit = { jsonObject, _ ->
                val macKey = extraData?.getStringExtra("mac_key")
                val kid = extraData?.getStringExtra("kid")
                event.getLifecyclePresenter().reactivate(macKey, kid)
            }
            registerElement(
                ComboElementFactory.baseElement(
                    NAME_FINAL,
                    function = reactivateButtonElement,
                    content = MDKTools.getString("reactivate_account"),
                    enable = true,
                    null
                )
            )
        }

        // This path does not close the previously visible UI event; returning from the page is
        // handled by backLoginView on cancel.
        ReplaceableUIManager.showUserInterface(PAGE_NAME)
        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REVEAL)
    }
}
