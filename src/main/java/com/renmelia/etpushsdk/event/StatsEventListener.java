package com.renmelia.etpushsdk.event;

/**
 * Listener notified with {@link StatsEvent} instances.
 */
public interface StatsEventListener {

    /**
     * Receives each StatsEvent, which is itself a Stats instance.
     */
    public void onEvent(StatsEvent event);
}
