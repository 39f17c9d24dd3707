/*
 * Shows visions as single-line rows with each vision's name in the current language from
 * AppLanguage. The caller's click listener is attached to each row at inflation, and getVision
 * returns the vision at the tapped position. The backing list is the caller's own and is never
 * replaced by this adapter.
 */
package com.synerio.toolkit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.R;
import com.synerio.toolkit.models.VisionModel;

import java.util.List;

public class VisionAdapter extends RecyclerView.Adapter<VisionAdapter.VisionViewHolder> {

    private final List<VisionModel> visions;
    private final View.OnClickListener clickListener;
    /**
     * Passed to getName so each row's title follows the chosen app language.
     */
    private final AppLanguage localizer;

    public VisionAdapter(List<VisionModel> visions, AppLanguage localizer, View.OnClickListener listener) {
        this.visions = visions;
        this.clickListener = listener;
        this.localizer = localizer;
    }

    public VisionModel getVision(int position) {
        return visions.get(position);
    }

    @Override
    public VisionAdapter.VisionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vision, parent, false);
        itemView.setOnClickListener(clickListener);
        return new VisionAdapter.VisionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VisionViewHolder holder, int position) {
        VisionModel vision = visions.get(position);
        // Only the localized name is bound; the row shows nothing else.
        holder.titleView.setText(vision.getName(localizer));
    }

    @Override
    public int getItemCount() {
        return visions.size();
    }

    static class VisionViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;

        VisionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }
}
