/*
 * Delivers stored events to the server, one per request, on a single background thread. A pass
 * first sends the install event until it is marked delivered. It then sends and removes the first
 * stored event, again and again, until the store is empty or a send or removal fails. A failed
 * send schedules another pass five minutes later. Response codes decide whether an event leaves
 * storage, and rejected events are reported to an optional errors tracker.
 */
package ixvirix.tracksdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ixvirix.tracksdk.events.TrackbleEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

class SyncManager {
    public static final String TAG = SyncManager.class.getSimpleName();
    public static final long TIME_OUT_RETRY = 5;

    /**
     * Created with one core thread, so passes and delayed retries run one after another and never
     * touch storage at the same time.
     */
    private ScheduledThreadPoolExecutor executor;
    private Storage storage;
    private ErrorsTracker errorsTracker;
    private TrackSdkConfig trackSdkConfig;

    private static final String HOST = "http://sdk-events.example/";


    SyncManager(Storage storage, TrackSdkConfig trackSdkConfig) {
        executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        this.storage = storage;
        this.trackSdkConfig = trackSdkConfig;

    }

    /**
     * Optional; while it is null, rejected events are dropped without being reported.
     */
    void setErrorsTracker(ErrorsTracker tracker) {
        this.errorsTracker = tracker;
    }

    /**
     * Returns at once; the pass runs later on the executor thread, queued behind any pass already
     * running.
     */
    void sync(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncInternal(context);
            }
        });
    }


    /**
     * Each failed send adds one pass delayed by TIME_OUT_RETRY minutes; a sync call made meanwhile
     * can still run a pass sooner.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void syncWithDelay(final Context context) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                syncInternal(context);
            }
        }, TIME_OUT_RETRY, TimeUnit.MINUTES);
    }

    private void syncInternal(Context context) {
        // Only a successful send followed by a successful removal continues the loop; every other
        // outcome reaches the break and ends the pass.
        while (true) {
            // While the install event is undelivered, no other stored event is sent; if storage
            // holds no install event, the pass simply ends.
            if (!storage.isInstallEventDeliveredToServer()) {
                TrackbleEvent installEvent = storage.getInstallEvent();
                if (installEvent != null) {
                    boolean isSendOk = sendEvent(context, installEvent);
                    if (isSendOk) {
                        // The flag is set before removal, so later passes move on to ordinary
                        // events even if this removal fails and ends the pass.
                        storage.setInstallEventDeliveredToServer(true);
                        boolean isRemoved = storage.removeEvent(installEvent);
                        if (isRemoved) {
                            continue;
                        }
                    }
                    else {
                        syncWithDelay(context);
                    }
                }
            }
            else {
                // Removing each sent event is what brings the next one to the front; an event
                // whose send keeps failing holds back those behind it.
                TrackbleEvent event = storage.getFirstEvent();
                if (event != null) {
                    boolean isSendOk = sendEvent(context, event);
                    if (isSendOk) {
                        boolean isRemoved = storage.removeEvent(event);
                        if (isRemoved) {
                            continue;
                        }
                    }
                    else {
                        syncWithDelay(context);
                    }
                } else {
                    Log.v(TAG, "No events to send");
                }
            }
            break;
        }
    }

    /**
     * Returns true, meaning the event may leave storage, on 200 or 409 and also on 403 or 400.
     * Other codes and caught exceptions give false, which leads syncInternal to retry later.
     */
    private boolean sendEvent(Context context, TrackbleEvent event) {
        try {
            Log.v(TAG, "Start trying to send event: " + event.getEventName());
            boolean result = false;
            HttpParams httpParameters = new BasicHttpParams();
            // Connect and read each time out after 10000 ms, which limits how long the single
            // executor thread waits.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            try {
                // The tracksdk.host system property overrides HOST; for BATTERY_SAVER and a
                // RetentionEvent this gives host +
                // "bs/retention?deviceId=...&sendDate=...&eventDate=...".
                String url = System.getProperty("tracksdk.host", HOST) + trackSdkConfig.getProduct().getAppIdForUrl() + "/" + event.getEventName()
                        + "?" + event.getParamsUrl();
                Log.v(TAG, "URL:" + url);
                HttpPost request = new HttpPost(url);
                StringEntity se = new StringEntity(event.getPostparams(context).toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(se);

                HttpResponse response = httpclient.execute(request);
                int respCode = response.getStatusLine().getStatusCode();

                Log.v(TAG, "response code : " + respCode);
                // A 409 also counts as delivered, so that event is removed rather than sent again.
                if (respCode == HttpStatus.SC_OK || respCode == HttpStatus.SC_CONFLICT) {
                    result = true;
                } else if (respCode == HttpStatus.SC_FORBIDDEN || respCode == HttpStatus.SC_BAD_REQUEST) {
                    // the server rejected the event; report it and drop it instead of retrying
                    result = true;
                    if (errorsTracker != null) {
                        errorsTracker.onEventSendError(respCode, url);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


}
