/*
 * Lists curriculum names with optional icons in a zigzag, where even positions align their content
 * to the start and odd ones to the end. getView reuses recycled rows through a tag-held holder and
 * sets the title. It loads the icon through Glide when a path is given, and otherwise keeps the
 * icon's space but hides it.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.models.CurriculumBean;

import java.util.List;

public class CurriculumAdapter extends BaseAdapter{


    private List<CurriculumBean> mCurriculumBeanList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public CurriculumAdapter(Context context,List<CurriculumBean> curriculumBeanList){

        mContext = context;
        mCurriculumBeanList = curriculumBeanList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCurriculumBeanList.size();
    }

    @Override
    public CurriculumBean getItem(int position) {
        return mCurriculumBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if(convertView==null){
            // Passing the parent without attaching keeps the row root's layout_* attributes while
            // still leaving the list to add the row itself.
            convertView = mLayoutInflater.inflate(R.layout.linear_layout_curriculum,parent,false);
            holder = new HViewHolder();

            convertView.setTag(holder);

        }
        else{
            holder = (HViewHolder)convertView.getTag();



        }

        holder.txtTitle = (TextView)convertView.findViewById(R.id.linear_layout_curriculum_textView_title);
        holder.imageViewIcon = (ImageView)convertView.findViewById(R.id.linear_layout_curriculum_imageView_icon);
        holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_curriculum_frame);

        holder.txtTitle.setText(mCurriculumBeanList.get(position).getCurriculumName() );

        // An empty path hides the image with INVISIBLE rather than GONE, so the space it takes
        // stays in the layout.
        if(!mCurriculumBeanList.get(position).getIconPath().isEmpty()){

            holder.imageViewIcon.setVisibility(View.VISIBLE);
            // Glide ties the load to mContext and replaces any earlier request on this ImageView,
            // so a recycled row does not show a late icon from its previous item.
            Glide.with(mContext).load(mCurriculumBeanList.get(position).getIconPath()).into(holder.imageViewIcon);
        }
        else{
            holder.imageViewIcon.setBackgroundResource(R.mipmap.ic_language_144);
            holder.imageViewIcon.setVisibility(View.INVISIBLE);
        }

        // Position 0 goes to the start, 1 to the end and 2 to the start again.
        if(position % 2 == 0){

            //Align content to the start
            holder.mLinearLayout.setGravity(Gravity.START);
        }
        else{
            //Align content to the end
            holder.mLinearLayout.setGravity(Gravity.END);

        }

        return convertView;
    }


    private class HViewHolder{

        LinearLayout mLinearLayout;
        TextView txtTitle;
        ImageView imageViewIcon;
    }
}
