/*
 * Forms a tree of scopes in which each node keeps change items stamped with the depth of the pass
 * that wrote them. insertItems forwards to the children tree while the path has more scopes, and
 * otherwise stores the items on this node. retainActive then drops items from other passes and
 * reports whether the subtree still holds any items from the current pass.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class VariantNode {
    private final PropertyMap scope;
    private final VariantTree children = VariantTree.createEmpty();
    private List<ChangeItem> items = new ArrayList<>();
    private int itemsDepth = -1;
    private int id;

    private VariantNode(PropertyMap scope) {
        this.scope = scope;
    }

    static VariantNode create(List<PropertyMap> path, List<ChangeItem> items, PropertyMap scope, int depth) {
        VariantNode node = new VariantNode(scope);
        node.insertItems(path, items, 0, depth);
        return node;
    }

    final void insertItems(List<PropertyMap> path, List<ChangeItem> items, int pathIndex, int depth) {
        // id records the latest pass depth seen, even when the items are stored in a child.
        this.id = depth;
        if (pathIndex < path.size()) {
            this.children.insertItems(path, items, pathIndex, depth);
            return;
        }
        // A new depth starts a fresh list, so items from an older pass vanish, while the same
        // depth appends: two inserts at depth 3 keep both batches, but a third insert at depth 4
        // keeps only its own items.
        if (this.itemsDepth != depth) {
            this.items = new ArrayList<>();
            this.itemsDepth = depth;
        }
        this.items.addAll(items);
    }

    final boolean retainActive(int depth) {
        boolean childActive = this.children.retainActive(depth);
        // For example, items written at depth 3 followed by retainActive(4) clear the list, and
        // the node then counts as active only through a child.
        if (this.itemsDepth != depth) {
            this.items = new ArrayList<>();
        }
        return childActive || this.itemsDepth == depth;
    }

    static Integer getId(VariantNode node) {
        return node.id;
    }

    static List<ChangeItem> getItems(VariantNode node) {
        return node.items;
    }

    static PropertyMap getScope(VariantNode node) {
        return node.scope;
    }

    static VariantTree getChildren(VariantNode node) {
        return node.children;
    }
}
