/*
 * Hosts a PayWayLayout that lists the given pay ways and forwards the tapped position to callback.
 * Callers set payWays, payWayEntity and callback before the view is created. resetPayState needs
 * the lateinit mLayout that onCreateView builds.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.module.pay.view.PayWayLayout
import com.landaren.combo.support.ToastUtils

class DefaultWayFragment : Fragment() {

    var payWays: IntArray? = null
    var payWayEntity: CheckPayWayEntity = CheckPayWayEntity()
    var callback: (Int) -> Unit = { }

    lateinit var mLayout: PayWayLayout

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (activity == null) return null
        // A null or empty payWays both land here. The branch shows an error toast and finishes the
        // host activity instead of building the layout.
        if (payWays?.isEmpty() != false) {
            ToastUtils.show("数据异常，请稍后重试")
            activity!!.finish()
            return null
        }
        mLayout = PayWayLayout(activity!!, payWays!!, payWayEntity)
        mLayout.payClick = { position -> callback(position) }
        return mLayout
    }

    fun resetPayState() {
        mLayout.resetPayState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
