package com.renmelia.etpushsdk.event;

import com.renmelia.etpushsdk.data.Stats;

/**
 * Event carrying {@link Stats} data.
 */
public class StatsEvent extends Stats {
}
