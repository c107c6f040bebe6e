/*
 * Holds the SDK's global watermark state: the app id and environment set by initRuneMark, plus two
 * bitmap caches. One cache is for full-screen requests and one for requests of a given width and
 * height, each keyed by a string built from size, content, token and token type. requestRuneMark
 * fetches through RemoteRepository at the current screen size, records the display rotation, and
 * pushes the result to every registered window. requestSpecialRatioRuneMark wraps the same fetch
 * in an RxJava Observable so that an older request can be disposed and a timeout applied.
 * Registered windows each get a full-size ImageView, which coverRuneMark redraws on the main
 * thread, rotated when the display has turned since the request.
 */
package com.landaren.sdk.runemark.internal

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import com.landaren.sdk.runemark.RefreshCallback
import com.landaren.sdk.runemark.constant.RuneMarkEnv
import com.landaren.sdk.runemark.constant.RuneMarkTokenType
import com.landaren.sdk.runemark.internal.constant.RuneMarkInnerEnv
import com.landaren.sdk.runemark.internal.entry.RxException
import com.landaren.sdk.runemark.internal.kibana.KibanaTrack
import com.landaren.sdk.runemark.internal.repository.RemoteCallBack
import com.landaren.sdk.runemark.internal.repository.RemoteRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object RuneMarkConfig {

    var runeMarkAppId: String = ""
        private set

    /**
     * Derived from the public RuneMarkEnv by matching constant names, so both enums must keep the
     * same names.
     */
    var runeMarkInnerEnv: RuneMarkInnerEnv = RuneMarkInnerEnv.PROD
        private set

    /**
     * Created on first use; overlay view work is posted through it so it runs on the main thread.
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Last full-screen bitmap, returned directly on a cache hit and drawn at once onto windows
     * registered later.
     */
    internal var lastBitmap: Bitmap? = null

    /**
     * Cache key for lastBitmap, set as soon as a new request starts, so a matching key with a null
     * bitmap means the fetch is pending or failed and a new request is sent.
     */
    internal var lastBitmapRequestParma: String = ""

    // 请求时窗口所在屏幕方向
    private var windowsOrientationWhenRequest = 0

    /**
     * Separate cache for requestSpecialRatioRuneMark, emptied when a special request matches the
     * full-screen key so the same image is not held twice.
     */
    internal var lastSpecialRatioBitmap: Bitmap? = null

    internal var lastSpecialRatioBitmapRequestParma: String = ""

    /**
     * Handle of the newest special-ratio subscription, disposed when a newer one starts.
     */
    private var specialRatioBitmapRequestDisposable: Disposable? = null

    /**
     * Windows registered for an overlay, mapped to the ImageView added to them; entries stay until
     * notifyWindowDestroy removes them.
     */
    private val windowImageMap = mutableMapOf<Window, ImageView?>()


    /**
     * 初始化配置
     */
    fun initRuneMark(appId: String, env: RuneMarkEnv = RuneMarkEnv.PROD) {
        runeMarkAppId = appId
        // Enum.valueOf throws IllegalArgumentException if RuneMarkInnerEnv has no constant with
        // the same name.
        runeMarkInnerEnv = RuneMarkInnerEnv.valueOf(env.name)
    }

    /**
     * 请求防录屏文件
     */
    fun requestRuneMark(
        activity: Activity,
        content: String,
        tokenInfo: String,
        tokenType: RuneMarkTokenType,
        refreshCallback: RefreshCallback
    ) {
        val screenSize = getScreenSize(activity.window)
        // Stored so coverRuneMark can later rotate the bitmap by the difference from this
        // rotation.
        windowsOrientationWhenRequest = getScreenRotation(activity.window)
        // For example, a 1080 by 2400 screen with content abc and token t gives 1080-2400-abc-t-
        // followed by the token type name.
        val requestParam = "${screenSize.width}-${screenSize.height}-$content-$tokenInfo-${tokenType.name}"
        // 参数相同且有图 直接返回
        if (requestParam == lastBitmapRequestParma) {
            Log.i("RuneMarkSDK", "requestRuneMark params equal")
            lastBitmap?.let {
                Log.i("RuneMarkSDK", "requestRuneMark params equal lastBitmap not null")
                refreshCallback.refreshSuccess(it)
                return
            }
        } else {
            // A new key drops the old bitmap at once, so a bitmap for other params is never
            // returned.
            lastBitmapRequestParma = requestParam
            lastBitmap = null
        }
        RemoteRepository.requestMarkUrl(
            screenSize.width,
            screenSize.height,
            content,
            tokenInfo,
            tokenType,
            object : RemoteCallBack {
                override fun requestSuccess(bitmap: Bitmap) {
                    refreshCallback.refreshSuccess(bitmap)
                    // Every registered window is redrawn with the new bitmap before it is cached
                    // as lastBitmap.
                    notifyBitmapChange(bitmap)
                    lastBitmap = bitmap
                }

                override fun requestFailed(message: String, code: Int) {
                    // 防录屏被关闭
                    if (code == -10006) {
                        // Clears every overlay and both caches, so the next request of either kind
                        // goes to the network.
                        notifyBitmapChange(null)
                        lastBitmap = null
                        lastBitmapRequestParma = ""
                        lastSpecialRatioBitmap = null
                        lastSpecialRatioBitmapRequestParma = ""
                    }
                    // Other codes leave the key set with a null bitmap, so an identical later call
                    // asks again.
                    refreshCallback.refreshFailed(message, code)
                }
            })
    }

    /**
     * 请求特殊比例的防录屏样式
     */
    fun requestSpecialRatioRuneMark(
        width: Int,
        height: Int,
        content: String,
        tokenInfo: String,
        tokenType: RuneMarkTokenType,
        requestTimeOut: Int,
        preload: Boolean = false,
        refreshCallback: RefreshCallback,
    ) {
        // Built the same way as in requestRuneMark, so a request whose width and height equal the
        // screen size matches the full-screen cache.
        val requestParam = "$width-$height-$content-$tokenInfo-${tokenType.name}"
        if (requestParam == lastBitmapRequestParma) {
            // A preload with the full-screen key returns with no callback at all, even when
            // lastBitmap is still null.
            if (preload) {
                return
            }
            // On a hit the special cache is emptied and the full-screen bitmap is returned
            // instead.
            lastBitmap?.let {
                Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark special ratio param equals window ratio param clear cache and return")
                lastSpecialRatioBitmap = null
                lastSpecialRatioBitmapRequestParma = ""
                refreshCallback.refreshSuccess(it)
                return
            }
        }
        // 参数相同 且有图 直接回调
        if (requestParam == lastSpecialRatioBitmapRequestParma) {
            Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark params equal")
            lastSpecialRatioBitmap?.let {
                Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark params equal lastBitmap not null")
                refreshCallback.refreshSuccess(it)
                return
            }
        } else {
            lastSpecialRatioBitmapRequestParma = requestParam
            lastSpecialRatioBitmap = null
        }
        // 之前的请求没回来 finish 掉
        if (specialRatioBitmapRequestDisposable != null && !specialRatioBitmapRequestDisposable!!.isDisposed) {
            Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark previous request not finish force finish")
            specialRatioBitmapRequestDisposable?.dispose()
        }
        // 发起请求并实现回调
        var mSpecialRatioBitmapRequestObservable =
            Observable.create<Bitmap> { emitter ->
                RemoteRepository.requestMarkUrl(width, height, content, tokenInfo, tokenType,
                    object : RemoteCallBack {
                        override fun requestSuccess(bitmap: Bitmap) {
                            emitter.onNext(bitmap)
                            emitter.onComplete()
                        }

                        override fun requestFailed(message: String, code: Int) {
                            if (!emitter.isDisposed)
                                emitter.onError(RxException(code, message))
                        }

                    })
            }.subscribeOn(Schedulers.io())
        // 是否设置超时
        if (requestTimeOut > 0) {
            // requestTimeOut is in seconds: with 3, no bitmap within 3 seconds makes timeout emit
            // a TimeoutException, handled below; zero or negative adds no timeout.
            mSpecialRatioBitmapRequestObservable =
                mSpecialRatioBitmapRequestObservable.timeout(requestTimeOut.toLong(), TimeUnit.SECONDS)
        }
        // 订阅
        specialRatioBitmapRequestDisposable = mSpecialRatioBitmapRequestObservable
            .subscribe({
                Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark special ratio request success")
                lastSpecialRatioBitmap = it
                refreshCallback.refreshSuccess(it)
            }, {
                Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark special ratio request error")
                // Errors fall into three cases: a timeout reported as -10013, an RxException
                // passing its own code and message, and anything else reported as -10014.
                if (it is TimeoutException) {
                    // 超时
                    refreshCallback.refreshFailed("requestSpecialRatioRuneMark special ratio request time out", -10013)
                } else if (it is RxException) {
                    // 请求错误
                    if (it.code == -10006) {
                        Log.i("RuneMarkSDK", "requestSpecialRatioRuneMark special ratio request error response rune mark close")
                        notifyBitmapChange(null)
                        lastBitmap = null
                        lastBitmapRequestParma = ""
                        lastSpecialRatioBitmap = null
                        lastSpecialRatioBitmapRequestParma = ""
                    }
                    refreshCallback.refreshFailed(it.rxMessage, it.code)
                } else {
                    // 未知错误
                    Log.w("RuneMarkSDK", "requestSpecialRatioRuneMark special ratio request error unknown exception")
                    refreshCallback.refreshFailed(it.message
                        ?: "special ratio request unknown exception", -10014)
                }
            })
    }


    /**
     * Same reset as the -10006 failure path, with no callback.
     */
    fun clearCacheImage() {
        notifyBitmapChange(null)
        lastBitmap = null
        lastBitmapRequestParma = ""
        lastSpecialRatioBitmap = null
        lastSpecialRatioBitmapRequestParma = ""
    }

    //region wind rune mark observe

    fun addWindowNeedToCoverRuneMark(window: Window) {
        // The map check and insert both run inside the posted block on the main thread, so two
        // quick calls for one window still add only one view.
        uiHandler.post {
            if (!windowImageMap.containsKey(window)) {
                val mImageView = ImageView(window.context)
                mImageView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // The view is attached only when the decor view is a FrameLayout, but the window
                // goes into the map either way.
                window.decorView.let { decorView ->
                    (decorView as? FrameLayout)?.addView(mImageView)
                }
                windowImageMap[window] = mImageView
                // 注册窗口需要 绘制水印 则请求时当前处于 注册state， 滞后添加 imageView，此时绘制一次
                lastBitmap?.apply {
                    coverRuneMark(window, this)
                }
            } else {
                Log.w("RuneMarkSDK", "add window cover rune mark duplicate")
            }
        }
    }

    /**
     * Only removes the map entry; the ImageView added earlier is not detached here, and this runs
     * on the caller's thread, not through uiHandler.
     */
    fun notifyWindowDestroy(window: Window) {
        if (windowImageMap.containsKey(window)) {
            windowImageMap.remove(window)
        } else {
            Log.w("RuneMarkSDK", "remove window cover rune mark not contains")
        }
    }

    /**
     * Each window gets its own posted redraw; passing null clears every overlay.
     */
    internal fun notifyBitmapChange(bitmap: Bitmap?) {
        windowImageMap.keys.forEach {
            coverRuneMark(it, bitmap)
        }
    }

    private fun coverRuneMark(window: Window, bitmap: Bitmap?) {
        uiHandler.post {
            if (bitmap != null) {
                try {
                    var create = BitmapDrawable(window.context.resources, bitmap)
                    //在当前屏幕旋转状态下 绘制旋转后的bitmap
                    val rotateNum = getScreenRotation(window) - windowsOrientationWhenRequest
                    if (rotateNum != 0) {
                        val matrix = Matrix().apply {
                            setRotate(rotateNum * 90f)
                        }
                        // The rotated copy is a new bitmap and the cached one stays unrotated, so
                        // each redraw rotates again from the request orientation.
                        val bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                        create = BitmapDrawable(window.context.resources, bitmapNew)
                    }
                    // If the window was removed before this posted block runs, the lookup is null
                    // and nothing is drawn.
                    windowImageMap[window]?.setImageDrawable(create)
                } catch (e: IOException) {
                    Log.w("RuneMarkSDK", "coverRuneMark exception")
                    e.printStackTrace()
                }
            } else {
                windowImageMap[window]?.setImageDrawable(null)
            }
        }
    }

    //endregion wind rune mark observe

    //region screen ext
    private fun getScreenSize(window: Window): Size {
        var physicsWidth = 0
        var physicsHeight= 0

        // When defaultDisplay is null the system Resources metrics are used instead.
        val defaultDisplay = window.windowManager.defaultDisplay
        val displayMetrics: DisplayMetrics = defaultDisplay?.run {
            DisplayMetrics().also {
                defaultDisplay.getRealMetrics(it)
            }
        } ?: Resources.getSystem().displayMetrics

        // 获取物理宽、高
        try {
            // These fields are read by reflection, and any failure only logs, leaving both values
            // at 0.
            val mClass: Class<DisplayMetrics> = displayMetrics.javaClass
            val xPixels: Field = mClass.getField("noncompatWidthPixels")
            physicsWidth = xPixels.get(displayMetrics) as Int
            val yPixels: Field = mClass.getField("noncompatHeightPixels")
            physicsHeight = yPixels.get(displayMetrics) as Int
        } catch (t: Throwable) {
            Log.w("RuneMarkSDK", "get physics screen size error:$t")
        }
        // Both size pairs are recorded before the fallback, so a 0 from failed reflection is
        // recorded as is.
        KibanaTrack.kibanaRecord(physicsWidth, physicsHeight, displayMetrics.widthPixels, displayMetrics.heightPixels)

        // If either reflected value is missing, both fall back to the metrics pair, so width and
        // height always come from one source.
        if (physicsWidth <= 0 || physicsHeight <= 0) {
            physicsWidth = displayMetrics.widthPixels
            physicsHeight = displayMetrics.heightPixels
        }
        return Size(physicsWidth, physicsHeight)
    }

    private fun getScreenRotation(window: Window): Int {
        // Gives one of the Surface rotation constants, 0 through 3, for the window manager's
        // default display.
        return window.windowManager.defaultDisplay.rotation
    }
    //endregion screen ext
}
