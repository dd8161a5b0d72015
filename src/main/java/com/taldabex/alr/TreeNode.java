/*
 * Builds a forest of nodes from an ordered list of entries whose levels give their nesting, and
 * tracks which nodes are expanded. buildTree runs first and gives each node the index of its entry
 * as its id. expandAll, collapseAll, expandPath and toggle then change only the expanded flags.
 * collectVisibleIds turns the current flags back into a flat list of the ids to show. A node
 * appears only when it is a root or every ancestor is expanded.
 */
package com.taldabex.alr;

import java.util.ArrayList;

import toc.BookEntry;

public class TreeNode {
    /**
     * Index of the matching entry in the list passed to buildTree.
     */
    int id;
    int level;
    ArrayList<TreeNode> children = null;
    boolean expanded = false;
    TreeNode parent = null;
    /**
     * Stays true only for nodes that addNode creates without a parent.
     */
    boolean root = true;

    /**
     * The children list is created on the first child, so it stays null for leaves; getState and
     * toggle use that null to tell leaves apart.
     */
    public static TreeNode addNode(int id, int level, TreeNode parent) {
        TreeNode node = new TreeNode();
        node.id = id;
        node.parent = parent;
        node.children = null;
        node.root = false;
        node.expanded = false;
        node.level = level;

        if (parent != null) {
            if (parent.children == null) {
                parent.children = new ArrayList<TreeNode>();
            }
            parent.children.add(node);
        } else {
            node.root = true;
        }
        return node;
    }

    /**
     * Clears the flag on every node of each tree, at every depth; a null list does nothing.
     */
    public static void collapseAll(ArrayList<TreeNode> nodes) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            node.expanded = false;
            collapseSubtree(node);
        }
    }

    public static void expandAll(ArrayList<TreeNode> nodes) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            node.expanded = true;
            expandSubtree(node);
        }
    }

    /**
     * Expands every ancestor of the node but not the node itself, so the node becomes visible
     * while its own children stay as they were. An unknown id changes nothing.
     */
    public static void expandPath(ArrayList<TreeNode> nodes, int id) {
        TreeNode node = findNode(nodes, id);
        while (true) {
            if (node != null) {
                node = node.parent;
                if (node != null) {
                    node.expanded = true;
                    continue;
                }
            }
            return;
        }
    }

    /**
     * Depth-first preorder search over every tree in order; the first match wins, and null means
     * no node has the id.
     */
    public static TreeNode findNode(ArrayList<TreeNode> nodes, int id) {
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            if (node.id == id) {
                return node;
            }
            TreeNode child = findDescendant(node, id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * The walk starts at the node itself, so that node is returned when its own level is already
     * lower.
     */
    private static TreeNode findAncestor(TreeNode node, int level) {
        while (node != null) {
            if (node.level < level) {
                return node;
            }
            node = node.parent;
        }
        return null;
    }

    private static TreeNode findDescendant(TreeNode node, int id) {
        if (node.children == null) {
            return null;
        }
        for (int i = 0; i < node.children.size(); i++) {
            TreeNode child = node.children.get(i);
            if (child.id == id) {
                return child;
            }
            TreeNode found = findDescendant(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Ids are indices into entries, so they can be used directly to look up the matching entry.
     * Empty entries give no roots.
     */
    public static ArrayList<TreeNode> buildTree(ArrayList<BookEntry> entries) {
        ArrayList<TreeNode> roots = new ArrayList<TreeNode>();
        if (entries.isEmpty()) {
            return roots;
        }
        // The first entry always becomes a root, whatever its level.
        TreeNode lastNode = addNode(0, entries.get(0).level, null);
        roots.add(lastNode);

        for (int i = 1; i < entries.size(); i++) {
            BookEntry entry = entries.get(i);
            // lastNode is the most recently added node. Walking up from it, the first node with a
            // strictly lower level becomes the parent, so equal levels end up as siblings. For
            // example, levels 0,1,1,0 give node 0 the children 1 and 2, and make node 3 a new
            // root.
            TreeNode parent = findAncestor(lastNode, entry.level);
            // No node on the path up has a lower level; for example, levels 2,1 make node 1 a
            // second root.
            if (parent == null) {
                lastNode = addNode(i, entry.level, null);
                roots.add(lastNode);
            } else {
                lastNode = addNode(i, entry.level, parent);
            }
        }
        return roots;
    }

    private static void collapseSubtree(TreeNode node) {
        if (node.children == null) {
            return;
        }
        for (int i = 0; i < node.children.size(); i++) {
            TreeNode child = node.children.get(i);
            child.expanded = false;
            collapseSubtree(child);
        }
    }

    private static void expandSubtree(TreeNode node) {
        if (node.children == null) {
            return;
        }
        for (int i = 0; i < node.children.size(); i++) {
            TreeNode child = node.children.get(i);
            child.expanded = true;
            expandSubtree(child);
        }
    }

    /**
     * The list is cleared first, so it holds only the current state. For a tree from buildTree the
     * preorder walk yields the visible ids in ascending order.
     */
    public static void collectVisibleIds(ArrayList<TreeNode> nodes, ArrayList<Integer> ids) {
        ids.clear();
        for (int i = 0; i < nodes.size(); i++) {
            collectVisible(nodes.get(i), ids);
        }
    }

    private static void collectVisible(TreeNode node, ArrayList<Integer> ids) {
        // A child is reached only through an expanded parent, so a hidden subtree adds nothing.
        if (node.parent == null || node.parent.expanded) {
            ids.add(node.id);
        }
        if (node.children == null || !node.expanded) {
            return;
        }
        for (int i = 0; i < node.children.size(); i++) {
            collectVisible(node.children.get(i), ids);
        }
    }

    // 1 = leaf, 2 = collapsed, 3 = expanded
    public int getState() {
        if (this.children != null) {
            return this.expanded ? 3 : 2;
        }
        return 1;
    }

    /**
     * A leaf returns false and keeps its flag, which lets callers skip the refresh.
     */
    public boolean toggle() {
        if (this.children == null) {
            return false;
        }
        this.expanded = !this.expanded;
        return true;
    }
}
