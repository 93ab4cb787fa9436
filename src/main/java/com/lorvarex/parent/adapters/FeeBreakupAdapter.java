/*
 * Binds fee components to two-column rows in a fee breakup list. Each bind reuses the row's holder
 * when a row is passed in, then writes the component's name and its amount after the rupee sign.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.Component;

import java.util.ArrayList;

/**
 * Fee breakup rows: the fee's name and its amount.
 */
public class FeeBreakupAdapter extends BaseAdapter {

    private ArrayList<Component> mBreakupList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public FeeBreakupAdapter(Context c, ArrayList<Component> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mBreakupList = l;
    }

    @Override
    public int getCount() {
        return mBreakupList.size();
    }

    @Override
    public Component getItem(int pos) {
        return mBreakupList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            // Inflated without a parent; the holder is stored as the tag so a reused row skips
            // this branch.
            view = mLayoutInflater.inflate(R.layout.list_item_fee_breakup, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtName = (TextView) view.findViewById(R.id.list_item_fee_breakup_name);
        holder.txtAmt = (TextView) view.findViewById(R.id.list_item_fee_breakup_amount);
        // The amount keeps the default typeface, as in the other fee rows.
        holder.txtAmt.setTypeface(null);

        holder.txtName.setText(mBreakupList.get(pos).getFeeName());
        // Example: an amount of "1500" shows as "₹ 1500"; the amount is printed as given, with no
        // number formatting.
        holder.txtAmt.setText("\u20b9 " + mBreakupList.get(pos).getAmount());

        return view;
    }

    class HViewHolder {
        TextView txtName, txtAmt;
    }
}
