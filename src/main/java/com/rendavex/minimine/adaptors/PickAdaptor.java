/*
 * Fills a RecyclerView with one row per Pick: each row is inflated from list_item_pick and filled
 * in by PickHolder.bind.
 */
package com.rendavex.minimine.adaptors;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavex.minimine.R;
import com.rendavex.minimine.holders.PickHolder;
import com.rendavex.minimine.models.Pick;

import java.util.List;

public class PickAdaptor extends RecyclerView.Adapter<PickHolder> {
    private List<Pick> picks;

    /**
     * The list is kept by reference, so later changes to it show up only after the owner triggers
     * the RecyclerView's usual notify calls.
     */
    public PickAdaptor(List<Pick> picks) {
        this.picks = picks;
    }

    @Override
    public PickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies layout params.
        View view = layoutInflater.inflate(R.layout.list_item_pick, parent, false);
        return new PickHolder(view);
    }

    @Override
    public void onBindViewHolder(PickHolder holder, int position) {
        Pick pick = picks.get(position);
        holder.bind(pick);
    }

    @Override
    public int getItemCount() {
        return picks.size();
    }
}
