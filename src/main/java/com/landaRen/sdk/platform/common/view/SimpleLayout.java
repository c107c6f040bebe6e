/*
 * Builds the card that screens are drawn on. The card is a white, rounded LinearLayout of the
 * given width and height, centred in this layout. At its top is a bar with a back image, an
 * optional help icon, an optional title and an "X" close text. Below the bar goes the view that
 * getContentView returns for the constructor's ext values. Every constructor calls build, and
 * build calls getContentView, so an override runs before the subclass's own fields are initialised
 * and can rely only on ext. Texts, hints and actions come from an elements manager keyed on the
 * runtime class name and created on first use.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The card that the SDK's screens are drawn on: a bar with back, title, help and close, and
 * below it the screen's own content, which getContentView builds from the values the screen's
 * constructor hands on (ext). The elements of the screen's UI give its texts and actions.
 */
public class SimpleLayout extends LinearLayout {

    /** Hears an input's text as it changes. */
    public interface InputListener {
        void onTextChanged(String text);
    }

    /** The card: its background and height are the screen's. */
    protected LinearLayout parent;
    /**
     * Protected, so screens can change the back image beyond setBackOnClickListener.
     */
    protected ImageView mIvBack;
    private final TextView closeView = new TextView(getContext());
    private final ImageView helpView = new ImageView(getContext());
    /**
     * Created on first use by getElementsManager.
     */
    private IElementsManager defaultElements;
    /** Help icon and title style a screen hands in; null keeps the default. */
    private Integer helpIconWidth;
    private Integer helpIconHeight;
    private Integer titleTextSize;
    private Integer titleTextColor;

    public SimpleLayout(Context context, boolean full, int height) {
        // No help and no extra values, with the default layout width.
        this(context, full, false, false, height);
    }

    public SimpleLayout(Context context, boolean full, boolean back, int height) {
        this(context, full, back, false, height);
    }

    /**
     * This form always hides back and help.
     */
    public SimpleLayout(Context context, boolean full, int height, int width, Object... ext) {
        super(context);
        build(null, false, null, null, width, height, ext);
    }

    public SimpleLayout(Context context, boolean full, boolean back, boolean help, int height, Object... ext) {
        super(context);
        // The help flag picks the default help asset, with no pressed image.
        build(null, back, help ? "sdk/img/nav_help_default.png" : null, null,
                ScreenUtils.getLayoutWidth(context), height, ext);
    }

    public SimpleLayout(Context context, boolean full, boolean back, boolean help, int height, int width, Object... ext) {
        super(context);
        build(null, back, help ? "sdk/img/nav_help_default.png" : null, null, width, height, ext);
    }

    public SimpleLayout(Context context, boolean full, String helpIcon, String helpPressedIcon, int iconWidth,
                        int iconHeight, boolean back, Object... ext) {
        super(context);
        helpIconWidth = iconWidth;
        helpIconHeight = iconHeight;
        // The card's height follows its content.
        build(null, back, helpIcon, helpPressedIcon, ScreenUtils.getLayoutWidth(context), LayoutParams.WRAP_CONTENT, ext);
    }

    /**
     * The only constructor that sets a title. Note that helpPressedIcon comes before helpIcon
     * here, the reverse of build's order.
     */
    public SimpleLayout(Context context, String title, int titleSize, boolean back, int titleColor, String helpPressedIcon,
                        String helpIcon, int iconWidth, int iconHeight, Object... ext) {
        super(context);
        helpIconWidth = iconWidth;
        helpIconHeight = iconHeight;
        titleTextSize = titleSize;
        titleTextColor = titleColor;
        build(title, back, helpIcon, helpPressedIcon, ScreenUtils.getLayoutWidth(context), LayoutParams.WRAP_CONTENT, ext);
    }

