/*
 * Caps the list's height at maxHeight by replacing the parent's height spec with AT_MOST
 * maxHeight, while the width measures normally.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView(context: Context, private val maxHeight: Int) :
    RecyclerView(context) {

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }
}
