/*
 * Builds the account-and-password login screen and routes its clicks to the presenter, the login
 * and register managers, the web pages and the TapTap flow. The constructor records the open,
 * picks one of two layout variants from the init config and the saved-account database, then
 * pre-fills the form from the launching intent's extras. Each method first asks the static
 * director whether its slot is redirected and, if so, returns whatever the dispatch gives.
 * getBackModel applies the same config and database checks as the constructor to choose which
 * screen a back press leads to.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.third.TapTapManager;
import com.landaRen.sdk.platform.module.login.view.AccountLoginLayout;
import com.landaRen.sdk.platform.module.register.RegisterManager;
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.taptap.sdk.LoginResponse;

@Deprecated
public class AccountLoginActivity extends BaseMvpActivity<AccountLoginPresenter> implements AccountLoginLayout.OnClickListener {
    // Hotfix hook: when set, redirected methods are dispatched through it
    public static RuntimeDirector m__m;
    /**
     * Created once in the constructor and read by the click handlers, which query its agreement
     * checkbox.
     */
    public AccountLoginLayout mLayout;

    /**
     * Any extra missing from the intent comes back null (or true for the boolean), and each case
     * is handled below.
     */
    public AccountLoginActivity(SdkActivity activity, Intent intent) {
        super(activity);

        // Runs before mLayout is assigned, so a redirected handler for slot 0 sees no layout yet.
        reportOpen();
        MDKInternalTracker.traceLogin(2, 1);
        // Example: with neither normal nor account mode but a type-2 record saved, the else-branch
        // runs, and the layout depends on whether getFirst finds any record.
        if (MDKConfig.getInstance().getInitConfig().isNormal() || MDKConfig.getInstance().getInitConfig().isAccount()
                || DBManager.getInstance().getFirstByType(2) != null) {
            // Normal mode always gets the one-argument layout, whatever the database holds.
            if (MDKConfig.getInstance().getInitConfig().isNormal()) mLayout = new AccountLoginLayout(activity);
            else {
                if (DBManager.getInstance().getFirst() != null) mLayout = new AccountLoginLayout(activity);
                else mLayout = new AccountLoginLayout(activity, false);
            }
        }else {
            // Reached only when neither mode flag is set and no type-2 record exists.
            mLayout = new AccountLoginLayout(activity, false);
        }

        activity.setContentView(mLayout);
        // Registered after setContentView and before pre-filling, so clicks from this point reach
        // the handlers below.
        mLayout.setClickListener(this);

        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // Defaults to true, so the checkbox is cleared only when the launcher explicitly passes
        // false.
        boolean needCheck = intent.getBooleanExtra("check_agreement_status", true);
        if (!needCheck) {
            mLayout.setAgreementCheck(false);
        }
        // Pre-fills when at least one field is non-empty, so setUserInfo may receive a null or
        // empty username or password.
        if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(password)) {
            mLayout.setUserInfo(username, password);
        }
    }

    /**
     * Dispatches slot 0 when redirected; otherwise only the init config's mode flags are read.
     */
    private void reportOpen() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        if (MDKConfig.getInstance().getInitConfig().isTemple() ||
                MDKConfig.getInstance().getInitConfig().isUser()) {

        }

    }

    @Override
    public AccountLoginPresenter getPresenter() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (AccountLoginPresenter) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
        return new AccountLoginPresenter(this);
    }

    /**
     * Returns a fully qualified class name as a string, or an empty string when no case matches.
     * Example: account mode with no saved record but a type-2 record skips the second branch and
     * still reaches SelectUiActivity through the database check.
     */
    @Override
    public String getBackModel() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        if (MDKConfig.getInstance().getInitConfig().isNormal()) return "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity";
        else if (MDKConfig.getInstance().getInitConfig().isAccount() && DBManager.getInstance().getFirst() != null) return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        if (DBManager.getInstance().getFirstByType(2) != null) {
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        }
        return "";
    }

    @Override
    public void register() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        RegisterManager.getInstance().phoneRegister(mSdkActivity);
    }

    @Override
    public void forgetPwd() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        LoginManager.getInstance().showWeb(MdkDomain.webForgetPwd);
    }

    @Override
    public void enterGame(String user, String pwd) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, user, pwd);
            return;
        }
        mPresenter.login(user, pwd, mLayout.isUserAgreementChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, requestCode, resultCode, data);
            return;
        }
        // Base handling runs first, then the result is forwarded to the TapTap manager for its own
        // requests.
        super.onActivityResult(requestCode, resultCode, data);
        TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGuest() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, ArrayHelper.EMPTY);
            return;
        }
        if (!mLayout.isUserAgreementChecked()) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"));
            return;
        }
        mPresenter.guestLogin();
    }

    @Override
    public void onPhone() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, ArrayHelper.EMPTY);
            return;
        }
        LoginManager.getInstance().phoneLogin(null);
    }

    @Override
    public void onTapTap(LoginResponse response) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, response);
            return;
        }
        mPresenter.taptapVerify(response.token.mac_key, response.token.kid, getClass().getName());
    }

    @Override
    public void onUserAgreementClick() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
            return;
        }
        // Both agreement links open the web loader with the same mode value 2 and a localized
        // title, differing only in URL and title key.
        WebManager.getInstance().load(MdkDomain.userAgreement, "", null, 2, MDKTools.getString("user_agreement"), false);
    }

    @Override
    public void onUserPrivacyClick() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, ArrayHelper.EMPTY);
            return;
        }
        WebManager.getInstance().load(MdkDomain.privacyAgreement, "", null, 2, MDKTools.getString("privacy"), false);
    }

    @Override
    public void onDestroy() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, ArrayHelper.EMPTY);
            return;
        }
        // Bind-account tips are destroyed before the base teardown runs.
        LoginManager.getInstance().destroyBindAccountTips();
        super.onDestroy();
    }
}
