package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity

/** The safety check's settings (mobile, email, ticket, entity): the same class as the face flow's. */
typealias VerifyConfig = ModifyVerifyActivity.VerifyConfig
