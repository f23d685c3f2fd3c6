/*
 * Keeps one process-wide list of StateListener objects and passes foreground and background events
 * on to them. getInstance creates the single instance on first use. addListener and removeListener
 * change the list, and the two notify methods walk it. All four use the same static lock, so a
 * notification never sees the list change partway through. Listeners are called on the notifying
 * thread while the lock is held, in the order they were added.
 */
package com.renrelin.events;

import java.util.ArrayList;

public class AppStateNotifier {
    private static AppStateNotifier instance;
    private ArrayList<StateListener> listeners;
    private static final String LOCK = "c";


    private AppStateNotifier() {
        listeners = new ArrayList();
    }

    public synchronized static AppStateNotifier getInstance() {
        if (instance == null) {
            instance = new AppStateNotifier();
        }
        return instance;
    }

    public void addListener(StateListener listener) {
        synchronized (LOCK) {
            // Duplicates are ignored, so a listener added twice is still called only once per
            // event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(StateListener listener) {
        synchronized (LOCK) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void notifyForeground() {
        synchronized (LOCK) {
            if (!listeners.isEmpty()) {
                for (StateListener l : listeners) {
                    l.onForeground();
                }
            }
        }
    }

    public void notifyBackground() {
        synchronized (LOCK) {
            if (!listeners.isEmpty()) {
                for (StateListener l : listeners) {
                    l.onBackground();
                }
            }
        }
    }
}
