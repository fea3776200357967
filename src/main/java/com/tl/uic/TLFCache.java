/*
 * Buffers captured messages in one queue per session and sends them on in order. addMessage and
 * addLayoutPlaceHolder append messages or placeholders. updateMessage, updateOrientation,
 * updateGesture and updateClick later swap each placeholder for the real message, and may schedule
 * a flush. flushSession hands queued messages to sendMessage in order, stopping at the first
 * MessagePlaceHolder, so later messages wait until the placeholder ahead of them is filled.
 * sendMessage stamps a running count, drops near-duplicate swipe and pinch pairs, and holds
 * messages in pendingMessages while capture is disabled. Every field is static and shared by all
 * callers, including delayed runnables on the main looper and background flush threads.
 */
package com.tl.uic;

import android.os.Handler;
import android.os.Looper;

import com.ibm.eo.EOCore;
import com.ibm.eo.model.OrientationData;
import com.ibm.eo.model.StorageType;
import com.ibm.eo.util.LogInternal;
import com.tl.uic.model.AndroidState;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.ClickPlaceHolder;
import com.tl.uic.model.ClientMessageHeader;
import com.tl.uic.model.ClientState;
import com.tl.uic.model.Control;
import com.tl.uic.model.DCID;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.GesturePlaceHolder;
import com.tl.uic.model.JSBridgeData;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;
import com.tl.uic.model.MessagePlaceHolder;
import com.tl.uic.model.MessageType;
import com.tl.uic.model.MobileState;
import com.tl.uic.model.OrientationPlaceHolder;
import com.tl.uic.model.Screenview;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.kotlin.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.Job;

/**
 * Every member is static, so the singleton returned by getInstance carries no state of its own;
 * all queues and counters are class-wide.
 */
public final class TLFCache {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    public static volatile TLFCache instance = null;

    /**
     * The first check avoids taking the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each creating one.
     */
    public static TLFCache getInstance() {
        if (instance == null) {
            // here we use the double-checked locking
            synchronized (TLFCache.class) {
                if (instance == null) {
                    instance = new TLFCache();
                }
            }
        }
        return instance;
    }

    // Last EO Client State recorded, used with hasClientStateChanged
    public static ClientState lastClientState = null;
    /**
     * The first orientation placeholder still waiting for its client state. updateOrientation
     * clears it once a replacement is made, or when the placeholder it removes is this one.
     */
    public static OrientationPlaceHolder orientationHolder = null;
    /**
     * Created lazily by flushSession and refreshed by hasClientStateChanged when the orientation
     * changes. Each sent message is posted with it.
     */
    public static OrientationData orientationData = null;

    /**
     * Starts at 1, is stamped on each message in sendMessage, and rises by one for each message
     * that is successfully posted. resetCount puts it back to 1.
     */
    public static int messageCount = 1;
    /**
     * -1 means no client state has been recorded yet, so hasClientStateChanged does not compare
     * orientations until one has been seen.
     */
    public static int lastOrientation = -1;
    /**
     * The MessageTypes config string the filter was last built from. testMessageType rebuilds
     * messageTypeFilter whenever the current config string differs from it.
     */
    public static String messageTypesConfig;
    /**
     * The last swipe or pinch that passed through sendMessage, used to detect a pinch and a swipe
     * reported for the same touch.
     */
    public static Gesture lastGesture = null;

    // ConcurrentHashMap for concurrent client session handling
    public static final ConcurrentHashMap sessionQueues = new ConcurrentHashMap();
    /**
     * Keys and values are the allowed message type numbers parsed from the MessageTypes config,
     * for example "1,4,10" gives keys 1, 4 and 10.
     */
    public static final Hashtable messageTypeFilter = new Hashtable();
    /**
     * Messages that reached sendMessage while capture was disabled. They are posted ahead of the
     * next message sent once capture is enabled.
     */
    public static final CopyOnWriteArrayList pendingMessages = new CopyOnWriteArrayList();
    /**
     * Matches type":N or type':N in raw JSON text. The number after the colon is the message type
     * that testMessageType and getMessageTypes read.
     */
    public static final Pattern messageTypePattern = Pattern.compile("type(\"|'):[\\d]+");
    /**
     * Matches fromWeb":true or fromWeb":false. testHasUICData only cares whether any match is
     * true.
     */
    public static final Pattern webFlagPattern = Pattern.compile("fromWeb\":(false|true)");

    /**
     * Layout id to the list of DCID entries received through setDCID. The list is read and then
     * removed by delayLayoutWebviewMatch.
     */
    public static final ConcurrentHashMap dcidMap = new ConcurrentHashMap();
    /**
     * Layout id to a layout waiting for its webview DCIDs. An entry is removed once
     * delayLayoutWebviewMatch has queued that layout.
     */
    public static final ConcurrentHashMap pendingLayouts = new ConcurrentHashMap();
    /**
     * Logical page name of the last queued Screenview. addMessage drops a new Screenview whose
     * name matches it, ignoring case.
     */
    public static String lastLogicalPageName = null;

    /**
     * Milliseconds since the epoch at the last queued message or timeout restart, exposed through
     * getLastUpdateTime and setLastUpdateTime.
     */
    public static long lastUpdateTime = new Date().getTime();
    /**
     * The running session timeout job. addMessage cancels and replaces it on each message, and
     * terminate cancels it.
     */
    public static Job sessionTimeoutJob = null;

    /**
     * The orientation placeholder goes in first so that, once updateOrientation replaces it, the
     * layout at the next index can take the device height, width and orientation of the new client
     * state.
     */
    public static LayoutPlaceHolder addLayoutPlaceHolder(String sessionId) {
        addMessage(new OrientationPlaceHolder(sessionId));
        LayoutPlaceHolder layoutPlaceHolder = new LayoutPlaceHolder(sessionId);
        addMessage(layoutPlaceHolder);
        return layoutPlaceHolder;
    }

