/*
 * Lists break entries with a localized title and body, plus an optional checkbox that toggles each
 * entry's hidden flag. Entries stay in the caller's list, so ticking or unticking a box changes
 * the caller's models directly. getBreak lets the row click listener, set on every inflated row,
 * look up the tapped entry by position. A single selectable flag, fixed at construction, decides
 * for every row whether the checkbox is shown and wired.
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
import com.synerio.toolkit.models.PaxBreakModel;

import java.util.List;

public class BreakAdapter extends RecyclerView.Adapter<BreakAdapter.BreakViewHolder> {

    /**
     * Owned by the caller; the adapter never copies it, so item edits are visible to both.
     */
    private final List<PaxBreakModel> breaks;
    private final boolean selectable;
    private final View.OnClickListener clickListener;
    private final AppLanguage localizer;

    public BreakAdapter(List<PaxBreakModel> breaks, boolean selectable, AppLanguage localizer, View.OnClickListener listener) {
        this.breaks = breaks;
        this.selectable = selectable;
        this.clickListener = listener;
        this.localizer = localizer;
    }

    public PaxBreakModel getBreak(int position) {
        return breaks.get(position);
    }

    @Override
    public BreakAdapter.BreakViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_breaks, parent, false);
        itemView.setOnClickListener(clickListener);
        return new BreakAdapter.BreakViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BreakViewHolder holder, int position) {
        PaxBreakModel pb = breaks.get(position);
        holder.titleView.setText(pb.getTitle(localizer));
        holder.bodyView.setText(pb.getBody(localizer));
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Checked equals not hidden: an entry with getHidden() true binds with an empty box.
        holder.checkBox.setChecked(!breaks.get(position).getHidden());
        // Wiring happens only in selectable mode, where the box is visible; in the other mode it
        // is GONE and left unwired.
        if (selectable) {
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(holder, buttonView, isChecked));
        }
    }

    private void onCheckChanged(BreakViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        // Looked up at change time from the holder, so the edit targets whichever entry the
        // recycled row is currently bound to.
        int position = holder.getAdapterPosition();
        breaks.get(position).setHidden(!isChecked);
    }

    @Override
    public int getItemCount() {
        return breaks.size();
    }

    static class BreakViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView bodyView;
        final CheckBox checkBox;

        BreakViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            bodyView = (TextView) itemView.findViewById(R.id.tvBody);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelected);
        }
    }
}
