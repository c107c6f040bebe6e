/*
 * Builds a full-size vertical panel that shows one account as a header row, then a thin divider,
 * then the RecyclerView passed in by the caller. The whole layout is built in the constructor, so
 * selectView is ready before any caller can reach setClickListener or update. Both of those
 * methods check that selectView is initialized and quietly do nothing if it is not. All sizes are
 * design pixels that getPx scales for the current screen.
 */
package com.landaRen.sdk.platform.module.login

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

@SuppressLint("ViewConstructor")
class SelectWindowLayout(context: Context, val account: Account, val listView: RecyclerView) : LinearLayout(context) {
    /**
     * Assigned only in initView, which runs from init, so the isInitialized checks below pass for
     * every constructed instance.
     */
    private lateinit var selectView: SelectView

    init {
        initView()
    }

    /**
     * 初始化 View 界面
     */
    private fun initView() {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = VERTICAL

        // 背景
        setBackgroundDrawable(DrawableUtils.createNinePatch(context, Icon.getIconPath("sdk/img/m_account_list_bg_default.png")))

        // 上次登录信息
        val text1 = account.showName
        val text2 = account.loginNotice
        val imgPath = account.icon

        // Pairs a normal and a pressed image, both scaled to 32 design px, so the header's icon
        // changes while it is being pressed.
        val imgPathSelector = DrawableUtils.newClickedDrawable(DrawableUtils.getDrawable(context, "sdk/img/lastlogin_up_default.png", getPx(32)), DrawableUtils.getDrawable(context, "sdk/img/lastlogin_up_pressed.png", getPx(32)))

        selectView = SelectView(
            context,
            text1, text2, imgPath, imgPathSelector, null, false
        )


        // The order of addView sets the order on screen: header on top, divider in the middle,
        // list at the bottom.
        addView(selectView)
        addView(addDividerView())
        addView(listView)
    }

    private fun addDividerView():View {
        val view = View(context)
        // The divider is 2 design px tall and full width, with 24 design px of margin on each
        // side, so it stops short of both edges.
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(2))
        layoutParams.setMargins(getPx(24),0,getPx(24),0)
        view.layoutParams = layoutParams
        view.setBackgroundColor(UIConfigCenter.Colors.LIST_STROKE)
        return view
    }

    /**
     * Each call replaces the header's right-side click action with one that calls the given
     * lambda.
     */
    fun setClickListener(listener: () -> Unit) {
        if (this::selectView.isInitialized) {
            selectView.setRightClickListener{ listener.invoke() }
        }
    }
    /**
     * A null account leaves the header as it was. The account property set in the constructor is
     * not replaced, so it still holds the first account.
     */
    fun update(account: Account?) {
        account?.let {
            if (this::selectView.isInitialized) {
                val text1 = account.showName
                val text2 = account.loginNotice
                val imgPath = account.icon
                selectView.setContent(text1, text2, imgPath)
            }
        }
    }

    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }
}
