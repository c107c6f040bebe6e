/*
 * Runs a real-person face verification screen for a phone-login account. The constructor builds
 * FaceVerifyLayout from the account's name and ID card, saves the host's orientation, initialises
 * RPVerify and wires every layout action. On verify, four steps run in order: the agreement check,
 * the camera permission, a ticket request and a real-person token request; then
 * RPVerify.startByNative is launched in portrait. Its finish callback restores the orientation and
 * routes the result; a pass goes to WaitResultActivity, whose answer arrives in onActivityResult.
 * realPeopleTicket and mainHandler carry state between these steps, and the back key and back
 * action share one confirmation dialog.
 */
package com.landaRen.sdk.platform.module.shiren

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Handler
import android.text.TextUtils
import com.alibaba.security.realidentity.RPConfig
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.PermissionUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

/**
 * Desc: 实名认证Activity
 */
class FaceVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {
    /**
     * Set by startVerify when a ticket arrives and empty until then; an empty ticket after
     * AUDIT_PASS means WaitResultActivity is not opened.
     */
    private var realPeopleTicket: String = ""
    /**
     * Request code handed to PermissionUtils with the camera permission request.
     */
    private val CAMERA_REQUEST_CODE: Int = 205

    /**
     * Overwritten in init with the host's requested orientation; resumeOrientation writes this
     * value back after RPVerify finishes.
     */
    var originOrt = SCREEN_ORIENTATION_BEHIND

    /**
     * Read from the "entity" extra; the launching intent must carry it, because the cast fails
     * during construction when it is missing.
     */
    private val phoneLoginEntity: PhoneLoginEntity = intent.extras?.getSerializable("entity") as PhoneLoginEntity

    /**
     * Stays empty when the intent has no "previous_view_id" extra, and then onCreate closes
     * nothing.
     */
    var previousViewID = ""

    private val faceVerifyLayout: FaceVerifyLayout
    private var rpConfig: RPConfig

    var mainHandler: Handler? = null

