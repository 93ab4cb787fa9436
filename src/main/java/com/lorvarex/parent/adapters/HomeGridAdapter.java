/*
 * Fills the home screen grid with tiles, each showing a HomeGrid's title and image resource. The
 * tile titled Notifications also shows a pulsing ripple with the unread count read from shared
 * preferences, and any tile with a non-zero new count gets a badge. Views are recycled through a
 * holder kept in the view's tag.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.HomeGrid;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

    private List<HomeGrid> mGridList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Kept for the notification_count lookup, which getView repeats for every tile so a changed
     * count shows on the next redraw.
     */
    private SharedPreferences mPrefs;

    public HomeGridAdapter(Context c, List<HomeGrid> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mGridList = l;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public int getCount() {
        return mGridList.size();
    }

    @Override
    public HomeGrid getItem(int pos) {
        return mGridList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_grid_old, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_grid_text);
        holder.img = (ImageView) view.findViewById(R.id.list_item_grid_image);
        holder.txtNew = (TextView) view.findViewById(R.id.list_item_grid_new);
        holder.rpbg = (RippleBackground) view.findViewById(R.id.list_item_grid_old_ripple_bg);
        holder.txtCount = (TextView) view.findViewById(R.id.list_item_grid_old_count);

        holder.txtTitle.setText(mGridList.get(pos).getText());
        holder.img.setImageResource(mGridList.get(pos).getImage());

        // The count defaults to 0 when the key is absent, which keeps the ripple hidden.
        int count = mPrefs.getInt("notification_count", 0);
        // The title must equal Notifications exactly. With a count of 4 the ripple shows the text
        // 4 and its animation starts, while every other tile, or a count of 0, hides it.
        if(mGridList.get(pos).getText().equals("Notifications") && count > 0) {
            holder.rpbg.setVisibility(View.VISIBLE);
            holder.txtCount.setText(""+count);
            holder.rpbg.startRippleAnimation();
        } else {
            holder.rpbg.setVisibility(View.GONE);
        }

        // The new count is a string, and both 0 and the empty string hide the badge. INVISIBLE
        // keeps the tile's space, while a value such as 3 is shown in white on the badge
        // background.
        if(!mGridList.get(pos).getNewCnt().equals("0") && !mGridList.get(pos).getNewCnt().equals("")) {
            holder.txtNew.setVisibility(View.VISIBLE);
            holder.txtNew.setText(mGridList.get(pos).getNewCnt());
            holder.txtNew.setTextColor(Color.parseColor("#ffffff"));
            holder.txtNew.setBackgroundResource(R.drawable.due_msg_bg);
        } else {
            holder.txtNew.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class HViewHolder {
        TextView txtTitle, txtCount;
        ImageView img;
        TextView txtNew;
        RippleBackground rpbg;
        LinearLayout mainLayout;
    }
}
