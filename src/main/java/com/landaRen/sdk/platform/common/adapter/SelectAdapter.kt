/*
 * Lists saved accounts in a RecyclerView with one extra footer row for signing in with another
 * account. getItemCount reserves a slot after the accounts and getItemViewType maps that last
 * position to FOOT, so onCreateViewHolder builds a SelectView holder for each account and a styled
 * TextView holder for the footer. Row taps, each row's right-side action and the footer tap go to
 * the three constructor callbacks. The adapter keeps no state beyond the list it was given.
 */
package com.landaRen.sdk.platform.common.adapter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager

class SelectAdapter(
    val context: Context,
    val data: List<Account>?,
    val listener: (Account) -> Unit,
    val deleteListener: (Int, Account) -> Unit,
    val otherLoginListener: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder; any value other
     * than NORMAL yields the footer.
     */
    companion object {
        const val NORMAL = 1
        const val FOOT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == NORMAL) {
            val selectView = SelectView(context)
            return SelectViewHolder(selectView)
        } else return OtherSelectViewHolder(createOtherLogin())
    }

    // The last row is the "other account" footer.
    override fun getItemViewType(position: Int): Int =
        if (position == (data?.size ?: 0)) FOOT else NORMAL

    /**
     * With 3 accounts the count is 4: positions 0 to 2 are accounts and 3 is the footer. A null or
     * empty list gives 1, so only the footer shows.
     */
    override fun getItemCount(): Int = (data?.size ?: 0) + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SelectViewHolder -> {
                // data is only dereferenced for NORMAL rows, which exist only when the list has
                // items, so a null list never reaches this line.
                val account = data!![position]
                holder.view.setOnClickListener {
                    listener.invoke(data[position])
                }
                holder.view.setRightClickListener {
                    // The callback receives the position as it was at bind time, together with
                    // that row's account.
                    deleteListener.invoke(position, account)
                }
                holder.view.setContent(
                    account.showName,
                    account.loginNotice,
                    account.icon,
                )
            }

            is OtherSelectViewHolder -> {
                holder.view.text = MDKTools.getString("another_account")
                holder.view.setOnClickListener {
                    otherLoginListener.invoke()
                }
            }
        }

    }

    /**
     * Builds the footer view: full width, 88 design px tall, centred text in the interactive-press
     * colour.
     */
    private fun createOtherLogin(): TextView {
        with(TextView(context)) {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getDesignPx(context, 88f)
            )
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_28).toFloat())
            setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)

            // If loading or applying the custom font throws, the error is only logged and the
            // footer keeps the default typeface.
            try {
                val createTypeface = ComboFontManager.createTypeface(context)
                ComboFontManager.applyFont(this, MDKConfig.getInstance().getFontsPath(), createTypeface)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }

            return this
        }
    }

    class SelectViewHolder(val view: SelectView) : RecyclerView.ViewHolder(view)

    class OtherSelectViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
