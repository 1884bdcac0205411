// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): keeps the reported events in memory instead of sending them.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON = true;
    /** The events reported so far, oldest first. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> params;

        Event(String id, String label, Map<String, String> params) {
            this.id = id;
            this.label = label;
            this.params = params;
        }
    }

    public static void init(Context context) {
    }

    /**
     * Empty in this stub, so uncaught exceptions are never reported, whereas TalkingData's agent
     * captures them when this is enabled.
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        EVENTS.add(new Event(eventId, label, params));
    }
}
