/*
 * Binds Child objects to child rows for callers that ask it for each view. getView reuses a
 * passed-in row and its holder. It fills the name and a class-and-section line, then loads the
 * photo with Glide over a placeholder. The list passed to the constructor is kept as given, so
 * later changes to it show on the next bind.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.models.Child;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One row per child: photo, name, class and section. The callers inflate the rows by hand into a
 * plain LinearLayout (the family list and the profile's siblings).
 */
public class ChildListAdapter extends BaseAdapter {

    private List<Child> mChildList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public ChildListAdapter(Context c, List<Child> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mChildList = l;
    }

    @Override
    public int getCount() {
        return mChildList.size();
    }

    @Override
    public Child getItem(int pos) {
        return mChildList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the layout parameters on the row's root in the XML are
            // not applied; the holder goes in the tag so a reused row skips this branch.
            view = mLayoutInflater.inflate(R.layout.list_item_child, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.img = (CircleImageView) view.findViewById(R.id.list_item_child_image);
        holder.txtName = (TextView) view.findViewById(R.id.list_item_child_name);
        // The views are looked up again on every bind, even for a reused row.
        holder.txtClass = (TextView) view.findViewById(R.id.list_item_child_class_section);

        Child child = mChildList.get(pos);
        holder.txtName.setText(child.getName());
        // Example: class "5" and section "A" give Class : 5   Section : "A".
        holder.txtClass.setText("Class : " + child.getSclass() + "   Section : \"" + child.getSection() + "\"");
        // The placeholder stays when the child has no photo URL.
        holder.img.setImageResource(R.mipmap.ic_user);
        // The placeholder set just above on every bind keeps a reused row from showing the
        // previous child's photo; getImage must not return null here.
        if (!child.getImage().equals("")) {
            Glide.with(mContext).load(child.getImage()).into(holder.img);
        }

        return view;
    }

    class HViewHolder {
        CircleImageView img;
        TextView txtName, txtClass;
    }
}
