/*
 * Holds two lazily built OkHttp clients and one helper that runs a call on the RxJava io scheduler
 * with retries. A non-2xx response is thrown as ServerException, closed, and retried. Once the
 * retries run out, that last response is still handed to onSuccess, so the success callback sees
 * both good and bad responses and must check isSuccessful itself. Other errors, such as IO
 * failures, are retried the same way and end in onFailed. Neither callback is moved off the io
 * thread.
 */
package com.landaren.sdk.runemark.internal.network

import com.landaren.sdk.runemark.internal.kibana.KibanaTrack
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

object NetRequestClient {

    //20s 超时, 不重试
    val genMarkClient by lazy {
        // Built once on first access, so an interceptor registered in KibanaTrack after that point
        // is never added.
        OkHttpClient.Builder()
            .callTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .also { build ->
                KibanaTrack.getNetReportInterceptor()?.let { interceptor ->
                    build.addInterceptor(interceptor)
                }
            }.build()
    }

    //5s 连接超时, 不重试
    val downloadClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    fun requestNetWithRetry(
        okhttpCall:Call,
        onFailed:(message:String)->Unit,
        onSuccess:(response:Response)->Unit,
    ) {
        // No observeOn follows, so onSuccess and onFailed run on an io scheduler thread.
        Observable.create<Response> { emitter ->
            val response = okhttpCall.clone().execute()
            if (response.isSuccessful) {
                emitter.onNext(response)
            } else {
                // Throwing inside create turns the bad response into an error that retry can see.
                throw ServerException(response)
            }
        }.subscribeOn(Schedulers.io())
            .retry(3) { e ->
                (e as? ServerException)?.response?.close()
                true
            }
            .subscribe(object : Observer<Response> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Response) {
                    onSuccess(t)
                }

                override fun onError(e: Throwable) {
                    when(e) {
                        is ServerException -> {
                            // Only the final ServerException gets here, because earlier ones were
                            // retried. Its response is still open and is passed on as a normal
                            // result.
                            onSuccess(e.response)
                        }
                        else -> {
                            onFailed(e.message?:"observer onError without message")
                        }
                    }
                }

                override fun onComplete() {
                }
            })
    }
}
