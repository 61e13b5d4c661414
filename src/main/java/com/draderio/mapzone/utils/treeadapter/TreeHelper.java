/*
 * Builds a tree of nodes from any beans whose fields carry the tree annotations, and flattens it
 * for display. getSortedNodes reads the beans into nodes and links parents and children by
 * matching ids. It then walks from each top node depth first, so every node comes after its parent
 * and before its next sibling, and levels within defaultExpandLevel are expanded on the way.
 * filterVisibleNode keeps, in that order, the top nodes and the nodes whose parent is expanded,
 * and refreshes each kept node's icon.
 */
package com.draderio.mapzone.utils.treeadapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns marked beans into linked nodes in display order and picks the visible ones.
 */
public class TreeHelper {

    /** Nodes in depth-first order; levels below defaultExpandLevel start expanded. */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> result = new ArrayList<>();
        List<Node> nodes = convertDatas2Nodes(datas);
        for (Node node : nodes) {
            // Only nodes with no linked parent start a walk, so a node whose pId matches no other
            // node becomes a top node.
            if (node.isRoot()) {
                // Starting at level 1, defaultExpandLevel 1 expands only top nodes and 2 also
                // expands their children. A value of 0 or less expands nothing beyond what the
                // beans set.
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot() || node.isParentExpand()) {
                // The icon is refreshed here so it shows each node's expansion state at the time
                // of this call.
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        for (T t : datas) {
            // A bean that lacks a mark keeps these defaults: ids of -1, a null label and
            // description, and not expanded.
            long id = -1;
            long pId = -1;
            String label = null;
            String desc = null;
            boolean expand = false;
            // Walks up the class chain, so marks declared on a superclass, such as
            // TreeAdapterBean's fields, are found on its subclasses.
            for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getAnnotation(TreeNodeId.class) != null) {
                        // setAccessible lets the protected or private marked fields be read.
                        // getLong or getBoolean throws IllegalArgumentException when the field
                        // cannot convert.
                        f.setAccessible(true);
                        id = f.getLong(t);
                    } else if (f.getAnnotation(TreeNodePid.class) != null) {
                        f.setAccessible(true);
                        pId = f.getLong(t);
                    } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                        f.setAccessible(true);
                        label = (String) f.get(t);
                    } else if (f.getAnnotation(TreeNodeDesc.class) != null) {
                        f.setAccessible(true);
                        desc = (String) f.get(t);
                    } else if (f.getAnnotation(TreeExpand.class) != null) {
                        f.setAccessible(true);
                        expand = f.getBoolean(t);
                    }
                }
            }
            Node node = new Node(id, pId, label, desc);
            // Expansion starts from the bean's value; addNode may still expand the node by level.
            node.setExpand(expand);
            nodes.add(node);
        }
        // Each pair is compared once, checking both directions, so input order doesn't matter.
        // With A(id 1, pId 0) and B(id 2, pId 1), B ends as A's child whichever comes first, and
        // children keep their input order.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                if (m.getpId() == n.getId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (m.getId() == n.getpId()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        // These icons follow the beans' expansion; getSortedNodes may change expansion afterwards,
        // and filterVisibleNode sets the icons again.
        for (Node n : nodes) {
            setNodeIcon(n);
        }
        return nodes;
    }

    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel, int currentLevel) {
        nodes.add(node);
        // This only ever expands: nodes deeper than the level keep the expansion they were built
        // with.
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(nodes, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    private static void setNodeIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            // An expanded parent shows an up arrow and a collapsed one a down arrow.
            node.setIcon(node.isExpand() ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        }
    }
}
