/*
 * Lists fee instalments, each row showing the instalment number, total amount and a Due or Paid
 * tag, with a pay button and a breakup button. Both buttons report the row position to
 * InstalmentsFragment, which runs the actions through displayFeeBreakup and callPaymentApi. The
 * pay button's background shows whether the instalment can be paid: an unpaid instalment whose
 * canPay is anything but 0 gets the active look, and every other case gets the disabled one.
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
import com.lorvarex.parent.fragments.InstalmentsFragment;
import com.lorvarex.parent.models.InstalmentNew;
import com.lorvarex.parent.utilities.Log;

import java.util.List;

public class InstalmentNewAdapter extends BaseAdapter {

    private List<InstalmentNew> mInstalmentList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Receives both button clicks, which pass only the row position and not the InstalmentNew
     * itself.
     */
    private InstalmentsFragment mFragment;

    public InstalmentNewAdapter(Context c, List<InstalmentNew> l, InstalmentsFragment f) {
        mContext = c;
        mInstalmentList = l;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFragment = f;
    }

    @Override
    public int getCount() {
        return mInstalmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInstalmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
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
        // A null typeface resets the amount to the default face, clearing any style a recycled row
        // might carry.
        holder.txtAmt.setTypeface(null);
        holder.btnPay = (TextView) view.findViewById(R.id.list_item_fee_type_button_pay);
        holder.txtDue = (TextView) view.findViewById(R.id.list_item_fee_type_due);
        holder.txtLastDate = (TextView) view.findViewById(R.id.list_item_fee_type_last_date);
        holder.btnBreakup = (Button) view.findViewById(R.id.list_item_fee_type_button_breakup);

        final InstalmentNew in = mInstalmentList.get(pos);
        // The amount is shown as getTotalAmt returns it, after a currency sign and a space, with
        // no number formatting.
        holder.txtAmt.setText("\u20b9 " + in.getTotalAmt());
        holder.icon.setImageResource(R.mipmap.ic_school_48);
        holder.txtType.setText("Instalment " + in.getInstallNo());
        Log.d("isPaid: ", in.isPaid() + "");
        if(!in.isPaid()) {
            holder.txtDue.setText("Due");
            holder.txtDue.setBackgroundResource(R.drawable.due_bg);
            // The active background is set first and then replaced when canPay is exactly 0, so an
            // unpaid instalment with canPay 0 ends up with the disabled button.
            holder.btnPay.setBackgroundResource(R.drawable.pay_button_bg);
            if(in.getCanPay().equals("0")) {
                holder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
            }
        } else {
            holder.txtDue.setText("Paid");
            holder.txtDue.setBackgroundResource(R.drawable.paid_bg);
            holder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
        }
        // The last-date line is hidden on every row.
        holder.txtLastDate.setVisibility(View.GONE);

        // Visibility is set both ways because rows are recycled; an empty component list hides the
        // breakup button.
        if(in.getComponentList().isEmpty()) {
            holder.btnBreakup.setVisibility(View.GONE);
        } else {
            holder.btnBreakup.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind, so a recycled row sends its current pos, captured
        // as final, and not the position it was first made for.
        holder.btnBreakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.displayFeeBreakup(pos);
            }
        });

        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.callPaymentApi(pos);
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
