/*
 * In-memory form of the downloaded metadata: a priority, optional top-level criteria, resource
 * URLs, variants with their values and criteria, and condition entries. fromJson reads it
 * leniently, turning absent arrays and objects into empty collections and unreadable criteria into
 * placeholders, and toJson writes it back in the same shape. The accept methods walk variants,
 * their values and the condition entries; getChanges and getRecords gather their results through
 * those walks.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Metadata extends BaseEvent {
    static final String HOTFIX = "hotfix";
    private final int priority;
    private final List<Criterion> criteria;
    /**
     * Maps each resource name to its URL string as given in the resources object.
     */
    private final Map<String, String> resourceUrls;
    private final List<Variant> variants;
    private final List<ConditionEntry> conditionEntries;

    Metadata(int priority, List<Criterion> criteria, Map<String, String> resourceUrls, List<Variant> variants, List<ConditionEntry> conditionEntries) {
        this.priority = priority;
        this.criteria = criteria;
        this.resourceUrls = resourceUrls;
        this.variants = variants;
        this.conditionEntries = conditionEntries;
    }

    static Metadata fromJson(JSONObject json, ParseContext context) throws JSONException {
        Map<String, String> urls = new HashMap<>();
        JSONObject resources = json.optJSONObject("resources");
        // A missing resources object gives a null iterator, so the loop ends at once and the map
        // stays empty.
        for (Iterator<String> keys = resources == null ? null : resources.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            urls.put(key, resources.getString(key));
        }
        List<Variant> variants = new ArrayList<>();
        JSONArray array = json.optJSONArray("variants");
        // Absent variants or values arrays parse as empty, but a variant missing experimentId,
        // variantName or variantId throws and aborts the whole parse.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject v = array.getJSONObject(i);
            List<VariantValue> values = new ArrayList<>();
            JSONArray jValues = v.optJSONArray("values");
            for (int j = 0; jValues != null && j < jValues.length(); j++) {
                values.add(VariantValue.parse(jValues.getJSONObject(j), context));
            }
            ItemList criteria;
            try {
                criteria = ItemList.fromJson(v, context);
            } catch (JSONException e) {
                // a rule that cannot be read, which holds for no one
                criteria = new ItemList(Collections.singletonList(Criterion.fromJson(new JSONObject(), context)));
            }
            // Every variant read here is marked LOCAL, with the last three arguments fixed at
            // null, 1 and 1.
            variants.add(new Variant(SourceType.LOCAL, criteria, v.getLong("experimentId"), v.optString("experimentType", null), v.getString("variantName"), v.getLong("variantId"), v.optString("experimentName", null), values, null, 1, 1));
        }
        List<ConditionEntry> conditions = new ArrayList<>();
        array = json.optJSONArray("conditions");
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(ConditionEntry.fromJson(array.getJSONObject(i), context));
        }
        // A missing priority reads as 0; missing criteria stays null rather than becoming an empty
        // list.
        return new Metadata(json.optInt("priority"), parseCriteria(json.optJSONArray("criteria"), context), urls, variants, conditions);
    }

    /**
     * Returns null for a null array, so no criteria stays distinct from an empty list. Each
     * unreadable entry is replaced by a criterion parsed from an empty object, keeping length and
     * positions: three entries with the second malformed give three criteria, the second a
     * placeholder.
     */
    static List<Criterion> parseCriteria(JSONArray array, ParseContext context) throws JSONException {
        if (array == null) {
            return null;
        }
        List<Criterion> criteria = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                criteria.add(Criterion.fromJson(array.getJSONObject(i), context));
            } catch (JSONException e) {
                criteria.add(Criterion.fromJson(new JSONObject(), context));
            }
        }
        return criteria;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray jVariants = new JSONArray();
        for (Variant variant : variants) {
            JSONArray values = new JSONArray();
            for (VariantValue value : variant.getValues()) {
                values.put(value.toJson());
            }
            JSONObject v = new JSONObject().put("experimentId", variant.getExperimentId()).put("experimentName", variant.getExperimentName()).put("experimentType", variant.getExperimentType()).put("variantId", variant.getVariantId()).put("variantName", variant.getVariantName()).put("values", values);
            // The criteria write their own keys into the variant object, matching fromJson, which
            // reads them from that same object.
            variant.getCriteria().toJson(v);
            jVariants.put(v);
        }
        JSONArray conditions = new JSONArray();
        for (ConditionEntry entry : conditionEntries) {
            conditions.put(entry.toJson());
        }
        JSONObject json = new JSONObject().put("priority", priority).put("resources", new JSONObject(resourceUrls)).put("variants", jVariants).put("conditions", conditions);
        // criteria is written only when present, so a null list round-trips as an absent key.
        return criteria == null ? json : json.put("criteria", Criterion.toJsonArray(criteria));
    }

    /**
     * The filter judges the metadata first; if it rejects it, nothing is visited. Values are
     * offered only for accepted variants, while every condition entry is offered whatever the
     * variants' outcome.
     */
    void accept(TypeFilter filter) {
        if (!filter.accept(this)) {
            return;
        }
        for (Variant variant : variants) {
            if (filter.accept(variant)) {
                for (VariantValue value : variant.getValues()) {
                    filter.accept(value);
                }
            }
        }
        for (ConditionEntry entry : conditionEntries) {
            filter.accept(entry);
        }
    }

    /**
     * Unlike the filter walk, this visits every variant, value and condition entry in order, with
     * no pruning.
     */
    void accept(ConfigVisitor visitor) {
        for (Variant variant : variants) {
            visitor.acceptVariant(variant);
            for (VariantValue value : variant.getValues()) {
                visitor.acceptStyleCollection(value);
            }
        }
        for (ConditionEntry entry : conditionEntries) {
            visitor.acceptStyle(entry);
        }
    }

    @Override
    int getPriority() {
        return priority;
    }

    @Override
    List<ChangeEntry> getChanges() {
        // A new list is built on each call, filled by a StyleCollector walking this metadata.
        List<ChangeEntry> changes = new ArrayList<>();
        accept(new StyleCollector(this, changes));
        return changes;
    }

    List getRecords() {
        List records = new ArrayList();
        accept(new VariantCollector(this, records));
        return records;
    }

    List<Criterion> getCriteria() {
        return criteria;
    }

    Map<String, String> getResourceUrls() {
        return resourceUrls;
    }

    /**
     * A read-only view; the other getters return the fields themselves.
     */
    List<Variant> getVariants() {
        return Collections.unmodifiableList(variants);
    }

    List<ConditionEntry> getConditionEntries() {
        return conditionEntries;
    }
}
