// Stand-in for the de.blox:treeview library (not served here): the adapter that makes the node views.
package de.blox.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Gives one view per node, inflated from the given layout and bound through the view holder.
 * Position 0 is the root node, positions 1..n are its children in the order they were added.
 * setRootNode tells the TreeView showing this adapter to rebuild its node views.
 */
public abstract class BaseTreeAdapter<VH> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutRes;
    private TreeNode mRootNode;

    public BaseTreeAdapter(Context context, int layoutRes) {
        mContext = context;
        mLayoutRes = layoutRes;
    }

    public abstract VH onCreateViewHolder(View view);

    public abstract void onBindViewHolder(VH viewHolder, Object data, int position);

    public void setRootNode(TreeNode rootNode) {
        mRootNode = rootNode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRootNode == null ? 0 : 1 + mRootNode.mChildren.size();
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? mRootNode.mData : mRootNode.mChildren.get(position - 1).mData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        VH viewHolder = onCreateViewHolder(view);
        onBindViewHolder(viewHolder, getItem(position), position);
        return view;
    }
}
