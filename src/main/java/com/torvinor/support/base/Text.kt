package com.torvinor.support.base

/** The SDK's text sizes, in design pixels (ScreenUtils.getDesignPx scales them to the screen). */
object Text {
    val SIZE_20 = 20
    val SIZE_22 = 22
    val SIZE_24 = 24
    val SIZE_28 = 28
    val SIZE_32 = 32
}
