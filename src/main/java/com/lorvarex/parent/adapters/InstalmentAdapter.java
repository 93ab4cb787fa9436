/*
 * Shows instalments as single-choice rows, each a trimmed name beside a radio button whose checked
 * state mirrors the model's isSelected flag. The adapter only reads the list, so the selection
 * changes only when the models' flags change and the list is redrawn.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.Instalment;

import java.util.List;

public class InstalmentAdapter extends BaseAdapter {

    private List<Instalment> mInstalmentList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public InstalmentAdapter(Context c, List<Instalment> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mInstalmentList = l;
    }

    @Override
    public int getCount() {
        return mInstalmentList.size();
    }

    @Override
    public Instalment getItem(int pos) {
        return mInstalmentList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_dialog_time, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_dialog_time_textview);
        holder.rbtn = (RadioButton) view.findViewById(R.id.list_item_dialog_time_radiobutton);
        // Leading and trailing whitespace is dropped for display only; trim returns a new string,
        // so the model keeps its value.
        holder.txtTitle.setText(mInstalmentList.get(pos).getName().trim());
        // Set on every bind, both true and false, so a recycled row never keeps a previous row's
        // check.
        holder.rbtn.setChecked(mInstalmentList.get(pos).isSelected());
        return view;
    }

    class HViewHolder {
        TextView txtTitle;
        RadioButton rbtn;
    }
}