    init {
        val context = sdkActivity
        // The last argument is true only when realNameOperation equals BIND_REALPEOPLE_OPT; a null
        // name or ID card is shown as an empty string.
        faceVerifyLayout = FaceVerifyLayout(
            context,
            phoneLoginEntity.account.realName ?: "",
            phoneLoginEntity.account.identityCard ?: "",
            TextUtils.equals(RealPersonManager.BIND_REALPEOPLE_OPT, phoneLoginEntity.realNameOperation)
        )
        if (intent.hasExtra("previous_view_id")) {
            previousViewID = intent.extras?.getString("previous_view_id") ?: ""
        }

        // Captured before changeOrientation can force portrait, so the host returns to this value
        // afterwards.
        originOrt = sdkActivity.requestedOrientation

        // Initialised here, before onVerify can reach RPVerify.startByNative.
        RPVerify.init(context)
        // One config for every attempt on this screen: no sound, and an alert when the user exits
        // the check.
        rpConfig = RPConfig.Builder()
            .setNeedSound(false)
            .setShouldAlertOnExit(true)
            .build()
        sdkActivity.setContentView(faceVerifyLayout)

        MDKInternalTracker.traceRealPeople(1)
        kibanaReport(KIBANA_STAGE_INIT)

        // Bound to the host's main looper, so the delayed toasts from rpVerifyFailed and
        // rpVerifyCancel run on the UI thread.
        mainHandler = Handler(sdkActivity.mainLooper)

        faceVerifyLayout.setActionListener(object : FaceVerifyLayout.ActionListener {
            override fun onVerify(name: String, number: String) {
                // No trace, permission request or network call happens until the agreement box is
                // ticked.
                if (!faceVerifyLayout.isAgreementChecked()) {
                    ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                    return
                }

                MDKInternalTracker.traceRealPeople(3)

                // Verification starts only from onSuccess, that is, after the camera permission is
                // granted.
                callPermission(object : PermissionUtils.RequestPermissionResultCallback {
                    override fun onSuccess() {
                        startVerify(phoneLoginEntity, object : RPEventListener {
                            override fun onFinish(result: RPResult, code: String, msg: String) {
                                // Orientation is restored first for every result, since
                                // startVerify forced portrait before RPVerify started.
                                resumeOrientation()
                                ComboLog.i("RPVerify onFinish $result $code $msg")

                                kibanaReport(KIBANA_STAGE_FINISH, "$result $code $msg")

                                // Routing: AUDIT_PASS goes on to WaitResultActivity; AUDIT_NOT
                                // with code "-1" shows the cancel toast; every other AUDIT_NOT
                                // code and every other result shows the failure toast.
                                if (result == RPResult.AUDIT_PASS) {
                                    MDKInternalTracker.traceRealPeople(5)
                                    // The final outcome comes back through onActivityResult under
                                    // WaitResultActivity.REQUEST_CODE.
                                    if (!TextUtils.isEmpty(realPeopleTicket)) {
                                        // 验证后校验ticket状态
                                        WaitResultActivity.navigate(mSdkActivity, realPeopleTicket, getAction())
                                    }
                                } else if (result == RPResult.AUDIT_NOT) {
                                    when (code) {
                                        "-1" -> {
                                            rpVerifyCancel()
                                        }
                                        "3101" -> {
                                            // Code "3101" records one extra trace event, then
                                            // shows the same failure toast as the else branch.
                                            MDKInternalTracker.traceRealPeople(8)

                                            rpVerifyFailed()
                                        }
                                        else -> {
                                            rpVerifyFailed()
                                        }
                                    }
                                } else {
                                    rpVerifyFailed()
                                }
                            }
                        })
                    }

                    override fun onFailure() {}
                })
            }

            override fun onModify() {
                // Edited values return through onActivityResult under
                // ModifyRealPeopleActivity.REQUSET_CODE and refresh the form.
                ModifyRealPeopleActivity.navigate(mSdkActivity, phoneLoginEntity)
            }

            override fun onHelp() {
                MDKInternalTracker.traceRealPeople(14)

                // The web actions all load their pages with the same arguments; only the MdkDomain
                // address differs between them.
                WebManager.getInstance().load(
                    MdkDomain.webShirenHelp,
                    null, null, 2, "", false
                )
            }

            override fun onShowRule() {
                MDKInternalTracker.traceRealPeople(13)

                WebManager.getInstance().load(
                    MdkDomain.webShirenRule,
                    null, null, 2, "", false
                )
            }

            override fun onShowUserAgreement() {
                WebManager.getInstance().load(
                    MdkDomain.webShirenUserAgreement,
                    null, null, 2, "", false
                )
            }

            override fun onShowFaceAgreement() {
                WebManager.getInstance().load(
                    MdkDomain.webShirenFaceAgreement,
                    null, null, 2, "", false
                )
            }

            override fun onShowMinorPrivacy() {
                WebManager.getInstance().load(
                    MdkDomain.webShirenMinorPrivacy,
                    null, null, 2, "", false
                )
            }

            override fun onCancel() {
                // The cancel action and the back action open different dialogs with different
                // button meanings.
                showCancelDialog()
            }

            override fun onBack() {
                showBackDialog()
            }
        })
    }

    /**
     * Posts the failure toast 500 ms later on mainHandler; the ?. call skips it when the handler
     * is null.
     */
    private fun rpVerifyFailed() {
        MDKInternalTracker.traceRealPeople(7)
        mainHandler?.postDelayed(object : Runnable {
            override fun run() {
                ToastUtils.show(MDKTools.getString("real_people_verify_fail"))
            }
        }, 500)
    }

    /**
     * Uses the same trace code and delay as rpVerifyFailed; only the toast text differs.
     */
    private fun rpVerifyCancel() {
        MDKInternalTracker.traceRealPeople(7)
        mainHandler?.postDelayed(object : Runnable {
            override fun run() {
                ToastUtils.show(MDKTools.getString("real_people_verify_cancel"))
            }
        }, 500)
    }

