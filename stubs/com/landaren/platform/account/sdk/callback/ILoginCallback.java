/*
 * Stand-in for the passport sign-in SDK's login callback. Every method has a default, so a caller
 * overrides only what it needs; a login hands its Account to onSuccess(Account), which hands it on
 * as the user info to onSuccess(PorteUserInfo).
 */
package com.landaren.platform.account.sdk.callback;

import com.landaren.platform.account.sdk.bean.Account;
import com.landaren.platform.account.sdk.bean.PorteUserInfo;

public interface ILoginCallback {

    default void onSuccess(Account account) {
        onSuccess((PorteUserInfo) account);
    }

    default void onSuccess(PorteUserInfo info) {
    }

    default void onFailed(int code, String msg) {
    }

    default void onCancel(int code) {
    }

    default void onAuthLoginEnd(Account account) {
    }

    default void onClose(int reason) {
    }
}
