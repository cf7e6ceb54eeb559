/*
 * Binds a variant tree to a root view for one screen context. Each factory builds a PropertyMap
 * scope from the hosting class (an activity, a popup, or a presenting controller plus a view hash
 * code) and constructs the experiment. The constructor filters the variants for that scope, then
 * builds and reloads a root ViewTreeNode through the ViewBinder. updateScope and updateVariants
 * filter again and reload the root node, while serialization, gathering and syncing are handed to
 * the root node.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewExperiment implements ExperimentTarget {
    private static final String TAG = ViewExperiment.class.getSimpleName();
    public final ViewTreeNode rootNode;
    private PropertyMap scope;
    private VariantTree variants;

    private ViewExperiment(PropertyMap scope, View root, VariantTree variants, ViewBinder binder) {
        // Construction must run on the dispatcher's main thread, and the check comes before any
        // field is set.
        binder.getDispatcher().assertMainThread();
        this.scope = scope;
        // Scope and filtered variants are set before createNode and reload, so the root node is
        // built against a fully initialised experiment.
        this.variants = filterVariants(variants);
        this.rootNode = binder.createNode(root, this, null);
        this.rootNode.reload();
    }

    public static ViewExperiment createForActivity(Activity activity, VariantTree variants, ViewBinder binder) {
        return new ViewExperiment(ScopeFactory.create(decode(""), activity.getClass(), null), ViewUtils.getRootView(activity), variants, binder);
    }

    public static ViewExperiment createForPopup(PopupInfo popup, Activity activity, View root, VariantTree variants, ViewBinder binder) {
        return new ViewExperiment(ScopeFactory.create(decode(""), popup.getPopup().getClass(), activity.getClass()), root, variants, binder);
    }

    public static ViewExperiment createForView(Object presentingController, View view, Integer viewHashCode, VariantTree variants, ViewBinder binder) {
        ViewExperiment exp = new ViewExperiment(ScopeFactory.create(decode(""), presentingController.getClass(), null, viewHashCode), view, variants, binder);
        // Only view-scoped experiments freeze their root node, and only after the constructor's
        // first reload.
        exp.rootNode.freeze();
        return exp;
    }

    private VariantTree filterVariants(VariantTree variants) {
        // A fresh ComparisonOptions serves as the ValueProvider when counting matching scope
        // values.
        return variants.filterFor(getScope(), new ComparisonOptions());
    }

    @Override
    public VariantTree getSnapshot() {
        return this.variants;
    }

    @Override
    public void gatherInto(Set<ExperimentTarget> res) {
        res.add(this.rootNode);
        this.rootNode.gatherInto(res);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    private JSONObject buildJson() throws JSONException {
        return this.rootNode.toJson();
    }

    @Override
    public List<PropertyMap> getViewPath() {
        List<PropertyMap> res = new ArrayList<>();
        res.add(getScope());
        return res;
    }

    private PropertyMap getScope() {
        return this.scope;
    }

    public void updateScope(PropertyMap scope, VariantTree variants) {
        this.scope = scope;
        // The scope must be assigned first, because updateVariants filters against getScope.
        updateVariants(variants);
    }

    @Override
    public void syncWith(boolean force, Set<ExperimentTarget> screen) {
        // The force argument is ignored; the root node is always synced with true.
        this.rootNode.syncWith(true, screen);
    }

    public void updateVariants(VariantTree variants) {
        this.variants = filterVariants(variants);
        this.rootNode.reload();
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int keyIndex = i % 5;
            chars[i] = (char) (chars[i] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 2 : 6 : 53 : 38 : 103));
        }
        return new String(chars).intern();
    }
}
