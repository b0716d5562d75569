/*
 * Shows each Visit in a list the caller supplies as an item_check_out row. RecyclerView calls
 * onCreateViewHolder to inflate a row and keep its views in a ViewHolder, and onBindViewHolder to
 * fill those views for one position. A press on the row's button goes to the listener together
 * with the row's current position. The adapter keeps the list it was given and reads it on every
 * bind and count, so the caller must notify the adapter after it changes that list.
 */
package com.velvitor.visitorloge_book.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.Util.AppUtils;

import java.util.List;

/**
 * The open visits found by the check-out search: picture, name, company, badge and time in, and a
 * check-out button that hands its visit to the listener.
 */
public class CheckOutAdapter extends RecyclerView.Adapter<CheckOutAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The list is only read here; getItemCount and onBindViewHolder must see the same contents.
     */
    private final List<Visit> mVisits;
    /**
     * The click handler calls this without a null check, so a listener must be given.
     */
    private final OnCheckOutItemClickListener mListener;

    public CheckOutAdapter(Context context, List<Visit> visits, OnCheckOutItemClickListener listener) {
        mContext = context;
        mVisits = visits;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the row's layout parameters.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_check_out, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Visit visit = mVisits.get(position);

        // The else branch is needed because holders are reused: without it, a visit with no
        // picture would keep the previous visit's photo.
        if (visit.getVisitorPicture() != null)
            holder.picVisitor.setImageBitmap(visit.getVisitorPicture());
        else
            holder.picVisitor.setImageResource(R.drawable.im_uknown_person);
        // label_full_name takes the last name as its first argument and the first name as its
        // second.
        holder.lblVisitorName.setText(mContext.getString(R.string.label_full_name,
                visit.getVisitorLastname(), visit.getVisitorName()));
        holder.lblCompany.setText(visit.getVisitorCompany());
        holder.lblBadgeNumber.setText(visit.getBadgeNumber());
        // A visit with no DateIn shows an empty text, because getDateTimeString returns "" for
        // null.
        holder.lblDateIn.setText(AppUtils.getDateTimeString(visit.getDateIn()));

        // Each bind sets a new listener, which replaces the one the reused holder had for its
        // earlier visit.
        holder.btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is pressed, not at bind time, so it follows
                // later inserts and removals; it is RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                mListener.onConfirmCheckOutItemClick(v, visit, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVisits.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picVisitor;
        final TextView lblVisitorName;
        final TextView lblCompany;
        final TextView lblBadgeNumber;
        final TextView lblDateIn;
        final Button btnCheckOut;

        ViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in item_check_out, or findViewById returns null and the first
            // bind throws.
            picVisitor = itemView.findViewById(R.id.picVisitor);
            lblVisitorName = itemView.findViewById(R.id.lblVisitorName);
            lblCompany = itemView.findViewById(R.id.lblCompany);
            lblBadgeNumber = itemView.findViewById(R.id.lblBadgeNumber);
            lblDateIn = itemView.findViewById(R.id.lblDateIn);
            btnCheckOut = itemView.findViewById(R.id.btnCheckOut);
        }
    }
}
