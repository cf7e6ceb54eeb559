/*
 * Coordinates view experiments for an app. The constructor registers every view property binding,
 * wires listeners and a dashboard channel, and refreshes when a configuration snapshot already
 * exists. Trackers and scope lists for activities, popups and other objects are created lazily on
 * the main thread and cached in three TrackerStores, each built from the current variantTree and
 * given it again whenever an update task runs or listeners are attached. Dashboard changes arrive
 * through applyChanges, which parses them and loads images before StylesLoadedCallback applies
 * them, and scopes are exited with the environment when activities, popups or objects go away.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking experiments for views contained by activities, popups and other objects.
 */
public class ViewEngine {
    static final String TAG = ViewEngine.class.getSimpleName();
    private BindingRegistry bindingRegistry;
    final DashboardChannel dashboardChannel;
    /**
     * Weak stores let activities and tracked objects be collected without explicit cleanup,
     * whereas popupTrackers uses strong maps, so popup entries stay until they are removed.
     */
    private final TrackerStore<Activity> activityTrackers = new TrackerStore<Activity>(true);
    final ActivityTracker activityTracker;
    private final Tracker tracker;
    ImageLoader imageLoader;
    final Environment environment;
    private DialogTracker dialogTracker;
    final ViewBinder viewBinder;
    public static int sActivityDepth;
    final TrackerStore<Object> objectTrackers = new TrackerStore<Object>(true);
    TrackerStore<PopupInfo> popupTrackers = new TrackerStore<PopupInfo>(false);
    /**
     * Maps an object to whether tracking was enabled for its activity, without keeping the object
     * alive.
     */
    final Map<Object, Boolean> visibilityCache = new WeakHashMap();
    final boolean checkAllowed;
    /**
     * Starts empty, so trackers created before any configuration is applied get no variants.
     */
    VariantTree variantTree = VariantTree.createEmpty();
    /**
     * Set in the constructor when an ApptimizeTracker is given; otherwise created on the first
     * getCommandHandler call.
     */
    private UiCommandHandler commandHandler = null;
    static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Each character is XORed with a mask chosen by its position modulo 5, so the five masks
        // repeat along the string, and every result is interned.
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    void refresh(boolean force) {
        // Defers the refresh through runWhenStarted and passes force on to RefreshTask.
        this.activityTracker.runWhenStarted(new RefreshTask(this, force));
    }

    public JSONArray getTrackersJson(Activity activity) throws JSONException {
        int depth = sActivityDepth;
        // Callers must pass a known activity from the main thread, and both conditions are
        // asserted before any work is done.
        this.activityTracker.assertKnownActivity(activity);
        this.activityTracker.assertMainThread();
        JSONArray array = new JSONArray();
        // When tracking is disabled for the activity, the result is an empty array; otherwise the
        // activity's tracker comes first, followed by popup trackers.
        if (isTrackingEnabled(activity)) {
            array.put(getActivityTracker(activity).toJson());
            Iterator iterator = this.popupTrackers.getExperiments().iterator();
            do {
                if (!iterator.hasNext()) {
                    return array;
                }
                array.put(((ViewExperiment) iterator.next()).toJson());
            } while (depth == 0);
        }
        return array;
    }

    ViewExperiment getActivityTracker(Activity activity) {
        this.activityTracker.assertKnownActivity(activity);
        this.activityTracker.assertMainThread();
        ViewExperiment existing = this.activityTrackers.getExperiment(activity);
        if (existing != null) {
            return existing;
        }
        // Created once per activity from the variantTree current at that moment, so later variant
        // changes reach it only through updateVariants.
        ViewExperiment created = ViewExperiment.createForActivity(activity, this.variantTree, this.viewBinder);
        this.activityTrackers.putExperiment(activity, created);
        return created;
    }

    ViewExperiment getPopupTracker(Activity activity, PopupInfo popup, View view) {
        this.activityTracker.assertMainThread();
        ViewExperiment existing = this.popupTrackers.getExperiment(popup);
        if (existing != null) {
            return existing;
        }
        // The activity and view are used only when the tracker is first created, and later calls
        // for the same PopupInfo return the cached tracker.
        ViewExperiment created = ViewExperiment.createForPopup(popup, activity, view, this.variantTree, this.viewBinder);
        this.popupTrackers.putExperiment(popup, created);
        return created;
    }

    final ViewExperiment getObjectTracker(Object object, View view, Integer id) {
        this.activityTracker.assertMainThread();
        // The view and id matter only on the first call for an object, and later calls with
        // different arguments still return the cached tracker.
        ViewExperiment existing = this.objectTrackers.getExperiment(object);
        if (existing != null) {
            return existing;
        }
        ViewExperiment created = ViewExperiment.createForView(object, view, id, this.variantTree, this.viewBinder);
        this.objectTrackers.putExperiment(object, created);
        return created;
    }

