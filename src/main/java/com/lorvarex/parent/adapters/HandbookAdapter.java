/*
 * Lists circulars, each row showing the title, the category in the circular's own colour, the day,
 * short month and year of its date, and either an acknowledge button or the acknowledgement's date
 * and time. Confirming the button through a Yes/No dialog calls callAckApi on the hosting
 * HandbookActivity with the circular's id. The row's background shapes are tinted with the same
 * colour. The context passed in must be a HandbookActivity, since the click handler and the corner
 * radius both cast it.
 */
package com.lorvarex.parent.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.HandbookActivity;
import com.lorvarex.parent.models.CircularBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HandbookAdapter extends BaseAdapter {

    private List<CircularBean> mCircularList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private boolean showCateg = true;

    public HandbookAdapter(Context c, List<CircularBean> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mCircularList = l;

        // Any stored value other than the exact string true, including other capitalisations, sets
        // showCateg to false; a missing key counts as true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String showCatgStr = prefs.getString("show_circular_categ", "true");
        if(showCatgStr.equals("true")) {
            showCateg = true;
        } else {
            showCateg = false;
        }
    }

    @Override
    public int getCount() {
        return mCircularList.size();
    }

    @Override
    public CircularBean getItem(int pos) {
        return mCircularList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_circular, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.img = (ImageView) view.findViewById(R.id.list_item_circular_icon);
        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_circular_title);
        holder.txtCateg = (TextView) view.findViewById(R.id.list_item_circular_category);
        holder.txtDesc = (TextView) view.findViewById(R.id.list_item_circular_desc);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_circular_date);
        holder.txtMonth = (TextView) view.findViewById(R.id.list_item_circular_month);
        holder.txtYear = (TextView) view.findViewById(R.id.list_item_circular_year);
        holder.txtAckDate = (TextView) view.findViewById(R.id.list_item_circular_ack_date);
        holder.txtAckTime = (TextView) view.findViewById(R.id.list_item_circular_ack_time);
        holder.ackLayout = (LinearLayout) view.findViewById(R.id.list_item_circular_ack_layout);
        holder.btnAck = (Button) view.findViewById(R.id.list_item_circular_button_ack);
        holder.dynamicBg = (LinearLayout) view.findViewById(R.id.dynamic_bg);
        holder.dynamicBgTop = (LinearLayout) view.findViewById(R.id.dynamic_bg_top);

        // Every row loads the same download icon; its visibility is decided below from whether the
        // circular has a PDF.
        Glide.with(mContext)
                .load(R.drawable.ic_download)
                .into(holder.img);

        final CircularBean item = mCircularList.get(pos);
        holder.txtTitle.setText(item.getTitle());
        holder.txtCateg.setVisibility(View.VISIBLE);
        holder.txtCateg.setText("Category: " + item.getCateg());
        // getColorCode must be hex digits without the leading hash. Color.parseColor throws
        // IllegalArgumentException on anything else, and the same code also tints both background
        // shapes.
        holder.txtCateg.setTextColor(Color.parseColor("#" + item.getColorCode()));
        holder.txtDesc.setVisibility(View.GONE);

        String datetime = item.getDate();

        // The date must be day-month-year separated by dashes; on a ParseException the trace is
        // printed and the three date fields are not set for this row.
        SimpleDateFormat dtfmt = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date = dtfmt.parse(datetime);

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            // The day is zero-padded to two digits, so day 5 shows as 05, and MMM gives the short
            // month name in the default locale.
            holder.txtDate.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));
            SimpleDateFormat mdformat = new SimpleDateFormat("MMM");
            holder.txtMonth.setText(mdformat.format(c.getTime()));
            holder.txtYear.setText(String.valueOf(c.get(Calendar.YEAR)));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        if(item.getAck().equals("Yes")) {
            holder.btnAck.setVisibility(View.GONE);
            holder.ackLayout.setVisibility(View.VISIBLE);
            // The acknowledgement string is split on runs of whitespace and needs at least three
            // parts. The first part is shown as the date and the next two, joined by one space, as
            // the time; fewer parts throw ArrayIndexOutOfBoundsException.
            String[] ackDateParts = item.getAckdate().split("\\s+");
            holder.txtAckDate.setText(ackDateParts[0]);
            holder.txtAckTime.setText(ackDateParts[1] + " " + ackDateParts[2]);
        } else if(item.getAck().equals("No")) {
            holder.btnAck.setVisibility(View.VISIBLE);
            holder.ackLayout.setVisibility(View.GONE);
        }

        // Set both ways, as a recycled row may come from a circular without a PDF.
        if(item.getPdf().equals(""))
            holder.img.setVisibility(View.INVISIBLE);
        else
            holder.img.setVisibility(View.VISIBLE);

        // A new listener is set on every bind, so a recycled button always acknowledges the
        // circular now in this row, captured as the final item.
        holder.btnAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                adb.setTitle("Acknowledge Circular");
                adb.setMessage("Are you sure?");
                // Only the positive choice reaches the activity; No just closes the dialog.
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((HandbookActivity)mContext).callAckApi(item.getId());
                    }
                });

                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                adb.show();
            }
        });

        // The layout background must be a GradientDrawable, or this cast fails. Both shapes are
        // mutated first, so recolouring them leaves the state that other rows share untouched.
        GradientDrawable shape = (GradientDrawable) holder.dynamicBg.getBackground().mutate();
        shape.setColor(Color.parseColor("#" + item.getColorCode()));

        GradientDrawable shapeTop = (GradientDrawable) holder.dynamicBgTop.getBackground().mutate();
        // The eight radii are x and y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the top-right corner is rounded, by 5 dp converted to
        // pixels by the activity.
        shapeTop.setCornerRadii(new float[]{0, 0, ((HandbookActivity)mContext).dpToPx(5), ((HandbookActivity)mContext).dpToPx(5), 0, 0, 0, 0});
        shapeTop.setColor(Color.parseColor("#" + item.getColorCode()));

        return view;
    }

    /**
     * getView looks every view up again on each bind, so the holder carries them only within one
     * call.
     */
    class HViewHolder {
        ImageView img;
        TextView txtTitle, txtCateg, txtDesc, txtDate;
        TextView txtYear, txtMonth, txtAckDate, txtAckTime;
        LinearLayout ackLayout;
        Button btnAck;
        LinearLayout dynamicBg, dynamicBgTop;
    }
}