    /**
     * Reached only when WaitResultActivity returns RESULT_OK. It reports login with the account's
     * uid and token, shows the login tip, then finishes the host.
     */
    private fun verifySucceed() {
        LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()

        getSdkActivity().finish()
    }

    /**
     * Unlike verifySucceed, this shows no login tip, but it still reports login with the same uid
     * and token before finishing.
     */
    private fun verifyCancel() {
        MDKInternalTracker.traceRealPeople(12)
        LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)

        getSdkActivity().finish()
    }

    /**
     * Used by both the back action and interceptBackPressed. Only button 2 leaves: when backModel
     * is empty, the login UI is shown again first, then the host finishes.
     */
    private fun showBackDialog() {
        val twoBottomBtnDialog = TwoBottomBtnDialog(getSdkActivity(), object : TwoBottomBtnDialog.OnClick {
            override fun onClick(btnType: Int) {
                if (btnType == 2) {
                    MDKInternalTracker.traceRealPeople(10)
                    if (TextUtils.isEmpty(backModel)) {
                        LoginManager.getInstance().reShowLoginUI(null)
                    }
                    getSdkActivity().finish()
                }
            }
        },
            MDKTools.getString("real_people_back_tip"),
            MDKTools.getString("ensure_back"),
            MDKTools.getString("real_people_continue_verify")
        )
        twoBottomBtnDialog.show()
        MDKInternalTracker.traceRealPeople(9)
    }

    /**
     * Only button 1 acts here, by calling verifyCancel; any other button leaves the screen as it
     * is.
     */
    private fun showCancelDialog() {
        val twoBottomBtnDialog = TwoBottomBtnDialog(getSdkActivity(), object : TwoBottomBtnDialog.OnClick {
            override fun onClick(btnType: Int) {
                if (btnType == 1) {
                    verifyCancel()
                }
            }
        },
            MDKTools.getString("real_people_anti_addiction_tip"),
            MDKTools.getString("back"),
            MDKTools.getString("continue_login")
        )
        twoBottomBtnDialog.show()
        MDKInternalTracker.traceRealPeople(11)
    }

    /**
     * The caller's callback is passed on unchanged, so its onSuccess and onFailure decide what
     * follows the request.
     */
    private fun callPermission(callback: PermissionUtils.RequestPermissionResultCallback) {
        PermissionUtils.requestPermission(
            getSdkActivity(),
            PermissionUtils.RequestPermissionParam(
                CAMERA_REQUEST_CODE,
                Manifest.permission.CAMERA,
                callback,
                PermissionUtils.TipsUIParam(MDKTools.getString("real_people_request_camera_tip")),
                PermissionUtils.GotoSettingUIParam(
                    "", MDKTools.getString("real_people_setting_camera_tip"),
                    MDKTools.getString("combo_platform_cancel"), MDKTools.getString("combo_qrcode_goto_setting")
                )
            )
        )
    }

    /**
     * Sets portrait only when the current request differs, so a screen that is already portrait is
     * left alone.
     */
    private fun changeOrientation() {
        sdkActivity.let {
            if (it.requestedOrientation != SCREEN_ORIENTATION_PORTRAIT) {
                it.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Mirror of changeOrientation: originOrt is written back only when it differs from the current
     * request.
     */
    private fun resumeOrientation() {
        sdkActivity.let {
            if (it.requestedOrientation != originOrt) {
                it.requestedOrientation = originOrt
            }
        }
    }

    /**
     * Chains two network steps. The ticket lambda stores the ticket, then requests the real-person
     * token, and callback reaches RPVerify only if that token is non-empty.
     */
    private fun startVerify(phoneLoginEntity: PhoneLoginEntity, callback: RPEventListener) {
        RealPeopleService.requestTicket(
            phoneLoginEntity.account.uid,
            phoneLoginEntity.account.token,
            getAction(),
            { ticket ->
                realPeopleTicket = ticket
                // realNameOperation must be non-null here, because !! throws otherwise.
                RealPeopleService.requestRealPerson(ticket, phoneLoginEntity.realNameOperation!!).subscribe(object :
                    ProgressSubscriber<RealPersonEntity>() {
                    override fun showToast(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onError(e: Throwable?) {
                        ComboLog.e("requestRealPerson err! ${e?.message}")

                        // Logs the message, then hands the error to ProgressSubscriber's own
                        // handling.
                        super.onError(e)
                    }

                    override fun call(data: RealPersonEntity?) {
                        // A null or empty token ends the attempt with the failure toast before the
                        // orientation is changed, so nothing needs to be restored.
                        if (TextUtils.isEmpty(data?.token)) {
                            ComboLog.e("requestRealPerson token is empty!")
                            ToastUtils.show(MDKTools.getString("real_people_verify_fail"))
                        } else {
                            // Portrait is set just before startByNative, and the listener's
                            // onFinish restores the saved orientation.
                            changeOrientation()

                            MDKInternalTracker.traceRealPeople(4)

                            kibanaReport(KIBANA_STAGE_CALL_VERIFY)
                            RPVerify.startByNative(getSdkActivity(), data?.token, rpConfig, callback)
                        }
                    }
                })
            })
    }

    private fun getAction(): String {
        // Example: a realNameOperation equal to VERIFY_REALPEOPLE_OPT gives "verify_realperson";
        // any other value, null included, gives "bind_realperson". The same string goes to the
        // ticket request and to WaitResultActivity.
        return if (TextUtils.equals(RealPersonManager.VERIFY_REALPEOPLE_OPT, phoneLoginEntity.realNameOperation)) {
            "verify_realperson"
        } else {
            "bind_realperson"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result goes to PermissionUtils before the request codes below are checked.
        PermissionUtils.onActivityResult(getSdkActivity(), requestCode, resultCode, data)

        // A failed wait shows the failure toast and a passed one completes login. Other result
        // codes are ignored.
        if (requestCode == WaitResultActivity.REQUEST_CODE) {
            if (resultCode == WaitResultActivity.RESULT_FAILED) {
                rpVerifyFailed()
            } else if (resultCode == WaitResultActivity.RESULT_OK) {
                verifySucceed()
            }
        }

        // After a modified real person, missing "user_name" or "user_id" extras become empty
        // strings before the form is refreshed.
        if (requestCode == ModifyRealPeopleActivity.REQUSET_CODE) {
            if (resultCode == ModifyRealPeopleActivity.RESULT_OK) {
                val realName = data?.extras?.getString("user_name") ?: ""
                val identityCard = data?.extras?.getString("user_id") ?: ""

                faceVerifyLayout.updateUserInfo(realName, identityCard)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results are handled entirely by PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(getSdkActivity(), requestCode, permissions, grantResults)
    }

    /**
     * Always returns true; the screen closes only if the user picks button 2 in the dialog.
     */
    override fun interceptBackPressed(): Boolean {
        showBackDialog()

        return true
    }

    /**
     * Each report carries both fields. result defaults to an empty string at the init and
     * call-verify stages; only the finish stage passes RPVerify's result, code and message.
     */
    private fun kibanaReport(stage: String, result: String = "") {
        MDKTools.kibanaReport(
            hashMapOf(
                FIELD_FACE_VERIFY_STAGE to stage,
                FIELD_FACE_VERIFY_RESULT to result
            )
        )
    }

    override fun onCreate() {
        super.onCreate()

        // 关闭之前的界面
        if (previousViewID.isNotEmpty()) {
            // previousViewID was filled in init, so it is ready by the time onCreate runs.
            ReplaceableUIManager.closeUserInterface(previousViewID)
        }
    }

    /**
     * Field names and stage values for kibanaReport; a full attempt reports the stages in the
     * order init, call verify, finish.
     */
    companion object {
        private const val FIELD_FACE_VERIFY_STAGE = "face_verify_stage"
        private const val FIELD_FACE_VERIFY_RESULT = "face_verify_result"
        private const val KIBANA_STAGE_INIT = "init"
        private const val KIBANA_STAGE_CALL_VERIFY = "call verify"
        private const val KIBANA_STAGE_FINISH = "finish"
    }
}
