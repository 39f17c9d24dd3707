/*
 * Generic list of labelled rows with a checkbox, where each row wraps a value of type T and a
 * selected flag. The checkbox only displays the flag. Selection changes go through setSelected,
 * typically from the row click listener attached at inflation. isSelected and getItem let the
 * caller read back state and values by position. The items list belongs to the caller and is
 * edited in place by setSelected.
 */
package com.synerio.toolkit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.R;

import java.util.List;

public class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.SelectableViewHolder> {

    private List<SelectableItem<T>> items;
    private final View.OnClickListener clickListener;

    public SelectableAdapter(List<SelectableItem<T>> items, View.OnClickListener listener) {
        this.items = items;
        this.clickListener = listener;
    }

    public boolean isSelected(int position) {
        // The outer class can read the nested item's private fields directly, which is how
        // selection state is read and written here.
        return items.get(position).selected;
    }

    public T getItem(int position) {
        return items.get(position).value;
    }

    @Override
    public SelectableAdapter.SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_string_selectable, parent, false);
        itemView.setOnClickListener(clickListener);
        return new SelectableAdapter.SelectableViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getLabel());
        // The checkbox has no listener of its own here; it mirrors the stored flag each time the
        // row binds.
        holder.checkBox.setChecked(items.get(position).isSelectedItem());
    }

    /**
     * The flag is stored before the redraw so the rebind shows the new state. Every row is
     * redrawn, not just the changed one.
     */
    public void setSelected(int position, boolean selected) {
        items.get(position).selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckBox checkBox;


        public SelectableViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Pairs a display label with a value and its selection flag; setSelected on the adapter is the
     * only member shown that changes the flag.
     */
    public static class SelectableItem<T> {
        private String label;
        private boolean selected;
        private T value;

        public SelectableItem(String label, boolean selected, T value) {
            this.label = label;
            this.selected = selected;
            this.value = value;
        }

        String getLabel() {
            return label;
        }

        public boolean isSelectedItem() {
            return selected;
        }
    }
}
