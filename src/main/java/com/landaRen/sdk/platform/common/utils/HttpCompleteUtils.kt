/*
 * Builds JSON OkHttp request bodies from a parameter map. It adds the game key, optionally adds a
 * signature computed over the map with the app key, merges the extra entries and serializes the
 * result with Gson. Every shorter overload ends in the three-argument complete.
 */
package com.landaRen.sdk.platform.common.utils

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpCompleteUtils {

    companion object {
        fun completeSign(params: MutableMap<*, *>): RequestBody {
            return complete(params, true)
        }

        fun completeNotSign(params: MutableMap<*, *>): RequestBody {
            return complete(params, false)
        }

        fun completeSign(
            params: MutableMap<*, *>,
            ext: MutableMap<*, *>
        ): RequestBody {
            return complete(params, ext, true)
        }


        fun complete(
            params: MutableMap<*, *>,
            ext: MutableMap<*, *>?,
            needSign: Boolean
        ): RequestBody {
            // The cast does not copy, so game_key, sign and the ext entries are written into the
            // caller's own map.
            @Suppress("UNCHECKED_CAST", "NAME_SHADOWING") val params = params as MutableMap<String, Any?>
            params.put("game_key", MDKConfig.getInstance().gameConfig.gameKey)
            if (needSign) {
                // The signature covers game_key but not the ext entries merged afterwards; an ext
                // entry with key "sign" would replace it.
                params.put("sign", Tools.sign(params, MDKConfig.getInstance().gameConfig.appKey))
            }
            ext?.let {
                for (entry in it.entries) {
                    // Every ext key must be a String, or this cast throws.
                    params.put(entry.key as String, entry.value)

                }
            }
            return GsonUtils.toString(params).toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
        }

        fun complete(params: MutableMap<*, *>, needSign: Boolean): RequestBody {
            return complete(params, null, needSign)
        }
    }

}
