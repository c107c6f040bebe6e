package com.landaren.sdk.runemark

import android.app.Activity
import android.view.Window
import com.landaren.sdk.runemark.constant.RuneMarkEnv
import com.landaren.sdk.runemark.constant.RuneMarkTokenType
import com.landaren.sdk.runemark.internal.RuneMarkConfig

object RuneMark {

    /**
     * 初始化方法, runeMark业务线信息接入
     * @param appId runeMark业务线Id
     * @param env Rune服务端环境
     */
    fun init(appId: String, env: RuneMarkEnv = RuneMarkEnv.PROD) {
        // env falls back to PROD when omitted.
        RuneMarkConfig.initRuneMark(appId = appId, env = env)
    }

    /**
     * 加载/刷新 RuneMark
     * @param activity 所在页面
     * @param content RuneMark内容
     * @param tokenInfo 当前玩家Token, 使用JSON字符串
     * @param tokenType tokenInfo 里 token 的类型
     * @param refreshCallback 加载/刷新完后回调
     */
    fun refreshRuneMark(
        activity: Activity,
        content: String,
        tokenInfo: String,
        tokenType: RuneMarkTokenType,
        refreshCallback: RefreshCallback,
    ) {
        // Nothing is returned; the outcome reaches the caller only through refreshCallback.
        RuneMarkConfig.requestRuneMark(
            activity,
            content,
            tokenInfo,
            tokenType,
            refreshCallback
        )
    }

    /**
     * 请求特定宽高比的水印图
     * @param specialRatioWidth 指定宽高比的宽度
     * @param specialRatioHeight 指定宽高比的高度
     * @param content RuneMark内容
     * @param tokenInfo 当前玩家Token, 使用JSON字符串
     * @param tokenType tokenInfo 里 token 的类型
     * @param preload 是否需要预加载
     * @param requestTimeOut 请求超时时间
     * @param refreshCallback 加载/刷新完后回调
     */
    fun requestWatermarkWithSpecialRatio(
        specialRatioWidth: Int,
        specialRatioHeight: Int,
        content: String,
        tokenInfo: String,
        tokenType: RuneMarkTokenType,
        requestTimeOut: Int = 30,
        preload: Boolean = false,
        refreshCallback: RefreshCallback
    ) {
        // requestTimeOut and preload have defaults but sit before refreshCallback, so callers that
        // skip them must pass refreshCallback by name. requestTimeOut defaults to 30 and is
        // forwarded unchanged. preload defaults to false.
        RuneMarkConfig.requestSpecialRatioRuneMark(
            width = specialRatioWidth,
            height = specialRatioHeight,
            content = content,
            tokenInfo = tokenInfo,
            tokenType = tokenType,
            requestTimeOut = requestTimeOut,
            preload = preload,
            refreshCallback = refreshCallback
        )
    }

    /**
     * 添加需要覆盖 RuneMark 水印的 Window
     */
    fun addWindowNeedToCoverRuneMark(window: Window) {
        // Pair each window added here with a notifyWindowDestroy call for the same window once it
        // is destroyed.
        RuneMarkConfig.addWindowNeedToCoverRuneMark(window)
    }

    /**
     * 通知 Window 已被销毁
     */
    fun notifyWindowDestroy(window: Window) {
        RuneMarkConfig.notifyWindowDestroy(window)
    }

    /**
     * 清理 runeMark 图片缓存
     */
    fun clearCacheImage() {
        RuneMarkConfig.clearCacheImage()
    }
}
