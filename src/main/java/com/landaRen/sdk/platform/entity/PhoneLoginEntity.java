/*
 * Wraps a login answer: the account, the real-name step the server asks for, and the flags for
 * reactivation, a safe mobile and a device grant. The need checks compare realname_operation with
 * the four constants, so a null or unknown operation makes each of them false.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A login answer: the account and what must happen before the player may enter. */
public class PhoneLoginEntity implements Serializable {
    public static final String BIND_REALNAME = "BindRealname";
    public static final String MODIFY_REALNAME = "ModifyRealname";
    public static final String BIND_REALPERSON = "BindRealperson";
    public static final String VERIFY_REALPERSON = "VerifyRealperson";

    @SerializedName("account")
    private LoginEntity account;
    @SerializedName("realname_operation")
    private String realNameOperation;
    @SerializedName("reactivate_required")
    private boolean reactiveRequired;
    @SerializedName("safe_mobile_required")
    private boolean safeMobileRequired;
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;

    public PhoneLoginEntity() {
    }

    public PhoneLoginEntity(LoginEntity account) {
        this.account = account;
    }

    public LoginEntity getAccount() { return account; }
    public String getRealNameOperation() { return realNameOperation; }
    public void setRealNameOperation(String realNameOperation) { this.realNameOperation = realNameOperation; }
    public boolean isReactiveRequired() { return reactiveRequired; }
    public boolean isSafeMobileRequired() { return safeMobileRequired; }
    public boolean isDeviceGrantRequired() { return deviceGrantRequired; }

    public boolean needBindRealName() { return BIND_REALNAME.equals(realNameOperation); }
    public boolean needModifyRealName() { return MODIFY_REALNAME.equals(realNameOperation); }
    /**
     * Binding and verifying a real person both count, so this check alone cannot tell the two
     * apart.
     */
    public boolean needRealPerson() {
        return BIND_REALPERSON.equals(realNameOperation) || VERIFY_REALPERSON.equals(realNameOperation);
    }

    /** Takes the operation and the identity that a real-name step answered. */
    public void updateRealPeopleInfo(String operation, String realName, String identityCard) {
        // The operation is replaced as well, so the need checks afterwards reflect the step's
        // answer; a null operation makes them all false.
        this.realNameOperation = operation;
        // A missing account is created empty so the identity has somewhere to go; its other fields
        // stay null.
        if (account == null) account = new LoginEntity();
        account.setRealName(realName);
        account.setIdentityCard(identityCard);
    }
}
