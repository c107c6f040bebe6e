/*
 * Stand-in for the maker's support library: TimeEditorActionListener, an editor action listener
 * that lets one action through per interval (500 ms); an action inside it is not handled.
 */
package com.landaRen.support.view;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

public abstract class TimeEditorActionListener implements TextView.OnEditorActionListener {

    private static final long INTERVAL = 500;

    private long lastAction;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        long now = SystemClock.elapsedRealtime();
        if (lastAction != 0 && now - lastAction < INTERVAL) {
            return false;
        }
        lastAction = now;
        return onSingleEditorAction(v, actionId, event);
    }

    public abstract boolean onSingleEditorAction(TextView v, int actionId, KeyEvent event);
}
