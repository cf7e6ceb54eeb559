/*
 * Wraps one Android View, held only weakly, as a node in a tree of ViewTreeNode children built
 * through the ViewBinder passed in. refresh derives this node's VariantTree by asking the parent's
 * snapshot to select this view's PropertyMap. It then refreshes the children, records each item's
 * payload with the Tracker, keeps the trigger changes for onStart/onStop and posts an
 * ApplyChangesTask on the view. The overrides map holds values that applyOverrides pushes back
 * onto the view; the updating flag and pending set stop hookMethod from re-entering meanwhile.
 * toJson serializes geometry, view path, traits and bound property values, recursing through the
 * children.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeNodeImpl implements ViewTreeNode {
    static final String TAG = ViewTreeNodeImpl.class.getSimpleName();
    static final String[] strings;
    /* package */ final BindingRegistry extractor;
    /* package */ Map<PropertyKey<?,?,?>, Object> overrides;
    /* package */ VariantTree snapshot;
    /* package */ boolean updating = false;
    private final ActivityTracker dispatcher;
    /**
     * Once set there is no path back to false here: rebind then keeps parent and position, and
     * syncWith acts only when forced.
     */
    private boolean frozen = false;
    /**
     * Index of the view inside its parent ViewGroup, as assigned by collectChildren; feeds
     * createViewNode and so the view path.
     */
    private Integer position;
    /**
     * Set to the applied tree's first id after each non-trivial applySnapshot.
     */
    private Integer version = null;
    /**
     * A weak reference so this node does not keep the view alive; every method treats a cleared
     * reference as nothing to do or an empty result.
     */
    private final WeakReference<View> viewRef;
    private final Tracker tracker;
    /**
     * Trigger changes of the last applied snapshot, scanned by onStart and onStop.
     */
    private List<TriggerChange> changes = new ArrayList<TriggerChange>();
    private List<ViewTreeNode> children;
    private ExperimentTarget parent;
    private final ViewBinder factory;
    /**
     * Bindings whose hook is currently being handled, so a hook fired again for the same binding
     * during refresh is dropped.
     */
    private Set<PropertyKey<?, ?, ?>> pending = new HashSet<PropertyKey<?, ?, ?>>();

    public ViewTreeNodeImpl(View view, ExperimentTarget parent, Integer position, ViewBinder factory) {
        this.viewRef = new WeakReference(view);
        this.parent = parent;
        this.position = position;
        this.overrides = new HashMap();
        this.factory = factory;
        this.extractor = factory.getRegistry();
        this.dispatcher = this.factory.getDispatcher();
        this.tracker = this.factory.getTracker();
        this.children = new ArrayList();
        this.snapshot = VariantTree.createEmpty();
        if (ViewBinder.debugEnabled) {
            ApptimizeTask.flagged = !ApptimizeTask.flagged;
        }
    }
    @Override
    public void reload() {
        // refresh walks the existing children list; the newly collected children replace it only
        // afterwards.
        this.refresh();
        this.children = this.collectChildren();
    }
    @Override
    public void rebind(ExperimentTarget parent, Integer position) {
        // A frozen node keeps its old parent and position, but its snapshot is still rebuilt
        // below.
        if (!this.frozen) {
            this.parent = parent;
            this.position = position;
        }

        this.refresh();
    }
    @Override
    public void freeze() {
        this.frozen = true;
    }
    private VariantTree buildSnapshot() {
        View target = this.viewRef.get();
        // Selection happens against the parent's current snapshot, so a parent must have applied
        // its own tree before a child's result is meaningful.
        return target == null ? VariantTree.createEmpty() : this.parent.getSnapshot().select(this.createViewNode(target), new SnapshotContext(this.extractor, target, this.overrides));
    }

    @Override
    public void refresh() {
        this.applySnapshot(this.buildSnapshot());
    }

    private void applySnapshot(VariantTree tree) {
        // When both the old and new trees are empty there is nothing to undo or apply, so the
        // whole pass, including the posted task, is skipped.
        if(!this.snapshot.isEmpty() || !tree.isEmpty()) {
            // Logged before the assignment below, so the count is that of the previous snapshot.
            DebugLog.logWithStackTrace(ViewTreeNodeImpl.strings[1] + this.position + ViewTreeNodeImpl.strings[0] + this.snapshot.getAllItems().size(), this.viewRef.get());

            // Assigned before the children refresh because each child's buildSnapshot reads this
            // node's getSnapshot.
            this.snapshot = tree;
            Iterator it = this.children.iterator();

            ChangeItem item;
            while(it.hasNext()) {
                ViewTreeNode child = (ViewTreeNode)it.next();
                child.refresh();
                if(ViewBinder.debugEnabled) {
                    break;
                }
            }

            it = this.snapshot.getAllItems().iterator();

            while(it.hasNext()) {
                item = (ChangeItem)it.next();
                DebugLog.logValue(ViewTreeNodeImpl.strings[2], item);
                this.tracker.record(item.getPayload());
                if(ViewBinder.debugEnabled) {
                    break;
                }
            }

            // Replaces rather than merges, so triggers from an earlier snapshot stop firing in
            // onStart/onStop.
            this.changes = this.snapshot.getTriggerChanges();
            this.postApplyChanges();
            this.version = tree.getFirstId();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return this.buildDescription();
    }

    /**
     * Only views the factory can bind get nodes, yet the position passed is the raw index, so gaps
     * remain: bindable children at indices 0 and 2 get positions 0 and 2.
     */
    protected List<ViewTreeNode> collectChildren() {
        ArrayList result = new ArrayList();
        View target = this.viewRef.get();
        if(target == null) {
            return result;
        } else {
            if(target instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)target;
                int childCount = group.getChildCount();

                for(int index = 0; index < childCount; ++index) {
                    if(this.factory.canBind(group.getChildAt(index)) || ViewBinder.debugEnabled) {
                        result.add(this.factory.bind(group.getChildAt(index), this, Integer.valueOf(index)));
                    }

                    if(ViewBinder.debugEnabled) {
                        break;
                    }
                }
            }

            return result;
        }
    }

    @Override
    public void refreshChildren() {
        // The old list is kept so nodes that dropped out of the new hierarchy can be synced after
        // the swap.
        List oldChildren = this.children;
        this.children = this.collectChildren();
        HashSet screen = new HashSet();
        // Collects every node reachable from the new children; old nodes missing from this set
        // clear their overrides in syncWith.
        this.gatherInto(screen);
        Iterator it = oldChildren.iterator();

        while(it.hasNext()) {
            ViewTreeNode oldChild = (ViewTreeNode)it.next();
            oldChild.syncWith(false, screen);
            if(ViewBinder.debugEnabled) {
                break;
            }
        }

    }

    @Override
    public void gatherInto(Set<ExperimentTarget> screen) {
        Iterator it = this.children.iterator();

        while(it.hasNext()) {
            ViewTreeNode child = (ViewTreeNode)it.next();
            screen.add(child);
            child.gatherInto(screen);
            if(ViewBinder.debugEnabled) {
                break;
            }
        }

    }

    private JSONObject buildDescription() throws JSONException {
        // Reading view geometry and properties is tied to the main thread, hence the assertion
        // before any work.
        this.dispatcher.assertMainThread();
        View target = this.viewRef.get();
        if(target == null) {
            return new JSONObject();
        } else {
            JSONObject result = this.describeView(target);
            JSONArray kids = new JSONArray();
            JSONArray bound = this.extractor.collectViewJson(target);
            // Rewrites the extracted entries in place so overridden bindings report their stored
            // value.
            this.fillValues(target, bound);
            if(bound.length() == 0) {
                // A view with no bound properties is still described; the empty case is only
                // logged.
                ApptimizeLog.verboseForced(TAG, ViewTreeNodeImpl.strings[21] + target.getClass().getName());
            }

            Iterator it = this.children.iterator();

            while(it.hasNext()) {
                ViewTreeNode child = (ViewTreeNode)it.next();
                kids.put(child.toJson());
                if(ViewBinder.debugEnabled) {
                    break;
                }
            }

            result.put(ViewTreeNodeImpl.strings[19], kids);
            result.put(ViewTreeNodeImpl.strings[20], bound);
            return result;
        }
    }

    private void fillValues(View view, JSONArray values) throws JSONException {
        // Each entry is matched back to its binding by name; when an override exists its value is
        // written, otherwise the entry's own extracted value is copied into the output key.
        for(int i = 0; i < values.length(); ++i) {
            JSONObject property = values.getJSONObject(i);
            PropertyKey binding = this.extractor.findBinding(view, property.getString(ViewTreeNodeImpl.strings[25]));
            Object value;
            if(this.overrides.containsKey(binding)) {
                value = this.overrides.get(binding);
                if(ViewBinder.debugEnabled) {
                    value = property.get(ViewTreeNodeImpl.strings[26]);
                }
            } else {
                value = property.get(ViewTreeNodeImpl.strings[26]);
            }

            property.put(ViewTreeNodeImpl.strings[24], value);
            if(ViewBinder.debugEnabled) {
                break;
            }
        }

    }

    @Override
    public VariantTree getSnapshot() {
        return this.snapshot;
    }

    @Override
    public List<PropertyMap> getViewPath() {
        View target = this.viewRef.get();
        if(target == null) {
            return new ArrayList();
        } else {
            List ancestors = this.parent.getViewPath();
            ancestors.add(this.createViewNode(target));
            return ancestors;
        }
    }

    protected PropertyMap createViewNode(View view) {
        return NodeFactory.create(view.getClass(), ViewTreeNodeImpl.strings[4], this.position);
    }

    private JSONObject describeView(View target) throws JSONException {
        // The reported x and y add getLeft/getTop to this origin: left 10 with origin.x 100 gives
        // 110. Width and height are raw sizes.
        Point origin = ViewUtils.getScreenLocation(target);
        JSONObject description = new JSONObject();
        if(Flags.logViewDetails) {
            description.put(ViewTreeNodeImpl.strings[11], JSONObject.quote(target.toString()));
        }

        description.put(ViewTreeNodeImpl.strings[13], target.getLeft() + origin.x);
        description.put(ViewTreeNodeImpl.strings[16], target.getClass().getName());
        description.put(ViewTreeNodeImpl.strings[15], PropertyMap.toJsonArray(this.getViewPath()));
        description.put(ViewTreeNodeImpl.strings[10], this.getTraits(target));
        description.put(ViewTreeNodeImpl.strings[17], this.buildExtras(target));
        description.put(ViewTreeNodeImpl.strings[9], target.getWidth());
        description.put(ViewTreeNodeImpl.strings[12], target.getTop() + origin.y);
        description.put(ViewTreeNodeImpl.strings[7], target.getHeight());
        description.put(ViewTreeNodeImpl.strings[8], ViewUtils.isHidden(target));
        // The clip-children flag is written only for ViewGroups; other views leave the key out.
        if(target instanceof ViewGroup) {
            description.put(ViewTreeNodeImpl.strings[14], ViewGroupUtils.isClipChildren((ViewGroup)target));
        }

        return description;
    }

    private JSONObject buildExtras(View target) {
        return new ViewStyleJson(this, target);
    }

    protected JSONArray getTraits(View view) {
        // Holds a single entry when the view is clickable and is empty otherwise.
        JSONArray traits = new JSONArray();
        if(view.isClickable()) {
            traits.put(ViewTreeNodeImpl.strings[18]);
        }

        return traits;
    }
    @Override
    public void syncWith(boolean force, Set<ExperimentTarget> screen) {
        // force reaches only this node; children are always called with false, so frozen
        // descendants stay untouched.
        if(!this.frozen || force) {
            if(!screen.contains(this)) {
                this.clearOverrides();
            }

            Iterator it = this.children.iterator();

            while(it.hasNext()) {
                ExperimentTarget child = (ExperimentTarget)it.next();
                child.syncWith(false, screen);
                if(ViewBinder.debugEnabled) {
                    break;
                }
            }

        }
    }
    private void clearOverrides() {
        // An empty exception set means every stored override is checked and restored.
        this.applyOverrides(Collections.emptySet());
    }
    void applyOverrides(Collection<PropertyKey> except) {
        this.dispatcher.assertMainThread();
        View target = this.viewRef.get();
        if(target != null) {
            // The previous flag is saved and put back in finally, so a nested call leaves an outer
            // pass still marked as updating.
            boolean was = this.updating;
            this.updating = true;

            try {
                if(this.overrides.isEmpty()) {
                    // Returns through finally, so updating is restored on this path as well.
                    return;
                }

                for(Iterator it = this.overrides.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)it.next();
                    PropertyKey binding = (PropertyKey)entry.getKey();
                    if(!except.contains(binding) || ViewBinder.debugEnabled) {
                        // Starts true so a failure while reading or comparing the current value
                        // still leads to a restore.
                        boolean diff = true;

                        try {
                            if(JsonConverter.valuesEqual(binding.getValue(target), entry.getValue())) {
                                diff = false;
                            }
                        } catch (LoadException ex) {
                            ApptimizeLog.warning(TAG, strings[22] + binding.getName(), ex);
                        } catch (JSONException jsEx) {
                            ApptimizeLog.warning(TAG, strings[23] + binding.getName(), jsEx);
                        }

                        if(diff) {
                            // Only values that differ from the view's current state are posted,
                            // which avoids redundant writes.
                            this.dispatcher.runOnView(target, new RestoreValueTask(this, binding, target, entry.getValue()));
                        }

                        if(ViewBinder.debugEnabled) {
                            return;
                        }
                    }
                }

            } finally {
                this.updating = was;
            }
        }
    }
    private void refreshOverride(PropertyKey ref) {
        // Unlike applyOverrides, this check throws rather than asserting.
        if(!Capabilities.isMainThread()) {
            throw new IllegalStateException(ViewTreeNodeImpl.strings[6]);
        } else if(this.overrides.containsKey(ref)) {
            View view = this.viewRef.get();
            if(view != null) {
                this.dispatcher.post(new OverrideRemover(this, ref, view));
            }

        }
    }
    private void postApplyChanges() {
        View view = this.viewRef.get();
        if(view != null) {
            this.dispatcher.postOnView(view, new ApplyChangesTask(this, view));
        }

    }
    @Override
    public void hookMethod(PropertyKey ref, Method method) {
        // Hooks are ignored while overrides are being applied and while the same binding is
        // already being handled.
        if(!this.updating) {
            if(!this.pending.contains(ref)) {
                try {
                    this.pending.add(ref);
                    if(Flags.hookMethods) {
                        MethodRecorder.record(ref, method);
                    }

                    // The override is dropped before refresh so the rebuilt snapshot sees the
                    // overrides map without it.
                    this.refreshOverride(ref);
                    this.refresh();
                } finally {
                    // Cleared in finally so an exception in refresh does not leave the binding
                    // blocked forever.
                    this.pending.remove(ref);
                }

            }
        }
    }
    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void onStart() {
        Iterator it = this.changes.iterator();

        while(it.hasNext()) {
            TriggerChange change = (TriggerChange)it.next();
            // Only changes whose trigger equals this constant are recorded here; onStop compares
            // against a different entry.
            if(change.getTrigger().equals(ViewTreeNodeImpl.strings[5])) {
                this.tracker.record(change.getPayload());
            }

            if(ViewBinder.debugEnabled) {
                break;
            }
        }

    }
    @Override
    public void onStop() {
        Iterator it = this.changes.iterator();

        while(it.hasNext()) {
            TriggerChange change = (TriggerChange)it.next();
            if(change.getTrigger().equals(ViewTreeNodeImpl.strings[3])) {
                this.tracker.record(change.getPayload());
            }

            if(ViewBinder.debugEnabled) {
                break;
            }
        }

    }

    static {
        // Decoded once at class load; the rest of the class refers to entries only by index, so
        // the order here must stay fixed.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Undoes the XOR scrambling of the string constants, cycling through five key values
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats every five characters, so character 7 gets the same key as character
            // 2.
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
