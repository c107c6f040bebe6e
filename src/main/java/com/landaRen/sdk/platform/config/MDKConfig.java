/*
 * Keeps SDK-wide runtime state in one lazily created singleton: the host activity, the game
 * config, the init config, the per-environment game resources read from config_mdk.json, and the
 * accounts used during login. Every method first asks the hotfix RuntimeDirector whether its own
 * numbered slot is redirected. If so, it hands the call and its arguments to the patch and skips
 * its own body. Accounts move through fixed steps: setTempAccount stages one, temp2Current
 * promotes it, setCurrentAccount sets one directly and marks the user logged in, and
 * clearCurrentAccount wipes the account fields. parseGameRes reads mActivity, so setActivity must
 * come first.
 */
package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.utils.FrameworkTools;
import com.torvinor.module.passport.platform.IPassportPlatformModuleInternal;
import com.torvinor.support.base.Tools;
import com.landaRen.sdk.platform.MDKInternal;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.passport.MDKAccountManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields are public, so code can read or write them directly and bypass both the hotfix check
 * and the side effects of the setters, such as the login-status update in setCurrentAccount.
 */
public class MDKConfig {

    public static final String WEIXIN_REFERER = "https://vendor.example";
    public static final String SP_INIT_KEY = "mdk_init_config";
    public static final String TAP_TAP_KEY = "tp";
    /**
     * Only getInstance assigns this here, and the private constructor means no other path in this
     * class creates an instance.
     */
    public static MDKConfig mInstance;
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n";
    public Activity mActivity;
    public GameConfig mGameConfig;
    public String accountId;
    public String accountType;
    public Account currentAccount;
    /**
     * Holds an account staged during login until temp2Current moves it into currentAccount.
     */
    public Account tempAccount;
    /**
     * Only its own setter writes it, and clearCurrentAccount leaves it as it is.
     */
    public Account loggingAccount;
    /**
     * Starts non-null and setInitConfig rejects null, so the preference fallback in getInitConfig
     * runs only after this public field is nulled directly.
     */
    public InitConfig initConfig = new InitConfig();
    /**
     * Keyed by environment name, and each value maps resource keys to strings. parseGameRes or
     * setGameResource replaces the whole map at once.
     */
    public Map<String, Map<String, String>> gameResource = new HashMap<>();
    public String fontsPath;
    public String dataPath;
    // Set by the hotfix runtime to redirect method calls to a patch
    public static RuntimeDirector m__m;

    /**
     * This is slot 0, and it passes null as the target because the method is static. The second
     * null check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static MDKConfig getInstance() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (MDKConfig) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        if (mInstance == null) {
            synchronized (MDKConfig.class) {
                if (mInstance == null) {
                    mInstance = new MDKConfig();
                }
            }
        }
        return mInstance;
    }

    private MDKConfig() {
    }

    /**
     * Needs mActivity to be set beforehand, because both the data directory and the bundled config
     * file are found through it.
     */
    public void parseGameRes() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        // The SDK subfolder name is appended right after the base path, so the result ends in a
        // slash whenever getDataFilePath itself ends in one.
        this.dataPath = PathUtils.getDataFilePath(mActivity) + "mihoyo_sdk/";

