package com.landaren.sdk.runemark.constant

/**
 * RuneMarker 加载水印状态码
 */
object RuneMarkStateCode {

    /**
     * Every code is BASE minus its step number, running from -10001 to -10015.
     */
    private const val BASE = -10000

    const val RUNE_MARK_PARSE_TOKEN_ERROR = -10001

    /**
     * 第一步，解析 token 后请求服务端获取 runeMark 真实资源地址失败
     */
    const val RUNE_MARK_GEN_URL_NET_CONNECT_ERROR = -10002

    /**
     * 第一步，解析 token 后请求服务端获取 runeMark 真实资源地址失败
     */
    const val RUNE_MARK_GEN_URL_SERVER_ERROR = -10003

    /**
     * 第一步，解析 token 后请求服务端获取 runeMark 真实资源地址失败
     */
    const val RUNE_MARK_GEN_URL_SERVER_RESPONSE_NULL = -10004

    /**
     * 第一步，解析 token 后请求服务端获取 runeMark 真实资源地址失败
     */
    const val RUNE_MARK_GEN_URL_SERVER_RESPONSE_REQUEST_ERROR= -10005

    /**
     * 第一步，解析 token 后请求服务端获取 runeMark 真实资源地址失败
     */
    const val RUNE_MARK_GEN_URL_SERVER_RESPONSE_RUNE_MARK_CLOSE = -10006

    /**
     * 第一步，解析 token 后请求服务端获取 runeMark 真实资源地址失败
     */
    const val RUNE_MARK_GEN_URL_SERVER_RESPONSE_URL_NULL = -10007

    /**
     * Codes -10002 to -10008 cover fetching the resource address. -10009 to -10012 cover
     * downloading and decoding the image. -10013 to -10015 belong to the special-ratio request.
     */
    const val RUNE_MARK_GEN_URL_PARSE_SERVER_RESPONSE_ERROR = -10008

    const val RUNE_MARK_DOWNLOAD_NET_CONNECT_ERROR = -10009

    const val RUNE_MARK_DOWNLOAD_SERVER_ERROR = -10010

    const val RUNE_MARK_DOWNLOAD_BYTE_STEAM_NULL = -10011

    const val RUNE_MARK_DECODE_STEAM_ERROR = -10012

    const val RUNE_MARK_SPECIAL_RATIO_REQUEST_TIMEOUT = -10013

    const val RUNE_MARK_SPECIAL_RATIO_REQUEST_UNKNOWN = -10014

    const val RUNE_MARK_SPECIAL_RATIO_ILLEGAL_WIDTH_OR_HEIGHT = -10015

}
