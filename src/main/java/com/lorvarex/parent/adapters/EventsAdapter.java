/*
 * Lists calendar events with a date or date range, the message, the classes it applies to and a
 * coloured dot for its category. getView reuses rows through a tag-held holder and formats the
 * dates, using a date-only Joda comparison to choose between one date and a range. It then picks
 * one fixed colour per known category for both the message text and an oval drawn behind the icon.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.EventObjects;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class EventsAdapter extends BaseAdapter{

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<EventObjects> mEvents;
    /**
     * Compares only the calendar date and ignores the time of day, so two times on the same day
     * compare equal.
     */
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    public EventsAdapter(Context context, List<EventObjects> objects){

        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mEvents = objects;

    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public EventObjects getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_cal_envent,null);
            holder = new HViewHolder();

            convertView.setTag(holder);
        }
        else{
            holder = (HViewHolder)convertView.getTag();
        }

        holder.img = (ImageView) convertView.findViewById(R.id.event_icon);
        holder.txtDate = (TextView)convertView.findViewById(R.id.event_date);
        holder.txtText = (TextView)convertView.findViewById(R.id.event_text);
        holder.txtClass = (TextView) convertView.findViewById(R.id.event_class);

        // A one-day event shows a single date and a longer one shows "from - to". The pattern is
        // the full month name and a two-digit day in the default locale, with no year, so a range
        // across a year end shows no years.
        if (comparator.compare(mEvents.get(position).getFromDate(), mEvents.get(position).getToDate()) == 0) {
            //dates equal
            holder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(position).getFromDate()));
        } else {
            //dates not equal
            holder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(position).getFromDate())
                    + " - " + new SimpleDateFormat("MMMM dd").format(mEvents.get(position).getToDate()));
        }

        holder.txtText.setText(mEvents.get(position).getMessage());

        holder.txtClass.setText("Applicable for: " + mEvents.get(position).getClasses());



        EventObjects eventobj = mEvents.get(position);
        // Categories match exactly and case-sensitively. Any other category sets neither the text
        // colour nor the dot, so a recycled row keeps the colours of its previous item.
        if(eventobj.getCateg().equals("Exams")){

            holder.txtText.setTextColor(Color.parseColor("#3e61b0"));

            // A new drawable for each row keeps one row's colour from changing another's.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(Color.parseColor("#3e61b0"));


            holder.img.setBackgroundDrawable(gd);


        } else if(eventobj.getCateg().equals("Holidays")){

            holder.txtText.setTextColor(Color.parseColor("#e41a4c"));

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(Color.parseColor("#e41a4c"));


            holder.img.setBackgroundDrawable(gd);

        } else if(eventobj.getCateg().equals("Events")){

            holder.txtText.setTextColor(Color.parseColor("#52b9db"));

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(Color.parseColor("#52b9db"));


            holder.img.setBackgroundDrawable(gd);

        }



        return convertView;
    }

    class HViewHolder {
        ImageView img;
        TextView txtDate;
        TextView txtText;
        TextView txtClass;

    }
}
