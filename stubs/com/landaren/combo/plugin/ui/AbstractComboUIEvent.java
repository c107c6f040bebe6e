/*
 * Stand-in for the game-side framework's plug-in UI registry: AbstractComboUIEvent, one
 * replaceable UI under its id: how it shows and closes, its presenter (lifecycle), its elements,
 * what it does with the page's back key, and who hears its element updates.
 */
package com.landaren.combo.plugin.ui;

import com.landaRen.support.utils.LogUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class AbstractComboUIEvent<T extends IUILifecycle> implements IComboUIEvent {

    private final String id;
    private final IElementsManager elementsManager;
    private IActivityLikeListener activityLikeListener;
    private T defaultUILifecycle;
    private Function1<? super List<ComboElement>, Unit> updateListener;
    boolean shown;

    public AbstractComboUIEvent(String id) {
        this(id, new DefaultElementsManager(id));
    }

    public AbstractComboUIEvent(String id, IElementsManager elementsManager) {
        this.id = id;
        this.elementsManager = elementsManager;
    }

    @Override
    public String getId() {
        return id;
    }

    public abstract T getLifecyclePresenter();

    public abstract void show();

    public abstract void close();

    public IElementsManager elementsManager() {
        return elementsManager;
    }

    /** The lifecycle that the registry drives for this UI, in place of getLifecyclePresenter's. */
    public void registerDefaultUILifecycle(T lifecycle) {
        defaultUILifecycle = lifecycle;
    }

    IUILifecycle lifecycle() {
        return defaultUILifecycle != null ? defaultUILifecycle : getLifecyclePresenter();
    }

    public void registerActivityLikeListener(IActivityLikeListener listener) {
        activityLikeListener = listener;
    }

    /** What the page showing this UI does with its back key; null when nothing is registered. */
    public IActivityLikeListener getActivityLikeListener() {
        return activityLikeListener;
    }

    /** The UI showing now hears each update of its elements here. */
    public void registerUpdateListener(Function1<? super List<ComboElement>, Unit> listener) {
        updateListener = listener;
    }

    /** Stores the changed elements and tells the UI. */
    public void updateUI(List<ComboElement> elements) {
        for (ComboElement element : elements) {
            elementsManager.registerElement(element);
        }
        if (updateListener != null) {
            updateListener.invoke(elements);
        }
    }

    /** A message for a UI that the game put in place of the default one; the default UI has none to read. */
    public void notifyMessage(int type, String message) {
        LogUtils.d(id + " message " + type + ": " + message);
    }
}
