/*
 * Shows amendment rows, each with a localized title and body and, in selectable mode, a checkbox
 * that sets the item's hidden flag. The adapter keeps the caller's list by reference, so checkbox
 * changes are written straight into the caller's models. The caller reads those models back
 * through getAmend or its own list. Row taps go to the single click listener passed in, which is
 * attached to each row view when it is inflated.
 */
package com.synerio.toolkit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.R;
import com.synerio.toolkit.models.AmendModel;

import java.util.List;

public class AmendAdapter extends RecyclerView.Adapter<AmendAdapter.AmendViewHolder> {

    /**
     * Shared with the caller; its size gives the row count and setHidden edits land in these same
     * objects.
     */
    private final List<AmendModel> amendments;
    private final boolean selectable;
    private final View.OnClickListener clickListener;
    private final AppLanguage localizer;

    public AmendAdapter(List<AmendModel> amendments, boolean selectable, AppLanguage localizer, View.OnClickListener listener) {
        this.amendments = amendments;
        this.selectable = selectable;
        this.clickListener = listener;
        this.localizer = localizer;
    }

    public AmendModel getAmend(int position) {
        return amendments.get(position);
    }

    @Override
    public AmendAdapter.AmendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_amend, parent, false);
        itemView.setOnClickListener(clickListener);
        return new AmendAdapter.AmendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AmendViewHolder holder, int position) {
        AmendModel amend = amendments.get(position);
        holder.titleView.setText(amend.getTitle(localizer));
        holder.bodyView.setText(amend.getBody(localizer));
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // A ticked box means the amendment is not hidden, so the box shows the inverse of
        // getHidden.
        holder.checkBox.setChecked(!amendments.get(position).getHidden());
        // Only selectable lists wire the box; otherwise it is gone and nothing in this adapter
        // changes the hidden flag.
        if (selectable)
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(holder, buttonView, isChecked));
    }

    private void onCheckChanged(AmendViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        // The position is read from the holder when the box changes rather than captured at bind
        // time, so a recycled holder edits the item it shows now.
        int position = holder.getAdapterPosition();
        amendments.get(position).setHidden(!isChecked);
    }

    @Override
    public int getItemCount() {
        return amendments.size();
    }

    static class AmendViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView bodyView;
        final CheckBox checkBox;

        AmendViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            bodyView = (TextView) itemView.findViewById(R.id.tvBody);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelected);
        }
    }
}