    /**
     * Returns FALSE when capture is disabled, or when the bridge text carries no allowed type
     * number while FilterMessageTypes is on; otherwise the result of addMessage.
     */
    public static Boolean addMessageFromJSBridge(String bridgeMessage, String webviewId) {
        if (Tealeaf.isEnabled()) {
            // Passing FALSE as added selects the FilterMessageTypes setting, so the raw JSON
            // string is checked by its type numbers.
            if (testMessageType(bridgeMessage, Boolean.FALSE)) {
                return addMessage(new JSBridgeData(bridgeMessage, webviewId));
            }
        } else {
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns TRUE once the message is queued, and FALSE for null, for a filtered type, for a
     * repeated Screenview, or when an exception is caught.
     */
    public static Boolean addMessage(ClientMessageHeader clientMessageHeader) {
        try {
            if (clientMessageHeader == null) {
                return Boolean.FALSE;
            }
            // An active job is cancelled and the update time refreshed before a new job starts. A
            // new timeout is started for every non-null message, even one that is then filtered
            // out.
            if (sessionTimeoutJob != null) {
                if (sessionTimeoutJob.isActive()) {
                    sessionTimeoutJob.cancel(null);
                    lastUpdateTime = (new Date()).getTime();
                }
            }

            // Restarting the timeout here means the session times out only after a quiet period
            // with no messages at all.
            sessionTimeoutJob = CommonUtil.Companion.sessionTimeout();

            // Only push and geolocation messages are queued while capture is disabled
            if (Tealeaf.isCaptureScreenContentsEnabled() != true) {
                MessageType messageType = clientMessageHeader.getMessageType();
                boolean isPush = messageType == MessageType.PUSH_REGISTRATION || messageType == MessageType.PUSH_ACTION || messageType == MessageType.PUSH_RECEIVED;
                if (messageType != MessageType.GEOLOCATION && isPush != true) {
                    LogInternal.log("Capture screen content disabled. Not added to queue:" + clientMessageHeader.getJSON().toString());
                    return Boolean.FALSE;
                }
            }
            // using the WV SessionID
            String sessionID = Tealeaf.getCurrentSessionId();

            // A gesture is placed right after the last Control found by the backward scan, so it
            // follows the click it came with. If the scan finds none, it is appended at the end.
            if (clientMessageHeader instanceof Gesture) {
                boolean inserted = false;
                // getSessionQueue creates an empty queue for the session if none exists, so this
                // loop always has a list to read.
                for (int i = getSessionQueue(sessionID).size() - 1; i > 0; i--) {
                    if (!inserted) {
                        if (getSessionQueue(sessionID).get(i) instanceof Control) {
                            getSessionQueue(sessionID).add(i+1, clientMessageHeader);
                            inserted = true;
                            break;
                        }
                    }
                }
                // Nothing was inserted, so the gesture is appended at the end of the queue.
                if (!inserted) getSessionQueue(sessionID).add(clientMessageHeader);
            }
            // Add message
            else if (clientMessageHeader instanceof OrientationPlaceHolder) {
                // placeholder is replaced by the client state after a short delay
                if (orientationHolder == null) {
                    // Both branches queue the placeholder; only the first pending one is
                    // remembered in orientationHolder.
                    orientationHolder = (OrientationPlaceHolder) clientMessageHeader;
                    getSessionQueue(sessionID).add(clientMessageHeader);
                } else {
                    getSessionQueue(sessionID).add(clientMessageHeader);
                }
                final OrientationPlaceHolder orientationPlaceHolder = (OrientationPlaceHolder) clientMessageHeader;
                // The runnable runs on the main looper about 2000 ms later, by which time the
                // device reports the new rotation and sizes for updateOrientation to read.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateOrientation(orientationPlaceHolder);
                    }
                }, 2000);
            } else if (clientMessageHeader instanceof Screenview) {
                // equalsIgnoreCase returns false for a null lastLogicalPageName, so the first
                // Screenview is always queued. After that, "Home" then "home" queues only the
                // first.
                if (((Screenview) clientMessageHeader).getLogicalPageName().equalsIgnoreCase(lastLogicalPageName)) {
                    LogInternal.log("Not added to queue due to " + lastLogicalPageName + " already in queue. Message not added:"
                            + clientMessageHeader.getJSON().toString());
                    return Boolean.FALSE;
                } else {
                    // The name is recorded only when the Screenview is actually queued.
                    getSessionQueue(sessionID).add(clientMessageHeader);
                    lastLogicalPageName = ((Screenview) clientMessageHeader).getLogicalPageName();
                }
            } else {
                getSessionQueue(sessionID).add(clientMessageHeader);
            // A web message whose bridge text begins {"type":12 flushes its session at once,
            // without placeholders, so the messages ahead of the first placeholder leave
            // immediately.
            if (clientMessageHeader.getFromWeb() && ((JSBridgeData) clientMessageHeader).getBridgeMessage().startsWith("{\"type\":12")){
                if (sessionQueues != null) {
                    if (sessionQueues.containsKey(sessionID)) {
                        flushSession(sessionID,Boolean.FALSE);
                    }
                }
            }
            }
            // The update time changes only when the message produces JSON to log.
            if (clientMessageHeader.getJSON() != null) {
                LogInternal.log("Added to queue:" + clientMessageHeader.getJSON().toString());
                lastUpdateTime = (new Date()).getTime();
            }
            return Boolean.TRUE;
        } catch (Exception exception) {
            com.tl.uic.util.LogInternal.logException(exception, "Tealeaf library error:  Trying to addMessage.");
        }
        return Boolean.FALSE;
    }

    /**
     * Replaces the layout placeholder with the layout, or removes the placeholder when the layout
     * is null. Returns whether the layout ended up in the queue.
     */
    public static Boolean updateMessage(ClientMessageHeader clientMessageHeader, LayoutPlaceHolder layoutPlaceHolder) {
        boolean updated = false;
        if (clientMessageHeader == null || layoutPlaceHolder == null) {
            LogInternal.log("Unable to add type 10 for  layout is null, might have been garbage collected.", 4);
        }

        //Handle deferral of layout until webview detected.
        if (clientMessageHeader != null && clientMessageHeader instanceof Layout) {
            // A layout that cannot update yet and still has webviews waiting for a DCID is
            // refused. delayLayoutWebviewMatch clears that map before it calls here, so its own
            // call always gets through.
            Layout layout = (Layout) clientMessageHeader;
            if (layout.getCanUpdate() == false) {
                if (layout.getWebViewDCIDs().size() > 0)
                    return Boolean.FALSE;
            }
        }
        // Each getSessionQueue call creates the session queue if it is missing, so the null test
        // here never blocks the contains test.
        if (getSessionQueue(layoutPlaceHolder.getSessionId()) != null && getSessionQueue(layoutPlaceHolder.getSessionId()).contains(layoutPlaceHolder)) {
            synchronized (getSessionQueue(layoutPlaceHolder.getSessionId())) {
                // A null message with its placeholder still present means the layout is gone.
                // Dropping the placeholder lets the messages behind it flush.
                if (clientMessageHeader == null && getSessionQueue(layoutPlaceHolder.getSessionId()).contains(layoutPlaceHolder)) {
                    getSessionQueue(layoutPlaceHolder.getSessionId()).remove(layoutPlaceHolder);
                } else {
                    // The set keeps the layout at the placeholder's exact position, so queue order
                    // is preserved.
                    getSessionQueue(layoutPlaceHolder.getSessionId()).set(getSessionQueue(layoutPlaceHolder.getSessionId()).indexOf(layoutPlaceHolder), clientMessageHeader);
                    updated = getSessionQueue(layoutPlaceHolder.getSessionId()).contains(clientMessageHeader);
                }
            }
        }

        // The placeholder may already be gone, for example after terminate flushed with
        // placeholders included, so the layout is appended rather than lost.
        if (!updated && clientMessageHeader != null) {
            //Placeholder not found in queue, force add layout
            LogInternal.log("Did not find in queue the placeholder for type 10. Will force into queue");
            updated = getSessionQueue(layoutPlaceHolder.getSessionId()).add(clientMessageHeader);
        }
        // The flush goes through delayFlush, so it waits ScreenViewUnloadDelay ms and then sends
        // everything up to the next placeholder.
        if (updated && ConfigReader.isConfigEnabled("FlushUpdatedPlaceHolders")) {
            // we can do the flush using the WV SessionID
            delayFlush(Tealeaf.getCurrentSessionId());
        }
        return updated;
    }

    /**
     * Runs about 2000 ms after an orientation placeholder was queued. Returns TRUE when at least
     * one placeholder was replaced by a client state that is now in the queue.
     */
    public static Boolean updateOrientation(OrientationPlaceHolder orientationPlaceHolder) {
        boolean updated = false;
        String TAG_UPDATE_ORIENTATION = "updateOrientation clientState:";

        try {
            // A null result means the client state has not changed: nothing is replaced, and the
            // placeholder is dropped.
            ClientState clientState = hasClientStateChanged();
            if (clientState != null) {
                LogInternal.log(TAG_UPDATE_ORIENTATION + clientState.getJSON().toString());
                if (orientationHolder == null) {
                    if (orientationPlaceHolder != null) orientationHolder = orientationPlaceHolder;
                }

                if (orientationHolder != null) {
                    // The placeholder passed in takes priority; orientationHolder supplies the
                    // session only when the argument is null.
                    String sessionID = (orientationPlaceHolder != null ? orientationPlaceHolder : orientationHolder).getSessionId();
                    if (getSessionQueue(sessionID) == null) {
                        return false;
                    }
                    // The placeholders are copied out first so the loop below can change the live
                    // queue while going through a fixed list.
                    Class<? extends ClientMessageHeader> eventClass = OrientationPlaceHolder.class;
                    CopyOnWriteArrayList<ClientMessageHeader> events = new CopyOnWriteArrayList<ClientMessageHeader>();
                    CopyOnWriteArrayList<? extends ClientMessageHeader> tmpList = new CopyOnWriteArrayList<ClientMessageHeader>();

                    if (sessionQueues != null) {
                        if (sessionQueues.containsKey(sessionID)) {
                            if (sessionQueues != null) tmpList = (CopyOnWriteArrayList<ClientMessageHeader>) sessionQueues.get(sessionID);
                            // Iterating a CopyOnWriteArrayList reads a snapshot, so later changes
                            // to the queue do not disturb this loop.
                            for (Object o : tmpList) {
                                if (eventClass.isInstance(o)) {
                                    events.add(eventClass.cast(o));
                                }
                            }
                        }
                    }
                    // Every orientation placeholder in the session that holds it is replaced by the
                    // same new client state. Index -1 means the placeholder was flushed or removed
                    // after the snapshot was taken.
                    for (ClientMessageHeader header : events) {
                        // get placeholder index, remove it, and then add in new clientState
                        int idx = getSessionQueue(sessionID).indexOf(header);
                        // check if orientation was deleted
                        if (idx == -1)
                            continue;

                        // The same ClientState object replaces each placeholder found, so two
                        // pending placeholders become two references to one state.
                        getSessionQueue(sessionID).set(idx, clientState);

                        // update layout with item if next layout
                        if (idx + 1 < getSessionQueue(sessionID).size() && getSessionQueue(sessionID).get(idx + 1) instanceof Layout) {
                            ((Layout) getSessionQueue(sessionID).get(idx + 1)).setDeviceHeight(clientState.getMobileState().getDeviceHeight());
                            ((Layout) getSessionQueue(sessionID).get(idx + 1)).setDeviceWidth(clientState.getMobileState().getDeviceWidth());
                            ((Layout) getSessionQueue(sessionID).get(idx + 1)).setOrientation(clientState.getMobileState().getPageOrientation());
                        }
                        // updated stays TRUE once any replacement lands, because the state stays
                        // in the queue for later rounds.
                        updated = getSessionQueue(sessionID).contains(clientState);
                        // Clearing orientationHolder lets the next orientation placeholder queued
                        // by addMessage become the tracked one.
                        orientationHolder = null;
                    }
                } else {
                    // With no placeholder known, the state is appended to the current session so
                    // the change is still recorded.
                    getSessionQueue(Tealeaf.getCurrentSessionId()).add(clientState);
                }
            } else if (orientationPlaceHolder != null) {
                // The placeholder stands for no message then: it leaves the queue rather than
                // hold back the messages behind it.
                getSessionQueue(orientationPlaceHolder.getSessionId()).remove(orientationPlaceHolder);
                // The tracked holder is cleared only when it is the one just removed; other
                // pending placeholders keep it set.
                if (orientationHolder == orientationPlaceHolder) orientationHolder = null;
            }
        } catch (Exception exception) {
            LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), exception);
        }

        return updated;
    }

    /**
     * Always returns TRUE. A negative ScreenViewUnloadDelay only logs and skips the flush.
     */
    public static Boolean delayFlush(String sessionId) {
        // Add small delay to make sure events were ordered properly
        int delayInMilliSec = EOCore.getConfigItemInt("ScreenViewUnloadDelay", TealeafEOLifecycleObject.getInstance());
        if (delayInMilliSec >= 0) {
            try {
                // On the main thread or the thread named JavaBridge, the wait and flush run on a
                // pool thread so the caller is not put to sleep.
                if ((Thread.currentThread() == Looper.getMainLooper().getThread())
                        || ("JavaBridge".equals(Thread.currentThread().getName()))) {

                    // The lambda captures the delay and session id; flushAfterDelay flushes only
                    // if the session still has a queue after the wait.
                    Executors.newCachedThreadPool().execute(() -> flushAfterDelay(delayInMilliSec, sessionId));
                } else { //If we are on a background thread, do not use a separate thread
                    // A background caller is put to sleep itself, so it returns only after the
                    // flush has finished.
                    Thread.sleep(delayInMilliSec);
                    if (sessionQueues != null) {
                        if (sessionQueues.containsKey(sessionId)) {
                            flushSession(sessionId, Boolean.FALSE);
                        }
                    }
                }
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }
        }  else {
            LogInternal.log("There was an issue getting value from key ScreenViewUnloadDelay TealeafAdvancedConfig.json which should not be " + delayInMilliSec);
        }
        return Boolean.TRUE;
    }

    /**
     * Creates an empty queue for an unknown session id with putIfAbsent, so concurrent first calls
     * share one list. Any lookup therefore also registers the session, and flush will visit it.
     */
    public static CopyOnWriteArrayList getSessionQueue(String sessionId) {
        if (sessionQueues != null) {
            if (!sessionQueues.containsKey(sessionId)) {
                sessionQueues.putIfAbsent(sessionId, new CopyOnWriteArrayList<ClientMessageHeader>());
            }
            return (CopyOnWriteArrayList) sessionQueues.get(sessionId);
        }
        return null;
    }

    /**
     * Called by terminate after its flush, so the next session's messages are counted from 1 and a
     * gesture from before is not compared with new ones.
     */
    public static void resetCount() {
        messageCount = 1;
        lastGesture = null;
    }

    /**
     * The layout is parked in pendingLayouts until its webviews report DCIDs, then queued by
     * delayLayoutWebviewMatch in place of its placeholder.
     */
    public static void setLayout(Layout layout) {
        //Store layout to pendingLayouts so we can track and group dcid and webview layout
        pendingLayouts.put(layout.getId(), layout);
        // Starting at count 0 gives the full run of checks before the layout is queued without its
        // DCIDs.
        delayLayoutWebviewMatch(layout.getId(),0);
    }

    /**
     * Checks again for the layout's webview DCIDs every ScreenViewUnloadDelay milliseconds. Calls
     * with count 0 to 4 post a check, so there are at most five. With a 500 ms delay the layout
     * waits about 2.5 s; the last check queues it with the DCIDs that came.
     */
    public static Boolean delayLayoutWebviewMatch(String layoutId,int count) {
        // The same config value paces both this retry loop and delayFlush.
        int delayInMilliSec = EOCore.getConfigItemInt("ScreenViewUnloadDelay", TealeafEOLifecycleObject.getInstance());
        if (delayInMilliSec < 0) {
            LogInternal.log("There was an issue getting value from key ScreenViewUnloadDelay TealeafAdvancedConfig.json which should not be " + delayInMilliSec);
            return Boolean.FALSE;
        }
        // A call with count 5 or more returns FALSE at once. The check at count 4 has already
        // forced the layout into the queue.
        if (count >= 5) return Boolean.FALSE;
        // Each check is posted to the main looper, so layout edits and updateMessage run on the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            Layout layout = (Layout)pendingLayouts.get(layoutId);
            List dcids = (List)dcidMap.get(layoutId);
            if ((layout != null)&& (dcids != null)) {
                // Each DCID received for this layout is written onto the target of its webview,
                // and that webview is taken off the waiting map.
                Iterator<DCID> dcidList = dcids.iterator();
                // now update layout webview
                while(dcidList.hasNext()) {
                    DCID d =dcidList.next();
                    // A DCID entry without a value still settles its webview, and the state
                    // records dcid-none.
                    String dcid = "dcid-none";
                    if ((d != null) && (d.getDcid()!=null)) dcid = d.getDcid();
                    if ((d != null) && (d.getWebviewId() != null)) {
                        // A DCID for a webview that is not waiting, or that was already matched,
                        // changes nothing.
                        if (layout.getWebViewDCIDs().get(d.getWebviewId()) != null) {
                            BaseTarget baseTarget = (BaseTarget) layout.getWebViewDCIDs().get(d.getWebviewId());
                            baseTarget.getCurrentState().put("dcid", dcid);
                            layout.getWebViewDCIDs().remove(d.getWebviewId());
                        }
                    }
                }
            }
            // The layout is put in the queue once every webview has received a DCID, or at the
            // last check, where the webviews that have not answered are left without one.
            if ((layout != null) && (layout.getWebViewDCIDs().size() == 0 || count >= 4)) {
                    // The map is cleared even at the forced last check, so the getCanUpdate test
                    // in updateMessage does not refuse the layout.
                    layout.getWebViewDCIDs().clear();
                    // A layout made of a single alert control whose state holds background and
                    // alert layouts has both turned into control JSON arrays through LayoutUtil
                    // before queueing.
                    if (layout.getControls().size() == 1) {
                        if ("alert".equalsIgnoreCase(layout.getControls().get(0).getTlType()) && layout.getControls().get(0).getCurrentState() != null
                                && layout.getControls().get(0).getCurrentState().get("background")!=null
                                && layout.getControls().get(0).getCurrentState().get("alert")!=null) {
                            layout.getControls().get(0).getCurrentState().put("background", LayoutUtil.getControlsJsonArray((Layout) layout.getControls().get(0).getCurrentState().get("background")));
                            layout.getControls().get(0).getCurrentState().put("alert", LayoutUtil.getControlsJsonArray((Layout) layout.getControls().get(0).getCurrentState().get("alert")));
                        }
                    }
                    // The layout takes its placeholder's place. delayFlush then sends everything
                    // up to the next placeholder after the configured delay.
                    updateMessage(layout, layout.getLayoutPlaceHolder());
                    delayFlush(layout.getSessionId());
                    // Removing both entries ends tracking for this layout, so a later setDCID for
                    // the same id starts a new list that no check reads.
                    pendingLayouts.remove(layoutId);
                    dcidMap.remove(layoutId);
            } else {
                LogInternal.log("Waiting for Webview DCID..." + count);
                delayLayoutWebviewMatch(layoutId, count + 1);
            }
        }, delayInMilliSec);
        return Boolean.TRUE;
    }

    /**
     * Entries are only collected here; delayLayoutWebviewMatch matches them to the layout's
     * webviews on its next check.
     */
    public static void setDCID(String webviewID, String dcid, String parentLayoutId) {
        if (!Tealeaf.isEnabled()) {
            LogInternal.log("Tealeaf is disabled.");
            return;
        }
        // The first DCID for a layout creates its list, and later ones append to it, so repeated
        // webview ids are all kept.
        if (dcidMap.get(parentLayoutId) == null) {
            dcidMap.put(parentLayoutId, new ArrayList());
        }
        ((List)dcidMap.get(parentLayoutId)).add(new DCID(webviewID,dcid,parentLayoutId));
    }

    /**
     * Returns null when capture is disabled or no DCID has arrived for the layout. Otherwise it
     * returns the live list, so later setDCID calls show up in it.
     */
    public static List<DCID>  getDCID(String parentLayoutId) {
        List<DCID> list = null;
        if (!Tealeaf.isEnabled()) {
            LogInternal.log("Tealeaf is disabled.");
            return list;
        }
        if (dcidMap != null) {
           list  = (List<DCID>) dcidMap.get(parentLayoutId);
        }
        return list;
    }

    /**
     * Synchronized so that reading and replacing lastClientState and lastOrientation happen
     * together. Returns the new state when it differs from the last one by equals, otherwise null.
     */
    public static synchronized ClientState hasClientStateChanged() {
        String TAG_ORIENTATION_CHANGED = "Orientation changed:";
        ClientState clientState = null;
        try {
            // A fresh state is read from the device on every call, so battery or memory changes
            // also count as a change.
            clientState = createClientState();
            // check to see if we need to send a type 7 (client state change)

            if ((lastClientState != null) && (lastClientState.equals(clientState))) {
                // An unchanged state gives null, and updateOrientation then drops its placeholder.
                clientState = null;
            } else {
                // The event is marked only when the rotation differs. For example, lastOrientation
                // 0 and a new rotation of 1 set orientationChange and refresh orientationData.
                if ((lastClientState != null) && (lastOrientation != -1)) {
                    if (clientState.getMobileState().getOrientation() != lastOrientation) {
                        clientState.setEvent("orientationChange");
                        LogInternal.log(TAG_ORIENTATION_CHANGED +  clientState.getMobileState().getOrientation());
                        orientationData = EOCore.getEnvironmentalDataService().createOrientationData();
                    }
                }
                // The first state ever recorded is also treated as an orientation change, so the
                // first orientation is sent along with it.
                if ((lastClientState == null) && (clientState != null)) {
                    clientState.setEvent("orientationChange");
                    LogInternal.log(TAG_ORIENTATION_CHANGED + clientState.getMobileState().getOrientation());
                    orientationData = EOCore.getEnvironmentalDataService().createOrientationData();
                }
                // The new state becomes the baseline for the next call, whether or not the
                // orientation changed.
                lastClientState = clientState;
                lastOrientation = clientState.getMobileState().getOrientation();
                clientState = lastClientState;
            }


            return clientState;
        } catch (Exception exception) {
            com.tl.uic.util.LogInternal.logException(exception, "Tealeaf library error:  Trying to check hasClientStateChanged.");
        }
        return null;
    }

    /**
     * Builds a client state from the environmental data service. If that service is null, the
     * mobile state keeps its defaults apart from the attached empty Android state.
     */
    public static ClientState createClientState() {
        ClientState clientState = new ClientState();

        // Fill in environment details
        MobileState mobileState = new MobileState();
        AndroidState androidState = new AndroidState();

        // Battery and connection fields are filled only when their receivers exist.
        if (EOCore.getEnvironmentalDataService() != null) {
            mobileState.setFreeStorage(EOCore.getEnvironmentalDataService().getStorage(StorageType.PHONE_FREE));
            mobileState.setFreeMemory(EOCore.getEnvironmentalDataService().getAvailableMemory());
            if (EOCore.getEnvironmentalDataService().getBatteryReceiver() != null)
                mobileState.setBattery(EOCore.getEnvironmentalDataService().getBatteryReceiver().getValue());
            // With RemoveIp on, both IPv4 and IPv6 fields take the IpPlaceholder config string in
            // place of real addresses.
            if (ConfigReader.isConfigEnabled("RemoveIp")) {
                mobileState.setIp(EOCore.getConfigItemString("IpPlaceholder", TealeafEOLifecycleObject.getInstance()));
                mobileState.setIpv6(EOCore.getConfigItemString("IpPlaceholder", TealeafEOLifecycleObject.getInstance()));
            } else {
                mobileState.setIp(EOCore.getEnvironmentalDataService().getIpAddress());
                mobileState.setIpv6(EOCore.getEnvironmentalDataService().getIpv6Address());
            }
            mobileState.setCarrier(EOCore.getEnvironmentalDataService().getCarrier());
            // This rotation value is what hasClientStateChanged compares with lastOrientation.
            mobileState.setOrientation(EOCore.getEnvironmentalDataService().getRotation());
            mobileState.setPageOrientation(EOCore.getEnvironmentalDataService().getPageOrientation());
            mobileState.setDeviceHeight(EOCore.getEnvironmentalDataService().getDeviceHeight());
            mobileState.setDeviceWidth(EOCore.getEnvironmentalDataService().getDeviceWidth());
            if (EOCore.getEnvironmentalDataService().getConnectionReceiver() != null) {
                mobileState.setConnectionType(EOCore.getEnvironmentalDataService().getConnectionReceiver().getConnectionType());
                mobileState.setNetworkReachability(EOCore.getEnvironmentalDataService().getConnectionReceiver().getNetworkReachability());
            }
            androidState.setKeyboardStateType(EOCore.getEnvironmentalDataService().getKeyboardStateType());
        }

        mobileState.setAndroidState(androidState);

        clientState.setMobileState(mobileState);
        return clientState;
    }

    /**
     * Synchronized so two terminations do not interleave their flushes.
     */
    public static synchronized Boolean terminate() {
        //flush to make sure all attributes are released properly
        flush(Boolean.TRUE);
        // reset count once done
        resetCount();
        if (sessionTimeoutJob != null)
            sessionTimeoutJob.cancel(null);
        return Boolean.TRUE;
    }

    /**
     * Always returns TRUE. Every session currently in sessionQueues is flushed in turn.
     */
    public static Boolean flush(Boolean includePlaceholders) {
        if (sessionQueues != null) {
            for (Object sessionId : sessionQueues.keySet()) {
                flushSession((String) sessionId, includePlaceholders);
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Returns TRUE when no filter applies or the type is allowed. added selects the setting: FALSE
     * checks FilterMessageTypes, TRUE checks AddMessageTypeHeader.
     */
    public static Boolean testMessageType(Object obj, Boolean added) {
        if (obj == null) return Boolean.FALSE;

        // && binds before ||, so the condition reads as (FilterMessageTypes and not added) or
        // (AddMessageTypeHeader and added).
        if (ConfigReader.isConfigEnabled("FilterMessageTypes") && !added
                || ConfigReader.isConfigEnabled("AddMessageTypeHeader") && added) {
            // The filter is rebuilt only when the config string changes, so repeated calls reuse
            // the parsed set.
            if (messageTypesConfig == null || !messageTypesConfig.equals(EOCore.getConfigItemString("MessageTypes", TealeafEOLifecycleObject.getInstance()))) {
                messageTypeFilter.clear();
                messageTypesConfig = EOCore.getConfigItemString("MessageTypes", TealeafEOLifecycleObject.getInstance());
                // Each comma-separated entry becomes an Integer key, for example "4,10" gives keys
                // 4 and 10.
                String typeList[] = messageTypesConfig.split(",");
                Integer messageType;
                for (int i = 0; i < typeList.length; i++) {
                    messageType = Integer.parseInt(typeList[i]);
                    messageTypeFilter.put(messageType, messageType);
                }
            }

            // A message object passes only if its own type value is a key in the filter.
            if (obj instanceof ClientMessageHeader) {
                if (!messageTypeFilter.containsKey(((ClientMessageHeader) obj).getMessageType().getValue())) {
                    return Boolean.FALSE;
                }
            } else if (obj instanceof String) {
                // A string passes if any type number found in it is allowed. For
                // {"type":10,"x":{"type":4}} with filter {4}, the second match returns TRUE.
                Matcher matcher = messageTypePattern.matcher((String) obj);
                while (matcher.find()) {
                    String[] parts = matcher.group().split(":");
                    if (messageTypeFilter.containsKey(Integer.parseInt(parts[1]))) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        }
        // Objects that are neither messages nor strings, and any call where the filter is off,
        // pass.
        return Boolean.TRUE;
    }

    /**
     * Returns the distinct type numbers found, sorted, or null when none is found.
     */
    public static String getMessageTypes(String str) {
        if (str == null) return null;
        String values = null;
        Set<Integer> set = new TreeSet<Integer>();

        Matcher matcher = messageTypePattern.matcher(str);
        while (matcher.find()) {
            final String[] parts = matcher.group().split(":");
            set.add(Integer.parseInt(parts[1]));
        }
        // For text with type":10, type":4 and type":10, the TreeSet prints [4, 10], and removing
        // the brackets gives "4, 10".
        if (!(set.isEmpty())) values = set.toString().replace("[", "").replace("]", "");
        return values;
    }

    /**
     * Returns TRUE when at least one fromWeb":true occurs. Text that has only false values, or no
     * flag at all, gives FALSE.
     */
    public static Boolean testHasUICData(String str) {
        if (str == null) return Boolean.FALSE;
        boolean hasUICData = false;
        Set<Boolean> set = new TreeSet<Boolean>();

        Matcher matcher = webFlagPattern.matcher(str);
        while (matcher.find()) {
            final String[] parts = matcher.group().split(":");
            set.add(Boolean.parseBoolean(parts[1]));
        }
        // The set can hold at most TRUE and FALSE, so this only asks whether TRUE was seen.
        if (!(set.isEmpty())) if (set.contains(Boolean.TRUE)) hasUICData = true;
        return hasUICData;
    }

    /**
     * Puts the gesture in place of its placeholder, or beside the Screenview it belongs to, or
     * sends it straight away. Flushes after the delay when FlushUpdatedPlaceHolders is on.
     */
    public static void updateGesture(Gesture gesture, GesturePlaceHolder gesturePlaceHolder) {
        boolean updated = false;
        try {
            if (gesture != null && gesturePlaceHolder != null) {
                if (getSessionQueue(gesturePlaceHolder.getSessionId()) != null && getSessionQueue(gesturePlaceHolder.getSessionId()).contains(gesturePlaceHolder)) {
                    CopyOnWriteArrayList<ClientMessageHeader> queue = getSessionQueue(gesturePlaceHolder.getSessionId());
                        // The lock is on the whole sessionQueues map, the same monitor
                        // flushSession holds, so a flush cannot run between the index lookup and
                        // the change.
                        synchronized (sessionQueues) {
                            // check if we added a screenview or if we just need to update index
                            if (gesturePlaceHolder.getScreenViewName().equals(Tealeaf.getCurrentLogicalPageName())) {
                                // The gesture's page is still current, so it takes the
                                // placeholder's exact position.
                                getSessionQueue(gesturePlaceHolder.getSessionId()).set(getSessionQueue(gesturePlaceHolder.getSessionId()).indexOf(gesturePlaceHolder), gesture);
                                updated = getSessionQueue(gesturePlaceHolder.getSessionId()).contains(gesture);
                            } else {
                                // Place the gesture right after the screenview it belongs to
                                Object obj = null;
                                int siteloadIdxOffset = 0;
                                // The scan starts just before the placeholder and walks back to
                                // index 0, looking for the newest Screenview with the
                                // placeholder's page name.
                                int idxPlaceholder = queue.indexOf(gesturePlaceHolder);
                                int idx = idxPlaceholder;

                                // Adding at siteloadIdxOffset + 1 shifts the placeholder one place
                                // right, so it is then removed by object rather than by index.
                                for (idx = idx - 1; idx >= 0; idx--) {
                                    obj = queue.get(idx);
                                    // check if we found the screenview before the placeholder
                                    if (obj != null && obj instanceof Screenview) {
                                        if (((Screenview) obj).getLogicalPageName().equals(gesturePlaceHolder.getScreenViewName())) {
                                            siteloadIdxOffset = queue.indexOf(obj);
                                            queue.add(siteloadIdxOffset + 1, gesture);
                                            queue.remove(gesturePlaceHolder);
                                            updated = true;
                                            break;
                                        }
                                    }
                                }
                                // screenview not found: remove the placeholder and send the gesture directly
                                if (!updated) {
                                    if (queue.remove(queue.indexOf(gesturePlaceHolder)) != null)
                                        updated = true;
                                    // With no matching Screenview in the queue, the gesture goes
                                    // to sendMessage at once, skipping the queue and the flush
                                    // barrier.
                                    sendMessage(Tealeaf.getCurrentSessionId(), gesture, orientationData);
                                }
                            }

                        }
                }

                // When capture is paused, a gesture that could not be placed is dropped rather
                // than appended.
                if (!updated && Tealeaf.isCaptureScreenContentsEnabled() != true) {
                    // capture is paused, no placeholder in queue, no need to add gesture to queue
                    LogInternal.log("Gesture not added to queue, pause is set for page.");
                    return;
                }

                if (!updated) {
                    //Placeholder not found, add the gesture at the end of the queue
                    LogInternal.log("Did not find in queue the placeholder for type 11. Will force into queue");
                    // The gesture is appended at the end so it is not lost when its placeholder
                    // has already left the queue.
                    updated = getSessionQueue(gesturePlaceHolder.getSessionId()).add(gesture);
                }

                // need to flush the gesture
                if (updated) {
                    // we can do the flush using the WV SessionID
                    if (EOCore.getConfigItemBoolean("FlushUpdatedPlaceHolders", TealeafEOLifecycleObject.getInstance())) {
                        delayFlush(Tealeaf.getCurrentSessionId());
                    }
                }
            } else {
                LogInternal.log("Unable to add type 11 for  gesture is null, might have been garbage collected.");
            }
        } catch (Exception exception) {
                com.tl.uic.util.LogInternal.logException(exception, "Tealeaf library error:  Trying to updateGesture.");
        }
    }

/**
 * Returns TRUE when the control is in the queue, FALSE for a null control or paused capture, and
 * null when an exception is caught.
 */
public static Boolean updateClick(Control control, ClickPlaceHolder clickPlaceHolder) {
    boolean updated = false;
    String sessionID = clickPlaceHolder.getSessionId();
    try {
        if (control != null) {
            // A control whose target is null removes its placeholder and is never queued, because
            // the append below also requires a target.
            if (getSessionQueue(clickPlaceHolder.getSessionId()) != null && getSessionQueue(sessionID).contains(clickPlaceHolder)) {
                if (control.getTarget() == null) {
                    // control has a null target:
                    // remove event and don't add control
                    getSessionQueue(sessionID).remove(clickPlaceHolder);
                } else {
                    CopyOnWriteArrayList<ClientMessageHeader> queue = getSessionQueue(clickPlaceHolder.getSessionId());
                    synchronized (queue) {
                        // Locking the queue keeps indexOf and set paired, so the control lands at
                        // the placeholder's index.
                        queue.set(queue.indexOf(clickPlaceHolder), control);
                    }
                    updated = getSessionQueue(sessionID).contains(control);
                }
            }

            // This check runs after a replacement may already have happened, so a paused page
            // returns FALSE even though the control stays in the queue.
            if (Tealeaf.isCaptureScreenContentsEnabled() != true) {
                // capture is paused, no need to add click to queue
                LogInternal.log("Click not added to queue, pause is set for page.");
                return Boolean.FALSE;
            }

            // The append covers a placeholder that was already flushed or removed.
            if (!updated && control.getTarget() != null) {
                //Placeholder not found, add the click at the end of the queue
                LogInternal.log("Did not find in queue the placeholder for type 4. Will force into queue");
                updated = getSessionQueue(clickPlaceHolder.getSessionId()).add(control);
            }
            if (updated) {
                if (EOCore.getConfigItemBoolean("FlushUpdatedPlaceHolders", TealeafEOLifecycleObject.getInstance())) {
                    delayFlush(Tealeaf.getCurrentSessionId());
                }
            }
        } else {
            LogInternal.log("Unable to add type 4 for  control is null, might have been garbage collected.");
            return Boolean.FALSE;
        }
    } catch (Exception exception) {
            com.tl.uic.util.LogInternal.logException(exception, "Tealeaf library error:  Trying to updateClick.");
        // The null result tells callers an exception occurred, distinct from a plain FALSE.
        return null;
    }
    return updated;
}

    /**
     * The returned job may already be cancelled or finished.
     */
    public static Job getSessionTimeoutJob() {
        return sessionTimeoutJob;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Overwrites the value that addMessage otherwise keeps current.
     */
    public static void setLastUpdateTime(long lastUTime) {
       lastUpdateTime = lastUTime;
    }


    /**
     * Runs on a pool thread from delayFlush. An interrupted sleep prints the stack trace and skips
     * the flush.
     */
    public static void flushAfterDelay(int ms, String sessionId) {
        try {
            // Checking containsKey, not getSessionQueue, avoids creating an empty queue for a
            // session that has none.
            Thread.sleep(ms);
            if (sessionQueues != null) {
                if (sessionQueues.containsKey(sessionId)) {
                    flushSession(sessionId, Boolean.FALSE);
                }
            }
        } catch (InterruptedException iex) {
            iex.printStackTrace();
        }
    }



/**
 * Posts one message, or holds it in pendingMessages while capture is disabled. Messages failing
 * the FilterMessageTypes check are dropped silently.
 */
public static void sendMessage(String sessionId, ClientMessageHeader clientMessageHeader, OrientationData orientationData) {
    Boolean isWebTarget = Boolean.FALSE;
    if (clientMessageHeader != null) {
        // isWebTarget is always FALSE here, so the FilterMessageTypes setting decides.
        if (testMessageType(clientMessageHeader, isWebTarget)) {
            if (clientMessageHeader instanceof Gesture) {
                // Skip a pinch and a swipe reported close together for the same touch
                Gesture gesture = (Gesture) clientMessageHeader;

                // Only swipe and pinch gestures take part in the duplicate check, and only they
                // update lastGesture.
                if (gesture.getEventInfo() != null && ("swipe".equals(gesture.getEventInfo().getTlEvent()) || "pinch".equals(gesture.getEventInfo().getTlEvent())))
                {
                    boolean skip = false;

                    if (lastGesture!=null)
                    {
                        if ("pinch".equals(gesture.getEventInfo().getTlEvent()) && ("swipe".equals(lastGesture.getEventInfo().getTlEvent())))
                        {
                            // A pinch whose offset is under 500 from a preceding swipe is skipped,
                            // for example offsets 1200 and 1500 differ by 300. A swipe after a
                            // pinch is treated the same way below.
                            if (Math.abs(clientMessageHeader.getOffset()-lastGesture.getOffset())<500) {
                                //Skip duplicate pinch as swipe already included it.
                                skip = true;
                            }
                        }
                        else if ("swipe".equals(gesture.getEventInfo().getTlEvent()) && ("pinch".equals(lastGesture.getEventInfo().getTlEvent())))
                        {
                            if (Math.abs(clientMessageHeader.getOffset()-lastGesture.getOffset())<500) {
                                //Skip duplicate swipe as pinch already included it.
                                skip = true;
                            }
                        }
                    }
                    // lastGesture is updated even when this gesture is skipped, so each new
                    // gesture is compared with the one just before it.
                    lastGesture = gesture;

                    if (skip) {
                        return;
                    }
                }
            }
            // The count is stamped before any held messages are posted, and a held message keeps
            // the count it got when it was held.
            clientMessageHeader.setCount(messageCount);
        if (Tealeaf.isEnabled()) {
            // Held messages are posted ahead of the current one, so they reach the core in arrival
            // order.
            if (pendingMessages.size() > 0) {
                Iterator messagesIt = pendingMessages.iterator();
                while (messagesIt.hasNext()) {
                    ClientMessageHeader pendingMessage = (ClientMessageHeader) messagesIt.next();
                    if (EOCore.postMessage(TealeafEOLifecycleObject.getInstance(), pendingMessage, sessionId, orientationData)) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("SessionId:");
                        stringBuffer.append(sessionId);
                        stringBuffer.append(" Added:");
                        stringBuffer.append(pendingMessage.getJSON().toString());
                        LogInternal.log(stringBuffer.toString());
                        messageCount++;
                    }
                }
                // All held messages are cleared even if some posts failed, so a failed held
                // message is not retried.
                pendingMessages.clear();
            }
            // messageCount rises only on a successful post, so failed posts leave no gap in the
            // numbering.
            if (EOCore.postMessage(TealeafEOLifecycleObject.getInstance(), clientMessageHeader, sessionId, orientationData)) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("SessionId:");
                stringBuffer.append(sessionId);
                stringBuffer.append(" Added:");
                stringBuffer.append(clientMessageHeader.getJSON().toString());
                LogInternal.log(stringBuffer.toString());
                messageCount++;
            }
            } else {
                // keep the message until Tealeaf is enabled
                pendingMessages.add(clientMessageHeader);
            }
        }
    }
}

/**
 * Sends the session's messages in order up to the first MessagePlaceHolder, or all of them when
 * includePlaceholders is TRUE, then removes the sent ones from the queue.
 */
public static void flushSession(String sessionId, Boolean includePlaceholders) {
    ArrayList<ClientMessageHeader> tmpList = null;
    Iterator<ClientMessageHeader> iterator;
    Object singleQueue;
    String flushedSessionId = sessionId;
    // A null id flushes the current session instead.
    if (sessionId == null) flushedSessionId = Tealeaf.getCurrentSessionId();
    if (sessionQueues != null) {
        assert sessionId != null;
        // An empty or unknown queue returns without creating orientationData or taking the lock.
        if (sessionQueues.get(flushedSessionId) != null && (Objects.requireNonNull((CopyOnWriteArrayList) sessionQueues.get(flushedSessionId)).isEmpty() == Boolean.FALSE)) {
            // Orientation data is created once, on the first non-empty flush, and reused
            // afterwards.
            if (orientationData == null)
                orientationData = EOCore.getEnvironmentalDataService().createOrientationData();
            tmpList = new ArrayList<ClientMessageHeader>();
            // The lock is the same one updateGesture holds, so a gesture cannot be moved into
            // place while this flush is collecting and removing.
            synchronized (sessionQueues) {
                // collect the messages up to the first placeholder into a temp list
                singleQueue = sessionQueues.get(flushedSessionId);
                assert singleQueue != null;
                iterator = ((List<ClientMessageHeader>)singleQueue).iterator();
                while (iterator.hasNext()) {
                    ClientMessageHeader message = iterator.next();
                    // Stopping at a placeholder holds back every later message until the
                    // placeholder is replaced or removed, which keeps the queue order.
                    if ((message instanceof  MessagePlaceHolder) && (includePlaceholders == false)){
                        break;
                    }
                    tmpList.add(message);
                }
                // Sending happens before removal, so a message sendMessage holds in
                // pendingMessages also leaves the session queue.
                for (ClientMessageHeader message : tmpList) {
                    sendMessage(flushedSessionId, message, orientationData);
                }
                // remove the sent messages from the session queue
                Objects.requireNonNull((CopyOnWriteArrayList) sessionQueues.get(flushedSessionId)).removeAll(tmpList);
            }
        }
    }
}


}
