/*
 * Binds each whole-fee entry to a fee row and routes its two buttons to the owning
 * FeeParticularFragment. getView fills the amount, class and year, and marks the row Due or Paid
 * from the paid flag. It greys the pay button when paying is not possible, shows the fee message,
 * and hides the breakup button when the entry has no components. The button handlers call the
 * fragment without the row's position, so the fragment decides which fee they act on.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.parent.R;
import com.lorvarex.parent.fragments.FeeParticularFragment;
import com.lorvarex.parent.models.FeeList;

import java.util.List;

/**
 * The whole-fee row, in the same row layout as the instalments. The breakup and pay actions are
 * handed to the fragment, which works on its single fee entry.
 */
public class FeeListAdapter extends BaseAdapter {

    private List<FeeList> mFeeList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private FeeParticularFragment mFragment;

    public FeeListAdapter(Context c, List<FeeList> l, FeeParticularFragment f) {
        mContext = c;
        mFeeList = l;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFragment = f;
    }

    @Override
    public int getCount() {
        return mFeeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_fee_type, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.icon = (ImageView) view.findViewById(R.id.list_item_fee_type_icon);
        holder.txtType = (TextView) view.findViewById(R.id.list_item_fee_type_textview_type);
        holder.txtAmt = (TextView) view.findViewById(R.id.list_item_fee_type_textview_fee_amount);
        // Resets the amount to the default typeface on every bind.
        holder.txtAmt.setTypeface(null);
        holder.btnPay = (TextView) view.findViewById(R.id.list_item_fee_type_button_pay);
        holder.txtDue = (TextView) view.findViewById(R.id.list_item_fee_type_due);
        holder.txtLastDate = (TextView) view.findViewById(R.id.list_item_fee_type_last_date);
        holder.btnBreakup = (Button) view.findViewById(R.id.list_item_fee_type_button_breakup);

        // getFeesPaid and getCanPay are compared with equals, so both must be non-null for any
        // entry shown.
        FeeList fee = mFeeList.get(pos);
        holder.txtAmt.setText("\u20b9 " + fee.getFeeAmt());
        holder.icon.setImageResource(R.mipmap.ic_school_48);
        holder.txtType.setText("Class " + fee.getClassName() + " (" + fee.getYearName() + ")");
        // paid_fee "1" means the whole fee is paid, as FeePaymentActivity reads it.
        if (!fee.getFeesPaid().equals("1")) {
            holder.txtDue.setText("Due");
            holder.txtDue.setBackgroundResource(R.drawable.due_bg);
            holder.btnPay.setBackgroundResource(R.drawable.pay_button_bg);
            // Example: paid "0" with can_pay "0" shows "Due" with the disabled button; with
            // can_pay "1" the pay background set just above stays.
            if (fee.getCanPay().equals("0")) {
                holder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
            }
        } else {
            holder.txtDue.setText("Paid");
            holder.txtDue.setBackgroundResource(R.drawable.paid_bg);
            // A paid fee shows the disabled pay button whatever can_pay holds.
            holder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
        }
        // The server's fee message (fee_msg), e.g. the last date to pay.
        holder.txtLastDate.setVisibility(View.VISIBLE);
        holder.txtLastDate.setText(fee.getLastDate());

        // GONE removes the button from the row's layout, so an entry with no components takes no
        // space for it.
        if (fee.getBreakupList().isEmpty()) {
            holder.btnBreakup.setVisibility(View.GONE);
        } else {
            holder.btnBreakup.setVisibility(View.VISIBLE);
        }

        // New listeners are set on every bind, replacing any left on a reused row.
        holder.btnBreakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.displayFeeBreakup();
            }
        });

        // callPaymentApi itself refuses a fee that cannot be paid or has nothing due.
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.callPaymentApi();
            }
        });

        return view;
    }

    class HViewHolder {
        TextView txtType, txtAmt;
        Button btnBreakup;
        TextView btnPay, txtDue, txtLastDate;
        ImageView icon;
    }
}
