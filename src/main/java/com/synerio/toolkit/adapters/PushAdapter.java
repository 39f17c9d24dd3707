/*
 * Lists notifications, each with a heading, a date, a body and an optional link line. The date
 * uses the device's short date format taken from the stored context. The link line is hidden when
 * the URL string is empty. The caller's click listener is set on each inflated row, and
 * getNotification returns the entry at the tapped position.
 */
package com.synerio.toolkit.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.R;
import com.synerio.toolkit.models.NotificationModel;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter<PushAdapter.PushViewHolder> {

    private final Context context;
    /**
     * Held by reference from the caller, as given to the constructor.
     */
    private List<NotificationModel> notifications;
    private final View.OnClickListener clickListener;

    public PushAdapter(Context context, List<NotificationModel> notifications, View.OnClickListener listener) {
        this.notifications = notifications;
        this.clickListener = listener;
        this.context = context;
    }

    public NotificationModel getNotification(int position) {
        return notifications.get(position);
    }

    @Override
    public PushAdapter.PushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_push, parent, false);
        itemView.setOnClickListener(clickListener);
        return new PushAdapter.PushViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PushViewHolder holder, int position) {
        holder.titleView.setText(notifications.get(position).getHeading());
        // DateFormat.getDateFormat follows the user's locale and date settings, so the same
        // datetime can appear as day/month/year on one device and month/day/year on another.
        holder.dateView.setText(DateFormat.getDateFormat(context).format(notifications.get(position).getDatetime()));
        holder.bodyView.setText(notifications.get(position).getContenttext());
        holder.urlView.setText(notifications.get(position).getUrl());
        // The link text is always set, but it is shown only when longer than zero characters, so a
        // notification without a URL takes up no space for it.
        holder.urlView.setVisibility(notifications.get(position).getUrl().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class PushViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView dateView;
        private final TextView bodyView;
        private final TextView urlView;

        PushViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            bodyView = (TextView) itemView.findViewById(R.id.tvBody);
            urlView = (TextView) itemView.findViewById(R.id.tvUrl);
        }
    }
}
