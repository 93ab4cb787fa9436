/*
 * Feeds a list of categories, each row showing a name, an unread count and a rounded tile tinted
 * with the category's own hex colour code. getView reuses recycled rows through a tag-held holder
 * and fills the texts from the CircularCategory at that position. It then paints two nested
 * layouts with the same colour and a corner radius of 10 dp, which dpToPx converts to pixels. The
 * list given to the constructor is kept by reference, so changes to it show only after the owner
 * calls notifyDataSetChanged.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.models.CircularCategory;

import java.util.List;

public class CircularCategoryAdapter extends BaseAdapter{

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CircularCategory> mCategList;

    public CircularCategoryAdapter(Context context, List<CircularCategory> objects){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCategList = objects;
    }

    @Override
    public int getCount() {
        return mCategList.size();
    }

    @Override
    public CircularCategory getItem(int position) {
        return mCategList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a slot rather than a category, and after an
        // insert or reorder the same id points at another item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        if(convertView==null){
            // Inflating with a null root drops the row root's own layout_* attributes, and the
            // list supplies default layout params instead.
            convertView = mLayoutInflater.inflate(R.layout.list_item_circular_category,null);
            holder = new HViewHolder();

            convertView.setTag(holder);
        }
        else{
            holder = (HViewHolder)convertView.getTag();
        }

        holder.mainView = (LinearLayout) convertView.findViewById(R.id.main_view);
        holder.dynamicBg = (LinearLayout) convertView.findViewById(R.id.dynamic_bg);
        holder.txtTitle = (TextView)convertView.findViewById(R.id.list_item_circular_category_title);
        holder.txtCnt = (TextView)convertView.findViewById(R.id.list_item_circular_category_count);

        CircularCategory category = mCategList.get(position);

        holder.txtTitle.setText(category.getName());
        // A count of "3" reads "3 New". Only the exact string "0" is replaced below, so "00" would
        // still read "00 New".
        holder.txtCnt.setText(category.getAckCount() + " New");

        if(category.getAckCount().equals("0")){
            holder.txtCnt.setText("No notifications");

        }
        // Selecting the title lets it scroll when the layout gives it marquee ellipsizing, because
        // a marquee runs only on a selected or focused view.
        holder.txtTitle.setSelected(true);

        GradientDrawable gradientDrawableBg = new GradientDrawable();
        // The stored code has no leading hash. Color.parseColor needs six or eight hex digits
        // after it and throws IllegalArgumentException otherwise.
        gradientDrawableBg.setColor(Color.parseColor("#"+category.getColorCode()));
        float radius = dpToPx(10);
        gradientDrawableBg.setCornerRadius(radius);
        // A new drawable on each call keeps one row's colour from leaking into another row.
        holder.dynamicBg.setBackground(gradientDrawableBg);
        holder.dynamicBg.setClipChildren(true);
        holder.dynamicBg.setClipToPadding(true);

        // The cast requires main_view's background in the layout to be a GradientDrawable. Any
        // other drawable throws ClassCastException. It is mutated first, so recolouring it leaves
        // the state that the other rows' backgrounds share untouched.
        GradientDrawable gradientDrawableFg = (GradientDrawable) holder.mainView.getBackground().mutate();
        gradientDrawableFg.setCornerRadius(radius);
        gradientDrawableFg.setColor(Color.parseColor("#"+category.getColorCode()));

        return convertView;
    }

    private float dpToPx(float dp) {

        // applyDimension multiplies by the display density, so at density 2.0 the 10 dp radius
        // becomes 20 px.
        float pixels =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());

        return pixels;
    }


    class HViewHolder{
        LinearLayout mainView;
        LinearLayout dynamicBg;
        TextView txtTitle;
        TextView txtCnt;
    }
}
