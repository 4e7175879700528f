/*
 * Shows one row per image entry, with the entry's name and its def image. Tapping a row's image
 * area opens a single-image, compressed gallery picker whose request code is the row position. If
 * a listener is registered, setUpItemEvent replaces that handler with one that forwards to
 * onImgClick. Each row view is also tagged with the entry's key under R.id.value.
 */
package com.draratra.driver95128.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;
import com.draratra.driver95128.utils.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.List;

public class RegisterDriverImgAdapter extends RecyclerView.Adapter<RegisterDriverImgAdapter.MyviewHolder> {
    protected List<RegisterTypeInfoBean.InformationBean.ImageBean> data;
    /**
     * Must be an Activity, because the picker is created from it by a cast.
     */
    private Context mCotext;
    private LayoutInflater mInflater;

    /**
     * 声明监听接口
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onImgClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public RegisterDriverImgAdapter(Context context, List<RegisterTypeInfoBean.InformationBean.ImageBean> dataList){
        data=dataList;
        mCotext=context;
        mInflater=LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference without notifying, so the caller must trigger a refresh. Null is
     * accepted, since getItemCount then reports zero rows.
     */
    public void setData(List<RegisterTypeInfoBean.InformationBean.ImageBean> mData){
        data=mData;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_driver_info_img,parent,false);
        MyviewHolder holder=new MyviewHolder(view);
        return holder;
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_img_title;
        RelativeLayout rl_img;
        ImageView iv_img;
        ImageView iv_img_add;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_img_title = (TextView) itemView.findViewById(R.id.tv_img_title);
            rl_img = (RelativeLayout) itemView.findViewById(R.id.rl_img);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_img_add = (ImageView) itemView.findViewById(R.id.iv_img_add);
        }
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
    holder.tv_img_title.setText(data.get(position).getName());
        Glide.with(mCotext).load(data.get(position).getDef()).into(holder.iv_img);
        holder.rl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bound position becomes the request code, so the result delivered to the
                // Activity carries the index of the row it belongs to. The value is fixed at bind
                // time, not read at tap time.
                PictureSelector.create((Activity)mCotext)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .selectionMode(1) // 单选
                        .compress(true)
                        .forResult(position);
            }
        });

        // Stores the entry key on the row view, so code that holds only the view can tell which
        // key it shows.
        holder.itemView.setTag(R.id.value, data.get(position).getKey());
        setUpItemEvent(holder);
    }
    /**
     * A view keeps only one click listener, so a registered listener replaces the gallery-opening
     * handler set during binding. Without one, the gallery handler stays.
     */
    protected void setUpItemEvent(final MyviewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onImgClick(holder.itemView, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data==null?0:data.size();
    }
}
