/*
 * Stand-in for the game-side framework's channel interface: the account calls a channel (the
 * account SDK) answers, and whether it shows its own logout and exit dialogs.
 */
package com.landaren.combo.interf

interface IChannelModule : IAccountModule {

    enum class ExitType { EXIT_TYPE_NO_IMPLEMENT, EXIT_TYPE_NOT_DIALOG, EXIT_TYPE_DIALOG }

    enum class LogoutType { LOGOUT_TYPE_NO_IMPLEMENT, LOGOUT_TYPE_NOT_DIALOG, LOGOUT_TYPE_DIALOG }

    fun realInit(callback: IAccountModule.IAccountModuleInitCallback)
    fun login(callback: IAccountModule.ILoginCallback)
    fun cloudGameLogin(callback: IAccountModule.ILoginCallback)
    fun logout(callback: IAccountModule.ILogoutCallback?)
    fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback)
    fun switchRole(callback: IAccountModule.ISwitchRoleCallback)
    fun exitGame(callback: IAccountModule.IExitCallback)
    fun exitType(): ExitType
    fun logoutType(): LogoutType
    fun setAccount(uid: String?, token: String?, account: String?)
    fun invalidLoginState()
    fun createRole()
    fun levelUp()
    fun guestBindPhone(callback: IAccountModule.IGuestBindCallback)
    fun bindMobile(callback: IAccountModule.IResultCallback)
    fun bindEmail(callback: IAccountModule.IResultCallback)
    fun bindRealName(callback: IAccountModule.IResultCallback)
    fun verifyEmail(callback: IAccountModule.IResultCallback)
    fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback)
    fun hasForum(): Boolean
    fun openForum()
    fun openPersonalInfo()
    fun hasUserCenter(): Boolean
    fun openUserCenter(callback: IAccountModule.IUserCenterCallback)
    fun closeUserCenter()
    fun hasCustomerService(): Boolean
    fun openCustomerService()
    fun hasScanLogin(): Boolean
    fun openScanCode(params: String)
    fun getAccountName(): String
    fun getAsteriskAccountName(): String
    fun isAccountBindMobile(): Boolean
    fun isAccountRealName(): Boolean
    fun getBindState(): String
    fun getAccountId(): String?
    fun getAccountType(): String?
    fun getQrCodeRawData(): HashMap<String, Any>
    fun getPassportAppId(): String
    fun getRoleId(): String
    fun getServerId(): String
    fun getRoleLevel(): String
}
