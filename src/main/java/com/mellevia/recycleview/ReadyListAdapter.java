package com.mellevia.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a ReadyListView: one row per item, each inflated from the list's row layout and
 * given its item through {@link Bindable#bind(Object)}. The item list is held, not copied, so changes
 * made to it show after a notify.
 */
public class ReadyListAdapter extends RecyclerView.Adapter<ReadyListAdapter.RowHolder> {

    static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    private List items = new ArrayList();
    private int rowLayout;

    public final List getItems() {
        return items;
    }

    final void setItems(List items) {
        this.items = items;
    }

    final void setItemLayout(int rowLayout) {
        this.rowLayout = rowLayout;
    }

    /**
     * The number of pages of {@code pageSize} items held, a last partial page counted; with pages
     * numbered from 0 this is the index of the next page to load.
     */
    public final int getPageCount(int pageSize) {
        return (items.size() + pageSize - 1) / pageSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The row layout is the view type, so rows made from an earlier layout are not reused. */
    @Override
    public int getItemViewType(int position) {
        return rowLayout;
    }

    /** An item's id is its position (read only when stable ids are set). */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (holder.itemView instanceof Bindable) {
            ((Bindable) holder.itemView).bind(items.get(position));
        }
    }
}
