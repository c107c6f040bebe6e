package com.landaren.combo.account.goods.h5log

import com.torvinor.framework.utils.ComboLog

/** The pay module's report of goods platform events, written to the framework's log. */
object GoodsPlatH5Report {

    fun payModuleKibanaReport(event: String, fields: Map<String, String?>) {
        ComboLog.d("pay module report $event ${fields.filterValues { it != null }}")
    }
}
