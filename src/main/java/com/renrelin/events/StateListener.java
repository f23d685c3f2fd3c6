/*
 * Receives the app's foreground and background events from AppStateNotifier.
 */
package com.renrelin.events;

public interface StateListener {
    void onForeground();

    void onBackground();
}
