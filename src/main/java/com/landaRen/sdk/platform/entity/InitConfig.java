/*
 * Carries the server's init switches that pick the login screens and toggle the human check, email
 * captcha, local phone login and auth login. Booleans missing from the answer read as false.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The init config that decides the login screens: "normal" (phone first), "account" (account
 * name first), "temple" or "user" (guest play allowed).
 */
public class InitConfig {
    /**
     * When the answer has no login_mode, the initializer's "normal" stays; an unknown mode makes
     * all four mode checks below false.
     */
    @SerializedName("login_mode")
    private String loginMode = "normal";
    @SerializedName("disable_mmt")
    private boolean disableMMt;
    @SerializedName("enable_email_captcha")
    private boolean enableEmailCaptcha;

    @SerializedName("local_phone_login")
    private boolean localPhoneLoginOpen;
    @SerializedName("auth_login")
    private boolean authLoginEnable;

    public boolean isLocalPhoneLoginOpen() { return localPhoneLoginOpen; }
    public boolean isAuthLoginEnable() { return authLoginEnable; }
    public boolean getDisableMMt() { return disableMMt; }
    public boolean getEnableEmailCaptcha() { return enableEmailCaptcha; }

    public boolean isNormal() { return "normal".equals(loginMode); }
    public boolean isAccount() { return "account".equals(loginMode); }
    public boolean isTemple() { return "temple".equals(loginMode); }
    public boolean isUser() { return "user".equals(loginMode); }
}
