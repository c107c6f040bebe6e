/*
 * Stand-in for the game-side framework's plug-in UI registry: BaseActivityComboUIEvent, a UI that
 * shows as an Activity page. The page attaches itself when it is created and detaches when it is
 * destroyed; closing the UI closes the attached page through closeActivity.
 */
package com.landaren.combo.plugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class BaseActivityComboUIEvent<T extends IUILifecycle> extends AbstractComboUIEvent<T> {

    private Activity activity;

    public BaseActivityComboUIEvent(String id) {
        super(id);
    }

    public abstract void closeActivity(Activity activity);

    /** The UI's id, which its page is opened with. */
    public String getInterfaceId() {
        return getId();
    }

    /** Opens the UI's page. */
    public void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void detachActivity(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public void close() {
        Activity current = activity;
        activity = null;
        if (current != null) {
            closeActivity(current);
        }
    }
}
