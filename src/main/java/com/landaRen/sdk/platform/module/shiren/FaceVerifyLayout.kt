/*
 * Builds the face-verification screen content: a rule text with a clickable link, a panel showing
 * the user's name and ID number, an agreement checkbox with three clickable document links, a
 * start button and a decline link. getContentView assembles these from top to bottom and calls
 * createRealNameArea and createAgreementItem, which fill tvUserName, tvUserID and agreeCheck.
 * updateUserInfo and isAgreementChecked read those fields later, so both depend on getContentView
 * having run first. Button and link taps go to the single ActionListener in mListener and are
 * silently dropped while it is null. Each method and callback first checks its m__m hook, and when
 * isRedirect is true for its index it hands the call to invocationDispatch and returns without
 * running its own body.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import kotlin.math.roundToInt

/**
 * name, id and isModify are only forwarded to SimpleLayout; the content built here reads its own
 * modify flag from getContentView's exts instead.
 */
class FaceVerifyLayout(
    context: Context,
    name: String,
    id: String,
    isModify: Boolean =  false
) : SimpleLayout(
    context, false,
    "sdk/img/nav_help_default.png",
    "sdk/img/nav_help_pressed.png", 28, 28, true,
    name, id, isModify
) {
    /**
     * Target of every button and link event; each handler calls it with a safe call, so taps made
     * before setActionListener, or after it is set to null, do nothing.
     */
    private var mListener: ActionListener? = null
    /**
     * tvUserName and tvUserID hold the value TextViews returned by createRealNameItem; they stay
     * null until getContentView has run, so an earlier updateUserInfo changes nothing.
     */
    private var tvUserName: TextView? = null
    private var tvUserID: TextView? = null
    /**
     * Assigned only in createAgreementItem; reading it before getContentView has built the content
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var agreeCheck: ImageView

    companion object {
        /**
         * Id given to the name and ID column so the modify link can align its bottom to it through
         * ALIGN_BOTTOM; it must not clash with another child id inside nameLayout.
         */
        const val ID_INFO_LAYOUT = 18

        // Patch hook, assigned by the hotfix runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Replaces any earlier listener; passing null turns every later tap into a no-op.
     */
    fun setActionListener(listener: ActionListener?) {
        m__m?.takeIf { it.isRedirect(0) }?.run {
            invocationDispatch(0, this@FaceVerifyLayout, listener)
            return
        }
        mListener = listener
    }

    /**
     * Returns the checkbox's selected state, which starts false in createAgreementItem and flips
     * on each tap.
     */
    fun isAgreementChecked(): Boolean {
        m__m?.takeIf { it.isRedirect(1) }?.run {
            return invocationDispatch(1, this@FaceVerifyLayout, *ArrayHelper.EMPTY) as Boolean
        }
        return agreeCheck.isSelected
    }

    fun updateUserInfo(userName: String, userID: String) {
        m__m?.takeIf { it.isRedirect(2) }?.run {
            invocationDispatch(2, this@FaceVerifyLayout, userName, userID)
            return
        }
        // Both values must be non-empty; if either is empty neither label changes, so a call such
        // as ("Li", "") keeps the old name and the old ID.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(
                userID
            )
        ) {
            tvUserName?.text = userName
            tvUserID?.text = userID
        }
    }

    /**
     * Expects exts[0] as the user name, exts[1] as the ID number and exts[2] as the modify flag; a
     * shorter array or other types make the casts below throw. Each call builds a new view tree
     * and repoints the view fields and click handlers at it.
     */
    override fun getContentView(vararg exts: Any?): View? {
        m__m?.takeIf { it.isRedirect(3) }?.run {
            return invocationDispatch(3, this@FaceVerifyLayout, exts) as View
        }
        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        val requestParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        contentLayout.layoutParams = requestParams

        val userName: String = exts[0] as String
        val userID: String = exts[1] as String
        val isModify: Boolean = exts[2] as Boolean

        val rulerLayout = TextView(context)
        val rulerParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        rulerLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        // The link phrase is appended to the message, so the span below runs from the first
        // occurrence of that phrase to the end; with a 40-character message and a 6-character
        // phrase it covers 40 to 46.
        val rulerText = MDKTools.getString("real_people_message") + MDKTools.getString("real_people_anti_addiction_rule_click")
        val rulerSpan = SpannableString(rulerText)
        // If the phrase is not found, indexOf gives -1 and setSpan throws; the catch then leaves
        // the rule as plain, unclickable text.
        try {
            rulerSpan.setSpan(object : ClickableSpan() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onClick(widget: View) {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, widget)
                        return
                    }
                    mListener?.onShowRule()
                }

                override fun updateDrawState(ds: TextPaint) {
                    m__m?.takeIf { it.isRedirect(1) }?.let {
                        it.invocationDispatch(1, this, ds)
                        return
                    }
                    ds.color = UIConfigCenter.Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }, rulerText.indexOf(MDKTools.getString("real_people_anti_addiction_rule_click")), rulerText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (ignore: Throwable) {
        }

        rulerLayout.text = rulerSpan
        rulerLayout.setLineSpacing(1f, 1.1f)
        // A transparent highlight keeps the link from flashing a colored background when tapped.
        rulerLayout.highlightColor = resources.getColor(android.R.color.transparent)
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        rulerLayout.movementMethod = LinkMovementMethod.getInstance()
        rulerLayout.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        rulerLayout.layoutParams = rulerParams
        contentLayout.addView(rulerLayout)

        // Children are added in this order: rule text, name panel, agreement row, start button,
        // decline link.
        createRealNameArea(contentLayout, isModify, userName, userID)

        createAgreementItem(contentLayout)

        val btnStart = MainStyleButton(context)
        val btnParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80))
        btnParams.topMargin = getPx(16)
        btnStart.layoutParams = btnParams
        btnStart.text = MDKTools.getString("real_people_start_verify")
        contentLayout.addView(btnStart)
        btnStart.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                m__m?.takeIf { it.isRedirect(0) }?.let {
                    it.invocationDispatch(0, this, view)
                    return
                }
                // Starting verification does not check isAgreementChecked here, and it passes
                // empty strings for name and number, so a listener that needs either must read
                // them from its own source.
                mListener?.onVerify("", "")
            }
        })

        val tvBack = TextView(context)
        val backParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tvBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvBack.text = MDKTools.getString("real_people_not_verify")
        tvBack.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        backParams.topMargin = getPx(24)
        backParams.gravity = Gravity.CENTER_HORIZONTAL
        tvBack.layoutParams = backParams
        contentLayout.addView(tvBack)
        tvBack.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                m__m?.takeIf { it.isRedirect(0) }?.let {
                    it.invocationDispatch(0, this, view)
                    return
                }
                mListener?.onCancel()
            }
        })

        // The close control reports onHelp; onCancel comes only from the decline link below.
        setCloseOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                m__m?.takeIf { it.isRedirect(0) }?.let {
                    it.invocationDispatch(0, this, view)
                    return
                }
                mListener?.onHelp()
            }
        })
        setBackOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                m__m?.takeIf { it.isRedirect(0) }?.let {
                    it.invocationDispatch(0, this, view)
                    return
                }
                // onBack is only delivered when a listener is set.
                mListener?.takeIf {
                    mListener != null
                }?.onBack()
            }
        })
        return contentLayout
    }

    /**
     * Converts density-independent pixels to physical pixels with rounding; at density 2.75, 16 dp
     * gives 44.0 and returns 44.
     */
    private fun dp2Px(dps: Int): Int {
        m__m?.takeIf { it.isRedirect(4) }?.run {
            return invocationDispatch(4, this@FaceVerifyLayout, dps) as Int
        }
        return (resources.displayMetrics.density * dps).roundToInt()
    }

    /**
     * Builds a rounded panel holding the name and ID rows and, only when isModify is true, a
     * modify link on the right edge, and stores the two value views in tvUserName and tvUserID.
     */
    private fun createRealNameArea(parent: LinearLayout, isModify: Boolean, userName: String, userID: String) {
        m__m?.takeIf { it.isRedirect(5) }?.run {
            invocationDispatch(5, this@FaceVerifyLayout, parent, isModify, userName, userID)
            return
        }
        val nameLayout = RelativeLayout(context)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(32)
        nameLayout.layoutParams = params
        nameLayout.setPadding(getPx(16), getPx(8), getPx(16), getPx(16))
        nameLayout.setBackgroundDrawable(
            RoundCorner(
                context,
                UIConfigCenter.Colors.MODULE_FILL, getPx(16), getPx(2), UIConfigCenter.Colors.LIST_STROKE
            )
        )

        val infoLayout = LinearLayout(context)
        infoLayout.orientation = LinearLayout.VERTICAL
        val infoParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The modify link's ALIGN_BOTTOM rule finds this column by the id, so the id must be set
        // before that link is laid out.
        infoLayout.id = ID_INFO_LAYOUT
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        nameLayout.gravity = Gravity.LEFT
        nameLayout.addView(infoLayout)
        // The returned value view, not the label, is kept, so updateUserInfo rewrites only the
        // shown name while the label stays.
        tvUserName =
            createRealNameItem(
                infoLayout, MDKTools.getString("real_people_real_name_full_name"), userName, UIConfigCenter.Colors.TITLE_TEXT,
                UIConfigCenter.Colors.TITLE_TEXT
            )
        tvUserID = createRealNameItem(
            infoLayout, MDKTools.getString("real_people_real_name_identity_card"), userID,
            UIConfigCenter.Colors.TITLE_TEXT, UIConfigCenter.Colors.TITLE_TEXT
        )
        parent.addView(nameLayout)

        // Without isModify no modify link exists and onModify can never fire.
        if (isModify) {
            val tvModify = TextView(context)
            val modifyParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            modifyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            modifyParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_INFO_LAYOUT)
            tvModify.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            tvModify.text = MDKTools.getString("real_people_modify")
            tvModify.gravity = Gravity.RIGHT
            tvModify.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            tvModify.layoutParams = modifyParams
            nameLayout.addView(tvModify)
            tvModify.setOnClickListener(object : View.OnClickListener {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onClick(view: View) {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, view)
                        return
                    }
                    mListener?.onModify()
                }
            })
        }
    }

    /**
     * Adds one horizontal row with a label and a value, each on a single line in the given colors,
     * and returns the value view so the caller can update it later.
     */
    private fun createRealNameItem(parent: LinearLayout, key: String, value: String, keyColor: Int, valueColor: Int): TextView {
        m__m?.takeIf { it.isRedirect(6) }?.run {
            return invocationDispatch(
                6,
                this@FaceVerifyLayout,
                parent, key, value, keyColor, valueColor
            ) as TextView
        }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(8)
        layout.layoutParams = params
        layout.weightSum = 0.5f

        val tvKey = TextView(context)
        val key1Params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvKey.text = key
        tvKey.gravity = Gravity.LEFT
        tvKey.setTextColor(keyColor)
        tvKey.layoutParams = key1Params
        tvKey.setSingleLine(true)
        layout.addView(tvKey)

        val tvValue = TextView(context)
        val value1Params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvValue.text = value
        tvValue.gravity = Gravity.LEFT
        tvValue.setTextColor(valueColor)
        tvValue.layoutParams = value1Params
        tvValue.setSingleLine(true)
        layout.addView(tvValue)

        parent.addView(layout)
        return tvValue
    }

    /**
     * Builds the row holding the checkbox and the agreement sentence with its three links, and
     * assigns agreeCheck, which isAgreementChecked reads.
     */
    private fun createAgreementItem(parent: LinearLayout) {
        m__m?.takeIf { it.isRedirect(7) }?.run {
            invocationDispatch(7, this@FaceVerifyLayout, parent)
            return
        }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(8)
        layout.gravity = Gravity.TOP
        layout.layoutParams = params

        agreeCheck = ImageView(context)
        val paramsCheck = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        agreeCheck.setPadding(getPx(2), getPx(16), 0, getPx(16))
        agreeCheck.layoutParams = paramsCheck
        agreeCheck.id = 1
        // The drawable shows the pressed image while agreeCheck is selected and the default image
        // otherwise, so isSelected alone drives both the look and the value isAgreementChecked
        // returns.
        agreeCheck.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    "sdk/img/radiobtn_default.png", getPx(28), getPx(28)
                ),
                DrawableUtils.getDrawable(context, "sdk/img/radiobtn_pressed.png", getPx(28), getPx(28))
            )
        )

        agreeCheck.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View) {
                m__m?.takeIf { it.isRedirect(0) }?.let {
                    it.invocationDispatch(0, this, view)
                    return
                }
                // Each tap flips the state; tracing happens only on the change to checked, so
                // checking, unchecking and checking again records two traces.
                agreeCheck.isSelected = !agreeCheck.isSelected
                if (agreeCheck.isSelected) {
                    MDKInternalTracker.traceRealPeople(2)
                }
            }
        })
        layout.addView(agreeCheck)
        // The box always starts unchecked, whatever was chosen in an earlier build of this view.
        agreeCheck.isSelected = false

        val AGREEMENT = MDKTools.getString("real_people_agreement")
        val SERVICE = MDKTools.getString("real_people_service_agreement")
        val PRIVACY = MDKTools.getString("real_people_minor_privacy")
        // The three phrases are passed to the format in the order agreement, privacy, service;
        // each span below then finds its phrase by its first occurrence in the formatted text, so
        // the format string's placeholder order does not affect which link opens which document.
        val fullStr = StringUtils.safeFormat(MDKTools.getString("real_people_agree"), AGREEMENT, PRIVACY, SERVICE)
        val spannableString = SpannableString(fullStr)
        // If any phrase is missing from fullStr, indexOf gives -1 and that setSpan throws; spans
        // set before it remain, and the rest of the sentence stays plain.
        try {
            spannableString.setSpan(object : ClickableSpan() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onClick(widget: View) {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, widget)
                        return
                    }
                    mListener?.onShowUserAgreement()
                }

                override fun updateDrawState(ds: TextPaint) {
                    m__m?.takeIf { it.isRedirect(1) }?.let {
                        it.invocationDispatch(1, this, ds)
                        return
                    }
                    ds.color = UIConfigCenter.Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }, fullStr.indexOf(AGREEMENT), fullStr.indexOf(AGREEMENT) + AGREEMENT.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(object : ClickableSpan() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onClick(widget: View) {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, widget)
                        return
                    }
                    mListener?.onShowMinorPrivacy()
                }

                override fun updateDrawState(ds: TextPaint) {
                    m__m?.takeIf { it.isRedirect(1) }?.let {
                        it.invocationDispatch(1, this, ds)
                        return
                    }
                    ds.color = UIConfigCenter.Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }, fullStr.indexOf(PRIVACY), fullStr.indexOf(PRIVACY) + PRIVACY.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(object : ClickableSpan() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onClick(widget: View) {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, widget)
                        return
                    }
                    // The phrase read from real_people_service_agreement opens
                    // onShowFaceAgreement, while the agreement and privacy phrases call
                    // onShowUserAgreement and onShowMinorPrivacy.
                    mListener?.onShowFaceAgreement()
                }

                override fun updateDrawState(ds: TextPaint) {
                    m__m?.takeIf { it.isRedirect(1) }?.let {
                        it.invocationDispatch(1, this, ds)
                        return
                    }
                    ds.color = UIConfigCenter.Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }, fullStr.indexOf(SERVICE), fullStr.indexOf(SERVICE) + SERVICE.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (ignore: Throwable) {
        }
        val tvAgree = TextView(context)
        // Zero width with weight 1 lets the sentence fill the width the checkbox leaves and wrap
        // within it.
        val tvAgreeParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
        tvAgreeParams.weight = 1.0f
        tvAgree.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvAgree.setPadding(0, getPx(12), 0, getPx(16))
        tvAgree.text = spannableString
        tvAgree.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        tvAgree.setLineSpacing(1f, 1.1f)
        tvAgree.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        tvAgree.movementMethod = LinkMovementMethod.getInstance()
        tvAgree.layoutParams = tvAgreeParams

        layout.addView(tvAgree)
        parent.addView(layout)
    }

    /**
     * Callbacks for the verification screen, one per control: the start button calls onVerify, the
     * decline link onCancel, the close control onHelp, the back control onBack, the modify link
     * onModify and each text link its own show method. The agreement checkbox calls none of them.
     */
    interface ActionListener {
        fun onVerify(name: String, number: String)

        fun onCancel()

        fun onHelp()

        fun onBack()

        fun onModify()

        fun onShowUserAgreement()

        fun onShowMinorPrivacy()

        fun onShowFaceAgreement()

        fun onShowRule()
    }
}
