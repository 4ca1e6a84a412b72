/*
 * Callback for a failed event send, given a numeric code and message.
 */
package ixvirix.tracksdk;

public interface ErrorsTracker {
    void onEventSendError(final int code, final String message);
}
