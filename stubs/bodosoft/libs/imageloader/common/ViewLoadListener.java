/*
 * Stand-in for the image loader library's ViewLoadListener (bodosoft.libs.imageloader); a
 * stand-in with the members the app calls, not the library.
 */
package bodosoft.libs.imageloader.common;

/**
 * Told on the main thread how a load into a view ended.
 */
public interface ViewLoadListener {

    void onLoadSuccess();

    /**
     * errorCode is the HTTP status for a refused download, -1 for anything else.
     */
    void onLoadError(int errorCode, String errMsg);
}
