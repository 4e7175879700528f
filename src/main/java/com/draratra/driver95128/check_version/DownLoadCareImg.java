/*
 * Gets a list of vehicle images for the current area code. It uses a serialized cache when one
 * applies; otherwise it fetches the vehicle list and downloads each entry's icon to external
 * storage. getAllCare chooses between the cache and a network request, and the getCare callback
 * starts one download per entry. Each saved image appends a path/id pair to the shared
 * careImgList. Ten seconds after the list response, the handler publishes that list to
 * Constants.CARE_IMG_LIST and caches it only when it holds one image per entry.
 */
package com.draratra.driver95128.check_version;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.AllCareTypeBean;
import com.draratra.driver95128.beans.CareImgBean;
import com.draratra.driver95128.beans.CareImgBean.careImg;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.SerializeUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * @Description:  下载车型图片并缓存到本地
 */

public class DownLoadCareImg {

    /**
     * Area code captured when getAllCare runs; the handler stores it with the cache so a later
     * call can tell which area the cache belongs to.
     */
    private String adCode;
    /**
     * Collects downloaded entries; reset to an empty list before every network fetch so results
     * from an earlier run are not mixed in.
     */
    private List<CareImgBean.careImg> careImgList; //最终
    /**
     * Entries from the last successful response; the handler compares their count with
     * careImgList.
     */
    private List<AllCareTypeBean.DataBean.TakesBean> takes;//接口返回

    //根据adCode 获取 场景图片 如果本地存储有，则直接的出，如果没有 则从接口中获取所有车型图片
    public void getAllCare(String type) {
        // Without both an area code and a type, neither the cache nor the network is touched.
        if (MyApplication.getInstance().adCode == null || type == null) {
            return;
        }
        CareImgBean serviceListFromFile = (CareImgBean) SerializeUtils.readServiceListFromFile("care_img");
        adCode = MyApplication.getInstance().adCode;
        if (serviceListFromFile != null) {
            // A cache saved for a different area is discarded and refetched; a cache with no
            // stored area code falls through to the else branch and is reused.
            if (serviceListFromFile.getAdCode() != null &&
                    !serviceListFromFile.getAdCode().equals(MyApplication.getInstance().adCode)) {
                careImgList = new ArrayList<careImg>();
                RequestManager.getInstance().requestGetAllCare(getCare, MyApplication.getInstance().adCode, type);
            } else {
                careImgList = serviceListFromFile.getCareImgList();
                // The cached list is accepted only when it holds exactly seven entries; any other
                // size triggers a fresh fetch.
                if (careImgList.size() != 7) {
                    careImgList = new ArrayList<careImg>();
                    RequestManager.getInstance().requestGetAllCare(getCare, MyApplication.getInstance().adCode, type);
                } else {
                    Constants.CARE_IMG_LIST = careImgList;
                }
            }
        } else {
            careImgList = new ArrayList<careImg>();
            //从接口获取车型图片
            RequestManager.getInstance().requestGetAllCare(getCare, MyApplication.getInstance().adCode, type);
        }
    }

    private OkCallBack getCare = new OkCallBack() {
        @Override
        public void onResponse(int statusCode, String result) {
            Gson gson = new Gson();
            AllCareTypeBean allCareTypeBean = gson.fromJson(result, new TypeToken<AllCareTypeBean>() {
            }.getType());
            int ret = allCareTypeBean.getRet();

            // A non-200 ret ends the callback with no downloads and no handler message, so
            // careImgList stays empty.
            if (ret != 200) {
                return;
            }
            Log.e("downCareImg", "result=" + result);
            takes = allCareTypeBean.getData().getTakes();
            for (int i = 0; i < takes.size(); i++) {
                String map_ico = takes.get(i).getMap_ico();
                int takeId = takes.get(i).getId();
                // Entries whose map_ico is null or empty are skipped, so they never add anything
                // to careImgList.
                if (!(map_ico == null || TextUtils.isEmpty(map_ico))) {
                    downImg(takeId, map_ico);
                }
            }

            // Downloads finish at unknown times, so the list is checked once after a fixed
            // ten-second delay; arg1 20 marks this message for the handler.
            Message msg = new Message();
            msg.arg1 = 20;
            mhandler.sendMessageDelayed(msg, 10 * 1000);
        }

        @Override
        public void onFailure(Call call, Exception e, int errorcode) {
            return;
        }
    };

    /**
     * Downloads one icon; on success the bitmap is saved as <takeId>.care and a careImg holding
     * the local path and takeId is appended. Download errors are ignored, so that entry is simply
     * missing from the list.
     */
    private void downImg(final int takeId, String imgUrl) {
        RequestManager.getInstance().requestDownImg(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Bitmap response, int id) {
                try {
                    String strImg = saveBitmap(response, takeId + "");

                    if (!(strImg == null || TextUtils.isEmpty(strImg))) {
                        Log.e("tyl3", "id=" + takeId);
                        Log.e("tyl3", "localPath=" + strImg);
                        careImg careimg = new careImg();
                        careimg.setCareImg(strImg);
                        careimg.setTakeId(takeId);
                        careImgList.add(careimg);
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, imgUrl);
    }

    /**
     * Writes the bitmap as PNG into the care folder under external storage and returns the
     * absolute path; for example, takeId 12 gives .../draratra.driver/care/12.care. An existing
     * file with that name is truncated and rewritten by the output stream.
     */
    private String saveBitmap(Bitmap bitmap, String imageName) throws IOException {
        FileOutputStream outStream = null;
        File saveFile = null;
        imageName = imageName + ".care";
        final String theDir = Environment.getExternalStorageDirectory()
                + "/draratra.driver/care";
        File fileDir = new File(theDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        try {
            saveFile = new File(theDir, imageName);
            saveFile.createNewFile();
            outStream = new FileOutputStream(saveFile);
            // 指定输出格式和清晰度（因为是PNG格式的图片，所以忽略第二个参数）
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                throw new IOException("compress failed");
            }
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing saveFile on any exception makes the method return null rather than the path
            // of a file that was not fully written.
            saveFile = null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null is returned when compress or write failed, so the caller records no file for it.
        return saveFile != null ? saveFile.getAbsolutePath() : null;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so the
     * delayed check runs on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only the arg1 20 message posted by getCare is acted on.
            if (msg == null || msg.arg1 != 20) {
                return;
            }
            //把图片list放入类中，最后写入文件中
            Constants.CARE_IMG_LIST = careImgList;

            Log.e("tyl3", "takes=" + takes.size());
            // Because skipped or failed entries never reach careImgList, the cache is written only
            // when every returned entry had an icon and its image was saved within the ten
            // seconds.
            if (takes.size() == careImgList.size()) {
                // This loop only logs each entry.
                for (int i = 0; i < takes.size(); i++) {
                    Log.e("tyl3", "i=" + i);
                    String careImg = careImgList.get(i).getCareImg();
                    int takeId = careImgList.get(i).getTakeId();

                    Log.e("tyl3", "careImg=" + careImg);
                    Log.e("tyl3", "takeId=" + takeId);

                }

                CareImgBean careImgBean = new CareImgBean();
                careImgBean.setCareImgList(careImgList);
                careImgBean.setAdCode(adCode);
                // The saved bean pairs the list with adCode, which getAllCare compares on its next
                // run.
                SerializeUtils.writeToFile("care_img", careImgBean);
            }

        }


    };


}