    private void build(String title, boolean back, String helpIcon, String helpPressedIcon, int width, int height,
                       Object[] ext) {
        setGravity(Gravity.CENTER);
        parent = new LinearLayout(getContext());
        parent.setOrientation(VERTICAL);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setPadding(getPx(32), getPx(24), getPx(32), getPx(32));
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(getPx(16));
        parent.setBackground(card);
        // The given width and height apply to the card, not to this outer layout.
        addView(parent, new LayoutParams(width, height));

        RelativeLayout bar = new RelativeLayout(getContext());
        int navSize = getPx(48);
        mIvBack = new ImageView(getContext());
        // Shows the pressed image while touched and the default image otherwise, both 48 design px
        // square.
        mIvBack.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/img/nav_back_default.png", navSize, navSize),
                DrawableUtils.getDrawable(getContext(), "sdk/img/nav_back_pressed.png", navSize, navSize)));
        RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(navSize, navSize);
        left.addRule(RelativeLayout.ALIGN_PARENT_START);
        // A hidden back still takes a listener, but a GONE view gets no taps.
        mIvBack.setVisibility(back ? VISIBLE : GONE);
        bar.addView(mIvBack, left);
        closeView.setText("X");
        closeView.setTextColor(UIConfigCenter.Colors.INSTANCE.getSUBTITLE_TEXT());
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_32()));
        closeView.setPadding(getPx(8), 0, getPx(8), 0);
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(RelativeLayout.ALIGN_PARENT_END);
        int closeId; // never 1: the id that pages fix for their fragment container (PayActivity.FRAGMENT_ID)
        do { closeId = View.generateViewId(); } while (closeId == 1);
        // The help icon's START_OF rule below refers to this id, so it must be set before that
        // rule is made.
        closeView.setId(closeId);
        bar.addView(closeView, right);
        if (!TextUtils.isEmpty(helpIcon)) {
            int size = getPx(40);
            // Unset sizes fall back to 40 design px, so a 30 by 40 icon gives getPx(30) by
            // getPx(40).
            int w = helpIconWidth != null ? getPx(helpIconWidth) : size;
            int h = helpIconHeight != null ? getPx(helpIconHeight) : size;
            // Without a pressed icon, the help image does not change on touch.
            helpView.setImageDrawable(TextUtils.isEmpty(helpPressedIcon)
                    ? DrawableUtils.getDrawable(getContext(), helpIcon, w, h)
                    : DrawableUtils.newClickedDrawable(DrawableUtils.getDrawable(getContext(), helpIcon, w, h),
                    DrawableUtils.getDrawable(getContext(), helpPressedIcon, w, h)));
            RelativeLayout.LayoutParams help = new RelativeLayout.LayoutParams(w, h);
            // Places help just before close, to its left in a left-to-right layout.
            help.addRule(RelativeLayout.START_OF, closeView.getId());
            bar.addView(helpView, help);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextColor(titleTextColor != null ? titleTextColor : UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getPx(titleTextSize != null ? titleTextSize : Text.INSTANCE.getSIZE_32()));
            RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centres the title in the whole bar, whether or not back and help are shown.
            center.addRule(RelativeLayout.CENTER_IN_PARENT);
            bar.addView(titleView, center);
        }
        parent.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The first two constructors pass no extra values, so ext is an empty array there.
        View content = getContentView(ext);
        // A null content leaves the card holding only the bar.
        if (content != null) {
            parent.addView(content);
        }
    }

    /** The screen's content; ext holds what the screen's constructor handed on. */
    public View getContentView(Object... ext) {
        // By default the extra values are ignored and the no-argument form decides the content.
        return getContentView();
    }

    public View getContentView() {
        return null;
    }

    /** The elements of the screen's UI. */
    public IElementsManager getElementsManager() {
        if (defaultElements == null) {
            // Keyed on the subclass's class name, so each screen type reads its own elements.
            defaultElements = new DefaultElementsManager(getClass().getName());
        }
        return defaultElements;
    }

    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String elementId) {
        // Returns the element's action function, which takes a JSON object and a callback.
        return getElementsManager().getElement(elementId).getInvocation();
    }

    public String getText(String elementId) {
        return getElementsManager().getElement(elementId).getText();
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }

    /** Back and close take no clicks for the next millis. */
    public void freezeBackView(long millis) {
        // Only the back view is frozen here, and freezeCloseView freezes close.
        freeze(mIvBack, millis);
    }

    public void freezeCloseView(long millis) {
        freeze(closeView, millis);
    }

    private void freeze(View view, long millis) {
        view.setEnabled(false);
        // Disables the view at once and posts the re-enable for millis later on this layout.
        postDelayed(() -> view.setEnabled(true), millis);
    }

    public String getHintText(String elementId) {
        // Reads the element's hint, the counterpart of getText for input fields.
        return getElementsManager().getElement(elementId).getHint();
    }

    public int getBgHeight() {
        // Returns the layout parameter, so a card built with WRAP_CONTENT yields -2 rather than a
        // pixel count.
        return parent.getLayoutParams().height;
    }

    /** The card's height, in pixels. */
    public void setBgHeight(int height) {
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // Changes only the height and reapplies the params so the new size takes effect.
        params.height = height;
        parent.setLayoutParams(params);
    }

    /** Tells listener each change of the input's text. */
    public void setInputFilter(InputLayout input, InputListener listener) {
        // Adds another watcher on each call, so calling it twice reports every change twice.
        input.setInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the text untrimmed, unlike InputLayout.getText.
                listener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public int getPx(int designPx) {
        // Public so screens size their content in the same design px as the card.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
