/*
 * Shows express orders in a vertical list and opens the receipt screen for the order that was
 * tapped. The adapter is built on expressedList itself, so the adapter and showEmpty read the same
 * list. The empty text shows when that list has no rows, and the list view shows otherwise.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.ExPressAdapter;
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 快报: the list of express (parcel) orders; an order opens ExpressReceiptingActivity with it as
 * "expressInfo". The list is held here and starts empty.
 */
public class ExpressedActivity extends BaseActivity {

    private TextView title_left;
    private TextView title_center;
    private RecyclerView recy_expressed;
    private TextView tv_empty;
    private ExPressAdapter exPressAdapter;
    /**
     * The adapter holds this same list, so any change here has to be followed by an adapter notify
     * and a call to showEmpty.
     */
    private List<ExpressedBean> expressedList = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_expressed);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("快报");
        recy_expressed = findViewById(R.id.recy_expressed);
        tv_empty = findViewById(R.id.tv_empty);

        recy_expressed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        exPressAdapter = new ExPressAdapter(this, expressedList);
        recy_expressed.setAdapter(exPressAdapter);
        // The list is still empty at this point, so the empty text is what shows first.
        showEmpty();
    }

    private void showEmpty() {
        tv_empty.setVisibility(expressedList.isEmpty() ? View.VISIBLE : View.GONE);
        recy_expressed.setVisibility(expressedList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(ExpressedActivity.this);
            }
        });
        exPressAdapter.setOnItemClickListener(new ExPressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale position, such as -1 for a row that is being removed,
                // before the list is indexed.
                if (position < 0 || position >= expressedList.size()) {
                    return;
                }
                Intent intent = new Intent(ExpressedActivity.this, ExpressReceiptingActivity.class);
                // The bean travels as an intent extra, so putExtra only accepts it because
                // ExpressedBean is Serializable or Parcelable.
                intent.putExtra("expressInfo", expressedList.get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }
}
