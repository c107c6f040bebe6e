package com.landaRen.sdk.platform.module.login.localphone

/** The values that the one-key login's traces carry: where its page was opened from, and why it was left. */
object LocalPhoneConstants {
    /** The intent extra that names where the one-key page was opened from. */
    const val ONEKER_VIEW_SOURCE = "oneker_view_source"

    // Sources: the entry button (on a listed special device or not), any other way, and a failed number fetch.
    const val BUTTON = "button"
    const val BUTTON_BLACK = "button_black"
    const val OTHER = "other"
    const val NO_LIST = "no_list"
    const val BLACK_LIST = "black_list"

    // Reasons for leaving the page: another way of logging in, or closed.
    const val CHANGE = "change"
    const val CANCEL = "cancel"
}
