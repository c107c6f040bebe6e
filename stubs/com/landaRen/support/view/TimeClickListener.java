/*
 * Stand-in for the maker's support library: TimeClickListener, a click listener that lets one
 * click through per interval (500 ms), so that a double tap acts once.
 */
package com.landaRen.support.view;

import android.os.SystemClock;
import android.view.View;

public abstract class TimeClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
