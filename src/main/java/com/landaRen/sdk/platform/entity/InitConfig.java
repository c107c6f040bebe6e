package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The init config that decides the login screens: "normal" (phone first), "account" (account
 * name first), "temple" or "user" (guest play allowed).
 */
public class InitConfig {
    @SerializedName("login_mode")
    private String loginMode = "normal";

    public boolean isNormal() { return "normal".equals(loginMode); }
    public boolean isAccount() { return "account".equals(loginMode); }
    public boolean isTemple() { return "temple".equals(loginMode); }
    public boolean isUser() { return "user".equals(loginMode); }
}
