/*
 * Shows map search results in a RecyclerView, one row per PoiItem, with its title and snippet in
 * an item_search_address row. The adapter keeps the caller's list reference without copying it, so
 * later edits to that list appear once the adapter is notified. Taps and long presses on a row go
 * to one optional listener, which gets the row's current layout position.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.draratra.driver95128.R;

import java.util.List;

/**
 * Places found by the end-address search: name and address of each.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyviewHolder> {

    protected List<PoiItem> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives row taps and long presses; the position given is an index into data.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public SearchAdapter(Context context, List<PoiItem> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_address;

        public MyviewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = mInflater.inflate(R.layout.item_search_address, viewGroup, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        PoiItem item = data.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_address.setText(item.getSnippet());
        // The listener is set on every bind, so it also works when it was set after the adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct if rows have moved since binding.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning false leaves the long press unconsumed, so the view may still report a
                // normal click when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return data == null ? 0 : data.size();
    }
}
