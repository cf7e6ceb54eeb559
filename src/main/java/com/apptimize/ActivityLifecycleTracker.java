/*
 * Tracks which activities are started and turns the app's first start, and each return from a
 * confirmed background, into app-level events for registered listeners. onActivityStarted calls
 * onForeground only when no activity was started before. startBackgroundTimer marks a background
 * as pending and schedules the timer. onBackground completes the move only if the state is still
 * BACKGROUND_PENDING, so an activity that starts first cancels it silently. State changes happen
 * under the object lock while listener calls happen outside it. The last broadcast visibility and
 * activity are kept so register can replay them to a new listener.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of application-level lifecycle events.
 *
 * When the app may be going to the background a timer is started; if it expires before
 * another activity comes to the foreground, the listeners are told that the app went to
 * the background.
 */
public class ActivityLifecycleTracker implements AppLifecycleRegistry, ActivityLifecycleSource {
    /**
     * Strings built once at class load: index 0 is logged when a background is already pending,
     * index 3 on a repeated foreground, and indexes 2 and 1 are the class and method names
     * isInTrace looks for.
     */
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Copy-on-write so broadcasts can iterate outside the lock while register adds listeners
     * concurrently.
     */
    private List<LifecycleCallbackWrapper> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak-keyed set, so tracking never keeps an activity alive; its entry drops out once the
     * activity is garbage collected.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> visibleActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Last event broadcast, used only for replay in notifyListener; NONE means nothing has been
     * sent yet.
     */
    private Visibility visibility = Visibility.NONE;
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * Activity from the last start or foreground broadcast, held weakly; if it has been collected,
     * register replays nothing.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private BackgroundTimer timer;
    private TrackerState state;
    public static int sequence = 0;
    private final ExperimentCache store;
    private final ParseContext provider;

    public ActivityLifecycleTracker(LifecycleManager applicationLifecycle,
                                    ParseContext provider,
                                    ExperimentCache store
    ) {
        this.store = store;
        this.provider = provider;
        // The timer is created once per tracker, with a task that holds a reference to this
        // tracker.
        this.timer = provider.getTimerFactory().createTimer(new BackgroundTimeoutTask(this));

        state = TrackerState.INITIAL;

        // With a null lifecycle no callbacks are registered, and events arrive only through direct
        // calls to the package-private methods.
        if (applicationLifecycle != null) {
            applicationLifecycle.addCallbacks(new ActivityCallbacks(this, null));
        }
    }

    /**
     * XORs each char with one of five fixed masks chosen by position modulo 5, then interns the
     * result; for example position 7 gives 7 % 5 = 2 and uses the third mask.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void register(AppLifecycleListener listener) {
        // The replay runs before the add, so a new listener gets the current state once, then
        // later broadcasts through its wrapper.
        notifyListener(listener);
        listeners.add(new LifecycleCallbackWrapper(store, listener));
    }

    private void notifyListener(AppLifecycleListener listener) {
        Activity currentActivityRef = currentActivity.get();
        if (currentActivityRef != null) {
            switch (visibility) {
            case STARTED:
                listener.onAppStarted(currentActivityRef);
                break;
            case BACKGROUND:
                listener.onAppBackgrounded();
                break;
            case FOREGROUND:
                listener.onAppForegrounded(currentActivityRef);
                break;
            default:
                // No event has been sent yet, so there is nothing to replay.
                break;
            }
        }
    }

    /**
     * The state is checked and swapped under the lock, but listeners are notified outside it; a
     * late or repeated call that finds any state other than BACKGROUND_PENDING does nothing.
     */
    final void onBackground() {
        final boolean isInBackgroundTimer;
        synchronized (this) {
            isInBackgroundTimer = (state == TrackerState.BACKGROUND_PENDING);
            if (isInBackgroundTimer) {
                state = TrackerState.BACKGROUNDED;
            }
        }
        if (isInBackgroundTimer) {
            visibility = Visibility.BACKGROUND;
            for (AppLifecycleListener l : listeners) {
                l.onAppBackgrounded();
            }
        }
    }

    /**
     * A pending or finished background is not rescheduled, only warned about. forceTiming runs the
     * timer at once; otherwise the 600 ms delay gives the next activity a chance to start and
     * cancel the pending background.
     */
    synchronized void startBackgroundTimer(boolean forceTiming) {
        if (state == TrackerState.BACKGROUND_PENDING || state == TrackerState.BACKGROUNDED) {
            ApptimizeLog.warningForced(TAG, STRINGS[0]);
            return;
        }
        state = TrackerState.BACKGROUND_PENDING;
        if (forceTiming) {
            timer.runNow();
            return;
        }
        timer.runAfter(600L);
    }

    /**
     * INITIAL sends start and foreground events, BACKGROUNDED sends foreground only,
     * BACKGROUND_PENDING moves to FOREGROUND silently, and FOREGROUND only logs a warning.
     */
    private void onForeground(Activity activity) {
        boolean shouldBroadcastEvent = false;
        boolean shouldStartCallback = false;
        synchronized (this) {
            switch (state) {
            case FOREGROUND:
                ApptimizeLog.warningLocal(TAG, STRINGS[3]);
                break;
            case BACKGROUND_PENDING:
                // The app never reached the background, so no event is sent.
                state = TrackerState.FOREGROUND;
                break;
            case INITIAL:
                state = TrackerState.FOREGROUND;
                shouldBroadcastEvent = true;
                shouldStartCallback = true;
                break;
            case BACKGROUNDED:
                state = TrackerState.FOREGROUND;
                shouldBroadcastEvent = true;
                break;
            default:
                break;
            }
        }

        // visibility and currentActivity change only when an event is sent, so a silent cancel
        // keeps the earlier activity for replay.
        if (shouldBroadcastEvent) {
            visibility = shouldStartCallback ? Visibility.STARTED : Visibility.FOREGROUND;
            currentActivity = new WeakReference<Activity>(activity);
            for (AppLifecycleListener l : listeners) {
                // On the first start each listener gets onAppStarted and then onAppForegrounded,
                // one listener after another.
                if (shouldStartCallback) {
                    l.onAppStarted(activity);
                }

                l.onAppForegrounded(activity);
            }
        }
    }

    final boolean isInTrace() {
        for(StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getClassName().equals(STRINGS[2]) && e.getMethodName()
                .equals(STRINGS[1]))
                return true;
        }

        return false;
    }

    /**
     * Only the change from zero started activities triggers onForeground; adding an activity
     * already in the set leaves it unchanged.
     */
    final void onActivityStarted(Activity activity) {
        final boolean wasEmpty;
        synchronized (this) {
            wasEmpty = startedActivities.isEmpty();
            startedActivities.add(activity);
        }

        if (wasEmpty) {
            onForeground(activity);
        }
    }

    synchronized void addVisibleActivity(Activity activity) {
        visibleActivities.add(activity);
    }

    final synchronized void removeVisibleActivity(Activity activity) {
        visibleActivities.remove(activity);
    }
}
