/*
 * Shows notifications in a list and narrows them through a Filter. The full list stays in
 * mNotificationList, while the count, the items and the rows all read mFilteredList. Both start as
 * the same list. Each published result replaces only the filtered one, so every search runs
 * against all notifications.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.NotificationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification rows (message and date). The filter keeps the notifications whose message
 * contains the search text, ignoring case; an empty search shows them all.
 */
public class NotificationAdapter extends BaseAdapter implements Filterable {

    private List<NotificationBean> mNotificationList;
    /**
     * Starts as the same list object as mNotificationList and is replaced, not changed, by each
     * filter result.
     */
    private List<NotificationBean> mFilteredList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public NotificationAdapter(Context c, List<NotificationBean> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mNotificationList = l;
        mFilteredList = l;
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public NotificationBean getItem(int pos) {
        // Positions count into the filtered list, so callers must go through this rather than
        // through their own copy of the full list.
        return mFilteredList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_notification, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtMessage = (TextView) view.findViewById(R.id.list_item_notification_message);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_notification_date);

        holder.txtMessage.setText(mFilteredList.get(pos).getMessage());
        holder.txtDate.setText(mFilteredList.get(pos).getDate());

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Example: "FEE" becomes "fee" and matches "School fee is due"; Filter runs this
                // step on a worker thread, and it only reads the full list.
                String query = constraint.toString().toLowerCase();
                List<NotificationBean> list = new ArrayList<>();
                for (NotificationBean bean : mNotificationList) {
                    if (bean.getMessage().toLowerCase().contains(query)) {
                        list.add(bean);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, so the list swap and the notify happen
                // where the list view reads the adapter.
                mFilteredList = (List<NotificationBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class HViewHolder {
        TextView txtMessage, txtDate;
    }
}
