/*
 * Turns a mark request into a bitmap in two network steps. First it POSTs the size and content to
 * the genMark endpoint of the configured host, with the token JSON sent as headers. Then it
 * downloads the image at the URL in the reply and decodes it. Each failure point reports its own
 * negative code through RemoteCallBack and stops there. Both steps go through NetRequestClient, so
 * every callback arrives on a background thread.
 */
package com.landaren.sdk.runemark.internal.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.landaren.sdk.runemark.constant.RuneMarkTokenType
import com.landaren.sdk.runemark.internal.RuneMarkConfig
import com.landaren.sdk.runemark.internal.network.NetRequestClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

object RemoteRepository {

    private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()

    fun requestMarkUrl(width:Int,
                       height:Int,
                       content: String,
                       tokenInfo: String,
                       tokenType: RuneMarkTokenType,
                       remoteCallBack: RemoteCallBack) {
        // Rejects a zero or negative size before any network use, for example width 0 and height
        // 720 gives -10015.
        if (width <= 0 || height <= 0) {
            remoteCallBack.requestFailed("special ratio request illegal ratio $width|$height", -10015)
            return
        }
        //token 转为 http header字段
        var unifyToken: String
        // Flattens the token object into "key=value" pairs joined by ";", for example
        // {"uid":"7","t":"ab"} becomes "uid=7;t=ab". An empty object gives an empty header value.
        // Text that is not a JSON object fails with -10001.
        try {
            val parserToken = JSONObject(tokenInfo)
            val keys = parserToken.keys()
            unifyToken = ""
            while (keys.hasNext()) {
                val key = keys.next()
                unifyToken += "$key=" + parserToken[key] + ";"
            }
            // Each pair is written with a trailing ";", so the last one is stripped here.
            unifyToken = unifyToken.removeSuffix(";")
        } catch (e: JSONException) {
            Log.e("RuneMarkSDK", "parse token error:" + e.message)
            e.printStackTrace()
            remoteCallBack.requestFailed("parse token error", -10001)
            return
        }

        val requestBodyParam = JSONObject().also { json ->
            json.put("app_id", RuneMarkConfig.runeMarkAppId)
            json.put("content", content)
            json.put("height", height)
            json.put("width", width)
        }

        val requestBody = requestBodyParam.toString().toRequestBody(MEDIA_TYPE_JSON)
        // The token type is sent as its numeric typeValue, and the path is appended to envHost,
        // which carries no trailing slash.
        val httpRequest = Request.Builder()
            .addHeader("x-rpc-unify_token", unifyToken)
            .addHeader("x-rpc-unify_token_type", "${tokenType.typeValue}")
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .url("${RuneMarkConfig.runeMarkInnerEnv.envHost}/sdk_global/marker/api/genMark")
            .post(requestBody)
            .build()
        NetRequestClient.requestNetWithRetry(
            NetRequestClient.genMarkClient.newCall(httpRequest),
            onFailed = { message ->
                Log.e("RuneMarkSDK", "gen url error:$message")
                remoteCallBack.requestFailed("gen url net connect error message", -10002)
            }, onSuccess = { response ->
                Log.i("RuneMarkSDK", "gen url response code=${response.code} message=${response.message}")
                if (!response.isSuccessful) {
                    response.close()
                    remoteCallBack.requestFailed("gen url server error code=${response.code} message=${response.message}",-10003)
                    return@requestNetWithRetry
                }
                val responseText = response.body?.string()
                if (responseText.isNullOrEmpty()) {
                    remoteCallBack.requestFailed("gen url server response null", -10004)
                    return@requestNetWithRetry
                }
                try {
                    JSONObject(responseText).also { responseJson ->
                        val retCode = responseJson.optInt("retcode")
                        val message = responseJson.optString("message")
                        if (retCode != 0) {
                            when(retCode) {
                                -4002 -> {
                                    remoteCallBack.requestFailed("gen url server response rune mark close code=$retCode message=$message", -10006)
                                }
                                else -> {
                                    remoteCallBack.requestFailed("gen url server response request error code=$retCode message=$message",-10005)
                                }
                            }
                            return@requestNetWithRetry
                        }
                        val dataJson = responseJson.optJSONObject("data")
                        val url = dataJson?.optString("url")
                        if (url.isNullOrEmpty()) {
                            remoteCallBack.requestFailed("gen url server response url null",-10007)
                            return@requestNetWithRetry
                        }
                        // The download starts from inside the genMark callback, so the two
                        // requests always run one after the other.
                        downloadRuneMark(url, remoteCallBack)
                    }
                } catch (e:JSONException) {
                    Log.e("RuneMarkSDK", "gen url parse server response error:${e.message}")
                    e.printStackTrace()
                    remoteCallBack.requestFailed("gen url parse server response error",-10008)
                }
            })
    }

    /**
     * Fetches the image with the download client, which has a 5s connect timeout instead of the
     * 20s total call timeout, and decodes it into a Bitmap.
     */
    private fun downloadRuneMark(imageUrl:String, remoteCallBack: RemoteCallBack) {
        val httpRequest = Request.Builder()
            .url(imageUrl)
            .build()
        NetRequestClient.requestNetWithRetry(NetRequestClient.downloadClient.newCall(httpRequest),
            onFailed = { message ->
                Log.e("RuneMarkSDK", "download rune mark net connect error:"+message)
                remoteCallBack.requestFailed("download rune mark net connect error $message", -10009)
            }, onSuccess = { response ->
                Log.i("RuneMarkSDK", "download rune mark response code=${response.code} message=${response.message}")
                if (!response.isSuccessful) {
                    response.close()
                    remoteCallBack.requestFailed("download rune mark server error code=${response.code} message=${response.message}",-10010)
                    return@requestNetWithRetry
                }
                val stream = response.body?.byteStream()
                if (stream == null) {
                    remoteCallBack.requestFailed("download rune mark byteStream null",-10011)
                    return@requestNetWithRetry
                }
                try {
                    // decodeStream returns null for data it cannot decode. Assigning that to the
                    // non-null Bitmap type throws a NullPointerException, which the catch below
                    // reports as -10012.
                    val bitmap: Bitmap = BitmapFactory.decodeStream(stream)
                    // Closing the byte stream releases the response body after a successful
                    // decode.
                    stream.close()
                    remoteCallBack.requestSuccess(bitmap)
                } catch (e:Exception){
                    // On a decode failure the whole response is closed so its connection is
                    // released.
                    response.close()
                    remoteCallBack.requestFailed("download rune mark decodeStream error:${e.message}", -10012)
                    e.printStackTrace()
                }
            })
    }

}
