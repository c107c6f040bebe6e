package com.landaRen.sdk.platform.common.view

import android.content.Context

/** A main style button with an image left of its text (setCompoundDrawables). */
class LeftImageButton(context: Context) : MainStyleButton(context)
