/*
 * Holds the tracker's persistent state in preferences through PrefUtil: referrer, install date and
 * install flags under "referrer", the last retention time under "eventsSent", and pending events
 * as one serialized string under "events". Events live in a TreeSet loaded on first use and
 * rewritten in full after every add or remove. Methods that touch the set lock one shared object;
 * the preference-only methods take no lock. Set order and duplicate handling come from how
 * TrackbleEvent instances compare.
 */
package ixvirix.tracksdk;

import android.content.Context;
import android.text.TextUtils;

import ixvirix.tracksdk.events.InstallEvent;
import ixvirix.tracksdk.events.TrackbleEvent;
import ixvirix.tracksdk.util.PrefUtil;
import ixvirix.tracksdk.util.SerializerToString;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Храниилище событий {@link TrackbleEvent}. Потоко безопасно.
 */
class Storage {

    /**
     * Null until first access; each event method loads it lazily under the lock before use.
     */
    private TreeSet<TrackbleEvent> events;
    private Object eventsStorageSyncObject = new Object();
    private Context context;

    Storage(Context context) {
        this.context = context;
    }

    /**
     * Сохранение referrer во внутреннее хранилище
     *
     * @param referrer referrer из URL
     */
    void saveReferrer(String referrer) {
        // Saving a referrer also resets the install date to now, replacing any date getInstallDate
        // stored earlier.
        PrefUtil.saveString(context, "referrer", "referrer", referrer);
        PrefUtil.saveLong(context, "referrer", "installDate", System.currentTimeMillis());
    }

    /**
     * @return true - событие отослано
     */
    boolean isInstallEventSent() {
            return PrefUtil.getBoolean(context, "referrer", "installSent", false);
    }

    /**
     * @return время последней отправки события
     */
    long getLastRetentionEventSent() {
        // Returns 0 when no retention event was ever recorded.
        return PrefUtil.getLong(context, "eventsSent", "retention", 0);
    }

    /**
     *Сохраняет в настройках дату последней отправки события
     */
    void setLastRetentionEventSent() {
        PrefUtil.saveLong(context, "eventsSent", "retention", System.currentTimeMillis());
    }

    /**
     * Указывает, было ли послано событие установки
     */
    void setInstallEventSent(boolean installEventSent) {
            PrefUtil.saveBoolean(context, "referrer", "installSent", installEventSent);
    }

    /**
     * @return true - событие установки доставлено на сервер
     */
    boolean isInstallEventDeliveredToServer() {
        // Separate from the sent flag: "installSent" and "installDeliveredToServer" are distinct
        // keys, so one can be true while the other is false.
        return PrefUtil.getBoolean(context, "referrer", "installDeliveredToServer", false);
    }

    /**
     * Указывает, что событие установки отослано.
     */
    void setInstallEventDeliveredToServer(boolean installEventDeliveredToServer) {
        PrefUtil.saveBoolean(context, "referrer", "installDeliveredToServer", installEventDeliveredToServer);
    }

    /**
     * Сохрняет дату установки в SharedPreferences.
     */
    void initInstallEvent() {
        // Called for its side effect of storing the install date if none exists yet.
        getInstallDate();
    }

    /**
     * @return дата установки приложения
     */
    long getInstallDate() {
        long installDate = PrefUtil.getLong(context, "referrer", "installDate", 0);
        // 0 is the unset marker: the first call stores the current time, and later calls return
        // that same value.
        if (installDate == 0) {
            installDate = System.currentTimeMillis();
            PrefUtil.saveLong(context, "referrer", "installDate", installDate);
        }
        return installDate;
    }

    /**
     * @return referrer
     */
    String getReferrer() {
        return PrefUtil.getString(context, "referrer", "referrer");
    }

    /**
     * Добавляет событие в сортированное множество событий.
     */
    void addEvent(TrackbleEvent event) {
        synchronized (eventsStorageSyncObject) {
            if (events == null) {
                readEventsFromPrefs();
            }
            // TreeSet adds nothing if an equal-comparing event is already present; the whole set
            // is saved either way.
            events.add(event);
            saveEventsToPrefs();
        }
    }

    /**
     * Удаляет событие из хранилища событий
     *
     * @param event событие
     * @return <b>true</b> - если событие было удалено
     */
    boolean removeEvent(TrackbleEvent event) {
        synchronized (eventsStorageSyncObject) {
            if (events == null) {
                readEventsFromPrefs();
            }
            boolean result = events.remove(event);
            // Saves even when nothing was removed.
            saveEventsToPrefs();
            return result;
        }
    }

    private void readEventsFromPrefs() {
        String eventsString = PrefUtil.getString(context, "events", "eventscollection");
        if (!TextUtils.isEmpty(eventsString)) {
            try {
                // If the stored string fails to deserialize, the set starts empty, and the next
                // save overwrites the stored events.
                events = (TreeSet) SerializerToString.deserialize(eventsString);
            } catch (Exception e) {
                e.printStackTrace();
                events = new TreeSet<TrackbleEvent>();
            }
        } else {
            events = new TreeSet<TrackbleEvent>();
        }
    }


    private void saveEventsToPrefs() {
        if (events != null) {
            PrefUtil.saveString(context, "events", "eventscollection", SerializerToString.serialize(events));
        }
    }

    /**
     * @return install event
     */
    TrackbleEvent getInstallEvent() {
        synchronized (eventsStorageSyncObject) {
            if (events == null) {
                readEventsFromPrefs();
            }
            TrackbleEvent result=null;
            if(events.size()>0){
               // Returns the first InstallEvent in set order, or null when the set has none.
               Iterator<TrackbleEvent> iterator = events.iterator();
                while(iterator.hasNext()){
                    TrackbleEvent next=iterator.next();
                   if(next instanceof InstallEvent){
                     result=next;
                       break;
                   }
                }

            }
            return result;
        }
    }

    /**
     * @return первое событие по порядку из коллекции событий
     */
    TrackbleEvent getFirstEvent() {
        synchronized (eventsStorageSyncObject) {
            if (events == null) {
                readEventsFromPrefs();
            }
            TrackbleEvent result=null;
            if(events.size()>0){
                // first() is the lowest event under the set's ordering; null is returned instead
                // when the set is empty, since first() would throw.
                result=events.first();
            }
            return result;
        }
    }


}
