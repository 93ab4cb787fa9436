/*
 * Shows competition entries with a name, a description and the parent's answer, and lets the
 * parent accept or reject an entry that is still pending. getView picks a layout from the state
 * string: PENDING shows the two buttons, while ACCEPTED and REJECTED hide them and show a dated
 * green or red banner. It then hides the buttons again once the last date is before today. Each
 * button opens a confirmation dialog whose YES starts SignatureActivity with the competition id
 * and a status code. The context serves both to build dialogs and to start that activity, so it
 * has to be an Activity.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.SignatureActivity;
import com.lorvarex.parent.models.CompetitionBean;
import com.lorvarex.parent.utilities.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CompetitionAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CompetitionBean> mCompetitionList;

    public CompetitionAdapter(Context context, List<CompetitionBean> objects){

        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCompetitionList = objects;

    }

    @Override
    public int getCount() {
        return mCompetitionList.size();
    }

    @Override
    public CompetitionBean getItem(int position) {
        return mCompetitionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_competition,null);
            holder = new HViewHolder();

            convertView.setTag(holder);
        }
        else{
            holder = (HViewHolder)convertView.getTag();
        }

        holder.txtName = (TextView)convertView.findViewById(R.id.list_item_competition_name);
        holder.txtDesc = (TextView)convertView.findViewById(R.id.list_item_competition_desc);

        holder.txtText = (TextView) convertView.findViewById(R.id.list_item_competition_text);

        holder.btnAccept = (LinearLayout) convertView.findViewById(R.id.list_item_competition_accept);
        holder.btnReject = (LinearLayout) convertView.findViewById(R.id.list_item_competition_reject);
        holder.txtDate = (TextView) convertView.findViewById(R.id.list_item_competition_date);
        holder.txtTime = (TextView) convertView.findViewById(R.id.list_item_competition_time);

        holder.accrejLayout = (LinearLayout) convertView.findViewById(R.id.list_item_competition_accept_reject_layout);

        final CompetitionBean item = mCompetitionList.get(position);
        holder.txtName.setText(item.getName());
        holder.txtDesc.setText(item.getDesc());

        // Each known state sets every visibility it uses, so a recycled row from another state is
        // fully reset. A value other than these three leaves the recycled row's buttons and banner
        // as they were.
        if(item.getAccepted().equals("PENDING")) {
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnReject.setVisibility(View.VISIBLE);
            holder.txtText.setVisibility(View.GONE);
            holder.accrejLayout.setVisibility(View.GONE);
        }
        else if(item.getAccepted().equals("ACCEPTED")) {
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
            holder.accrejLayout.setVisibility(View.VISIBLE);
            holder.txtText.setVisibility(View.VISIBLE);
            holder.txtText.setText("Accepted on ");
            // A row recycled from a rejected answer is painted back to the accepted green.
            holder.accrejLayout.setBackgroundResource(R.color.paid_green);

            // The timestamp needs at least three whitespace-separated parts. For "D T M" the date
            // field shows D and the time field shows "T M", while fewer parts throw
            // ArrayIndexOutOfBoundsException.
            String[] date = item.getAcceptedDateTime().split("\\s+");

            holder.txtDate.setText(date[0]);
            holder.txtTime.setText(date[1] + " " + date[2]);
        }
        else if(item.getAccepted().equals("REJECTED")) {
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
            holder.accrejLayout.setVisibility(View.VISIBLE);
            holder.txtText.setVisibility(View.VISIBLE);
            holder.txtText.setText("Rejected on ");

            String[] date = item.getAcceptedDateTime().split("\\s+");

            holder.txtDate.setText(date[0]);
            holder.txtTime.setText(date[1] + " " + date[2]);

            // The rejected state paints the banner red.
            holder.accrejLayout.setBackgroundColor(Color.parseColor("#ff2b2b"));
        }

        // Hide the buttons once the last date has passed
        try {

            // This parse runs before the check below, so a malformed last date throws here and the
            // catch skips the hiding too.
            Log.d("equal", String.valueOf(DateUtils.isToday(new SimpleDateFormat("yyyy-MM-dd").parse(item.getLastDate()).getTime())));

            // Parsing yyyy-MM-dd gives midnight at the start of that day, which is before now for
            // the whole of that day. The isToday test keeps the buttons on the last day itself, so
            // they hide only from the next day on. Buttons that the ACCEPTED or REJECTED branch
            // already hid stay hidden.
            if(new SimpleDateFormat("yyyy-MM-dd").parse(item.getLastDate()).before(new Date()) &&
                    !DateUtils.isToday(new SimpleDateFormat("yyyy-MM-dd").parse(item.getLastDate()).getTime())){
                holder.btnReject.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The listeners are set again on every call, so a recycled row's buttons act on the item
        // now at this position, which the listener captures as the final item.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Alert");
                builder.setMessage("Do you want to accept your child's participation?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            Intent intent = new Intent(mContext, SignatureActivity.class);
                            intent.putExtra("comp_id", item.getId());
                            // Status "1" marks acceptance. The reject button sends the same
                            // comp_id extra with "2", and SignatureActivity reads both.
                            intent.putExtra("status", "1");
                            mContext.startActivity(intent);
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NO only closes the dialog and sends nothing.
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });


        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Alert");
                builder.setMessage("Do you to want to reject your child's participation?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        Intent intent = new Intent(mContext, SignatureActivity.class);
                        intent.putExtra("comp_id", item.getId());
                        // Status "2" marks rejection, using the same extras as the accept path.
                        intent.putExtra("status", "2");
                        mContext.startActivity(intent);

                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });

        return convertView;
    }

    class HViewHolder{

        TextView txtName;
        TextView txtDesc;
        TextView txtText;
        TextView txtDate;
        TextView txtTime;

        LinearLayout btnAccept;
        LinearLayout btnReject;

        LinearLayout accrejLayout;
    }
}
