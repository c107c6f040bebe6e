/*
 * Shows a NoPayWayLayout built from payWays and passes its clicks on to callback. payWays must be
 * set before the view is created, or the non-null assertion throws. setLocked has no effect until
 * mLayout exists.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.module.pay.view.NoPayWayLayout

/**
 * 显示 NoPayWayLayout 的界面
 */
class NoWayFragment : Fragment() {
    var payWays: IntArray? = null
    var mLayout: NoPayWayLayout? = null
    var callback: (Int) -> Unit = { }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Builds the layout with the application context rather than the activity.
        mLayout = NoPayWayLayout(activity!!.applicationContext, payWays!!)
        mLayout!!.payClick = { position -> callback(position) }
        return mLayout
    }


    fun setLocked(locked: Boolean){
        mLayout?.lockBtn(locked)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
