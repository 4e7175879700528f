/*
 * Looks up places by keyword with the AMap PoiSearch service, limited to the listed place
 * categories and to MyApplication's cityName. The results fill poiItems, which is the same list
 * instance given to SearchAdapter. Tapping a row returns that PoiItem to the caller under result
 * code 348 and closes the screen.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.SearchAdapter;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class SerachEndAddressActivity extends BaseActivity {
    private TextView title_left;
    private AutoCompleteTextView searchText;
    private RecyclerView recy_serach;
    private SearchAdapter searchAdapter;
    /**
     * Kept so the callback can tell whether a result belongs to the latest search.
     */
    private PoiSearch.Query query;

    /**
     * Pipe-separated category names passed to PoiSearch.Query as the POI type filter.
     */
    private String POI_TYPE_WORD = "商务住宅|标志性建筑物|特色商业街|步行街|会展中心|博物馆|文化宫|热点地名|学校|地铁|公交站|风景名胜|交通设施服务|政府机构";
    /**
     * Shared with SearchAdapter, so it is cleared and refilled in place instead of being replaced.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    private String tag = "serach";

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_serach_end_address);

        title_left = (TextView) findViewById(R.id.title_left);
        searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
        recy_serach = (RecyclerView) findViewById(R.id.recy_serach);

        initRecy();

    }

    private void initRecy() {
        recy_serach.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchAdapter = new SearchAdapter(this, poiItems);
        recy_serach.setAdapter(searchAdapter);

    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);


        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the keyboard's search action is consumed. Returning false for other actions
                // lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideKeyboard(SerachEndAddressActivity.this);

                    String keyword = searchText.getText().toString();
                    // An empty keyword consumes the action without starting a search.
                    if (keyword == null || TextUtils.isEmpty(keyword)) {
                        return true;
                    }
                    doSearchQuery(keyword);
                    return true;
                }
                return false;
            }
        });


        searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes poiItems, the list the adapter draws from.
                PoiItem clickObj = poiItems.get(position);
                Intent data = new Intent();
                data.putExtra("poiItem", clickObj);
                // Result code 348 is what the calling activity has to check for to read the
                // "poiItem" extra.
                setResult(348, data);
                MyActivityManager.getInstance().removeActivity(SerachEndAddressActivity.this);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private View.OnClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(SerachEndAddressActivity.this);
                    break;
            }
        }
    };

    /**
     * Shows the progress dialog and starts an asynchronous search. poiSearchListener dismisses the
     * dialog when the result arrives.
     */
    protected void doSearchQuery(String keywords) {
        Log.e(tag, "keywords=" + keywords);

        MyUtils.showProgress(this, null);
        Log.e(tag, "cityName=" + MyApplication.getInstance().cityName);
        // A null cityName is replaced with an empty string.
        query = new PoiSearch.Query(keywords, POI_TYPE_WORD, MyApplication.getInstance().cityName == null ? "" : MyApplication.getInstance().cityName);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        poiSearch.searchPOIAsyn();
    }

    private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            MyUtils.dismissProgress();
            // Only rCode 1000 is handled as a usable result; any other code shows the "search
            // failed" toast.
            if (rCode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // A result for an older query is ignored, leaving the list and screen
                    // unchanged and showing no toast.
                    if (result.getQuery().equals(query)) {// 是否是同一条
                        Log.e(tag, "取得搜索到的poiitems有多少页");
                        poiItems.clear();
                        poiItems.addAll(result.getPois());
                        // poiItems is never null here. An empty result also notifies the adapter,
                        // so the old rows are removed from the screen.
                        if (poiItems != null && poiItems.size() > 0) {
                            Log.e("search", "result=" + result.getPois().size());
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            searchAdapter.notifyDataSetChanged();
                            MyUtils.showToast("没有搜索到相关数据");
                        }

                    }
                } else {
                    MyUtils.showToast("没有搜索到相关数据");
                }
            } else {
                MyUtils.showToast("搜索失败");
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem item, int rCode) {

        }

    };
}
