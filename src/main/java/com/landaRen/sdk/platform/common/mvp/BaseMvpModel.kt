package com.landaRen.sdk.platform.common.mvp

/** A presenter's data source (the account API calls of ApiContract). */
interface BaseMvpModel
