/*
 * Stand-in for the maker's support library: APIException, an error answer of the account API (a
 * non-zero retcode and its message). The kinds that the SDK asks about are told by the code:
 * -210 token invalid, -3101 email already registered, -3102 already bound, -3103 TapTap account
 * not registered, -3104 guest places full, -3105 guest login disabled, -3106 payment refused as
 * risky, -3107 goods platform error, -3108 payment refused by the anti-addiction rules, -3109 phone
 * number not registered.
 */
package com.landaRen.support.http;

public class APIException extends RuntimeException {

    private final int code;
    private final String describe;

    public APIException(int code, String describe) {
        super(describe);
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    public boolean isTokenInvalid() {
        return code == -210;
    }

    /** A token found invalid while paying: the same answer as isTokenInvalid. */
    public boolean isTokenInvalidWhenPay() {
        return isTokenInvalid();
    }

    public boolean isEmailReg() {
        return code == -3101;
    }

    public boolean isBindRepeated() {
        return code == -3102;
    }

    public boolean isTaptapNoReg() {
        return code == -3103;
    }

    public boolean isGuestFull() {
        return code == -3104;
    }

    public boolean isGuestDisable() {
        return code == -3105;
    }

    public boolean isPayRisk() {
        return code == -3106;
    }

    public boolean isGoodsPlatformError() {
        return code == -3107;
    }

    public boolean isAi() {
        return code == -3108;
    }

    public boolean isPhoneNoReg() {
        return code == -3109;
    }
}
