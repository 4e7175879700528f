/*
 * Lists quick-reply strings, one TextView per row, and reports taps and long presses to an
 * optional listener along with the row's current position. The caller owns the list, and it is
 * read again on each bind.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import java.util.List;

public class ChatQuickEditAdapter extends RecyclerView.Adapter<ChatQuickEditAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<String> data;
    private OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public ChatQuickEditAdapter(Context mContext, List<String> datas) {
        this.data = datas;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = mInflater.inflate(R.layout.layout_chat_quick_item,
                parent, false);
        MyviewHolder myviewHolder = new MyviewHolder(rootView);
        return myviewHolder;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // A null entry is shown as empty text.
        holder.tv_message.setText(data.get(position) == null ? "" : data.get(position));

        setUpItemEvent(holder);


    }

    /**
     * Nothing is attached unless a listener was set before the row was bound. Taps go through
     * MyNoDoubleClickListener, which calls onNoDoubleClick; long presses use a plain listener.
     * Both read getLayoutPosition at event time, so a row that moved since binding reports its new
     * position.
     */
    protected void setUpItemEvent(final MyviewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, layoutPosition);
                    // false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // data must not be null; the constructor does not check it.
        return data.size();
    }

    /**
     * One listener receives both taps and long presses, and pos is the layout position read when
     * the event happens.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_message;


        public MyviewHolder(View itemView) {
            super(itemView);

            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
        }
    }

}
