/*
 * Builds a screen, titled for a no-fault drunkenness cancellation, where the user attaches gallery
 * photos and camera-recorded videos in a three-column grid. fileList drives the grid and ends with
 * a "click" entry that shows as the add tile. Tapping that tile opens a bottom dialog that either
 * launches the PictureSelector gallery or, after a camera permission check, the system video
 * recorder. onActivityResult inserts the returned paths before the sentinel. Photos are also kept
 * as LocalMedia in pathList for previews, so the two lists must change together, and photoIndex
 * maps positions between them.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.PhotoOrVideAdapter;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.GlideEngine;
import com.draratra.driver95128.utils.MyUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class DrunkennessCancelOrderActivity extends BaseActivity {
    private TextView title_left, title_center;

    private TextView tv_salfe_title;

    private RecyclerView recy_photo;
    private PhotoOrVideAdapter photoOrVideAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Paths shown in the grid, in display order; after initRecy its last entry is the "click"
     * sentinel, and new paths are inserted at size() - 1 to keep it last.
     */
    private List<String> fileList = new ArrayList<>();


    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_drunkenness_cancel_order);
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("醉酒无责取消");

        tv_salfe_title = findViewById(R.id.tv_salfe_title);

        recy_photo = findViewById(R.id.recy_photo);//添加照片

        //大标题使用加粗字体
        tv_salfe_title.setTypeface(MyApplication.getInstance().font_middle);

        // Runs after recy_photo is looked up, because initRecy attaches the layout manager and
        // adapter to it.
        initRecy();
    }

    private void initRecy() {
        // The sentinel's last three letters, "ick", are what route a tap on the add tile to
        // showChooseDialog in onItemClick.
        fileList.add("click");
        // The adapter gets the same layout manager, and the click handlers use it to reach
        // laid-out item views.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recy_photo.setLayoutManager(gridLayoutManager);
        photoOrVideAdapter = new PhotoOrVideAdapter(this, fileList, gridLayoutManager);
        recy_photo.setAdapter(photoOrVideAdapter);

        photoOrVideAdapter.setOnItemClickListener(new PhotoOrVideAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                View itemView = gridLayoutManager.findViewByPosition(position);
                ImageView iv_delete = itemView.findViewById(R.id.iv_delete);
                // While an item's delete icon is showing, a tap only hides the delete icons and
                // does not open the item.
                if (iv_delete.getVisibility() == View.VISIBLE) {
                    hideDeleteView();
                } else {
                    String path = fileList.get(position);
                    // The type comes from the last three characters, lowercased: "IMG_1.JPG" gives
                    // "jpg" and opens the photo preview, "a.mp4" plays the video, and "click"
                    // gives "ick" and opens the add dialog. A suffix such as "jpeg" gives "peg",
                    // which matches no case, so the tap does nothing.
                    String s = path.substring(path.length() - 3, path.length()).toLowerCase();
                    switch (s) {
                        case "jpg":
                        case "png":
                            // The position is converted to an index into pathList, which holds only
                            // selected photos, by skipping recorded videos before this item.
                            PictureSelector.create(DrunkennessCancelOrderActivity.this).externalPicturePreview(photoIndex(position), pathList, 0);
                            break;
                        case "mp4":
                            // Videos are played straight from their file path, because they have
                            // no LocalMedia entry in pathList.
                            PictureSelector.create(DrunkennessCancelOrderActivity.this).externalPictureVideo(fileList.get(position));
                            break;
                        case "ick":
                            showChooseDialog();
                            break;
                    }
                }

            }

            @Override
            public void onDeleteClick(ImageView iv, int postion) {
                String path = fileList.get(postion);
                String s = path.substring(path.length() - 3, path.length()).toLowerCase();
                // Videos are never added to pathList, so only photos are removed from it here; the
                // index skips any videos that precede this item.
                if (!s.equals("mp4")) pathList.remove(photoIndex(postion));
                fileList.remove(postion);
                // A full refresh is used because every item after the removed one shifts down by
                // one position.
                photoOrVideAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hideDeleteView() {
        // Stops before the last item so the "click" sentinel is skipped. findViewByPosition
        // returns null for items that are not laid out, so those are skipped.
        for (int i = 0; i < fileList.size() - 1; i++) {
            View childAt = gridLayoutManager.findViewByPosition(i);
            if (childAt == null) continue;
            ImageView iv_delete = childAt.findViewById(R.id.iv_delete);
            iv_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the non-mp4 entries before position; for [v.mp4, a.jpg, b.png] and position 2 it
     * returns 1.
     */
    private int photoIndex(int position) {
        int index = 0;
        for (int i = 0; i < position; i++) {
            String p = fileList.get(i);
            if (!p.substring(p.length() - 3).toLowerCase().equals("mp4")) index++;
        }
        return index;
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // Back is handled by passing this activity to MyActivityManager.removeActivity
                    // rather than by calling finish here.
                    MyActivityManager.getInstance().removeActivity(DrunkennessCancelOrderActivity.this);
                    break;
            }
        }
    };

    private void showChooseDialog() {
        // Builds a bottom sheet from a plain Dialog: bottom gravity, zero decor padding and, after
        // show, full width.
        final Dialog photoDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_choose_video, null);
        Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        photoDialog.setContentView(inflate);
        photoDialog.setCanceledOnTouchOutside(true);

        photoDialog.show();
        // The width and height are set after show(), so they override the dialog's default window
        // size and let the sheet span the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView tv_cancel = photoDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setTypeface(MyApplication.getInstance().font_middle);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });

        photoDialog.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                //选择照片
                PictureSelector.create(DrunkennessCancelOrderActivity.this).openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())//设置图片引擎
                        .selectionMode(PictureConfig.MULTIPLE)//多选
                        .compress(true)//图片压缩
                        .previewVideo(false)//预览视频
                        .enablePreviewAudio(false)//预览音频
                        .maxSelectNum(7 - fileList.size())
                        .minSelectNum(1)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        photoDialog.findViewById(R.id.tv_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records only when CAMERA is already granted; otherwise it requests it under code
                // 462, which onRequestPermissionsResult handles.
                Boolean aBoolean = MyUtils.hasPermission(DrunkennessCancelOrderActivity.this, Manifest.permission.CAMERA);
                if (aBoolean) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                    startCameraVideo();
                } else
                    MyUtils.requestPermissions(DrunkennessCancelOrderActivity.this, 462, Manifest.permission.CAMERA);
            }
        });
    }

    private void startCameraVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);                          // 启动摄像
        // A quality of 1 asks for high quality, the duration limit is in seconds, and the result
        // returns under request code 461.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);//限制录制时间为30s
        startActivityForResult(intent, 461);
    }

    /**
     * Holds the most recent gallery batch; each gallery result replaces it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * LocalMedia for each gallery-picked file, in the order it was added to fileList; it is the
     * list passed to the photo preview.
     */
    private List<LocalMedia> pathList = new ArrayList<>();

    /**
     * Kept as a field so the finally block can close it even if resolving the video path throws.
     */
    private Cursor cursor;
    private String path = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // This branch runs whatever the resultCode is.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片、视频、音频选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            if (!selectList.isEmpty()) {
                for (int i = 0; i < selectList.size(); i++) {
                    LocalMedia localMedia = selectList.get(i);
                    // The compressed path is used because the gallery is opened with
                    // compress(true); items with no compressed path are skipped without a message.
                    path = localMedia.getCompressPath();
                    Log.e("path", "path=" + path);
                    if (path != null && !TextUtils.isEmpty(path)) {
                        String s = path.substring(path.length() - 3, path.length()).toLowerCase();
                        if (s.equals("jpg") || s.equals("png") || s.equals("mp4")) {
                            // The path goes in before the sentinel, and the LocalMedia is added at
                            // the same step, so pathList stays in step with the non-video entries.
                            fileList.add(fileList.size() - 1, path);//更新上传的列表
                            pathList.add(localMedia);
                        } else {
                            MyUtils.showToast("仅支持png/jpg/MP4格式");
                        }

                    }
                }

                recy_photo.removeAllViews();
                photoOrVideAdapter.notifyDataSetChanged();
            }
        }

        //获取视频路径
        if (resultCode == RESULT_OK && data != null) {
            // A recording is handled only when the recorder returns RESULT_OK along with an
            // Intent.
            if (requestCode == 461) {
                try {
                    Uri uri = data.getData();
                    // Resolves the returned content Uri to a file path through the DATA column, so
                    // the extension check below can run on it. A file Uri has no row, and newer
                    // Android leaves the column empty: the Uri's own path is used then.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(uri, proj, null, null, null);
                    String videoPath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        videoPath = cursor.getString(columnIndex);
                    }
                    if (TextUtils.isEmpty(videoPath)) {
                        videoPath = uri.getPath();
                    }
                    // Only an mp4 suffix is accepted, so a recording in another container is
                    // rejected with a toast.
                    String s = videoPath.substring(videoPath.length() - 3, videoPath.length()).toLowerCase();
                    if (s.equals("mp4")) {
                        fileList.add(fileList.size() - 1, videoPath);//更新上传的列表
                        recy_photo.removeAllViews();
                        photoOrVideAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast("仅支持MP4格式");
                    }

                    Log.e("path", "videoPath=" + videoPath);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        // The superclass gets the result after this activity has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 462) {
            // On success recording starts, but the chooser dialog stays open, because it is
            // dismissed only on the already-granted path.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) startCameraVideo();
            else MyUtils.showToast("请打开相机权限");
        }
    }
}
