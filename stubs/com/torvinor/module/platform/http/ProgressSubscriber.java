/*
 * Stand-in for the game-side framework's rx 1 subscriber: ProgressSubscriber is a SimpleSubscriber
 * that shows a loading dialog with getNoticeText over the current Activity from its start until
 * the request completes or fails.
 */
package com.torvinor.module.platform.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.landaRen.support.utils.LogUtils;
import com.torvinor.openapi.ComboApplication;

@SuppressWarnings("deprecation")
public abstract class ProgressSubscriber<T> extends SimpleSubscriber<T> {

    private ProgressDialog dialog;

    /** The loading dialog's text. */
    public String getNoticeText() {
        return null;
    }

    @Override
    public void onStart() {
        onMain(() -> {
            try {
                Activity activity = ComboApplication.getCurrentActivity();
                if (!activity.isFinishing() && !isUnsubscribed()) {
                    dialog = ProgressDialog.show(activity, null, getNoticeText(), true, false);
                }
            } catch (RuntimeException e) {
                LogUtils.w(e);
            }
        });
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        super.onError(e);
    }

    public void dismissDialog() {
        onMain(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                    LogUtils.w(e);
                }
            }
            dialog = null;
        });
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