    final List<PropertyMap> getActivityScopes(Activity activity) {
        this.activityTracker.assertKnownActivity(activity);
        this.activityTracker.assertMainThread();
        List<PropertyMap> scopes = this.activityTrackers.getScopes(activity);
        if (scopes != null) {
            return scopes;
        }
        // Scope lists are cached just as trackers are, with the activity's class identifying the
        // scope.
        ActivityScopeList scopeList = new ActivityScopeList(this, ScopeFactory.create(strings[3], activity.getClass(), null));
        this.activityTrackers.putScopes(activity, scopeList);
        return scopeList;
    }

    List<PropertyMap> getPopupScopes(Activity activity, PopupInfo popup) {
        this.activityTracker.assertMainThread();
        List<PropertyMap> scopes = this.popupTrackers.getScopes(popup);
        if (scopes != null) {
            return scopes;
        }
        // Popup scopes carry both the popup's class and the class of the activity that hosts it.
        PopupScopeList scopeList = new PopupScopeList(this, ScopeFactory.create(strings[5], popup.getPopup().getClass(), activity.getClass()));
        this.popupTrackers.putScopes(popup, scopeList);
        return scopeList;
    }

    List<PropertyMap> getObjectScopes(Object object, Integer id) {
        this.activityTracker.assertMainThread();
        List<PropertyMap> scopes = this.objectTrackers.getScopes(object);
        if (scopes != null) {
            return scopes;
        }
        // Object scopes add the integer id to the object's class.
        ObjectScopeList scopeList = new ObjectScopeList(this, ScopeFactory.create(strings[4], object.getClass(), null, id));
        this.objectTrackers.putScopes(object, scopeList);
        return scopeList;
    }

    public List<Object> getPopupObjects() {
        int depth = sActivityDepth;
        List<Object> list = new ArrayList<>();
        for (PopupInfo popup : this.popupTrackers.getKeys()) {
            list.add(popup.getPopup());
            if (depth != 0) {
                break;
            }
        }
        return list;
    }

    final List<ViewExperiment> getAllTrackers() {
        // Returns a new list on each call, holding activity trackers first, then popup trackers,
        // then object trackers.
        ArrayList trackers = new ArrayList();
        trackers.addAll(this.activityTrackers.getExperiments());
        trackers.addAll(this.popupTrackers.getExperiments());
        trackers.addAll(this.objectTrackers.getExperiments());
        return trackers;
    }

    final void reload() {
        // Resets the activity tracker and then queues a forced refresh through runWhenStarted.
        this.activityTracker.reset();
        refresh(true);
    }

    final void scheduleUpdate() {
        // Posts an UpdateTask, which reapplies variantTree to every tracker, instead of updating
        // on the caller's stack.
        this.activityTracker.post(new UpdateTask(this));
    }

    void applyChanges(Activity activity, JSONObject json) {
        this.activityTracker.assertKnownActivity(activity);
        this.activityTracker.assertMainThread();
        // The version is recorded before parsing, so it is set even when the change list fails to
        // parse.
        this.dashboardChannel.setVersion(json.optString(strings[0]));
        try {
            List changes = ChangeEntry.parseAll(json.getJSONArray(strings[2]));
            // firstId is read before the images load, so the callback receives the id as it was
            // when the changes arrived.
            Integer firstId = this.variantTree.getFirstId();
            this.imageLoader.loadImages(changes, new StylesLoadedCallback(this, firstId, changes));
        } catch (JSONException e) {
            // A malformed change list is only logged, and the channel is flushed whether or not
            // parsing succeeded.
            ApptimizeLog.infoForced(TAG, strings[1], e);
        }
        this.dashboardChannel.flush();
    }

    void applyConfig(JSONObject json) {
        this.dashboardChannel.applyConfig(json);
    }

