/*
 * Lists uploaded documents with a title, category, description, upload date and time, and one
 * tappable entry per attached file. getView reuses rows through a tag-held holder, splits the
 * date-time string into its date and time fields, then rebuilds the row's file list from scratch.
 * Tapping a file joins the base URL from Singleton with the file's stored path and hands the
 * result to the hosting DocUploadActivity to download. The adapter therefore works only when its
 * context is that activity.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.DocUploadActivity;
import com.lorvarex.parent.models.DocListBean;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;

import java.util.List;

public class DocListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<DocListBean> mDocList;
    private boolean showCateg = true;

    public DocListAdapter(Context context, List<DocListBean> objects){

        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mDocList = objects;

    }


    @Override
    public int getCount() {
        return mDocList.size();
    }

    @Override
    public DocListBean getItem(int position) {
        return mDocList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_doc_upload,null);
            holder = new HViewHolder();

            convertView.setTag(holder);
        }
        else{
            holder = (HViewHolder)convertView.getTag();
        }

        holder.txtTitle = (TextView)convertView.findViewById(R.id.list_item_doc_upload_textview_title);
        holder.txtCateg = (TextView)convertView.findViewById(R.id.list_item_doc_upload_textview_categ);
        holder.txtDesc = (TextView)convertView.findViewById(R.id.list_item_doc_upload_textview_desc);
        holder.fileLayout = (LinearLayout) convertView.findViewById(R.id.list_item_doc_upload_file_layout);
        holder.txtDate = (TextView)convertView.findViewById(R.id.list_item_doc_upload_date);
        holder.txtTime = (TextView)convertView.findViewById(R.id.list_item_doc_upload_time);


        final DocListBean item = mDocList.get(position);

        holder.txtTitle.setText(item.getName());
        holder.txtCateg.setText("Category: " + item.getCategory());
        holder.txtDesc.setText(item.getDesc());

        // Date time holds three parts: date, time and am/pm
        if(!"".equals(item.getDateTime()))
        {
            // An empty value clears both fields, which a recycled row may still fill. A non-empty
            // one needs at least three space-separated parts, or the indexing throws.
            holder.txtDate.setText(item.getDateTime().split(" ")[0]);
            holder.txtTime.setText(item.getDateTime().split(" ")[1] + " " + item.getDateTime().split(" ")[2]);
        }
        else
        {
            holder.txtDate.setText("");
            holder.txtTime.setText("");
        }


        // Clearing first stops a recycled row from keeping the file entries of the item it showed
        // before.
        holder.fileLayout.removeAllViews();

        for(int i = 0; i< item.getFiles().size(); i++){

            TextView txtFile = new TextView(mContext);
            // Entries are numbered from 1, so the third file reads "File - 3".
            txtFile.setText("File - "+(i+1));
            txtFile.setTextColor(mContext.getResources().getColor(R.color.app_bar_start));
            // With no unit given, setTextSize takes scaled pixels, so this is 12 sp.
            txtFile.setTextSize(12);
            txtFile.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            txtFile.setBackgroundResource(R.drawable.linear_home_bg);

            LinearLayout.LayoutParams txtFileLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            txtFileLayoutParams.setMargins(dpToPx(2),dpToPx(5),dpToPx(2),dpToPx(5));
            txtFile.setLayoutParams(txtFileLayoutParams);

            // Elevation exists only from API 21, so older devices show the entry without a shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                txtFile.setElevation(5);
            }

            // The anonymous listener can capture only a final copy of the loop index.
            final int finalI = i;
            txtFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("file path",item.getFiles().get(finalI));

                    // The stored path is appended straight to the base URL, so any separator
                    // between them must already be in one of the two strings. The cast throws
                    // ClassCastException if the context is not a DocUploadActivity.
                    String filePath = Singleton.getInstance().getUrlBase()+item.getFiles().get(finalI);
                    ((DocUploadActivity)mContext).downloadFile(filePath);

                }
            });

            holder.fileLayout.addView(txtFile);


        }


        return convertView;
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline. At xdpi 320, 10 dp gives
     * round(10 × 2) = 20 px, and at xdpi 200, 1 dp gives round(1.25) = 1 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    class HViewHolder {

        TextView txtTitle;
        TextView txtCateg;
        TextView txtDesc;
        TextView txtDate;
        TextView txtTime;

        LinearLayout fileLayout;
    }
}
