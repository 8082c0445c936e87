package com.lormevio.accounting.utils;

import android.content.Context;

/**
 * Stand-in for the analytics service: events are only written to the log.
 */
public class EventTracker {

    private static final Logger LOG = new Logger("EventTracker");

    public static void onEvent(Context context, String eventId, String label) {
        LOG.d(eventId + ": " + label);
    }

    public static void trackEvent(Context context, String position, String category, String key, String value) {
        LOG.d(position + " / " + category + ": " + key + "=" + value);
    }
}
