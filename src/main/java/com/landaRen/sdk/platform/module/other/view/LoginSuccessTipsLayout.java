/*
 * Builds the banner shown after a successful login: a nine-patch background box centered in this
 * layout, holding a row with the current account's icon and a tip text from the "Login.SuccessTip"
 * UI elements, then applies any configured font. The constructor runs init once, which also loads
 * gameResource, a per-class string map from MDKConfig's game resources that getDistance2Top reads
 * later to place the banner vertically. Every size passes through getPx, which converts design
 * units to pixels. Each method first checks the static m__m and, when it reports a redirect for
 * that method's index, returns what invocationDispatch gives instead of running its own body.
 */
package com.landaRen.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.passport.MDKAccountManager;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

public class LoginSuccessTipsLayout extends RelativeLayout {
    /**
     * Static, so it is shared by all instances; while it is null, every method runs its own body.
     */
    public static RuntimeDirector m__m;
    /**
     * Filled in by init; it stays null when the game resources have no entry for this class name.
     */
    public Map<String, String> gameResource;

    public LoginSuccessTipsLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Returns screenHeight plus the configured distance2top in pixels, or offset unchanged when it
     * is not configured; for example, screenHeight 100 with distance2top "20" that getPx turns
     * into 40 gives 140, and a non-numeric value makes parseInt throw.
     */
    public int getDistance2Top(int screenHeight, int offset) {
        RuntimeDirector m__m = LoginSuccessTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Integer) m__m.invocationDispatch(0, this, screenHeight, offset);
        }
        // Both checks are needed: the map itself may be null, and the key may be absent from it.
        if (gameResource != null && gameResource.get("distance2top") != null) {
            int distance2top = Integer.parseInt(gameResource.get("distance2top"));
            distance2top = getPx(distance2top);
            return screenHeight + distance2top;
        } else {
            return offset;
        }
    }

    private void init() {
        RuntimeDirector m__m = LoginSuccessTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        LinearLayout linearLayout;
        // Kept for the tip text set further down.
        IElementsManager manager = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").elementsManager();
        // Unchecked cast keyed by the runtime class name; an entry of another type would throw
        // ClassCastException here.
        gameResource = (Map) MDKConfig.getInstance().getGameResource().get(getClass().getName());

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 根布局
        RelativeLayout layout = new RelativeLayout(getContext());
        // The width comes from ScreenUtils, and the minimum width of 556 design units keeps the
        // box from getting narrower than that.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getLayoutWidth(getContext()), LayoutParams.WRAP_CONTENT);
        layout.setMinimumWidth(getPx(556));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutParams);
        Drawable drawable = DrawableUtils.createNinePatch(getContext(), Icon.getIconPath("sdk/img/m_loginbanner_bg_default.png"));
        layout.setBackgroundDrawable(drawable);
        addView(layout);

        // 横向布局
        linearLayout = new LinearLayout(getContext());
        // The row wraps its content and the box wraps its height, so these margins decide how much
        // background shows around the icon and text.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        llp.bottomMargin = getPx(24);
        llp.topMargin = getPx(24);
        llp.leftMargin = getPx(80);
        llp.rightMargin = getPx(80);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(llp);
        layout.addView(linearLayout);

        ImageView icon = new ImageView(getContext());
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(getPx(48), getPx(48));
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        String iconUrl = Icon.getIconPath("sdk/img/login_method_account_default.png");
        Account mAccount = MDKAccountManager.getCurrentAccount();
        // Without a current account the default icon path stays in use.
        if (null != mAccount) {
            iconUrl = mAccount.getIcon();
        }
        drawable = DrawableUtils.getDrawable(getContext(), iconUrl, getPx(48), getPx(48));
        icon.setImageDrawable(drawable);
        icon.setLayoutParams(layoutparams);
        linearLayout.addView(icon);

        TextView textView = new WordWrapTextView(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutParams.leftMargin = getPx(16);
        textView.setLayoutParams(linearLayoutParams);
        textView.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
        // The size is already converted by getPx, so it is set in raw pixels to avoid a second
        // scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));
        textView.setText(manager.getElement("Login.SuccessTip.Tip").getText());
        linearLayout.addView(textView);
        // 设置字体
        String path = MDKConfig.getInstance().getFontsPath();
        // The font is applied to this whole layout only when a path is configured; a failure is
        // only logged, and the default font stays.
        if (!TextUtils.isEmpty(path)) {
            try {
                ComboFontManager.applyFont(this, path, ComboFontManager.createTypeface(getContext()));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Converts design units to device pixels through ScreenUtils.getDesignPx.
     */
    private int getPx(int dimen) {
        RuntimeDirector m__m = LoginSuccessTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Integer) m__m.invocationDispatch(2, this, dimen);
        }
        return ScreenUtils.getDesignPx(getContext(), dimen);
    }
}
