/*
 * Shows prize tags as one-line text rows using their names. setTags replaces the backing list and
 * redraws all rows. The click listener passed in is set on every row at inflation, and getTag maps
 * the tapped position back to its tag model.
 */
package com.synerio.toolkit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.R;
import com.synerio.toolkit.models.PrizeTagsModel;

import java.util.List;

public class PrizeTagsAdapter extends RecyclerView.Adapter<PrizeTagsAdapter.PrizeTagsViewHolder> {

    /**
     * Replaced wholesale by setTags; row count and binding always use the latest list.
     */
    private List<PrizeTagsModel> tags;
    private final View.OnClickListener clickListener;

    public PrizeTagsAdapter(List<PrizeTagsModel> tags, View.OnClickListener listener) {
        this.tags = tags;
        this.clickListener = listener;
    }

    public PrizeTagsModel getTag(int position) {
        return tags.get(position);
    }

    @Override
    public PrizeTagsAdapter.PrizeTagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_simple_text, parent, false);
        itemView.setOnClickListener(clickListener);
        return new PrizeTagsAdapter.PrizeTagsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PrizeTagsViewHolder holder, int position) {
        holder.nameView.setText(tags.get(position).getName());
    }

    /**
     * The list is swapped by reference and every row is redrawn, since no per-item change
     * information is kept.
     */
    public void setTags(List<PrizeTagsModel> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class PrizeTagsViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;

        PrizeTagsViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvText);
        }
    }
}
