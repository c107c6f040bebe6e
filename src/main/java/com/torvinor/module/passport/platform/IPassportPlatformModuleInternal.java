/*
 * Declares the passport module's calls as the SDK reaches them. It extends IGameLifecycle, so an
 * implementation also receives the game's lifecycle events. It adds the passport's enabled state
 * and app id, A/B-test listeners, stored accounts, several ways to log in, token exchange and
 * refresh, real-name and real-person calls, QR and auth-ticket login, and the user centre. Many
 * calls give their answer through a callback object. Queries such as isEnabled, accounts and
 * getPortePlatformVersion return their value directly.
 */
package com.torvinor.module.passport.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.landaren.combo.interf.IGameLifecycle;
import com.landaren.platform.account.sdk.bean.Account;
import com.landaren.platform.account.sdk.callback.IActionTicketCallback;
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback;
import com.landaren.platform.account.sdk.callback.ICommonCallback;
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback;
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback;
import com.landaren.platform.account.sdk.callback.ILoginCallback;
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback;
import com.landaren.platform.account.sdk.callback.ILogoutCallback;
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback;
import com.landaren.platform.account.sdk.callback.IQRLoginCallback;
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback;
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback;
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback;
import com.landaren.platform.account.sdk.login.realperson.RealPersonType;
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback;

import java.util.List;

/**
 * The passport module as the SDK reaches it through MDKInternal.passportPlatform(): a module of
 * the framework (the game's lifecycle), the passport's settings, and the passport SDK's sign-in calls.
 */
public interface IPassportPlatformModuleInternal extends IGameLifecycle {

    boolean isEnabled();

    String passportAppId();

    void registerABTestResponseListener(IPassportABTestResponseListener listener);

    void setAccountsTransferStatus(boolean status);

    boolean getAccountsTransferStatus();

    void setDebugEnable(boolean enable);

    /**
     * There are three login overloads, told apart by their parameters: a username and password; an
     * area code, phone number and phone captcha; or an aid alone.
     */
    void login(Activity activity, String username, String password, ILoginCallback callback);

    void login(Activity activity, String areaCode, String phoneNumber, String phoneCaptcha, ILoginCallback callback);

    void login(Activity activity, String aid, ILoginCallback callback);

    void loginSendPhoneCaptcha(Activity activity, String areaCode, String phoneNumber, ISendCaptchaCallback callback);

    void oneKeyLoginGetPhone(IOneKeyLoginGetPhoneCallback callback, int timeout);

    void oneKeyLogin(Activity activity, ILoginCallback callback);

    void logout(ILogoutCallback callback, boolean isServer);

    boolean getLoginStatus();

    void setLoginStatus(boolean status);

    Account getCurrentAccount();

    void updateToken(String aid, String token);

    void clearCurrentAccount();

    void deleteAccountByAid(String aid, boolean isServer);

    /**
     * Both account queries take includeTapTap, so each caller chooses whether those accounts are
     * counted.
     */
    List<Account> accounts(boolean includeTapTap);

    Account firstAccount(boolean includeTapTap);

    void setAccountNumberLimit(int value);

    void updateAccounts(String jsonArrayStr, boolean loginStatus);

    void loginCheck(Activity activity, ILoginCallback callback);

    void refreshAccount(ILoginCallback callback);

    /**
     * The source token is passed as a string with its type number, and the wanted type is passed
     * as dstTokenType. Both types are plain ints.
     */
    void exchangeToken(int dstTokenType, String mid, String srcTokenStr, int srcTokenType, IExchangeTokenCallback callback);

    void checkRealName(Activity activity, ICheckRealNameCallback realNameCallback);

    void actionTicket(String actionType, IActionTicketCallback callback);

    void loginFindPassword(Activity activity, ILoginFindPasswordCallback callback);

    /**
     * The QR calls all take the QR url as their key. fetchQRStatus, confirmQRLogin and
     * cancelQRLogin therefore refer to one code by the same string.
     */
    boolean isNewQRCode(String url);

    void fetchQRStatus(String url, IFetchQRStatusCallback callback);

    void confirmQRLogin(Activity activity, String url, String extParam, IQRLoginCallback callback);

    void cancelQRLogin(String url);

    /**
     * Returns an int code. isAuthConfirmed judges a result code given as a string, and
     * loginByAuthTicket logs in with a ticket and a nickname.
     */
    int openMYSAuth(Context context, String authKey, String packageName, String appSign, String bbsPackageName,
                    String bbsSupportMinVersion);

    boolean isAuthConfirmed(String resultCode);

    void loginByAuthTicket(Activity activity, String ticket, String nickName, ILoginCallback callback);

    void taptapInit();

    void taptapVerify(Activity activity, ILoginCallback callback);

    /**
     * Receives the result Intent. onActivityResult, by contrast, gets only the activity and the
     * two codes.
     */
    void taptapOnActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * realName and rebindRealName each end with an actionTicket string. realName also takes the
     * name and identity as plain strings.
     */
    void realName(String name, String identity, ICommonCallback callback, String actionTicket);

    void rebindRealName(Activity activity, ICommonCallback callback, String actionTicket);

    void realPerson(Activity activity, RealPersonType type, IPorteRealPersonCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    String getPortePlatformVersion();

    void openUserCenter(Activity activity, IUserCenterCallback callback, String comboAppId);

    void refreshCookieToken(IRefreshTokenCallback callback);

    void refreshLToken(IRefreshTokenCallback callback);
}
