/*
 * Holds one saved account's identity, token and login details, and derives from them the values
 * the login screens show. The stored type picks the icon, a phone-like login name is masked for
 * display, and loginTime is formatted for the account lists. getJsonUid packs uid and token for
 * the game. The not-null getters give an empty string where the raw getter would give null.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.Tools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An account as the SDK keeps it: stored by DBManager, current in MDKConfig. type: 1 phone,
 * 2 account name or email, 3 guest, 4 TapTap.
 */
public class Account implements Serializable {
    private int id;
    private String uid;
    private String name;
    private String email;
    private String mobile;
    private String emailVerify;
    private String realName;
    private String identityCard;
    private String token;
    private int type;
    private String loginAccount;
    /**
     * Milliseconds since the epoch; getLoginNotice formats it, and 0 would show the epoch's date
     * in the device's time zone.
     */
    private long loginTime;
    private String nickName;
    private String mid;
    private int accountType;
    private String reactivateTicket;
    private String deviceGrantTicket;
    private boolean needRealPerson;
    private boolean newAccount;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmailVerify() { return emailVerify; }
    public void setEmailVerify(String emailVerify) { this.emailVerify = emailVerify; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getIdentityCard() { return identityCard; }
    public void setIdentityCard(String identityCard) { this.identityCard = identityCard; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getType() { return type; }

    /** The type of credentials kept from an earlier version (isTemp): a phone number logs in as type 1. */
    public int getType(boolean isTemp) {
        // Only when isTemp is set can the login name override the type: an old entry of type 2
        // whose loginAccount passes Tools.isPhone reads as 1, and every other case returns the
        // stored type.
        return isTemp && Tools.isPhone(loginAccount) ? 1 : type;
    }
    public void setType(int type) { this.type = type; }
    public String getLoginAccount() { return loginAccount; }
    public void setLoginAccount(String loginAccount) { this.loginAccount = loginAccount; }
    public long getLoginTime() { return loginTime; }
    public void setLoginTime(long loginTime) { this.loginTime = loginTime; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public String getReactivateTicket() { return reactivateTicket; }
    public void setReactivateTicket(String reactivateTicket) { this.reactivateTicket = reactivateTicket; }
    public String getDeviceGrantTicket() { return deviceGrantTicket; }
    public void setDeviceGrantTicket(String deviceGrantTicket) { this.deviceGrantTicket = deviceGrantTicket; }
    public boolean getNeedRealPerson() { return needRealPerson; }

    /** Marks an account that was registered just now. */
    public void setNewAccount() { this.newAccount = true; }
    public boolean isNewAccount() { return newAccount; }

    /**
     * Real-name status rests only on a non-empty identity card; realName itself is not checked.
     */
    public boolean isRealName() { return !TextUtils.isEmpty(identityCard); }
    /**
     * Only the exact string "1" counts as verified; null or any other value reads as not verified.
     */
    public boolean isEmailVerify() { return "1".equals(emailVerify); }

    public String getNotNullName() { return name == null ? "" : name; }
    public String getNotNullEmail() { return email == null ? "" : email; }
    public String getNotNullMobile() { return mobile == null ? "" : mobile; }
    public String getNotNullRealName() { return realName == null ? "" : realName; }
    public String getNotNullIdentityCard() { return identityCard == null ? "" : identityCard; }
    public String getNotNullEmailVerify() { return emailVerify == null ? "" : emailVerify; }

    /** The uid and token as a JSON object, as the game receives them. */
    public String getJsonUid() {
        JsonObject json = new JsonObject();
        json.addProperty("uid", uid);
        json.addProperty("token", token);
        return json.toString();
    }

    /**
     * The name shown in lists and tips: what the player logged in with, else the nickname. A phone
     * number is shown masked as the server hands mobiles: the first three digits, six asterisks
     * and the last two.
     */
    public String getShowName() {
        // The mask keeps the first three and the last two characters, so 13800001234 becomes
        // 138******34. The branch depends on Tools.isPhone; a login name it rejects is shown
        // unmasked by the next check.
        if (Tools.isPhone(loginAccount)) return loginAccount.substring(0, 3) + "******" + loginAccount.substring(loginAccount.length() - 2);
        if (!TextUtils.isEmpty(loginAccount)) return loginAccount;
        // Without a login name, the fallbacks go nickname, name, mobile, then email; an account
        // with none of these shows an empty string.
        if (!TextUtils.isEmpty(nickName)) return nickName;
        if (!TextUtils.isEmpty(name)) return name;
        if (!TextUtils.isEmpty(mobile)) return mobile;
        return getNotNullEmail();
    }

    /** When the account last logged in, for the account lists. */
    public String getLoginNotice() {
        // Formatted in the device's default time zone with a 24-hour clock; Locale.US keeps the
        // digits Western whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(loginTime));
    }

    /** The login method's icon. */
    public String getIcon() {
        // Type 2, type 4 and any unknown type fall to the default branch, where a login name
        // containing @ gets the email icon; a TapTap account therefore shows the username icon
        // unless its nickname has an @.
        switch (type) {
            case 1: return Icon.getIconPath("sdk/img/login_method_phonenum_default.png");
            case 3: return Icon.getIconPath("sdk/img/login_method_quickstart_default.png");
            default:
                if (loginAccount != null && loginAccount.contains("@")) {
                    return Icon.getIconPath("sdk/img/login_method_email_default.png");
                }
                return Icon.getIconPath("sdk/img/login_method_username_default.png");
        }
    }

    @Override
    public String toString() {
        // Leaves out the token and the personal fields, so the printed text shows only id, uid,
        // type and login name.
        return "Account{id=" + id + ", uid=" + uid + ", type=" + type + ", loginAccount=" + loginAccount + "}";
    }
}
