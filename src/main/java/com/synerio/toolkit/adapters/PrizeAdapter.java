/*
 * Lists prizes with their localized name, their public tags and their private tags. A row whose
 * tags equal NOT_APPROVED becomes a coloured "private prizes" section head instead. In selectable
 * mode each prize has a checkbox whose state is kept in blockedPrizeIds, a list shared with the
 * caller. In the other mode, tapping a prize row passes the prize to PrizeClickListener. The view
 * type from getItemViewType decides both which branch binds a row and which recycled holders it
 * may reuse.
 */
package com.synerio.toolkit.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;

import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder> {

    private final List<PrizeModel> prizes;
    // Holds the IDs of the prizes whose checkbox is unchecked
    private final List<String> blockedPrizeIds;
    /**
     * Used only to build the private-tags text for each prize.
     */
    private final List<PrizeTagsModel> prizeTags;
    private final boolean selectable;
    private AppLanguage localizer;
    private final PrizeClickListener listener;

    public PrizeAdapter(List<PrizeModel> prizes, List<String> blockedPrizeIds, List<PrizeTagsModel> prizeTags,
            Context context, boolean selectable, AppLanguage localizer, PrizeClickListener listener) {
        this.prizes = prizes;
        this.blockedPrizeIds = blockedPrizeIds;
        this.prizeTags = prizeTags;
        this.selectable = selectable;
        this.localizer = localizer;
        this.listener = listener;
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Both types inflate the same layout; the section head gets its distinct look at bind
        // time. Any unknown type falls through to the prize row.
        switch (viewType) {
            default:
            case 0:
                // A regular prize row
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_prizes, parent, false);
                break;
            case 1:
                // A section head showing 'Private prizes'
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_prizes, parent, false);
                break;
        }

        return new PrizeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PrizeViewHolder holder, int position) {
        // Uses the same rule as getItemViewType, so a row is always bound in the style matching
        // the holder pool it came from.
        int viewType = getItemViewType(position);
        switch (viewType) {
            default:
            case 0:
                // A regular prize row
                holder.nameView.setText(prizes.get(position).getName(localizer));
                holder.tagsView.setText(PrizeModel.getTagsString(prizes.get(position), PaxisApplication.tags, localizer));
                holder.privateTagsView.setText(PrizeTagsModel.getTagsString(prizes.get(position), prizeTags));
                // An empty tag string hides its line. A prize with no public tags, for example,
                // shows only its name and any private tags.
                holder.tagsView.setVisibility(holder.tagsView.getText().length() > 0 ? View.VISIBLE : View.GONE);
                holder.privateTagsView.setVisibility(holder.privateTagsView.getText().length() > 0 ? View.VISIBLE : View.GONE);
                holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

                // The box reflects the shared block list: a prize whose ID is in blockedPrizeIds
                // binds unticked.
                if (selectable) {
                    // Checked means the ID is absent from blockedPrizeIds.
                    holder.checkBox.setChecked(!blockedPrizeIds.contains(prizes.get(position).getPrizeID()));
                    holder.checkBox.setOnCheckedChangeListener((button, checked) -> onPrizeChecked(holder, button, checked));
                } else {
                    // Without checkboxes the whole row opens the prize; in selectable mode the
                    // adapter sets no row click, and ticking is the only interaction.
                    holder.itemView.setOnClickListener(view -> onPrizeClicked(holder, view));
                }
                break;
            case 1:
                // A section head showing 'Private prizes'
                holder.nameView.setTextColor(holder.itemView.getResources().getColor(R.color.white));
                holder.nameView.setText(R.string.privatePizes);
                holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.tagsView.setText("");
                holder.privateTagsView.setText("");
                holder.checkBox.setVisibility(View.GONE);
                holder.privateTagsView.setVisibility(View.GONE);
                break;
        }
    }

    // Entries tagged "NOT_APPROVED" are shown as the section head
    @Override
    public int getItemViewType(int position) {
        // Exact, case-sensitive match: tags "NOT_APPROVED" gives type 1 (section head), and any
        // other string, including "not_approved", gives type 0.
        return (prizes.get(position).getTags().compareTo("NOT_APPROVED") != 0 ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        return prizes.size();
    }

    private void onPrizeChecked(PrizeViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        int position = holder.getAdapterPosition();
        String prizeID = prizes.get(position).getPrizeID();
        // Ticking unblocks the prize by removing one occurrence of its ID, and unticking blocks
        // it. The contains check stops repeated unticks from adding the same ID twice.
        if (isChecked) {
            blockedPrizeIds.remove(prizeID);
        } else {
            if (!blockedPrizeIds.contains(prizeID)) {
                blockedPrizeIds.add(prizeID);
            }
        }
    }

    private void onPrizeClicked(PrizeViewHolder holder, View view) {
        // A row being updated or removed has no position to open.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        listener.onPrizeClick(prizes.get(holder.getAdapterPosition()));
    }

    static class PrizeViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView tagsView;
        public final TextView privateTagsView;
        private final CheckBox checkBox;

        public PrizeViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tvPrizeName);
            tagsView = (TextView) view.findViewById(R.id.tvTags);
            privateTagsView = (TextView) view.findViewById(R.id.tvTagsPrivate);
            checkBox = (CheckBox) view.findViewById(R.id.cbSelected);
        }
    }

    /**
     * Implemented by the host screen to open a prize; it is called only in non-selectable mode.
     */
    public interface PrizeClickListener {
        void onPrizeClick(PrizeModel prize);
    }
}
