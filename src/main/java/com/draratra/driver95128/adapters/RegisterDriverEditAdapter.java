/*
 * Binds registration form fields to rows that each hold a plain edit box and a card edit box,
 * showing one of them according to the field's type. Each bind puts the field's stored value back
 * into the shown box and attaches a new TextWatcher. That watcher writes edits back into the same
 * bean with spaces removed, so the bean list holds the state of the form. The owner hears of each
 * edit through editChangeLister and of each focus gain through editFocusChangeLister.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;

import java.util.List;

/**
 * The text fields of the registration form. A field of type "card" (an id card number) uses the
 * card row (rl_edit_card_layout visible), every other field the plain row; RegisterDirverActivity
 * reads the values back from the rows' edit texts.
 */
public class RegisterDriverEditAdapter extends RecyclerView.Adapter<RegisterDriverEditAdapter.MyviewHolder> {

    /**
     * Shared with the owner, and edits are written straight into these beans.
     */
    protected List<RegisterTypeInfoBean.InformationBean.BaseBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /** A field's text changed. */
        void editChangeLister();

        /** A field got the focus. */
        void editFocusChangeLister(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public RegisterDriverEditAdapter(Context context, List<RegisterTypeInfoBean.InformationBean.BaseBean> dataList) {
        data = dataList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the view; the caller refreshes it after swapping the list.
     */
    public void setData(List<RegisterTypeInfoBean.InformationBean.BaseBean> mData) {
        data = mData;
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        View rl_edit_layout;
        TextView tv_title;
        EditText edit_value;
        View rl_edit_card_layout;
        TextView tv_card_title;
        EditText edit_card_value;
        /**
         * Holds the watcher of the current binding so that rebinding a recycled row can detach it.
         */
        TextWatcher watcher;

        public MyviewHolder(View itemView) {
            super(itemView);
            rl_edit_layout = itemView.findViewById(R.id.rl_edit_layout);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            edit_value = (EditText) itemView.findViewById(R.id.edit_value);
            rl_edit_card_layout = itemView.findViewById(R.id.rl_edit_card_layout);
            tv_card_title = (TextView) itemView.findViewById(R.id.tv_card_title);
            edit_card_value = (EditText) itemView.findViewById(R.id.edit_card_value);
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_driver_info_edit, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        RegisterTypeInfoBean.InformationBean.BaseBean bean = data.get(position);
        // The type must equal "card" exactly; a null type or any other type gives the plain row.
        boolean isCard = "card".equals(bean.getType());
        holder.rl_edit_layout.setVisibility(isCard ? View.GONE : View.VISIBLE);
        holder.rl_edit_card_layout.setVisibility(isCard ? View.VISIBLE : View.GONE);
        TextView title = isCard ? holder.tv_card_title : holder.tv_title;
        final EditText edit = isCard ? holder.edit_card_value : holder.edit_value;

        // The watcher of the row's previous binding goes first, so restoring the value does not
        // count as an edit.
        if (holder.watcher != null) {
            // Removed from both boxes because the previous binding may have used the other box.
            holder.edit_value.removeTextChangedListener(holder.watcher);
            holder.edit_card_value.removeTextChangedListener(holder.watcher);
        }
        String name = bean.getName() == null ? "" : bean.getName();
        title.setText(name);
        edit.setHint("请输入" + name);
        // A saved draft fills the field back in.
        edit.setText(bean.getValue() == null ? "" : bean.getValue());

        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read when the text changes, so a recycled row writes into the
                // field it is bound to now.
                int position = holder.getAdapterPosition();
                if (data != null && position >= 0 && position < data.size()) {
                    // Spaces are stripped before the value is stored: typing "110 101" stores
                    // "110101", while the box still shows the spaces.
                    data.get(position).setValue(s.toString().replace(" ", ""));
                }
                if (mOnItemClickListener != null) {
                    // Fires after the value is stored, so the owner already reads the new value.
                    mOnItemClickListener.editChangeLister();
                }
            }
        };
        edit.addTextChangedListener(holder.watcher);
        // Replaces any earlier focus listener on this box, so only the current binding reports
        // focus.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mOnItemClickListener != null) {
                    // Only a gain of focus is reported, along with the row's current adapter
                    // position and the whole row view.
                    mOnItemClickListener.editFocusChangeLister(holder.getAdapterPosition(), holder.itemView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
