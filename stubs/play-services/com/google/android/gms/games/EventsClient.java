/* Stand-in for Google Play services (Play Games), which no reachable registry serves: called members only. */
package com.google.android.gms.games;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;

/** The game defines no events, so the buffer is empty. */
public class EventsClient {
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return new Task<>(new AnnotatedData<>(new EventBuffer()), null);
    }
}
