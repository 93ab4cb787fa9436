/*
 * Binds each Period to a period row. getView fills the name, the time range, the subject or type,
 * and the attendance totals. It then rebuilds the row's inner attendance lines, one TextView per
 * entry of the period. A reused row keeps its holder through the view tag.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.Attendance;
import com.lorvarex.parent.models.Period;

import java.util.List;

/**
 * One row per period of the day: name, time, subject, the attendance totals and one line per
 * attendance entry of the period.
 */
public class PeriodsAdapter extends BaseAdapter {

    private List<Period> mPeriodList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public PeriodsAdapter(Context c, List<Period> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mPeriodList = l;
    }

    @Override
    public int getCount() {
        return mPeriodList.size();
    }

    @Override
    public Period getItem(int pos) {
        return mPeriodList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_period, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtPeriod = (TextView) view.findViewById(R.id.list_item_period_name);
        holder.txtTime = (TextView) view.findViewById(R.id.list_item_period_time);
        holder.txtSubject = (TextView) view.findViewById(R.id.list_item_period_subject);
        holder.txtCount = (TextView) view.findViewById(R.id.list_item_period_count);
        holder.attLayout = (LinearLayout) view.findViewById(R.id.list_item_period_att_layout);

        Period period = mPeriodList.get(pos);
        holder.txtPeriod.setText(period.getPeriod());
        // Example: from "09:00" to "09:45" shows "09:00 - 09:45".
        holder.txtTime.setText(period.getFromTime() + " - " + period.getToTime());
        // A period with no subject allotted shows its type instead.
        if (period.getIsAlloted().equals("1")) {
            holder.txtSubject.setText(period.getSubject());
        } else {
            // Any isAlloted value other than "1" lands here, showing the type in the subject slot.
            holder.txtSubject.setText(period.getType());
        }
        // Example: 40 total, 38 present and 2 absent show "Total: 40   Present: 38   Absent: 2";
        // the totals are shown as given, not computed here.
        holder.txtCount.setText("Total: " + period.getTotalAtt() + "   Present: " + period.getTotalPresent()
                + "   Absent: " + period.getTotalAbsent());

        // The entries are rebuilt on every bind, so a recycled row shows only this period's.
        holder.attLayout.removeAllViews();
        for (Attendance attendance : period.getAttList()) {
            // Each entry gets a new TextView with default styling, created from the adapter's
            // context; an empty list leaves the layout empty.
            TextView textView = new TextView(mContext);
            // Example: date "03-06" and text "Present" give "03-06  Present".
            textView.setText(attendance.getDate() + "  " + attendance.getAttText());
            holder.attLayout.addView(textView);
        }

        return view;
    }

    class HViewHolder {
        TextView txtPeriod, txtTime, txtSubject, txtCount;
        LinearLayout attLayout;
    }
}
