/*
 * Pairs an action and id with captcha data taken from a CreateMMTEntity.MMTData.
 */
package com.landaRen.sdk.platform.entity

import org.json.JSONObject

data class PreVerifyEntity(val action: String,
                           val id: String,
                           val geetest: CreateMMTEntity.MMTData) {

    /**
     * Copies only the challenge, gt and success values into a new object, leaving action and id
     * out.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("challenge", geetest.challenge)
            put("gt", geetest.gt)
            put("success", geetest.success)
        }
    }
}
