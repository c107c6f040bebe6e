/*
 * Stand-in for the game-side framework's plug-in UI registry: BaseInterfacePresenter, the
 * presenter of the UI currentInterfaceId. Its requests go into compositeSubscription, which is
 * unsubscribed when the UI is destroyed; the UI is kept on the UIStack while it shows.
 */
package com.landaren.combo.plugin.ui;

import rx.subscriptions.CompositeSubscription;

public class BaseInterfacePresenter implements IUILifecycle {

    private final String currentInterfaceId;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public BaseInterfacePresenter(String currentInterfaceId) {
        this.currentInterfaceId = currentInterfaceId;
    }

    public String getCurrentInterfaceId() {
        return currentInterfaceId;
    }

    public CompositeSubscription getCompositeSubscription() {
        return compositeSubscription;
    }

    @Override
    public void onCreate() {
        if (compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public boolean needTraceUIStack() {
        return true;
    }
}
