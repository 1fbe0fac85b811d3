/*
 * Reports one tracked event and throttles identities that fire too often. reportChattyEvent builds
 * a LogEventData from this event and TrackerManager defaults, then asks isExceedingLimit, which
 * records the call in a per-identity sliding window kept in the shared FireWallState. Over the
 * limit, the event goes to EventTracker's onChatty; otherwise bits in flags choose upload, local
 * insert, or both. Each of these runs through TrackDispatcher.
 */
package tracking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

import statisticsprovider.LogProvider;

import tracksdk.LogConfig;
import tracksdk.TrackerManager;

import trackdata.LogEventData;

import trackcore.EventTracker;
import trackcore.FireWallState;
import trackcore.TrackDispatcher;
import trackcore.TrackEventBase;

/**
 * 用来描述一次Chatty事件
 */
public final class ChattyEventReporter extends TrackEventBase {

    public ChattyEventReporter(String eventId, String eventName) {
        super(eventId, eventName);
    }

    public final void reportChattyEvent() {
        TrackerManager tracker = TrackerManager.getInstance("YOUR_APP_ID");
        Objects.requireNonNull(tracker, "Must call init() first.");
        // The event's own appId wins; an empty or null one falls back to the tracker's.
        String appID = TextUtils.isEmpty(this.appId) ? tracker.appId : this.appId;
        LogEventData data = new LogEventData(tracker.context, appID, this.eventId, this.eventName);
        data.setProperties(this.properties);
        tracker.getTrackConfig();
        data.extras.put("headerFlag", 0);
        if (isExceedingLimit(data)) {
            EventTracker eventTracker = EventTracker.Holder.INSTANCE;
            Context applicationContext = data.context.getApplicationContext();
            // Without an application context the over-limit event is dropped with only a log line.
            if (applicationContext == null) {
                Log.e("OplusTrack-ChattyEventTracker", "context is empty.");
            } else {
                TrackDispatcher.execute(() -> eventTracker.onChatty(applicationContext, data));
            }
        } else {
            try {
                // Bit 1 uploads and bit 2 stores through LogProvider, so flags 3 does both and 0
                // does neither.
                if ((flags & 1) == 1) {
                    TrackDispatcher.execute(() -> tracker.upload(data));
                }
                if ((flags & 2) == 2) {
                    TrackDispatcher.execute(() -> LogProvider.insert(data));
                }
            } catch (Exception e) {
                Log.e("OplusTrack-OplusTrack", e.toString());
            }
        }
    }

    /**
     * The identity joins appId, eventId and eventName with underscores; an identity evicted from
     * the LruCache starts over with an empty window.
     */
    final boolean isExceedingLimit(LogEventData data) {
        FireWallState qosManager = LogConfig.fireWallState;
        String identity = data.appId + "_" + data.eventId + "_" + data.eventName;
        LruCache<String, Queue<Long>> requestTimesMap = qosManager.requestTimes;
        Queue<Long> records = requestTimesMap.get(identity);
        if (records == null) {
            records = new LinkedList<>();
            requestTimesMap.put(identity, records);
        }

        long currentTime = SystemClock.elapsedRealtime();
        // The current time is added before pruning, so this call counts toward the limit.
        records.add(currentTime);
        Long firstTime = records.peek();
        // Drops timestamps older than the window, e.g. with periodMillis 1000 and now 5000,
        // entries below 4000 go and 4000 stays.
        while (firstTime != null && firstTime < (currentTime - qosManager.periodMillis)) {
            records.poll();
            firstTime = records.peek();
        }

        // The limit is strict: with maxRequests 10 the eleventh call in the window is over it.
        boolean isExceedingLimit = records.size() > qosManager.maxRequests;
        // Warns at sizes 11, 21, 31 and so on, once per ten calls, and only when over the limit,
        // so with maxRequests 15 the first warning comes at 21.
        if (isExceedingLimit && (records.size() % 10) == 1) {
            Log.w("OplusTrack-" + "FireWall",
                    "Chatty!!! Allow " + qosManager.maxRequests + "/" +
                            qosManager.periodMillis + "ms, but " +
                            identity + " request " + records.size() + " in the recent period.");
        }
        return isExceedingLimit;
    }
}
