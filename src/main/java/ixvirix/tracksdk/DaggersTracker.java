/*
 * Records app events (install, daily retention, in-app purchase, a trt key and ad clicks) into
 * persistent Storage and asks SyncManager to sync after each one. The constructor wires Storage
 * and SyncManager, runs one sync, queues the install event if its stored flag is unset, and sets a
 * repeating daily alarm. Public send methods return at once; their work runs on one scheduled
 * thread, so events are stored in the order the methods were called.
 */
package ixvirix.tracksdk;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ixvirix.tracksdk.events.AdmobClickEvent;
import ixvirix.tracksdk.events.InAppPurchaseEvent;
import ixvirix.tracksdk.events.InstallEvent;
import ixvirix.tracksdk.events.RetentionEvent;
import ixvirix.tracksdk.events.SetTrtEvent;
import ixvirix.tracksdk.events.TrackbleEvent;
import ixvirix.tracksdk.util.AlarmFunctions;
import ixvirix.tracksdk.util.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Измеряет количество событий установки и инсталляции приложения
 */
public class DaggersTracker {

    private Context context;
    private ScheduledThreadPoolExecutor executor;
    private Storage storage;
    private TrackSdkConfig trackSdkConfig;
    private SyncManager syncManager;


    /**
     * Создает {@link DaggersTracker}
     *
     * @param context         контекст унутри приложения
     */
    public DaggersTracker(Context context,TrackSdkConfig trackSdkConfig) {
        this.context = context;
        this.trackSdkConfig=trackSdkConfig;
        // One worker thread: tasks run one at a time in submission order, including the delayed
        // install task.
        executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        storage=new Storage(context);
        syncManager=new SyncManager(storage, trackSdkConfig);
        syncManager.sync(context);

        checkForInstallEvent();
        //schedule alarm 30sec delay and one day between each attempts
        AlarmFunctions.scheduleNotificationAlarm(context, 30000, AlarmManager.INTERVAL_DAY);
    }

    public void setErrorsTracker(ErrorsTracker errorsTracker){
        // Passed straight to SyncManager; nothing else in this class uses it.
        syncManager.setErrorsTracker(errorsTracker);
    }


    private void checkForInstallEvent() {
        // The sent flag is set only inside the delayed task, so if the process ends within that
        // minute the next construction queues the install event again; the install date, once
        // stored, is kept.
        if (!storage.isInstallEventSent()) {
            storage.initInstallEvent();
            sendInstallEvent();
        }
    }

    /**
     * Посылает {@link ixvirix.tracksdk.events.InAppPurchaseEvent}
     */
    public void sendInAppPurchaseEvent(final long eventDate, final String skuId, final float priceChargedUsd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InAppPurchaseEvent event = new InAppPurchaseEvent(eventDate, skuId, priceChargedUsd);
                addAndExecEvent(event);
            }
        });
    }

    /**
     * Посылает {@link RetentionEvent}
     */
    public void sendRetentionEvent(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // lastSend is 0 when no retention event was stored; that epoch time falls in a
                // different year, so the first call always sends.
                long lastSend=storage.getLastRetentionEventSent();
                long currentTime=System.currentTimeMillis();
                Date dateCurrent = new Date(currentTime);
                Date lastSent = new Date(lastSend);
                Calendar c = Calendar.getInstance();
                c.setTime(dateCurrent);
                // Days are compared in the device's default time zone: last sent on day 365 of one
                // year and now on day 1 of the next gives 1 != 365, so it sends; two calls on the
                // same day and year send once.
                int day= c.get(Calendar.DAY_OF_YEAR);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(lastSent);
                int day2= c2.get(Calendar.DAY_OF_YEAR);
                // Sends once a calendar day: any other day, in any week or year, sends again.
                if (day != day2 || c.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || lastSend == 0) {
                    storage.setLastRetentionEventSent();
                    RetentionEvent event = new RetentionEvent();
                    addAndExecEvent(event);
                }
            }
        });
    }

    /**
     * Посылает {@link ixvirix.tracksdk.events.SetTrtEvent}
     */
    public void sendSetTrtEvent(final String trtKey) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SetTrtEvent event = new SetTrtEvent(trtKey);
                addAndExecEvent(event);
            }
        });
    }

    /**
     * Возвращает referrer
     *
     * @return referrer
     */
    public String getReferrer() {
        return storage.getReferrer();
    }

    /**
     * Сохраняет referrer в {@link Storage} для дальнейших событий
     */
    public void setReferrer(String referrer) {
        // Storage also overwrites the install date with the current time when a referrer is saved.
        storage.saveReferrer(referrer);
    }


    /**
     * Создает {@link InstallEvent}
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void sendInstallEvent() {
        // Runs one minute later on the executor thread; the event carries the current time, the
        // stored install date and referrer, and the location from CommonUtils.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                Log.e("INSTALL","SENDING EVENT OF INSTALL");
                storage.setInstallEventSent(true);
                String location = CommonUtils.getLocation(context);
                InstallEvent installEvent = new InstallEvent(System.currentTimeMillis(),
                        storage.getInstallDate(),
                        location,
                        storage.getReferrer());
                addAndExecEvent(installEvent);
            }
        },
                1, TimeUnit.MINUTES
        );
    }

    /**
     * Persists the event in Storage first, then asks SyncManager to sync; every caller reaches
     * this on the executor thread.
     */
    private void addAndExecEvent(TrackbleEvent event){
        storage.addEvent(event);
        syncManager.sync(context);
    }

    /**
     * Посылает {@link ixvirix.tracksdk.events.AdmobClickEvent}
     */
    public void sendAdmobClickEvent(final String skuId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The placement is the second "/"-separated part of skuId, e.g. "a/b/c" gives "b";
                // skuId needs at least one "/" or index 1 does not exist and the task throws.
                String placement = skuId.split("/")[1];
                AdmobClickEvent clickEvent = new AdmobClickEvent(System.currentTimeMillis(), placement);
                addAndExecEvent(clickEvent);
            }
        });
    }

}
