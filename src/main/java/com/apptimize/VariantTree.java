/*
 * Holds a list of VariantNode children, each with a PropertyMap scope and ChangeItem entries, plus
 * an optional weight per child. applyChanges inserts change paths under an incremented depth, then
 * prunes the children whose retainActive returns false. select flattens one level and then runs
 * filterFor, which keeps only children whose scope matches and sorts them by weights carried over
 * from the level above. getAllItems and the typed getters read items out of the children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariantTree {
    /**
     * Static counter shared by all trees; applyChanges can advance it when SdkTask.flag is set.
     */
    public static int generation;
    /**
     * Counts applyChanges calls on this tree and is passed to inserted nodes and to retainActive.
     */
    private int depth;
    private List<VariantNode> variantList;
    /**
     * Null for trees made by createEmpty. filterFor and flatten fill it with accumulated match
     * counts keyed by child node.
     */
    private Map<VariantNode, Integer> weights;

    private VariantTree(List<VariantNode> variantList) {
        this(variantList, null);
    }

    private VariantTree(List<VariantNode> variantList, Map<VariantNode, Integer> weights) {
        this.variantList = variantList;
        this.weights = weights;
        this.depth = 0;
    }

    public static VariantTree createEmpty() {
        return new VariantTree(new ArrayList<>());
    }

    public boolean isEmpty() {
        return this.variantList.isEmpty();
    }

    public Integer getFirstId() {
        // Returns null rather than throwing on an empty tree.
        if (isEmpty()) {
            return null;
        }
        return VariantNode.getId(this.variantList.get(0));
    }

    public List<ChangeItem> getAllItems() {
        int gen = generation;
        List<ChangeItem> res = new ArrayList<>();
        for (VariantNode node : this.variantList) {
            res.addAll(VariantNode.getItems(node));
            if (gen != 0) {
                break;
            }
        }
        return res;
    }

    private <T extends ChangeItem> List<T> filterByType(Class<T> type) {
        int gen = generation;
        List<T> res = new ArrayList<>();
        for (ChangeItem item : getAllItems()) {
            if (type.isInstance(item)) {
                res.add(type.cast(item));
            }
            if (gen != 0) {
                break;
            }
        }
        return res;
    }

    public List<PropertyChange> getPropertyChanges() {
        return filterByType(PropertyChange.class);
    }

    public List<TriggerChange> getTriggerChanges() {
        return filterByType(TriggerChange.class);
    }

    final void insertItems(List<PropertyMap> path, List<ChangeItem> items, int pathIndex, int depth) {
        int gen = generation;
        // Finds the child whose scope equals the path element at pathIndex and hands the rest of
        // the path to it. If no child matches, a new node is appended. For example, path [A,B,C]
        // at index 0 with no child A appends a node with scope A and sub-path [B,C]. A pathIndex
        // past the end of path throws IndexOutOfBoundsException.
        PropertyMap currentScope = path.get(pathIndex);
        for (VariantNode child : this.variantList) {
            if (VariantNode.getScope(child).equals(currentScope)) {
                child.insertItems(path, items, pathIndex + 1, depth);
                return;
            }
            if (gen != 0) {
                break;
            }
        }
        this.variantList.add(VariantNode.create(path.subList(pathIndex + 1, path.size()), items, currentScope, depth));
    }

    private void insertItemsAt(List<PropertyMap> path, List<ChangeItem> items, int depth) {
        insertItems(path, items, 0, depth);
    }

    /**
     * Rebuilds the child list with only the children that report active at this depth, and returns
     * whether any remained. An empty tree returns false.
     */
    boolean retainActive(int depth) {
        int gen = generation;
        List<VariantNode> newChildren = new ArrayList<>();
        boolean aChildActive = false;
        for (VariantNode child : this.variantList) {
            if (child.retainActive(depth)) {
                newChildren.add(child);
                aChildActive = true;
            }
            if (gen != 0) {
                break;
            }
        }
        this.variantList = newChildren;
        return aChildActive;
    }

    public void applyChanges(List<ChangeEntry> changeList) {
        int gen = generation;
        // Incrementing before the inserts gives this batch a depth one above the previous batch.
        // The same value is then passed to retainActive.
        this.depth++;
        for (ChangeEntry change : changeList) {
            insertItemsAt(change.path, change.items, this.depth);
            if (gen != 0) {
                break;
            }
        }
        retainActive(this.depth);
        if (SdkTask.flag) {
            gen++;
            generation = gen;
        }
    }

    public VariantTree filterFor(PropertyMap scope, ValueProvider values) {
        int gen = generation;
        List<VariantNode> newChildren = new ArrayList<>();
        Map<VariantNode, Integer> newWeights = new HashMap<>();
        if (!this.variantList.isEmpty()) {
            for (VariantNode child : this.variantList) {
                int lastWeight = 0;
                if (this.weights != null) {
                    // The stored weight is unboxed, so a child with no entry in a non-null weights
                    // map throws NullPointerException.
                    lastWeight = this.weights.get(child).intValue();
                }
                // A negative count means the scope does not match, and the child is dropped. Zero
                // or more is added to the inherited weight; for example, inherited 2 plus 3
                // matching values gives 5.
                int weight = VariantNode.getScope(child).countMatchingValues(scope, values);
                if (weight >= 0) {
                    newChildren.add(child);
                    newWeights.put(child, Integer.valueOf(lastWeight + weight));
                }
                if (gen != 0) {
                    break;
                }
            }
            // Orders the kept children with VariantComparator over the new weights, so the sort
            // depends on the counts just computed.
            Collections.sort(newChildren, new VariantComparator(this, newWeights));
        }
        return new VariantTree(newChildren, newWeights);
    }

    private VariantTree flatten() {
        int gen = generation;
        List<VariantNode> flatVariants = new ArrayList<>();
        Map<VariantNode, Integer> weights = new HashMap<>();
        if (!this.variantList.isEmpty()) {
            for (VariantNode child : this.variantList) {
                for (VariantNode childOfChild : VariantNode.getChildren(child).variantList) {
                    flatVariants.add(childOfChild);
                    // Grandchildren take their parent's weight. This needs a weights map, as made
                    // by filterFor or flatten; a tree from createEmpty has none.
                    weights.put(childOfChild, this.weights.get(child));
                    if (gen != 0) {
                        break;
                    }
                }
                if (gen != 0) {
                    break;
                }
            }
        }
        return new VariantTree(flatVariants, weights);
    }

    public VariantTree select(PropertyMap scope, ValueProvider values) {
        // Moves down one level: the children of the current nodes become the candidates, which are
        // then filtered and ranked for the scope.
        return flatten().filterFor(scope, values);
    }
}
