/*
 * Shows a waiting screen with a 30-second countdown while the real-person result is confirmed.
 * navigate starts it with startActivityForResult under REQUEST_CODE. init starts the countdown on
 * a main-looper Handler and a Timer that calls confirmRealPerson once after one second. A
 * successful confirm stops the countdown and returns RESULT_OK. An expired countdown returns
 * RESULT_FAILED. An error finishes the screen without setting a result.
 */
package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.support.ToastUtils
import java.util.Timer
import java.util.TimerTask

class WaitResultActivity(activity: SdkActivity, intent: Intent) : BaseActivity(activity, intent) {

    companion object {
        /**
         * These result codes are reported to the Activity passed to navigate, under REQUEST_CODE.
         */
        const val RESULT_OK = 100
        const val RESULT_FAILED = 101
        const val REQUEST_CODE = 677

        fun navigate(context: Activity, ticket: String, action: String) {
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.WaitResultActivity")
            intent.putExtra("ticket", ticket)
            intent.putExtra("action", action)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * This is assigned in init before any message is sent. The confirm callbacks use it to cancel
     * the countdown.
     */
    lateinit var mTimeHandler: Handler

    override fun interceptBackPressed(): Boolean {
        return true
    }

    init {
        // The handler callback captures and decrements this count of remaining seconds.
        var time = 30
        val ticket = intent.extras?.getString("ticket") ?: ""
        val action = intent.extras?.getString("action")

        val layout = WaitResultLayout(activity)
        activity.setContentView(layout)

        mTimeHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                if (time > 0) {
                    // The decrement happens after the value is shown, so the display runs 30, 29 …
                    // 1. The next tick finds time at 0 and finishes with RESULT_FAILED, about 30
                    // seconds after start.
                    layout.refreshTime(time--)
                    mTimeHandler.sendMessageDelayed(Message.obtain(), 1 * 1000)
                } else {
                    mSdkActivity.setResult(RESULT_FAILED)
                    mSdkActivity.finish()
                }
                return false
            }
        })
        // The first tick is sent immediately, so the countdown appears at once instead of after a
        // second.
        mTimeHandler.sendMessage(Message.obtain())
        val timer = Timer()
        // Timer runs its task on its own thread, so confirmRealPerson starts off the main thread.
        // Cancelling after the single run releases that thread.
        timer.schedule(object: TimerTask() {
            override fun run() {
                timer.cancel()
                confirmRealPerson(ticket, action)
            }
        }, (1 * 1000).toLong())
    }

    private fun confirmRealPerson(ticket: String, actionType: String?) {

        RealPeopleService.confirmRealPerson(ticket, actionType)
                .subscribe(object: SimpleSubscriber<Any>() {

                    override fun call(t: Any?) {
                        MDKInternalTracker.traceRealPeople(6)
                        // Removing pending ticks stops the countdown, so it cannot later replace
                        // RESULT_OK with RESULT_FAILED.
                        mTimeHandler.removeCallbacksAndMessages(null)
                        mSdkActivity.setResult(RESULT_OK)
                        mSdkActivity.finish()
                    }

                    override fun showToast(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ComboLog.i("confirm realperson err: " + e?.message)
                        MDKInternalTracker.traceRealPeople(7)
                        mTimeHandler.removeCallbacksAndMessages(null)
                        // setResult is not called here, so the caller sees neither RESULT_OK nor
                        // RESULT_FAILED on an error.
                        mSdkActivity.finish()
                    }
                })
    }

}
