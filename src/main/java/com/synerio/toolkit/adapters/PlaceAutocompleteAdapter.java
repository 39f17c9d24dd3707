/*
 * Shows place suggestions as two-line rows, with main text over secondary text. setPlaces swaps in
 * a new suggestion list and redraws every row, so results that arrive after each query can replace
 * the previous ones. The caller's click listener is set on each row at inflation, and getPlace
 * maps the tapped position back to a suggestion.
 */
package com.synerio.toolkit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.R;
import com.synerio.toolkit.models.PlaceAutocompleteModel;

import java.util.List;

public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder> {

    /**
     * Not final, because setPlaces replaces the whole list; getItemCount and binding always read
     * the current reference.
     */
    private List<PlaceAutocompleteModel> places;
    private final View.OnClickListener clickListener;

    public PlaceAutocompleteAdapter(List<PlaceAutocompleteModel> places, View.OnClickListener listener) {
        this.places = places;
        this.clickListener = listener;
    }

    public PlaceAutocompleteModel getPlace(int position) {
        return places.get(position);
    }

    @Override
    public PlaceAutocompleteAdapter.PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_place_autocomplete, parent, false);
        itemView.setOnClickListener(clickListener);
        return new PlaceAutocompleteAdapter.PlaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        PlaceAutocompleteModel place = places.get(position);
        holder.mainTextView.setText(place.getMain_text());
        holder.secondaryTextView.setText(place.getSecondary_text());
    }

    /**
     * The new list is taken as is, not merged. Every row is redrawn because the two lists have no
     * item-level diff; a list of size 0 leaves the view empty.
     */
    public void setPlaces(List<PlaceAutocompleteModel> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {

        final TextView mainTextView;
        final TextView secondaryTextView;

        PlaceViewHolder(View itemView) {
            super(itemView);

            mainTextView = (TextView) itemView.findViewById(R.id.tvMain);
            secondaryTextView = (TextView) itemView.findViewById(R.id.tvSecondary);
        }
    }
}