    void attachListeners(ViewExperiment viewExperiment, View view) {
        this.activityTracker.assertMainThread();
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // A null observer skips listener registration, but the tracker update and the flush still
        // run.
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutChangeListener(this));
            viewTreeObserver.addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        if (viewExperiment != null) {
            // A null experiment is allowed, and in that case only listeners are attached.
            viewExperiment.updateVariants(this.variantTree);
        }
        this.dashboardChannel.flush();
    }

    final void flushDiskCache() {
        this.dashboardChannel.flush();
    }

    final void onActivityVisible(Activity activity) {
        // The visible activity is recorded before the visibility callback is queued through
        // runOnActivity.
        this.activityTracker.setVisibleActivity(activity);
        this.activityTracker.runOnActivity(new ActivityVisibilityCallback(this));
    }

    final void onActivityHidden(Activity activity) {
        // Only scopes already created for the activity are exited, so an activity that was never
        // scoped is ignored.
        List<PropertyMap> scopes = this.activityTrackers.getScopes(activity);
        if (scopes != null) {
            this.environment.exitScopes(scopes);
        }
    }

    final void onActivityRemoved(Activity activity) {
        this.activityTracker.removeActivity(activity);
    }

    private void rememberVisibility(Object object, Activity activity) {
        // Stores, keyed by the object, whether tracking is enabled for the given activity.
        this.visibilityCache.put(object, Boolean.valueOf(isTrackingEnabled(activity)));
    }

    private void detachObject(Object object) {
        List<PropertyMap> scopes = this.objectTrackers.getScopes(object);
        if (scopes != null) {
            this.environment.exitScopes(scopes);
        }
    }

    private void attachObject(Object object, View view, Integer id) {
        // Attaching is deferred by posting an ObjectAttachTask through the activity tracker.
        this.activityTracker.post(new ObjectAttachTask(this, object, view, id));
    }

    private void releaseObject(Object object) {
        List<PropertyMap> scopes = this.objectTrackers.getScopes(object);
        if (scopes != null) {
            this.environment.exitScopes(scopes);
        }
    }

    void attachPopup(PopupInfo popup, View view) {
        this.activityTracker.runOnActivity(new PopupCallback(this, popup, view));
    }

    void detachPopup(PopupInfo popup) {
        List<PropertyMap> scopes = this.popupTrackers.getScopes(popup);
        // Scopes are exited right away, while the dismiss callback is queued to run on the
        // activity afterwards.
        if (scopes != null) {
            this.environment.exitScopes(scopes);
        }
        this.activityTracker.runOnActivity(new PopupDismissCallback(this, popup));
    }

    final boolean isTrackingEnabled(Activity activity) {
        // When checkAllowed is false every activity is tracked; otherwise the activity must be
        // explicitly enabled.
        return !this.checkAllowed || Capabilities.isExplicitlyEnabled(activity);
    }

    public UiCommandHandler getCommandHandler() {
        if (this.commandHandler == null) {
            // The fallback handler is built without a tracker, and the same instance is returned
            // on every later call.
            this.commandHandler = new OverlayHandler(this, null);
        }
        return this.commandHandler;
    }

    private static void bindAll(BindingRegistry registry, ImageLoader imageLoader) {
        // Resources come from the image loader, so all bindings, including the image-loader ones,
        // are registered on one registry from the same loader.
        Resources resources = imageLoader.getResources();
        ResourceBindings.register(registry, resources);
        ResourceImageBindings.register(registry, resources, imageLoader);
        ViewBindings.register(registry);
        TextBindings.register(registry);
        ImageBindings.register(registry);
        VisibilityBindings.register(registry);
        LayoutBindings.register(registry);
        ColorBindings.register(registry);
        FontBindings.register(registry);
        PaddingBindings.register(registry);
        BackgroundBindings.register(registry);
        ImageLoaderBindings.register(registry, imageLoader);
    }

    public ViewEngine(ClassLoader classLoader, SyncManager variantNotifier, ApptimizeTracker apptimizeTracker, ParseContext parseContext, Environment environment, ActivityTracker activityTracker, ImageLoader imageLoader, boolean checkAllowed) {
        int depth = sActivityDepth;
        this.activityTracker = activityTracker;
        this.imageLoader = imageLoader;
        this.environment = environment;
        this.dialogTracker = new DialogTracker();
        this.dialogTracker.addListener(new DispatchHandler(this));
        this.bindingRegistry = new BindingRegistry();
        this.tracker = new Tracker(this);
        // The tracker and the binding registry must exist before ViewBinder, which receives both.
        this.viewBinder = new ViewBinder(classLoader, this.bindingRegistry, activityTracker, this.tracker, parseContext);
        this.checkAllowed = checkAllowed;
        // The binder becomes the registry's event sink before any binding is registered by
        // bindAll.
        this.bindingRegistry.setEventSink(this.viewBinder);
        bindAll(this.bindingRegistry, imageLoader);
        // The dashboard channel uses the parse context's store and must exist before the image
        // loader is given it.
        this.dashboardChannel = new DashboardChannel(this, apptimizeTracker, parseContext.getStore(), activityTracker);
        if (variantNotifier != null) {
            variantNotifier.addListener(new VariantChangeHandler(this));
        }
        if (apptimizeTracker != null) {
            // When a tracker is present, the handler is installed on it and also cached, so
            // getCommandHandler returns that same instance.
            apptimizeTracker.setHandler(this.commandHandler = new OverlayHandler(this, apptimizeTracker));
        }
        imageLoader.setDashboardChannel(this.dashboardChannel);
        // An initial refresh runs only when a configuration snapshot already exists; otherwise
        // nothing is refreshed here.
        if (environment.getConfigSnapshot() != null) {
            refresh(false);
        }
        environment.addListener(new EnvironmentChangeHandler(this));
        // The reporting listeners are added only while method hooking is active.
        if (HookRegistry.isHookingActive()) {
            if (variantNotifier != null) {
                variantNotifier.addListener(new VariantChangeReporter(this));
            }
            this.viewBinder.getViewTracker().addListener(new ReportDispatchListener(this));
        }
        if (depth != 0) {
            ApptimizeTask.controlFlag = !ApptimizeTask.controlFlag;
        }
    }
}