        // Replaces any earlier map rather than merging into it, so resources set through
        // setGameResource are lost after this call.
        this.gameResource = Tools.INSTANCE.getConfigListJson(mActivity, "config_mdk.json");
    }


    /**
     * 设置游戏配置
     *
     * @hide
     */
    public void setGameConfig(GameConfig gameConfig) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, gameConfig);
            return;
        }
        this.mGameConfig = gameConfig;
    }

    /**
     * 获取游戏配置
     *
     * @hide
     */
    public GameConfig getGameConfig() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return (GameConfig) runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
        }
        return mGameConfig;
    }


    public Activity getActivity() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (Activity) runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        return mActivity;
    }

    /**
     * 设置当前Activity
     *
     * @hide
     */
    public void setActivity(Activity activity) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, activity);
            return;
        }
        this.mActivity = activity;
    }

    public String getVersion() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return (String) runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        // Reads the activity held by SDKConfig, not mActivity, and passes "0.0.0" to the framework
        // tool as the fallback version.
        return FrameworkTools.INSTANCE.getSdkVersion(SDKConfig.Companion.getInstance().getActivity(), "0.0.0");
    }

    /**
     * 获取当前登录的账号
     *
     * @hide
     */
    @Deprecated
    public Account getCurrentAccount() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return (Account) runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY);
        }
        return currentAccount;
    }

    /**
     * 设置当前账号
     *
     * @hide
     */
    public void setCurrentAccount(Account account) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, account);
            return;
        }
        // The login status is set before the field is assigned, and LoginManager's own account is
        // cleared so that currentAccount is the only account it relies on.
        MDKAccountManager.INSTANCE.setLoginStatus(true);
        LoginManager.getInstance().clearAccount();
        this.currentAccount = account;
    }

    /**
     * 清除当前账号信息
     *
     * @hide
     */
    public void clearCurrentAccount() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, ArrayHelper.EMPTY);
            return;
        }
        // The no-argument form always notifies, so it also sets the login status to false and
        // clears the passport module when that module is open.
        clearCurrentAccount(true);
    }

    /**
     * 清除当前账号信息
     *
     * @hide
     */
    public void clearCurrentAccount(boolean isSendPassport) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this, isSendPassport);
            return;
        }
        // With false, only the fields below are reset. The login status and the passport module
        // keep whatever state they had.
        if (isSendPassport) {
            MDKAccountManager.INSTANCE.setLoginStatus(false);
            // The passport module is reached only while it is enabled, and only if
            // passportPlatform returns an instance. Otherwise this step is skipped without error.
            if (MDKInternal.isOpenPassport()) {
                IPassportPlatformModuleInternal passportInternal = MDKInternal
                        .passportPlatform();
                if (passportInternal != null) {
                    passportInternal.clearCurrentAccount();
                }
            }
        }
        // Also resets the id and type stored by setAccountInfo. loggingAccount, initConfig and the
        // resource data are left untouched.
        this.accountId = null;
        this.accountType = null;
        this.currentAccount = null;
        this.tempAccount = null;
    }


    /**
     * 设置InitConfig配置文件
     *
     * @hide
     */
    public void setInitConfig(InitConfig initConfig) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, initConfig);
            return;
        }
        // A null argument is ignored, so the previous config stays in place.
        if (initConfig != null) {
            this.initConfig = initConfig;
        }
    }

    public InitConfig getInitConfig() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            return (InitConfig) runtimeDirector.invocationDispatch(12, this, ArrayHelper.EMPTY);
        }
        // Falls back to the JSON cached under SP_INIT_KEY, or to a new InitConfig when nothing is
        // cached. With no activity, the field stays null and null is returned.
        if (initConfig == null) {
            if (MDKConfig.getInstance().getActivity() != null) {
                String string = PreferenceTools.getString(getInstance().getActivity(), SP_INIT_KEY);
                if (!TextUtils.isEmpty(string)) {
                    // setInitConfig ignores null, so if toBean yields null the field stays null.
                    setInitConfig(GsonUtils.toBean(string, InitConfig.class));
                } else {
                    setInitConfig(new InitConfig());
                }
            }
        }
        return initConfig;
    }

    public Account getTempAccount() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return (Account) runtimeDirector.invocationDispatch(13, this, ArrayHelper.EMPTY);
        }
        return tempAccount;
    }

    /**
     * Unlike setCurrentAccount, this changes neither the login status nor LoginManager.
     */
    public void temp2Current() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, ArrayHelper.EMPTY);
            return;
        }
        // If nothing was staged, currentAccount becomes null here.
        this.currentAccount = tempAccount;
        this.tempAccount = null;
    }

    public void setTempAccount(Account account) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, account);
            return;
        }
        this.tempAccount = account;
    }

    public void setLoggingAccount(Account loggingAccount) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, loggingAccount);
            return;
        }
        this.loggingAccount = loggingAccount;
    }

    public Account getLoggingAccount() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            return (Account) runtimeDirector.invocationDispatch(17, this, ArrayHelper.EMPTY);
        }
        return loggingAccount;
    }

    public String getFontsPath() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            return (String) runtimeDirector.invocationDispatch(18, this, ArrayHelper.EMPTY);
        }
        return fontsPath;
    }

    public void setFontsPath(String fontsPath) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, fontsPath);
            return;
        }
        this.fontsPath = fontsPath;
    }

    public void setEnv() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, this, ArrayHelper.EMPTY);
            return;
        }
        // Forwards to MdkDomain and reads no state of this object.
        MdkDomain.setEnv();
    }

    public Map<String, Map<String, String>> getGameResource() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            return (Map<String, Map<String, String>>) runtimeDirector.invocationDispatch(21, this, ArrayHelper.EMPTY);
        }
        return gameResource;
    }

    /**
     * The map comes back live, so changes made to it change gameResource as well.
     */
    public Map<String, String> getCurrentGameResource(String env) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            return (Map<String, String>) runtimeDirector.invocationDispatch(22, this, env);
        }
        // For example, with gameResource {"prod" → {...}} and env "test", get returns null and the
        // caller receives an empty map. Writes to that empty map are not stored.
        Map<String, String> stringMap = gameResource.get(env);
        if (stringMap == null) {
            return new HashMap<>();
        }
        return stringMap;
    }

    public void setGameResource(Map<String, Map<String, String>> gameResource) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, this, gameResource);
            return;
        }
        this.gameResource = gameResource;
    }

    public String getDataPath() {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            return (String) runtimeDirector.invocationDispatch(24, this, ArrayHelper.EMPTY);
        }
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, this, dataPath);
            return;
        }
        this.dataPath = dataPath;
    }

    /**
     * The numeric type is stored as text, so 2 becomes "2". clearCurrentAccount sets both values
     * back to null.
     */
    public void setAccountInfo(String accountId, int accountType) {
        RuntimeDirector runtimeDirector = MDKConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            runtimeDirector.invocationDispatch(26, this, accountId, accountType);
            return;
        }
        this.accountId = accountId;
        this.accountType = accountType + "";
    }
}
