package com.torvinor.module.watermark

/**
 * The Unity bridge maps COMBO_WATER_MARK_CLIENT_CLOSE and -10006 alike to -2.
 */
object Const {
    //合法环境列表
    const val ENABLE_ENV_LIST = "enable_envs"

    //ASSET配置文件名称
    const val ASSET_CONFIG_NAME = "watermark_config.json"

    //APP ID key值
    const val APP_ID_KEY = "app_id"

    //ComboSDK水印SDK无法使用的错误码
    const val COMBO_WATER_MARK_CLIENT_CLOSE = -2
}
