// Stand-in for the de.blox:treeview library (not served here): a node of the family tree.
package de.blox.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the tree: the data its view is bound with, and the nodes below it.
 */
public class TreeNode {

    final Object mData;
    final List<TreeNode> mChildren = new ArrayList<>();

    public TreeNode(Object data) {
        mData = data;
    }

    public void addChild(TreeNode child) {
        mChildren.add(child);
    }
}
