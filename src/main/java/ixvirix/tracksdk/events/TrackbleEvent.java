/*
 * Base for every queued event: subclasses give the path name and query string and may override the
 * JSON body. They all share the creation time that orders and identifies them.
 */
package ixvirix.tracksdk.events;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class TrackbleEvent implements Serializable, Comparable<TrackbleEvent> {

    long eventDate;

    public abstract String getEventName();

    public abstract String getParamsUrl();

    public JSONObject getPostparams(Context context){
        return new JSONObject();
    }


    protected TrackbleEvent(long eventDate) {
        this.eventDate = eventDate;
    }

    // newer events sort first
    @Override
    public int compareTo(TrackbleEvent trackbleEvent) {
        return trackbleEvent.eventDate > this.eventDate ? 1 : (trackbleEvent.eventDate < this.eventDate ? -1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality looks only at class and eventDate, so two events of one type made in the same
        // millisecond are equal whatever their other fields.
        if (o == null || getClass() != o.getClass()) return false;

        TrackbleEvent that = (TrackbleEvent) o;

        return eventDate == that.eventDate;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves, which keeps it
        // consistent with equals.
        return (int) (eventDate ^ (eventDate >>> 32));
    }
}
