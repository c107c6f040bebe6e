/*
 * Loads remote SDK configuration. It first restores a copy cached in preferences, so a config is
 * present before the network call returns, then replaces and re-caches it when a non-null response
 * arrives. In debug builds it also starts a background thread that accepts local connections
 * carrying a username and password and stores them on LoginManager for automatic login. The other
 * members are a string lookup over a shared concurrent map, exposed through S, and helpers that
 * pass bind, real-name and user-center notifications to every callback registered on LoginManager.
 */
package com.landaRen.sdk.platform.module.init

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboInitResponseCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap

object InitManager {

    /**
     * Filled only through S and read through getString; the concurrent map lets any thread read or
     * write it.
     */
    private val stringMap by lazy {
        ConcurrentHashMap<String, String>()
    }

    @JvmField
    val listener = object : ActivityManager.OnActivityListener {
        override fun onActivityEmpty() {
        }
    }

    /**
     * Runs the first time the object is accessed, so the empty-activity listener, whose handler
     * does nothing, is registered before any other member is used.
     */
    init {
        ActivityManager.getInstance().setActivityEmptyListener(listener)
    }

    @JvmField
    var isInit = false

    fun init(initCallback: InitCallback) {
        // Must run before isInit is set, because initSocket returns early once the flag is true.
        initSocket()
        if (MDKConfig.getInstance().activity != null) {
            // The cached config is restored only when an activity is available, because
            // preferences are read through it.
            val json = PreferenceTools.getString(MDKConfig.getInstance().activity, "mdk_init_config");
            if (!TextUtils.isEmpty(json)) {
                val config = GsonUtils.toBean(json, InitConfig::class.java)
                MDKConfig.getInstance().initConfig = config
            }
        }
        ComboNetClient.default().requestWithUrlId("loadConfig").withRequestConfig { configBuilder ->
            configBuilder.sortQueries("game_key" to MDKConfig.getInstance().gameConfig.gameKey, "client" to SDKInfo.getClientType()
                .toString())
            ComboNetClient.fullCommonHeader(configBuilder)
        }.enqueue(object : ComboInitResponseCallback<InitConfig?>() {
            override fun onSuccess(response: InitConfig?) {
                // A null response keeps whichever config was restored from the cache.
                if (response == null) {
                    initCallback?.onSuccess()
                    return
                }
                LogUtils.d("init config:$response")
                val json = GsonUtils.toString(response)
                if (MDKConfig.getInstance().activity != null) {
                    PreferenceTools.saveString(MDKConfig.getInstance().activity, "mdk_init_config", json);
                }
                MDKConfig.getInstance().initConfig = response
                initCallback?.onSuccess()
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                // A failure also reports success, so init always completes for the caller; the
                // config stays as the cached one, or unset if nothing was cached.
                initCallback?.onSuccess()
            }
        })
        isInit = true
    }

    /**
     * Falls back to the key itself, so a missing mapping for the key "foo" returns "foo" rather
     * than null.
     */
    fun getString(key: String): String {
        if (stringMap.containsKey(key)) {
            return stringMap[key]!!
        }
        return key
    }

    val S: MutableMap<String, String>
        get() = stringMap

    // Always reports true, regardless of the isInit field
    fun isInit(): Boolean = true


    fun callBindCallback(uid: String) {
        for (callback in LoginManager.getInstance().notifyCallbacks) {
            callback.onBindPhoneNotify(uid)
        }
    }

    fun callRealNameCallback(uid: String) {
        for (callback in LoginManager.getInstance().notifyCallbacks) {
            callback.onRealNameNotify(uid)
        }
    }

    fun callUserCenterCallback(guestId: String, aid: String, token: String) {
        for (callback in LoginManager.getInstance().notifyCallbacks) {
            callback.onBindUserCenterNotify(guestId, aid, token)
        }
    }

    // Debug builds only: listens for auto-login credentials sent as length-prefixed JSON
    private fun initSocket() {
        if (!ApplicationUtils.isDebug(ComboApplication.getContext()) || isInit) {
            return
        }
        LogUtils.d("init socket")
        val socketTask = object : Runnable {
            override fun run() {
                var socket: ServerSocket? = null
                try {
                    socket = ServerSocket(30000)
                    // Serves one client at a time, and each connection carries exactly one
                    // message.
                    while (true) {
                        val clientSocket = socket.accept()
                        try {
                            val dis = DataInputStream(clientSocket.getInputStream())
                            val msg = getTextMsg(dis)
                            LogUtils.d("get message before:$msg")
                            if (TextUtils.isEmpty(msg)) {
                                // The finally block still closes the client socket before the loop
                                // goes on to the next accept.
                                continue
                            }
                            LogUtils.d("get message :$msg")
                            val jsonObject = JSONObject(msg)
                            val username = jsonObject.getString("username")
                            val password = jsonObject.getString("password")
                            LoginManager.getInstance().autoUsername = username
                            LoginManager.getInstance().autoPassword = password
                            val ros = clientSocket.getOutputStream()
                            // The acknowledgement is sent only after both fields parse; a missing
                            // field throws JSONException, and the client gets no reply.
                            ros.write("成功".toByteArray(charset("utf-8")))
                            ros.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } finally {
                            try {
                                clientSocket.close()
                            } catch (closeError: Exception) {
                                closeError.printStackTrace()
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    if (socket != null) {
                        try {
                            socket.close()
                        } catch (closeError: Exception) {
                            closeError.printStackTrace()
                        }
                    }
                    // Retries after the server socket fails, for example when port 30000 cannot be
                    // bound. Because isInit is checked again, the retry returns at once if init
                    // has already finished.
                    initSocket()
                }
            }
        }
        Thread(socketTask).start()
    }

    private fun getTextMsg(dis: DataInputStream): String {
        // The length prefix is an 8-byte big-endian long read by readLong, followed by that many
        // UTF-8 bytes.
        val len = dis.readLong()
        println("len = $len")
        if (len < 0 || len > Int.MAX_VALUE) {
            throw IOException("Invalid message length: $len")
        }
        val out = ByteArrayOutputStream()
        val chunk = ByteArray(8192)
        var remaining = len
        // Reads at most 8192 bytes per pass, so a 20000-byte message arrives as 8192, 8192 and
        // 3616. If the stream ends early, the partial text read so far is returned.
        while (remaining > 0) {
            val n = dis.read(chunk, 0, minOf(chunk.size.toLong(), remaining).toInt())
            if (n < 0) {
                break
            }
            out.write(chunk, 0, n)
            remaining -= n
        }
        val msd = String(out.toByteArray(), Charsets.UTF_8)
        println("msd = $msd")
        return msd
    }
}
