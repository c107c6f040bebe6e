/*
 * Acts as a single entry point that forwards the game's calls to the SDK's manager singletons and
 * to MDKConfig, covering init, login, the binding pages, payment, logout and account queries.
 * Every method first checks the static m__m; when it is set and isRedirect returns true for that
 * method's fixed index, the arguments go to invocationDispatch and the local body is skipped. init
 * stores the activity and game config in MDKConfig, and setFontsPath, getDeviceID, onEnterGame and
 * setDeviceId read them back, so init comes first. Getters that read
 * MDKAccountManager.getCurrentAccount fall back to empty strings, false, an empty map or blank uid
 * and token when it is null.
 */
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.landaRen.sdk.platform.callback.BindCallback;
import com.landaRen.sdk.platform.callback.CloudPayCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.callback.WebBindCallback;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.login.third.TapTapManager;
import com.landaRen.sdk.platform.module.logout.LogoutManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.passport.MDKAccountManager;
import com.landaRen.sdk.platform.module.pay.PayManager;
import com.landaRen.sdk.platform.module.user.UserManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.view.WebViewManager;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.interf.IAccountModule;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.plugin.ui.UIStack;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.porte.ui.custom.PorteWebActivity;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class MiHoYoSDKProxy {

    /**
     * Shared by every method in this class, and each method uses its own index from 0 to 35, each
     * used once; while it is null every call runs its local body. The anonymous classes below
     * declare their own m__m and number their indices from 0 again.
     */
    public static RuntimeDirector m__m;
    /**
     * Holder idiom: INSTANCE is built only when Inner is first touched, on the first
     * non-redirected getInstance call, and JVM class initialization makes that happen once even
     * across threads.
     */
    private static class Inner {

        public static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();

    }

    public static MiHoYoSDKProxy getInstance() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // Redirect branches that return a value cast the dispatched result to the method's
            // return type, here the instance itself.
            return (MiHoYoSDKProxy) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }

        return Inner.INSTANCE;
    }

    /**
     * Takes no argument, so which environment is chosen is decided entirely inside MDKConfig.
     */
    public void setEnv() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }

        MDKConfig.getInstance().setEnv();
    }

    /**
     * Stores the path, then hands MDKConfig's current activity to ToastUtils.updateFont, so the
     * activity has to be in MDKConfig by then; init stores it before it calls this.
     */
    public void setFontsPath(String fontPath) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, fontPath);
            return;
        }

        MDKConfig.getInstance().setFontsPath(fontPath);
        ToastUtils.updateFont(MDKConfig.getInstance().getActivity());
    }

    public void init(Activity activity, GameConfig gameConfig, InitCallback initCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, activity, gameConfig, initCallback);
            return;
        }

        LogUtils.init("mdk");
        // Activity and game config go into MDKConfig first, because setFontsPath just below reads
        // the activity back from there, and later getDeviceID and onEnterGame read the game
        // config.
        MDKConfig.getInstance().setActivity(activity);
        MDKConfig.getInstance().setGameConfig(gameConfig);
        // The file name is joined straight onto the parent path with no separator added; for
        // example a parent of "/data/fonts/" gives "/data/fonts/zh-cn.ttf".
        setFontsPath(ComboFontManager.getFontParentPath(activity) + "zh-cn.ttf");
        // The steps below run as soon as this call returns and do not wait on initCallback.
        InitManager.INSTANCE.init(initCallback);

        // Uses the application context, so the cached forgot-password page is not bound to the
        // activity passed in.
        WebViewManager.getInstance().cacheUrl(activity.getApplicationContext(), MdkDomain.webForgetPwd, true);
        TapTapManager.Companion.getInstance().init();
        DBManager.getInstance().init();
        // When the UI stack reports a close during an ongoing login, the login is cancelled and
        // its flag cleared.
        UIStack.INSTANCE.registerCloseListener(new Function0<Unit>() {
            public static RuntimeDirector m__m;
            @Override
            public Unit invoke() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    return (Unit) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                }

                if (LoginManager.getInstance().logining ) {
                    // While the web activity is shown, a UI stack close leaves the login running
                    // and the flag untouched.
                    if (!PorteWebActivity.Companion.isShow()) {
                        LoginManager.getInstance().loginCancel();
                        // Cleared after loginCancel, so a later close event finds logining false
                        // and does not cancel again.
                        LoginManager.getInstance().logining = false;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Kept apart from init: game resources are parsed only when the game calls this after init.
     */
    public void initFinish() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }

        MDKConfig.getInstance().parseGameRes();
    }

    /**
     * Replaces the activity that setFontsPath, getDeviceID and the other MDKConfig readers use.
     */
    public void setActivity(Activity activity) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, activity);
            return;
        }

        MDKConfig.getInstance().setActivity(activity);
    }

    public void onEnterGame(String serverId, String roleId) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, serverId, roleId);
            return;
        }

        // TextUtils.isEmpty treats null and "" alike. Either empty id logs an error and leaves the
        // stored role info unchanged; for example onEnterGame("", "1001") logs the server error
        // and returns before roleId is checked.
        if (TextUtils.isEmpty(serverId)) {
            LogUtils.e("区服为空，请检查！！！");
            return;
        }
        if (TextUtils.isEmpty(roleId)) {
            LogUtils.e("角色id为空，请检查");
            return;
        }
        MDKConfig.getInstance().getGameConfig().updateRoleInfo(serverId, roleId);
    }

    public void showLoginSuccessTips() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY);
            return;
        }

        // Any exception thrown while building or showing the tip is printed and swallowed, so the
        // caller never sees it.
        try {
            // The tip is skipped only when both the auto-login username and password are set; if
            // either is empty the tip is built.
            if (!TextUtils.isEmpty(LoginManager.getInstance().autoUsername) && !TextUtils.isEmpty(LoginManager.getInstance().autoPassword)) {
                return;
            }
            // Registers the default implementation under "Login.SuccessTip". The same key fetches
            // the event and shows it further down, so the three strings must match.
            ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(
                    new AbstractComboUIEvent<IUILifecycle>("Login.SuccessTip", new DefaultElementsManager("Login.SuccessTip")) {

                        public static RuntimeDirector m__m;

                        // No lifecycle hooks: this returns the NONE presenter.
                        @Override
                        public IUILifecycle getLifecyclePresenter() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                return (IUILifecycle) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            }
                            return IUILifecycle.NONE.INSTANCE;
                        }

                        // Has no local body, so close does nothing unless index 1 of this
                        // anonymous class is redirected.
                        @Override
                        public void close() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                                runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
                            }

                        }

                        // Drawing the default tip is left to LoginSuccessTipsManager.
                        @Override
                        public void show() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                                runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
                                return;
                            }

                            LoginSuccessTipsManager.getInstance().show();
                        }
                    });
            // The event is fetched back by key so the elements below go onto whatever event the
            // manager holds for "Login.SuccessTip".
            AbstractComboUIEvent<? extends IUILifecycle> event = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip");
            // May be null. The checks below guard for that, except getIconTextFromAccount, which
            // receives the account as it is.
            Account account = MDKAccountManager.getCurrentAccount();
            String iconText = LoginSuccessTipsManager.getInstance().getIconTextFromAccount(account);
            // The action argument is a lambda that returns null and does nothing.
            ComboElement accountIconElement = ComboElementFactory.INSTANCE.baseElement("Login.SuccessTip.AccountIcon", (object, callback) -> null, iconText , true, null);
            event.elementsManager().registerElement(accountIconElement);
            String accountName = account == null ? "" : account.getShowName();
            // For example, if "tips_enter_game" holds one placeholder and the show name is
            // "player01", the tip carries "player01" there; with no account it gets an empty name.
            String tip = StringUtils.safeFormat(MDKTools.getString("tips_enter_game"), accountName);
            //如果是游客登录展示账号绑定提示
            if(account != null && account.getType() == 3){
                // Overwrites the formatted greeting completely, so in this case the tip does not
                // show the account name.
                tip = MDKTools.getString("guest_login_tips");
            }
            // Same pattern as the icon: the action does nothing unless index 0 of this anonymous
            // class is redirected.
            ComboElement tipElement = ComboElementFactory.INSTANCE.baseElement("Login.SuccessTip.Tip", new Function2<JSONObject, INormalCallback, Unit>() {

                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        return (Unit) runtimeDirector.invocationDispatch(0, this, jsonObject, iNormalCallback);
                    }

                    return null;
                }
            }, tip, true, null);
            event.elementsManager().registerElement(tipElement);
            // Both elements are registered before this call, so the shown tip already carries the
            // icon and the text.
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.SuccessTip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty string, when no activity is set yet. Otherwise it reads the id
     * from the game config, which setDeviceId can overwrite.
     */
    public String getDeviceID() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return (String) runtimeDirector.invocationDispatch(8, this, ArrayHelper.EMPTY);
        }

        if (MDKTools.isActivityEmpty()) {
            LogUtils.e("get activity is null,maybe it is early invoking getDeviceID");
            return null;
        }

        return MDKConfig.getInstance().getGameConfig().getDeviceId();
    }

    /**
     * With no account this returns a JSON object whose uid and token are both empty strings, never
     * null; the key order comes from HashMap and is not fixed. With an account it returns the
     * account's own JSON uid string.
     */
    public String getAccount() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return (String) runtimeDirector.invocationDispatch(9, this, ArrayHelper.EMPTY);
        }

        Account account = MDKAccountManager.getCurrentAccount();
        if (account == null) {
            Map<String, String> jsObject = new HashMap<>();
            jsObject.put("uid", "");
            jsObject.put("token", "");
            return GsonUtils.toString(jsObject);
        }
        return account.getJsonUid();

    }

    /**
     * Empty string when no account is logged in; getDesenAccountName uses getShowName instead of
     * getNotNullName.
     */
    public String getAccountName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return (String) runtimeDirector.invocationDispatch(10, this, ArrayHelper.EMPTY);
        }

        Account account = MDKAccountManager.getCurrentAccount();
        return account == null ? "" : account.getNotNullName();
    }

    public void login(LoginCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, callback);
            return;
        }

        LoginManager.getInstance().login(callback);
    }

    /**
     * Routes only to BindManager's guest phone-binding flow.
     */
    public void bind(BindCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, callback);
            return;
        }

        BindManager.Companion.getInstance().guestBindPhone(callback);
    }

    public String getUserState() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return (String) runtimeDirector.invocationDispatch(13, this, ArrayHelper.EMPTY);
        }

        return MDKAccountManager.INSTANCE.checkUserState();
    }

    /**
     * This method and the next three each pass the same WebBindCallback type to a different
     * BindManager web flow.
     */
    public void openBindEmailWeb(WebBindCallback webBindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, webBindCallback);
            return;
        }

        BindManager.Companion.getInstance().openBindEmailWeb(webBindCallback);
    }

    public void openBindMobileWeb(WebBindCallback webBindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, webBindCallback);
            return;
        }

        BindManager.Companion.getInstance().openBindMobileWeb(webBindCallback);
    }

    public void openRealNameWeb(WebBindCallback webBindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, webBindCallback);
            return;
        }

        BindManager.Companion.getInstance().openRealNameWeb(webBindCallback);
    }

    public void openVerifyEmailWeb(WebBindCallback webBindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this, webBindCallback);
            return;
        }

        BindManager.Companion.getInstance().openVerifyEmailWeb(webBindCallback);
    }


    /**
     * This method and openPersonalInfo go through static UserManager methods rather than a
     * singleton instance.
     */
    public void openUserCenter(IAccountModule.IUserCenterCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, callback);
            return;
        }

        UserManager.openUserCenter(callback);
    }

    public void openPersonalInfo() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, ArrayHelper.EMPTY);
            return;
        }

        UserManager.openPersonalInfo();
    }

    /**
     * Without a redirect at index 20 the call returns with no effect. The redirect branch has no
     * return because nothing follows it.
     */
    public void updateS(Map<String, String> s) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, this, s);
        }
    }

    /**
     * Overwrites the id that getDeviceID returns, and relies on init having stored a game config.
     */
    public void setDeviceId(String id) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this, id);
            return;
        }

        MDKConfig.getInstance().getGameConfig().setDeviceId(id);
    }

    @Deprecated
    public void loginByPassword(String username, String password, LoginCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this, username, password, callback);
            return;
        }

        // The callback is set on LoginManager before loginByAccount starts, so it is already in
        // place when the login reports back.
        LoginManager.getInstance().setCallback(callback);
        LoginManager.getInstance().loginByAccount(username, password);
    }

    public void pay(final int amount,
                    final String goodId,
                    final String goodsName,
                    final String goodsRes,
                    final String goodsDesc,
                    final String orderId,
                    final String sign,
                    final String accountId,
                    final PayCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, this, amount, goodId, goodsName, goodsRes, goodsDesc,
                    orderId, sign, accountId, callback);
            return;
        }

        // Passes null for version and currencyType to the full overload. That overload runs its
        // own check at index 24, so a redirect on 24 also catches calls made through this one.
        pay(amount, goodId, goodsName, goodsRes, goodsDesc, orderId, sign, accountId, null, null, callback);
    }

    public void pay(final int amount,
                    final String goodId,
                    final String goodsName,
                    final String goodsRes,
                    final String goodsDesc,
                    final String orderId,
                    final String sign,
                    final String accountId,
                    final String version,
                    final String currencyType,
                    final PayCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            runtimeDirector.invocationDispatch(24, this,
                    amount, goodId, goodsName, goodsRes, goodsDesc,
                    orderId, sign, accountId, version,
                    currencyType, callback);
            return;
        }

        // All eleven values go to PayManager unchanged; amount stays an int and no conversion
        // happens here.
        PayManager.Companion.getInstance()
                .pay(amount, goodId, goodsName, goodsRes,
                        goodsDesc, orderId, sign, accountId,
                        version, currencyType, callback);
    }

    /**
     * price is an int while amount is a String. Both, like every other argument, are forwarded as
     * they are.
     */
    public void payWithAccount(String uid,
                               Activity activity,
                               String token,
                               String tp_account,
                               String orderID,
                               String goodId,
                               String title,
                               int price,
                               String amount,
                               int quantity,
                               boolean box,
                               int isSandbox,
                               String desc,
                               String tp_reverse,
                               String extra,
                               String type,
                               String time,
                               String signOrigin,
                               String sign,
                               CloudPayCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, this,
                    uid, activity, token, tp_account,
                    orderID, goodId, title, price,
                    amount, quantity, box, isSandbox, desc,
                    tp_reverse, extra, type, time, signOrigin,
                    sign, callback);
            return;
        }

        PayManager.Companion.getInstance()
                .payWithAccount(uid, activity, token, tp_account,
                        orderID, goodId, title, price,
                        amount, quantity, box, isSandbox, desc,
                        tp_reverse, extra, type, time, signOrigin,
                        sign, callback);
    }

    /**
     * isSandbox is an int flag, as in payWithAccount, not a boolean.
     */
    public void payWithPlat(Activity activity,
                            int isSandbox,
                            String commodityID,
                            boolean isLowPrice,
                            CloudPayCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            runtimeDirector.invocationDispatch(26, this, activity, isSandbox, commodityID, isLowPrice, callback);
            return;
        }

        PayManager.Companion.getInstance()
                .payWithPlat(activity, isSandbox, commodityID, isLowPrice, callback);
    }

    public String getLastOrderId() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            return (String) runtimeDirector.invocationDispatch(27, this, ArrayHelper.EMPTY);
        }

        // Returns whatever order id PayManager kept; this class stores none itself.
        return PayManager.Companion.getInstance().getLastOrderId();
    }

    public void logout(LogoutCallback logoutCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            runtimeDirector.invocationDispatch(28, this, logoutCallback);
            return;
        }

        LogoutManager.getInstance().logout(logoutCallback);
    }

    /**
     * Takes the same LogoutCallback type as logout; how the two differ is decided in
     * LogoutManager.
     */
    public void switchRole(LogoutCallback logoutCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            runtimeDirector.invocationDispatch(29, this, logoutCallback);
            return;
        }

        LogoutManager.getInstance().switchRole(logoutCallback);
    }

    public String getVersion() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            return (String) runtimeDirector.invocationDispatch(30, this, ArrayHelper.EMPTY);
        }

        return MDKConfig.getInstance().getVersion();
    }

    /**
     * False when no account is logged in or its mobile is null or empty; any non-empty mobile
     * counts as bound.
     */
    public boolean isCurrentAccountBindMobile() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            return (Boolean) runtimeDirector.invocationDispatch(31, this, ArrayHelper.EMPTY);
        }

        boolean isBindPhone = false;
        if (MDKAccountManager.getCurrentAccount() != null) {
            isBindPhone = !TextUtils.isEmpty(MDKAccountManager.getCurrentAccount().getMobile());
        }
        return isBindPhone;
    }

    /**
     * Same rule as above but on the identity card: any non-empty value counts as real-name
     * verified.
     */
    public boolean isCurrentAccountRealName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            return (Boolean) runtimeDirector.invocationDispatch(32, this, ArrayHelper.EMPTY);
        }

        boolean isRealName = false;
        if (MDKAccountManager.getCurrentAccount() != null) {
            isRealName = !TextUtils.isEmpty(MDKAccountManager.getCurrentAccount().getIdentityCard());
        }
        return isRealName;
    }

    /**
     * Returns an empty map, never null, when no account is logged in. Otherwise it fills seven
     * keys: five come from NotNull getters, while open_token and is_email_verify are taken
     * straight from getToken and getEmailVerify.
     */
    public Map<String, Object> getUserData() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(33)) {
            return (Map<String, Object>) runtimeDirector.invocationDispatch(33, this, ArrayHelper.EMPTY);
        }

        Map<String, Object> jsObjectHashMap = new HashMap<>();
        Account account = MDKAccountManager.getCurrentAccount();
        if (account == null) {
            return jsObjectHashMap;
        }
        jsObjectHashMap.put("mobile", account.getNotNullMobile());
        jsObjectHashMap.put("realname", account.getNotNullRealName());
        jsObjectHashMap.put("open_token", account.getToken());
        jsObjectHashMap.put("is_email_verify", account.getEmailVerify());

        jsObjectHashMap.put("email", account.getNotNullEmail());
        jsObjectHashMap.put("name", account.getNotNullName());
        jsObjectHashMap.put("identity_card", account.getNotNullIdentityCard());

        return jsObjectHashMap;
    }

    /**
     * The argument order is reversed on the way in: setOldAutoLogin receives s first, then token,
     * then uid.
     */
    public void setAutoLoginTokenAndUid(String uid, String token, String s) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(34)) {
            runtimeDirector.invocationDispatch(34, this, uid, token, s);
            return;
        }

        // 兼容老版本
        LoginManager.getInstance().setOldAutoLogin(s, token, uid);
    }

    /**
     * Returns getShowName, the same name the login tip formats, or an empty string when no account
     * is logged in.
     */
    public String getDesenAccountName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(35)) {
            return (String) runtimeDirector.invocationDispatch(35, this, ArrayHelper.EMPTY);
        }

        Account account = MDKAccountManager.getCurrentAccount();
        if (account != null) {
            return account.getShowName();
        }
        return "";

    }

}
