/*
 * Maps the account object of a login answer from its JSON keys and turns it into the Account the
 * SDK stores. toAccount copies the identity, token and tickets and stamps the current time as
 * loginTime; toTapTapAccount builds on it for TapTap logins. The safe mobile, verify mobile and
 * verify type are read from the answer but stay here and are not copied.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The account part of a login answer. */
public class LoginEntity implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("is_email_verify")
    private String emailVerify;
    @SerializedName("realname")
    private String realName;
    @SerializedName("identity_card")
    private String identityCard;
    @SerializedName("token")
    private String token;
    @SerializedName("safe_mobile")
    private String safeMobile;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("verify_mobile")
    private String verifyMobile;
    /**
     * Being an int, verify_type reads as 0 when the answer lacks it.
     */
    @SerializedName("verify_type")
    private int verifyType;
    @SerializedName("reactivate_ticket")
    private String reactivateTicket;
    @SerializedName("device_grant_ticket")
    private String deviceGrantTicket;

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
    public String getSafeMobile() { return safeMobile; }
    public String getNickName() { return nickName; }
    public String getVerifyMobile() { return verifyMobile; }
    public int getVerifyType() { return verifyType; }
    public String getReactivateTicket() { return reactivateTicket; }
    public String getDeviceGrantTicket() { return deviceGrantTicket; }

    /**
     * Same rule as Account.isRealName: only a non-empty identity card counts.
     */
    public boolean isRealName() { return identityCard != null && !identityCard.isEmpty(); }

    /** The account as the SDK stores it (its type and login name are set by the caller). */
    public Account toAccount() {
        // A fresh Account keeps id 0, type 0 and a null login name. The caller must set type and
        // loginAccount, or getIcon falls to its default branch and getShowName falls back to the
        // nickname.
        Account account = new Account();
        account.setUid(uid);
        account.setName(name);
        account.setEmail(email);
        account.setMobile(mobile);
        account.setEmailVerify(emailVerify);
        account.setRealName(realName);
        account.setIdentityCard(identityCard);
        account.setToken(token);
        account.setNickName(nickName);
        account.setReactivateTicket(reactivateTicket);
        account.setDeviceGrantTicket(deviceGrantTicket);
        // The login time is the moment of conversion, not a time from the server.
        account.setLoginTime(System.currentTimeMillis());
        return account;
    }

    /** The account of a TapTap login (type 4), shown under its nickname. */
    public Account toTapTapAccount() {
        Account account = toAccount();
        // Type 4 goes to getIcon's default branch. With the nickname as loginAccount, getShowName
        // shows it first, masked only if it passes Tools.isPhone.
        account.setType(4);
        account.setLoginAccount(nickName);
        return account;
    }
}
