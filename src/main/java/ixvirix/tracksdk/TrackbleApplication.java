/*
 * Declares one accessor through which an application object supplies its DaggersTracker.
 */
package ixvirix.tracksdk;

public interface TrackbleApplication {
    DaggersTracker getDaggersTracker();
}
