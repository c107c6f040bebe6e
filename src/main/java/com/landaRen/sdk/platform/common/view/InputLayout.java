/*
 * Builds an input row: a framed EditText and a code TextView that is shown only for type 2. Types
 * 1 and 2 set a keyboard and a length limit, and type 4 sets an email keyboard. Other types keep
 * the EditText's default input and no limit. For type 2, startTiming starts a countdown kept in
 * remaining and driven by a main-thread Handler that reschedules tick once a second. While it
 * runs, the code button is unclickable and greyed. At zero, the button text, colour and
 * clickability are restored and timeFinishListener is called. Detaching cancels pending ticks but
 * keeps remaining, and attaching again resumes from it.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;

/**
 * An input row. type: 0 text, 1 phone number, 2 verification code (with a "get code" button
 * that counts down once a code is sent), 4 email.
 */
public class InputLayout extends LinearLayout {

    public interface OnTimeFinishListener {
        void onFinish();
    }

    private final EditText editText;
    private final TextView tvCode;
    /**
     * Uses the main looper so each tick updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimeFinishListener timeFinishListener;
    /**
     * Seconds left in the countdown. It is 0 when no countdown runs, and isOnTime reads it.
     */
    private int remaining;

    public InputLayout(Context context, int type) {
        this(context, type, "");
    }

    public InputLayout(Context context, int type, String hint) {
        this(context, type, hint, 0);
    }

    public InputLayout(Context context, int type, String hint, int topMargin) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(getPx(24), 0, getPx(24), 0);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(getPx(2), UIConfigCenter.Colors.INSTANCE.getLIST_STROKE());
        frame.setCornerRadius(getPx(8));
        setBackground(frame);
        // The row is 88 design px tall, and topMargin is also given in design px.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(88));
        params.topMargin = getPx(topMargin);
        setLayoutParams(params);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine();
        editText.setHint(hint);
        editText.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
        editText.setHintTextColor(UIConfigCenter.Colors.INSTANCE.getCIPHER_TEXT());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (type == 1) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // Allows 11 characters for a phone number.
            setMaxLength(11);
        } else if (type == 2) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Allows 6 characters for a code, on a number keyboard.
            setMaxLength(6);
        } else if (type == 4) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        tvCode = new TextView(context);
        tvCode.setText(MDKTools.getString("input_get_code"));
        tvCode.setTextColor(UIConfigCenter.Colors.INSTANCE.getTEXT_INTERACT_PRESS());
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));
        // The code button is built for every type but shown only for type 2.
        tvCode.setVisibility(type == 2 ? VISIBLE : GONE);
        tvCode.setClickable(true); // the code button takes taps until a countdown runs
        addView(tvCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        // Trims surrounding whitespace, so " 123456 " reads as "123456".
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public TextView getTvCode() {
        return tvCode;
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing filter with this one length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private TextView.OnEditorActionListener finishInputListener;

    public TextView.OnEditorActionListener getFinishInputListener() {
        return finishInputListener;
    }

    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        finishInputListener = listener;
        // Keeps the listener so getFinishInputListener can return it.
        editText.setOnEditorActionListener(listener);
    }

    public void setInputListener(TextWatcher watcher) {
        // Adds rather than replaces, so each call stacks another watcher.
        editText.addTextChangedListener(watcher);
    }

    public EditText getInput() {
        return editText;
    }

    public void setCodeClickListener(OnClickListener listener) {
        // Android's setOnClickListener also makes the view clickable.
        tvCode.setOnClickListener(listener);
    }

    public void setTimeFinishListener(OnTimeFinishListener listener) {
        timeFinishListener = listener;
    }

    /** True while the countdown after a sent code runs. */
    public boolean isOnTime() {
        return remaining > 0;
    }

    public void startTiming() {
        startTiming(60);
    }

    /** Counts down from seconds; the code button is disabled until the end. */
    public void startTiming(int seconds) {
        // Clears any earlier chain first. Two chains would each decrement, and the count would
        // drop two seconds per second.
        handler.removeCallbacksAndMessages(null);
        remaining = seconds;
        tvCode.setClickable(false);
        tvCode.setTextColor(UIConfigCenter.Colors.INSTANCE.getCIPHER_TEXT());
        // Shows the first value right away, so startTiming(60) displays "60s" at once.
        tick();
    }

    private void tick() {
        // Trace for startTiming(3): the button shows 3s, 2s and 1s, then remaining reaches 0 and
        // the button is restored. Zero or a negative count restores it at once and calls onFinish.
        if (remaining <= 0) {
            tvCode.setText(MDKTools.getString("input_re_get_code"));
            tvCode.setClickable(true);
            tvCode.setTextColor(UIConfigCenter.Colors.INSTANCE.getTEXT_INTERACT_PRESS());
            if (timeFinishListener != null) {
                timeFinishListener.onFinish();
            }
            return;
        }
        tvCode.setText(remaining + "s");
        // Each tick schedules the next one a second later, and this chain is the only place
        // remaining goes down.
        handler.postDelayed(() -> {
            remaining--;
            tick();
        }, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes showing the current remaining value without taking a second off. The second that
        // was cut short by the detach starts over in full.
        if (remaining > 0) {
            handler.removeCallbacksAndMessages(null);
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ticks so none run while off the window; remaining stays as it was.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
