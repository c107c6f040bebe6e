/*
 * Runs an Android payment screen inside an SdkActivity. On construction it reads the order and
 * pay-way data from the Intent, sets a PayLayout as content and installs a DefaultWayFragment
 * whose selection callback asks the PayPresenter to create an order. The result methods update the
 * layout and store one deferred report in payCallBack instead of notifying PayManager at once.
 * onDestroy runs that stored report, or a cancel if none was set. onResume destroys the
 * presenter's WebView unless told to keep it, and runs a pending order check.
 */
package com.landaRen.sdk.platform.module.pay

import android.content.Intent
import android.graphics.Typeface
import android.os.Parcelable
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.pay.view.PayLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.info.SDKInfo

class PayActivity(
  sdkActivity: SdkActivity,
  intent: Intent
) : BaseMvpActivity<PayPresenter>(sdkActivity) {

  var isWeChatCallback = false
  /**
   * Consumed by the next onResume, which starts an order check and then clears it.
   */
  var needCheckOrder = false

  /**
   * When set, the next onResume keeps the presenter's WebView instead of destroying it
   */
  var skipWebViewDestroyDueToPayLimit = false

  var gamePayEntity: GamePayEntity
  lateinit var payWayEntity: CheckPayWayEntity
  lateinit var mLayout: PayLayout
  lateinit var defaultWayFragment: DefaultWayFragment
  /**
   * Holds the single pending result report; each result method overwrites it, so the last one set
   * before onDestroy is the one delivered.
   */
  private var payCallBack: (() -> Unit)? = null

  companion object {
    const val TAG_PAY_WAY = "tag_pay_way"
    const val ALI_PAY = 1
    const val WECHAT_PAY = 2
    const val HUA_BEI_PAY = 3
    const val FRAGMENT_ID = 1
  }

  init {

    MDKKibanaReport.payModuleKibanaReport(
      "pay_show_ui",
      mapOf("msg" to "open pay page")
    )

    // The pay extra must exist and be a GamePayEntity or construction throws; a missing
    // pay_way_entity falls back to an empty CheckPayWayEntity.
    gamePayEntity = intent.getParcelableExtra<Parcelable>("pay")!! as GamePayEntity
    payWayEntity = (intent.getParcelableExtra<Parcelable>("pay_way_entity")
      ?: CheckPayWayEntity()) as CheckPayWayEntity
    val payTypes = intent.getIntArrayExtra("pay_types")
    val priceTier = intent.getStringExtra("price_tier")

    MDKTracker.tracePay(0, 5)

    // The lambda reports a WeChat failure, which marks the layout failed and stores the failure
    // report.
    mLayout = PayLayout(sdkActivity, gamePayEntity.getAmountStr(), gamePayEntity.productName) {
      payFailed(WECHAT_PAY, "微信支付结果未知")
    }

    if (SDKInfo.isNap()) {
      mLayout.tvBack.setTypeface(mLayout.tvBack.typeface, Typeface.ITALIC)
    }

    sdkActivity.setContentView(mLayout)

    mLayout.setCloseOnClickListener {
    }
    mLayout.setBackOnClickListener {
      showCancelNotice()
    }

    val fm = sdkActivity.fragmentManager
    val ft = fm.beginTransaction()
    val fragment = fm.findFragmentByTag(TAG_PAY_WAY)
    // Reuses a DefaultWayFragment already registered under TAG_PAY_WAY, so the replace below does
    // not stack a second one; its fields are reassigned in both cases.
    defaultWayFragment = (if (fragment != null && fragment is DefaultWayFragment)
      fragment
    else
      DefaultWayFragment())
    defaultWayFragment.payWays = payTypes
    defaultWayFragment.payWayEntity = payWayEntity
    // it is the chosen pay type; only HUA_BEI_PAY sets the flag passed tenth to createOrder.
    defaultWayFragment.callback = {
      MDKTracker.tracePay(it, 6)
      mPresenter.createOrder(
        gamePayEntity.orderId,
        it,
        "CNY",
        gamePayEntity.amount,
        gamePayEntity.productId,
        gamePayEntity.productName,
        payWayEntity.getAliPayMarketingKey(),
        gamePayEntity.notifyUrl,
        gamePayEntity.expend,
        it == HUA_BEI_PAY,
        false,
        priceTier,
        gamePayEntity.goodsPlat,
        gamePayEntity.bizMeta
      )
    }

    ft.replace(FRAGMENT_ID, defaultWayFragment, TAG_PAY_WAY)
    // Commits even if the host has already saved its state, at the cost of the transaction
    // possibly being lost on restore.
    ft.commitAllowingStateLoss()
  }

  private fun checkOrder() {
    mLayout.checkResult()
    mPresenter.startCheck()
  }

  fun createOrderFinish() {
    defaultWayFragment.resetPayState()
  }

  /**
   * Unlike payCancel, this also finishes the host, so onDestroy follows and delivers the stored
   * cancel.
   */
  fun payCancelOnlyCall(payPlat: Int) {
    payCallBack = {
      PayManager.getInstance().callback(payPlat, null, "支付取消")
    }
    sdkActivity.finish()
  }

  fun payCancel(type: Int) {
    payCallBack = {
      PayManager.getInstance().callback(type, null, "支付取消")
    }
  }

  fun paySuccess(type: Int, orderNo: String?) {
    mLayout.showSuccessStatus()
    payCallBack = {
      PayManager.getInstance().callback(type, orderNo)
    }
  }

  fun payFailed(type: Int, failedDesc: String = "支付取消", trackCode: String? = null) {
    mLayout.showFailedStatus()
    payCallBack = {
      PayManager.getInstance().callback(type, null, null, failedDesc)
    }
  }

  fun noResult() {
    mLayout.showNoResult()
    payCallBack = {
      PayManager.getInstance().callback(0, null, null, null, "支付结果未知")
    }
  }

  override fun getPresenter(): PayPresenter {
    return PayPresenter(this)
  }

  var noPayWayLocked = false

  private fun showCancelNotice() {

    val dialog = TwoBottomBtnDialog(
      sdkActivity,
      object : TwoBottomBtnDialog.OnClick {
        override fun onClick(index: Int) {
          // Only index 2 confirms the cancel; finishing before setting payCallBack still works
          // because the report is read only in onDestroy.
          if (index == 2) {
            sdkActivity.finish()
            payCallBack = {
              PayManager.getInstance().callback(0, null, "支付取消")
            }
          }
        }
      },
      MDKTools.getString("if_cancel_pay"),
      MDKTools.getString("cancel_pay"),
      MDKTools.getString("continue_pay")
    )
    // The dialog is built but never shown once the host is finishing.
    if (sdkActivity != null && sdkActivity.isFinishing) {
      LogUtils.d("don't show dialog due to activity finishing")
      return
    }
    dialog.show()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Without a pending result callback the payment counts as cancelled
    if (payCallBack?.invoke() == null) {
      PayManager.getInstance().callback(0, null, "支付取消")
    }
  }

  /**
   * Swallows every back press; the layout's back control routes to the cancel dialog instead.
   */
  override fun interceptBackPressed(): Boolean {
    return true
  }

  override fun onResume() {
    super.onResume()
    LogUtils.d("onResume")
    if (skipWebViewDestroyDueToPayLimit) {
      skipWebViewDestroyDueToPayLimit = false
    } else {
      WebViewManager.getInstance().onDestroy(mPresenter.webview)
    }
    if (needCheckOrder) {
      checkOrder()
      // Cleared after the check so later resumes do not re-check unless the flag is set again.
      needCheckOrder = false
    }
  }
}
