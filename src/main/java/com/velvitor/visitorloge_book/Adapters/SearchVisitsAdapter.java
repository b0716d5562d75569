/*
 * Shows the search results as item_search_visit rows and sends a row's whole area to the listener
 * on a tap. onCreateViewHolder inflates a row and keeps its four text views; onBindViewHolder
 * fills them from the Visit at that position. getStatusText turns the stored status code into its
 * label and is public and static, so code outside the adapter can use the same labels. The date
 * range cell leaves the out time blank for an active visit.
 */
package com.velvitor.visitorloge_book.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.Util.AppUtils;

import java.util.List;

/**
 * The visits found by the visit search: name, company, times in and out, and status. A tapped row
 * is handed to the listener.
 */
public class SearchVisitsAdapter extends RecyclerView.Adapter<SearchVisitsAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference and only read; the caller notifies the adapter after changing it.
     */
    private final List<Visit> mVisits;
    /**
     * Called with no null check on every tap, so it must be set.
     */
    private final OnSearchVisitsAdapterItemClickListener mListener;

    public SearchVisitsAdapter(Context context, List<Visit> visits, OnSearchVisitsAdapterItemClickListener listener) {
        mContext = context;
        mVisits = visits;
        mListener = listener;
    }

    /**
     * The status' name: 0 active, 1 ended, any other cancelled.
     */
    public static String getStatusText(Context context, Integer status) {
        // status must not be null, since comparing it with 0 unboxes it. Codes map as 0 to active,
        // 1 to ended, and 2, or any other value such as 7, to cancelled.
        if (status == 0)
            return context.getString(R.string.label_status_active);
        if (status == 1)
            return context.getString(R.string.label_status_Ended);
        return context.getString(R.string.label_status_cancelled);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_visit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Visit visit = mVisits.get(position);

        // The format arguments are the last name followed by the first name.
        holder.lblVisitorName.setText(mContext.getString(R.string.label_full_name,
                visit.getVisitorLastname(), visit.getVisitorName()));
        holder.lblCompany.setText(visit.getVisitorCompany());
        // An active visit has no time out yet.
        String dateOut = visit.getStatus() == 0 ? "" : AppUtils.getDateTimeString(visit.getDateOut());
        // For status 0 this shows the time in, a dash and nothing after it; for other codes a null
        // DateOut also gives an empty text after the dash.
        holder.lblDates.setText(AppUtils.getDateTimeString(visit.getDateIn()) + " - " + dateOut);
        // A null status throws here, through getStatusText, as well as in the line above.
        holder.lblStatus.setText(getStatusText(mContext, visit.getStatus()));

        // The whole row is the click target; a new listener replaces the one left from the
        // holder's earlier visit.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it follows later list changes; it can be
                // NO_POSITION (-1) during a removal.
                mListener.onItemClick(v, visit, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVisits.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblVisitorName;
        final TextView lblCompany;
        final TextView lblDates;
        final TextView lblStatus;

        ViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_search_visit, or the bind throws on a null view.
            lblVisitorName = itemView.findViewById(R.id.lblVisitorName);
            lblCompany = itemView.findViewById(R.id.lblCompany);
            lblDates = itemView.findViewById(R.id.lblDates);
            lblStatus = itemView.findViewById(R.id.lblStatus);
        }
    }
}
