/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.List;

public class EventBuffer {
    private final List<Event> events = new ArrayList<>();

    public int getCount() {
        return events.size();
    }

    public Event get(int index) {
        return events.get(index);
    }

    public void release() {
        events.clear();
    }
}
