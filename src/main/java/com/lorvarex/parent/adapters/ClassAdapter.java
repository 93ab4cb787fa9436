/*
 * Lists class or year names from YearBean items, one text row each, reusing recycled rows through
 * a tag-held holder. The list is held by reference, so the owner must call notifyDataSetChanged
 * after changing it.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.YearBean;

import java.util.List;

public class ClassAdapter extends BaseAdapter{

    private Context mContext;
    private List<YearBean> mClassList;
    private LayoutInflater mLayoutInflater;

    public ClassAdapter(Context c,List<YearBean> objects){
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mClassList = objects;

    }


    @Override
    public int getCount() {
        return mClassList.size();
    }

    @Override
    public YearBean getItem(int position) {
        return mClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow an item that moves within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;


        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_class,null);
            holder = new HViewHolder();

            convertView.setTag(holder);
        }
        else{
            holder = (HViewHolder)convertView.getTag();
        }

        holder.txtTitle = (TextView)convertView.findViewById(R.id.list_item_class_textview_class_name);

        // The name is trimmed for display only, so leading or trailing spaces never show while the
        // bean's value is left as it is.
        holder.txtTitle.setText(mClassList.get(position).getName().trim());


        return convertView;
    }


    class HViewHolder {

        TextView txtTitle;
    }

}
