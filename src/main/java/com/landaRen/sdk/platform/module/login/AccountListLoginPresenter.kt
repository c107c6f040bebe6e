/*
 * Runs the saved-account login screen. It registers UI elements under fixed ids with
 * ReplaceableUIManager, keeps the chosen account and the saved account list, and answers element
 * callbacks by expanding or collapsing the list, deleting accounts or starting a login for the
 * chosen account. registerElements has to run before anything else, because it sets currentAccount
 * and accountList and registers the elements that the later update methods fetch back by id. A
 * login goes from startVerify to a guest request, a passport login or a token check. It ends in
 * LoginManager.loginResult, a real-name step or a fallback login view chosen by backLoginView.
 * Every member first asks the companion director whether its index is redirected; if so, it
 * returns the dispatched result instead of running its own body.
 */
package com.landaRen.sdk.platform.module.login

import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.login.view.BackViewStack
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.bean.PorteUserInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.taptap.sdk.AccessToken

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Presenter for one interface id. All UI lookups, updates and closes go through
 * getCurrentInterfaceId(), so every element id used here belongs to that single interface.
 */
class AccountListLoginPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {
    /**
     * Holds the list handed to registerElements, not a new one, so remove calls in
     * deleteFirstAccount and deleteAccountInList change that same list. The list index picked in
     * the UI, updateListUI's count and isPhoneNumberValid's comparison all read it.
     */
    var accountList: MutableList<Account>? = null
        get() {
            // When index 2 is redirected, the dispatched value replaces the backing field;
            // otherwise the stored list is returned.
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                @Suppress("UNCHECKED_CAST")
                return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as MutableList<Account>?
            }
            return field
        }
        private set
    /**
     * The account whose icon and name sit in the header elements and which the enter-game button
     * passes to startVerify. An item click or the deletion of the shown account in updateListUI
     * replaces it.
     */
    var currentAccount: Account? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Account?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
            } else
                field = value
        }
    /**
     * Takes one of three texts that onOperate switches on. "Unfold" and "Fold" toggle the list,
     * and "Delete" asks to remove the only account. Any other value makes onOperate do nothing.
     */
    private var operateButtonStatus = "Delete" // 显示状态 Delete Unfold Fold

    /**
     * The fields are assigned first because the icon, text, button status and list payload below
     * are all computed from currentAccount and accountList through their getters. Every later
     * getElement call depends on the ids registered here.
     */
    fun registerElements(account: Account, accounts: MutableList<Account>?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, account, accounts)
            return
        }
        currentAccount = account
        accountList = accounts
        val replaceableUIEvent = ReplaceableUIManager.getInterfaceEvent(getCurrentInterfaceId())
        // Closing traces the action and shuts the interface without starting any login.
        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement("Login.AccountListLogin.CloseButton", { _, _ ->
                MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_CLOSE)
                ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
            }, "", true, null)
        )

        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Login.AccountListLogin.AccountIcon",
                { _, _ -> },
                getAccountIcon(currentAccount),
                true,
                null
            )
        )

        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Login.AccountListLogin.AccountText",
                { _, _ -> },
                getAccountText(currentAccount),
                true,
                null
            )
        )

        // Derives the button text from the list size. For example, three saved accounts give
        // "Unfold", while a single account, an empty list or null give "Delete".
        operateButtonStatus = getOperateType(accountList)

        // The element's callback is forwarded so that the Delete branch of onOperate can answer it
        // after the confirm dialog closes.
        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Login.AccountListLogin.OperateAccountButton",
                { _, callback ->
                    onOperate(callback)
                },
                operateButtonStatus,
                true,
                null
            )
        )

        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Login.AccountListLogin.EnterGameButton",
                { _, _ -> startVerify(currentAccount) },
                MDKTools.getString("enter_game"),
                true,
                null
            )
        )

        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Login.AccountListLogin.LoginOtherAccountButton",
                { _, _ -> otherLogin() },
                MDKTools.getString("another_account"),
                true,
                null
            )
        )

        // The list payload is JSON built by formatAccountsItems in list order. A position reported
        // back by the UI therefore indexes accountList directly.
        val accountItemsElement = ComboElementFactory.baseElement(
            "Login.AccountListLogin.AccountList",
            { _, _ -> },
            formatAccountsItems(accountList),
            false,
            null
        )
        accountItemsElement.type = 1

        // 点击列表中的某个item回调
        accountItemsElement.subInvocations["items_action_index"] = { param, _ ->
            val index = param.optInt("item_index")
            accountList?.get(index)?.apply {
                // optInt falls back to 0 when "item_index" is absent, so the first account is
                // chosen then. The picked account replaces the header, the list collapses and the
                // button goes back to "Unfold".
                currentAccount = this
                updateCurrentAccount(currentAccount)
            }
            hideAccountList()
            operateButtonStatus = "Unfold"
            updateOperateButton(operateButtonStatus)
            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_CHOSE, currentAccount?.uid)
        }
        // 点击删除按钮
        accountItemsElement.subInvocations["items_delete_action_index"] = DeleteItemHandler(this)
        replaceableUIEvent.elementsManager().registerElement(accountItemsElement)

        // Second other-account button with the same otherLogin handler. showAccountList and
        // hideAccountList always send its id together with the list id.
        replaceableUIEvent.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Login.AccountListLogin.AccountListLoginOtherAccountButton",
                { _, _ -> otherLogin() },
                MDKTools.getString("another_account"), false, null
            )
        )
    }

    /**
     * Refreshes the screen after an account was removed. choseAccount is compared by uid with the
     * shown account, and the count reflects whatever removals have already been made to
     * accountList.
     */
    fun updateListUI(choseAccount: Account) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, choseAccount)
            return
        }
        // When the removed account is the one in the header, the first stored account from
        // MDKAccountManager takes its place. If none is left, the login view opens instead and
        // nothing else here runs.
        if (currentAccount?.uid == choseAccount.uid) { // 删除当前选择的
            // 重新查询第一个账号
            currentAccount = MDKAccountManager.getFirstAccount(false)
            if (currentAccount == null) {
                backLoginView()
                return
            }
        }

        // A null list counts as 0 and leads to backLoginView.
        val count = accountList?.size ?: 0

        // With two or more accounts left the list can still be toggled, so the button becomes
        // "Unfold". With exactly one account left the button becomes "Delete", matching
        // getOperateType.
        if (count > 1) {
            updateCurrentAccount(currentAccount)
            hideAccountList()
            operateButtonStatus = "Unfold"
            updateOperateButton(operateButtonStatus)
        } else if (count == 1) {
            updateCurrentAccount(currentAccount)
            hideAccountList()
            operateButtonStatus = "Delete"
            updateOperateButton(operateButtonStatus)
        } else {
            backLoginView()
        }
    }

    /**
     * Maps the stored icon path back to a symbolic name by comparing it with each known image path
     * from Icon.getIconPath. For example, an account whose icon equals the phone image path yields
     * "Phone". A null account, a null icon or any unmatched path yields "UserName".
     */
    private fun getAccountIcon(account: Account?): String {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, account) as String
        }
        val icon = account?.icon
        var finalIcon = "UserName"
        when {
            icon == Icon.getIconPath("sdk/img/login_method_mibbs_default.png") -> {
                finalIcon = "MiYouShe"
            }
            icon == Icon.getIconPath("sdk/img/login_method_phonenum_default.png") -> {
                finalIcon = "Phone"
            }
            icon == Icon.getIconPath("sdk/img/login_method_email_default.png") -> {
                finalIcon = "Email"
            }
            icon == Icon.getIconPath("sdk/img/login_method_username_default.png") -> {
                finalIcon = "UserName"
            }
            icon == Icon.getIconPath("sdk/img/login_method_quickstart_default.png") -> {
                finalIcon = "Guest"
            }
            else -> finalIcon = "UserName"
        }
        return finalIcon
    }

    @Suppress("UNUSED")
    fun iconNameToPath(name: String?): String {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, name) as String
        }
        return when (name) {
            "UserName" -> Icon.getIconPath("sdk/img/login_method_username_default.png")
            "MiYouShe" -> Icon.getIconPath("sdk/img/login_method_mibbs_default.png")
            "Phone" -> Icon.getIconPath("sdk/img/login_method_phonenum_default.png")
            "Email" -> Icon.getIconPath("sdk/img/login_method_email_default.png")
            "Guest" -> Icon.getIconPath("sdk/img/login_method_quickstart_default.png")
            else -> Icon.getIconPath("sdk/img/login_method_username_default.png")
        }
    }

    /**
     * A null account or a null showName both produce an empty string, so the header text is
     * cleared rather than failing.
     */
    private fun getAccountText(account: Account?): String {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, account) as String
        }
        return account?.showName ?: ""
    }

    /**
     * The account's loginNotice text is what fills the "account_last_login_time" field of each
     * list item.
     */
    private fun getAccountLoginTime(account: Account): String {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            return director.invocationDispatch(8, this, account) as String
        }
        return account.loginNotice
    }

    /**
     * More than one account means the list can be expanded; otherwise the only action offered is
     * deleting the single account.
     */
    private fun getOperateType(accounts: List<Account>?): String {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            return director.invocationDispatch(9, this, accounts) as String
        }
        return if ((accounts?.size ?: 0) > 1) "Unfold" else "Delete"
    }

    fun show() {
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(10, this, *ArrayHelper.EMPTY)
            return
        }
        // Login status is reset before the screen appears; the guest, token and error paths below
        // reset it the same way when a login attempt fails.
        MDKAccountManager.setLoginStatus(false)
        ReplaceableUIManager.showUserInterface(getCurrentInterfaceId())
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_REVEAL, "")
        // 先获取手机号
        LocalPhoneLoginManager.silenceGetPhone()
    }

    /**
     * Steps through the button states. "Unfold" shows the list and switches to "Fold", "Fold"
     * hides it and switches back. "Delete" opens a confirm dialog whose two choices both answer
     * the element callback with an empty success, so the UI always gets a reply.
     */
    private fun onOperate(callback: INormalCallback?) {
        val director = m__m
        if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(11, this, callback)
            return
        }
        when (operateButtonStatus) {
            "Unfold" -> {
                showAccountList()
                operateButtonStatus = "Fold"
                updateOperateButton(operateButtonStatus)
            }
            "Fold" -> {
                hideAccountList()
                operateButtonStatus = "Unfold"
                updateOperateButton(operateButtonStatus)
            }
            "Delete" -> {
                // On confirm, the first account is deleted before the callback is answered.
                // deleteFirstAccount itself navigates away to the login view.
                showDeleteConfirm({
                    deleteFirstAccount()
                    callback?.onSuccess("")
                }, {
                    callback?.onSuccess("")
                })
            }
        }
    }

    private fun showAccountList() {
        val director = m__m
        if (director != null && director.isRedirect(12)) {
            director.invocationDispatch(12, this, *ArrayHelper.EMPTY)
            return
        }
        // Sends message code 1 with a JSON array of the two element ids, for example
        // ["Login.AccountListLogin.AccountList","Login.AccountListLogin.AccountListLoginOtherAccountButton"].
        // hideAccountList sends the same array with code 2, which is the only difference between
        // them.
        val replaceableUIEvent = ReplaceableUIManager.getInterfaceEvent(getCurrentInterfaceId())
        val message = JSONArray()
        message.put("Login.AccountListLogin.AccountList")
        message.put("Login.AccountListLogin.AccountListLoginOtherAccountButton")
        val notifyMessage = message.toString()
        replaceableUIEvent.notifyMessage(1, notifyMessage)
    }

    private fun hideAccountList() {
        val director = m__m
        if (director != null && director.isRedirect(13)) {
            director.invocationDispatch(13, this, *ArrayHelper.EMPTY)
            return
        }
        // Same id pair as showAccountList, sent with code 2, so both elements change together.
        val replaceableUIEvent = ReplaceableUIManager.getInterfaceEvent(getCurrentInterfaceId())
        val message = JSONArray()
        message.put("Login.AccountListLogin.AccountList")
        message.put("Login.AccountListLogin.AccountListLoginOtherAccountButton")
        val notifyMessage = message.toString()
        replaceableUIEvent.notifyMessage(2, notifyMessage)
    }

    private fun updateOperateButton(status: String) {
        val director = m__m
        if (director != null && director.isRedirect(14)) {
            director.invocationDispatch(14, this, status)
            return
        }
        // Fetches the element registered by registerElements, sets its text to the new status and
        // pushes only that element through updateUI. It expects the element to be registered
        // already.
        val replaceableUIEvent = ReplaceableUIManager.getInterfaceEvent(getCurrentInterfaceId())
        val updateElements = ArrayList<ComboElement>()
        val operate = replaceableUIEvent.elementsManager().getElement("Login.AccountListLogin.OperateAccountButton")
        operate.text = status
        updateElements.add(operate)

        replaceableUIEvent.updateUI(updateElements)
    }

    private fun updateCurrentAccount(account: Account?) {
        val director = m__m
        if (director != null && director.isRedirect(15)) {
            director.invocationDispatch(15, this, account)
            return
        }
        // Rebuilds the header from the given account. A null account shows the "UserName" icon and
        // an empty name, per getAccountIcon and getAccountText.
        val replaceableUIEvent = ReplaceableUIManager.getInterfaceEvent(getCurrentInterfaceId())
        val updateElements = ArrayList<ComboElement>()
        val iconElement = replaceableUIEvent.elementsManager().getElement("Login.AccountListLogin.AccountIcon")
        iconElement.text = getAccountIcon(account)
        updateElements.add(iconElement)

        val textElement = replaceableUIEvent.elementsManager().getElement("Login.AccountListLogin.AccountText")
        textElement.text = getAccountText(account)
        updateElements.add(textElement)
        replaceableUIEvent.updateUI(updateElements)
    }

    /**
     * Builds {"items":[{"item_data":"..."}, ...]} with one entry per account in list order. Each
     * item_data is itself serialized JSON stored as a string. For example, two accounts give an
     * items array of two objects, and a null list gives {"items":[]}. Any exception is printed,
     * and an empty string is returned.
     */
    private fun formatAccountsItems(accounts: List<Account>?): String {
        val director = m__m
        if (director != null && director.isRedirect(16)) {
            return director.invocationDispatch(16, this, accounts) as String
        }
        try {
            val items = JSONObject()
            val jsonArray = JSONArray()
            accounts?.forEach {
                val itemData = JSONObject()
                itemData.put("account_icon", getAccountIcon(it))
                itemData.put("account_text", getAccountText(it))
                itemData.put("account_last_login_time", getAccountLoginTime(it))
                val item = JSONObject()
                item.put("item_data", itemData.toString())
                jsonArray.put(item)
            }
            items.put("items", jsonArray)
            return items.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Used by the Delete state, where at most one account is listed. It removes the first account
     * from storage and from the list, traces it and then always leaves for the login view. A null
     * or empty list returns before any trace or navigation.
     */
    fun deleteFirstAccount() {
        val director = m__m
        if (director != null && director.isRedirect(17)) {
            director.invocationDispatch(17, this, *ArrayHelper.EMPTY)
            return
        }
        if (accountList.isNullOrEmpty()) {
            return
        }
        val firstAccount = accountList?.first()
        firstAccount?.let {
            MDKAccountManager.deleteAccount(it)
            accountList?.remove(it)
        }
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_DELETE, firstAccount?.uid)
        backLoginView()
    }

    // 点击账号列表中的删除按钮时触发
    fun deleteAccountInList(position: Int, account: Account) {
        val director = m__m
        if (director != null && director.isRedirect(18)) {
            director.invocationDispatch(18, this, position, account)
            return
        }
        // Storage is updated before the list, so the record is gone even if the list removal
        // throws. In that case the exception is swallowed and a data report is sent with the
        // position and the remaining size. No UI refresh happens here; updateListUI redraws the
        // screen.
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_DELETE, account.uid)
        MDKAccountManager.deleteAccount(account)
        // kibana report start
        try {
            accountList?.remove(account)
        } catch (e: Exception) {
            KibanaDataReport.getInstance().report(
                mapOf(
                    "error_type" to "account list delete error",
                    "position" to position,
                    "size" to accountList?.size
                )
            )
        }
        // kibana report end
    }

    /**
     * A null account is ignored. Type 3 accounts get a signed guest request, and every other type
     * is routed by whether the passport platform is open.
     */
    private fun startVerify(account: Account?) {
        val director = m__m
        if (director != null && director.isRedirect(19)) {
            director.invocationDispatch(19, this, account)
            return
        }
        if (account == null) return
        // 游客账号
        if (account.type == 3) {
            val params = HashMap<String, Any?>()
            // The client type and the stored device id are the request parameters. completeSign
            // adds the signature and the game version as "g_version".
            params["client"] = SDKInfo.getClientType()
            params["device"] = MDKConfig.getInstance().gameConfig.deviceId
            // 使用参数完成签名请求参数
            val requestBody = HttpCompleteUtils.completeSign(params, mutableMapOf("g_version" to SDKInfo.getCallerInfo().gameVersion))
            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST, account.uid)
            // The subscription is kept in compositeSubscription together with the other requests
            // this presenter starts.
            val subscription = SelectUiModel().guestLogin(requestBody)
                .subscribe(
                    object : ProgressSubscriber<GuestLoginEntity>() {
                        // The saved guest record becomes the config's current account before
                        // loginResult reports the uid and token with the flag true, and only then
                        // is the screen closed.
                        override fun call(guestLoginEntity: GuestLoginEntity) {
                            val guestAccount = guestLoginEntity.obtainGuest()
                            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(guestAccount)
                            LoginManager.getInstance().loginResult(guestAccount.uid, guestAccount.token, true)
                            ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS, account.uid)
                        }

                        override fun onError(e: Throwable) {
                            // The base ProgressSubscriber handling runs first; then login status
                            // is reset so another attempt can start, and the failure is traced.
                            super.onError(e)
                            MDKAccountManager.setLoginStatus(false)
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED, account.uid)
                        }
                    }
                )
            compositeSubscription.add(subscription)
            return
        }
        // Non-guest accounts log in through the passport platform when it is open, and otherwise
        // through the verification in mdkAccountListLogin.
        if (MDKInternal.isOpenPassport()) {
            passportAccountListLogin(account)
        } else {
            mdkAccountListLogin(account)
        }
    }

    /**
     * Type 4 accounts are verified with the current AccessToken. All other types send their uid
     * and token to verifyToken and are handled by MdkAccountListLoginSubscriber.
     */
    private fun mdkAccountListLogin(account: Account) {
        val director = m__m
        if (director != null && director.isRedirect(20)) {
            director.invocationDispatch(20, this, account)
            return
        }
        // TapTap 账号
        if (account.type == 4) {
            val accessToken = AccessToken.getCurrentAccessToken()
            // When the token's mac_key and kid are reported empty, the stored record is dropped
            // and a re-login toast is shown. The screen falls back to the login view only if
            // DBManager has no firstNotTapTap record left; otherwise it stays.
            if (StringUtils.isEmpty(accessToken?.mac_key, accessToken?.kid)) {
                MDKAccountManager.setLoginStatus(false)
                ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                if (DBManager.getInstance().firstNotTapTap == null) {
                    backLoginView()
                }
                return
            }

            // On success the login is traced and the entity is passed to
            // MdkAccountListLoginEntityHandler. The error lambda reacts only to APIException: it
            // shows its description, and for an invalid token or code -288 it also deletes the
            // record, resets login status and opens the login home page.
            val tapTapVerifyRequest = TapTapManager.getInstance().compilePresenterVerify(
                ComboApplication.getCurrentActivity(),
                SelectUiModel(),
                accessToken?.mac_key,
                accessToken?.kid,
                { entity ->
                    MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS, account.uid)
                    MdkAccountListLoginEntityHandler(this, account).invoke(entity)
                }
            ) { throwable ->
                if (throwable is APIException) {
                    ReplaceableUIManager.showToast(throwable.describe)
                    if (throwable.isTokenInvalid || throwable.code == -288) {
                        DBManager.getInstance().deleteById(account.id)
                        MDKAccountManager.setLoginStatus(false)
                        LoginManager.getInstance().showLoginHomePage(getCurrentInterfaceId())
                    }
                }
            }
            // A null request gets the same handling as a missing token: reset status, toast,
            // delete the record and fall back only when no firstNotTapTap record remains.
            if (tapTapVerifyRequest == null) {
                MDKAccountManager.setLoginStatus(false)
                ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                if (DBManager.getInstance().firstNotTapTap == null) {
                    backLoginView()
                }
                return
            }

            compositeSubscription.add(tapTapVerifyRequest)
            return
        }
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST, account.uid)
        // The token check uses the account's stored uid and token. The subscriber receives this
        // presenter, the account and the current activity.
        val subscription = SelectUiModel().verifyToken(account.uid, account.token)
            .subscribe(MdkAccountListLoginSubscriber(this, account, ComboApplication.getCurrentActivity()))

        compositeSubscription.add(subscription)
    }

    private fun passportAccountListLogin(account: Account) {
        val director = m__m
        if (director != null && director.isRedirect(21)) {
            director.invocationDispatch(21, this, account)
            return
        }
        // Logs in by uid through the passport platform with a callback that holds this presenter
        // and the account. When passportPlatform() returns null, only the trace happens.
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST, account.uid)
        MDKInternal.passportPlatform()?.login(ComboApplication.getCurrentActivity(), account.uid,
            PassportAccountListLoginCallback(this, account)
        )
    }

    /**
     * The returned account is saved and set as the config's current account before any branch, so
     * every outcome below sees it. The first true check wins: bind real name, then modify real
     * name, then real-person verification. If none applies, loginResult is reported with the flag
     * false. Only the real-person branch leaves this interface open and passes its id along.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        val director = m__m
        if (director != null && director.isRedirect(22)) {
            director.invocationDispatch(22, this, entity, backAccount)
            return
        }
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)
        when {
            entity.needBindRealName() -> {
                RealNameManager.getInstance().open(1)
                ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
            }
            entity.needModifyRealName() -> {
                ModifyRealNameManager.open(entity)
                ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
            }
            entity.needRealPerson() -> {
                RealPersonManager.open(entity, getCurrentInterfaceId())
                return
            }
            else -> {
                LoginManager.getInstance().loginResult(backAccount.uid, backAccount.token, false)
                ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
            }
        }
    }

    fun otherLogin() {
        val director = m__m
        if (director != null && director.isRedirect(23)) {
            director.invocationDispatch(23, this, *ArrayHelper.EMPTY)
            return
        }
        // This interface is recorded on the back stack before navigating, so the next screen can
        // return here.
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_OTHER)
        BackViewStack.setBackStackView(getCurrentInterfaceId())
        if (MDKInternal.isOpenPassport()) {
            if (MDKConfig.getInstance().initConfig.isLocalPhoneLoginOpen) { // 当前项目已开启本机号一键登录
                val onKeyInfo = PorteInfo.obtainOneKeyLoginInfo()
                if (onKeyInfo != null) { // 有登过本机号一键
                    // One-key login is offered only when passport is open, local phone login is
                    // enabled, one-key info exists and isPhoneNumberValid finds the number unused.
                    // Every other combination opens the login home page.
                    if (isPhoneNumberValid(onKeyInfo)) { //有登过本机号一键，且该号码未被绑定过，则使用本机号一键
                        LocalPhoneLoginManager.openOneKeyLogin()
                        ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
                    } else {
                        LoginManager.getInstance().showLoginHomePage(getCurrentInterfaceId())
                    }
                } else {
                    LoginManager.getInstance().showLoginHomePage(getCurrentInterfaceId())
                }
            } else {
                LoginManager.getInstance().showLoginHomePage(getCurrentInterfaceId())
            }
        } else {
            LoginManager.getInstance().showLoginHomePage(getCurrentInterfaceId())
        }
    }

    /**
     * Picks the fallback login screen. The authorization view takes priority. One-key login comes
     * next, when it is open and the phone was fetched. Otherwise phone login opens when
     * initConfig.isNormal is set, and account login opens when it is not. This interface is closed
     * in every branch.
     */
    fun backLoginView() {
        val director = m__m
        if (director != null && director.isRedirect(24)) {
            director.invocationDispatch(24, this, *ArrayHelper.EMPTY)
            return
        }
        if (AuthLoginManager.hasAuthLoginView()) { // 授权登陆的登陆方式
            AuthLoginManager.openAuthLoginView()
        } else if (LocalPhoneLoginManager.hasOpen() && LocalPhoneLoginManager.isGetPhoneSucceed()) { // 本机号一键的登陆方式
            LocalPhoneLoginManager.openOneKeyLogin()
        } else {
            if (MDKConfig.getInstance().initConfig.isNormal) {
                LoginManager.getInstance().phoneLogin(null)
            } else {
                LoginManager.getInstance().accountLogin(null)
            }
        }
        ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
    }

    fun showDeleteConfirm(ensureAction: () -> Unit, cancelAction: (() -> Unit)? = null) {
        val director = m__m
        if (director != null && director.isRedirect(25)) {
            director.invocationDispatch(25, this, ensureAction, cancelAction)
            return
        }
        // DeleteConfirmAction takes the cancel action first and the ensure action second, which is
        // the reverse of this method's parameters. The dialog shows the delete notice with cancel
        // and ensure labels.
        val confirmAction = DeleteConfirmAction(cancelAction, ensureAction)
        CommonUIManager.showCoverConfirm(MDKTools.getString("delete_account_notice"),
            MDKTools.getString("cancel"), MDKTools.getString("delete_ensure"), confirmAction)
    }

    /**
     * Returns true only when the one-key number matches none of the saved accounts' masked
     * mobiles.
     */
    private fun isPhoneNumberValid(phoneInfo: OneKeyLoginInfo): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(26)) {
            return director.invocationDispatch(26, this, phoneInfo) as Boolean
        }
        val phoneNumber = phoneInfo.number
        // Null, empty or numbers shorter than 11 characters are rejected before any substring is
        // taken.
        if (phoneNumber.isNullOrEmpty() || phoneNumber.length < 11) { // 手机号1+10位
            return false
        }
        try {
            val frontThreeNumber = phoneNumber.substring(0, 3)
            val backTwoNumber = phoneNumber.substring(phoneNumber.length - 2, phoneNumber.length)
            // Builds the same mask as a stored mobile: the first three digits, six asterisks and
            // the last two digits. For example, "12300000045" becomes "123******45". If any
            // account's mobile equals that mask, the method returns false, and any exception also
            // yields false.
            val phoneNumberBackStr = frontThreeNumber + "******" + backTwoNumber
            accountList?.forEach { // 判断是否跟绑定过的手机号相同
                if (it.mobile == phoneNumberBackStr) {
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
