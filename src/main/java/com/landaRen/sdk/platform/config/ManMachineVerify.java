package com.landaRen.sdk.platform.config;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.support.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The human check before a guarded account API call: the server is asked about the call (its
 * path, action and who makes it) and answers the header that the call then carries; the server
 * decides whether it passes.
 */
public class ManMachineVerify {

    public interface MMVerifyCallback {
        void passed(String header);
    }

    public static void verify(Activity activity, String path, String action, String email, String mobile,
                              String account, MMVerifyCallback callback) {
        verify(path, action, email, mobile, account, callback);
    }

    public static void verify(String path, String action, String email, String mobile, String account,
                              MMVerifyCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("path", path);
        params.put("action", action);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("account", account);
        AccountService.INSTANCE.riskyCheck(params).subscribe(data -> {
            JsonElement header = data.get("header");
            callback.passed(header == null ? "" : header.getAsString());
        }, throwable -> {
            LogUtils.w(throwable);
            callback.passed("");
        });
    }
}
