/*
 * Stand-in for the game-side framework's rx 1 subscriber: SimpleSubscriber hands each result to
 * call and shows an error as a toast: an APIException's message (or getAPIExceptionShow's text),
 * and a network failure's text.
 */
package com.torvinor.module.platform.http;

import android.text.TextUtils;

import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.net.rxadapter.HttpException;
import com.landaren.combo.support.ToastUtils;

import java.net.SocketTimeoutException;

import rx.Subscriber;

public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("request failed", e);
        if (e instanceof APIException) {
            if (isApiExceptionShow()) {
                String text = getAPIExceptionShow();
                showToast(TextUtils.isEmpty(text) ? ((APIException) e).getDescribe() : text);
            }
        } else if (e instanceof SocketTimeoutException || e instanceof HttpException) {
            showToast(MultiLangManager.getString("http_time_out"));
        } else {
            showToast(MultiLangManager.getString("http_unknow_host"));
        }
    }

    /** Whether an APIException is shown as a toast. */
    public boolean isApiExceptionShow() {
        return true;
    }

    /** The text shown for an APIException in place of its own message; null keeps the message. */
    public String getAPIExceptionShow() {
        return null;
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }
}
