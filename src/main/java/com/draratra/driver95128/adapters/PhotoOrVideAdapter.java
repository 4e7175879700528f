/*
 * Renders a grid of media paths in which the final list entry is drawn as an add tile rather than
 * as media. Binding picks a layout from the path's last three characters: "mp4" gets a thumbnail
 * frame read from the video file, and any other ending is loaded as an image through Glide. When a
 * listener is registered, row taps and delete-badge taps are forwarded with the row's position
 * read at tap time. A long press reveals the delete badges on the media rows currently laid out,
 * reaching them through the grid layout manager.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.R;

import java.util.List;

public class PhotoOrVideAdapter extends RecyclerView.Adapter<PhotoOrVideAdapter.MyviewHolder>  {
    private Context mContxt;
    /**
     * Held by reference, not copied. Whatever string the last entry holds, it is treated as the
     * add slot, so a caller that edits the list must notify the adapter itself.
     */
    protected List<String> data;
    private LayoutInflater mInflater;
    /**
     * Must be the manager attached to the RecyclerView showing this adapter, because
     * showDeleteView finds row views through it.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * 声明监听接口
     */
    private PhotoOrVideAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Both callbacks get the holder's layout position read when the tap happens, so they follow
     * moves made after binding.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onDeleteClick(ImageView imageView, int position);
    }
    public void setOnItemClickListener(PhotoOrVideAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public PhotoOrVideAdapter(Context context, List<String> dataList, GridLayoutManager layoutManager){
        mContxt=context;
        data=dataList;
        mInflater=LayoutInflater.from(context);
        this.gridLayoutManager = layoutManager;
    }

    @Override
    public PhotoOrVideAdapter.MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_photo_video,parent,false);
        PhotoOrVideAdapter.MyviewHolder holder=new PhotoOrVideAdapter.MyviewHolder(view);
        return holder;
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_camera;
        ImageView iv_photo;
        ImageView iv_delete;
        ImageView iv_video;
        ImageView iv_play_video;
        RelativeLayout rl_video;
        RelativeLayout rl_item_layout;

        public MyviewHolder(View itemView) {
            super(itemView);
            rl_camera = (RelativeLayout) itemView.findViewById(R.id.rl_camera);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
            iv_play_video = (ImageView) itemView.findViewById(R.id.iv_play_video);
            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            rl_item_layout = (RelativeLayout) itemView.findViewById(R.id.rl_item_layout);
        }
    }

    @Override
    public void onBindViewHolder(PhotoOrVideAdapter.MyviewHolder holder, int position) {
        String path=data.get(position);
        // The type key is the last three characters, lower-cased, so "clip.MP4" gives "mp4". Every
        // entry, including the add-slot entry, needs at least three characters because this runs
        // before the add-slot check.
        String path_substring=path.substring(path.length()-3,path.length()).toLowerCase();
        Log.e("path","position="+position);

        // the last item is the "add" button
        if (data.size()==(position+1)||data.size()<=1){
            // With seven or more entries (six media plus the add slot), the camera tile is hidden
            // as well and the last cell stays empty. Below seven, the add tile shows.
            if (data.size()<7){
                showClick(holder);
            }else{
                showClick(holder);
                holder.rl_camera.setVisibility(View.GONE);
            }
            // The add slot gets the same click wiring, so a tap on it reaches onItemClick.
            // Returning here keeps it out of the type switch.
            setUpItemEvent(holder);
            return;
        }

        switch (path_substring){
            case "mp4":
                showVideo(holder);
                // One frame is read from the video file synchronously while binding. The finally
                // block releases the retriever whether or not reading worked. An error from
                // release is logged and swallowed, while an error from setDataSource still
                // propagates after the release.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                Bitmap videoImage;
                try {
                    mmr.setDataSource(data.get(position));
                    videoImage = mmr.getFrameAtTime();
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        Log.e("path", "release failed", e);
                    }
                }
                Glide.with(mContxt).load(videoImage).into(holder.iv_video);
                setUpItemEvent(holder);
                break;
            case "png":
                showPhoto(holder);
                Glide.with(mContxt).load(data.get(position)).into(holder.iv_photo);
                setUpItemEvent(holder);
             break;
            case "jpg":
                showPhoto(holder);
                Glide.with(mContxt).load(data.get(position)).into(holder.iv_photo);
                setUpItemEvent(holder);
                break;
                // Unknown extensions are shown as photos.
                default:
                    showPhoto(holder);
                    Glide.with(mContxt).load(data.get(position)).into(holder.iv_photo);
                    setUpItemEvent(holder);
        }
    }

    /**
     * Listeners are attached only if one was registered before this row was bound; a listener set
     * later reaches a row only once it is rebound.
     */
    protected void setUpItemEvent(final PhotoOrVideAdapter.MyviewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.rl_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("tyl","onClick");
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
            holder.rl_item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.e("tyl","onLongClick");
                    showDeleteView();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onDeleteClick(holder.iv_delete,holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Each show method sets all four toggled views because holders are recycled; a row last bound
     * as video would otherwise keep its video block as a photo. Each also hides iv_delete, so
     * badges revealed by a long press vanish on rebind.
     */
    private void showClick(PhotoOrVideAdapter.MyviewHolder holder){
        Log.e("path","showClick");
        holder.rl_camera.setVisibility(View.VISIBLE);
        holder.iv_photo.setVisibility(View.GONE);
        holder.rl_video.setVisibility(View.GONE);
        holder.iv_delete.setVisibility(View.GONE);
    }

    private void showPhoto(PhotoOrVideAdapter.MyviewHolder holder){
        Log.e("path","showPhoto");
        holder.rl_camera.setVisibility(View.GONE);
        holder.iv_photo.setVisibility(View.VISIBLE);
        holder.rl_video.setVisibility(View.GONE);
        holder.iv_delete.setVisibility(View.GONE);
    }

    private void showVideo(PhotoOrVideAdapter.MyviewHolder holder){
        Log.e("path","showVideo");
        holder.rl_camera.setVisibility(View.GONE);
        holder.iv_photo.setVisibility(View.GONE);
        holder.rl_video.setVisibility(View.VISIBLE);
        holder.iv_delete.setVisibility(View.GONE);
    }

    /**
     * The badges are switched on directly in attached row views rather than through binding, so
     * the shown state lives only in those views. With five entries, positions 0 to 3 are visited.
     */
    private void showDeleteView(){
        // Stops one short of the end to skip the add slot. findViewByPosition returns null for
        // rows not laid out, so those rows are skipped.
        for (int i=0;i<data.size()-1;i++){
            View itemView = gridLayoutManager.findViewByPosition(i);
            if (itemView != null) {
                itemView.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
            }
        }
    }
}
