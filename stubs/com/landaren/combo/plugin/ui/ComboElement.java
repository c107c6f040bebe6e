/*
 * Stand-in for the game-side framework's plug-in UI registry: ComboElement, one element of a UI:
 * its id, type, text, hint, whether it shows, whether it is checked, the handler that its
 * invocation hands the UI's input to, and named handlers for its parts (a list's items). An invocation that comes within the element's interval
 * (ms) of the one before it in the same run of the game (its Application) is dropped, so that a
 * double tap acts once.
 */
package com.landaren.combo.plugin.ui;

import android.os.SystemClock;

import com.landaren.combo.interf.INormalCallback;
import com.torvinor.openapi.ComboApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ComboElement {

    private static final INormalCallback IGNORED = new INormalCallback() {
        @Override
        public void onSuccess(String message) {
        }

        @Override
        public void onFailed(int code, Exception e) {
        }
    };

    private final String id;
    private final boolean visible;
    private final String hint;
    private final long interval;
    private final Function2<JSONObject, INormalCallback, Unit> invocation;
    private final Map<String, Function2<JSONObject, INormalCallback, Unit>> subInvocations = new HashMap<>();
    private String text;
    private int type;
    private long lastInvocation = -1;
    private Object lastRun;
    public boolean checked;

    public ComboElement(String id, Function2<JSONObject, INormalCallback, Unit> handler, String text, boolean visible,
                        String hint, long interval) {
        this.id = id;
        this.text = text;
        this.visible = visible;
        this.hint = hint;
        this.interval = interval;
        this.invocation = (data, callback) -> {
            long now = SystemClock.uptimeMillis();
            Object run = ComboApplication.getContext();
            if (lastInvocation < 0 || run != lastRun || now - lastInvocation >= this.interval) {
                lastInvocation = now;
                lastRun = run;
                handler.invoke(data == null ? new JSONObject() : data, callback == null ? IGNORED : callback);
            }
            return Unit.INSTANCE;
        };
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Hands the UI's input and a callback for the result to the element's handler. */
    public Function2<JSONObject, INormalCallback, Unit> getInvocation() {
        return invocation;
    }

    /** The handlers of the element's parts, by name (such as "items_action_index"). */
    public Map<String, Function2<JSONObject, INormalCallback, Unit>> getSubInvocations() {
        return subInvocations;
    }
}
