/*
 * Shows a paged list of the stores tied to the coupon id passed in the launching intent, fetched
 * 10 rows per request through the app's request builder. Each reply arrives on `handler`, which
 * appends the rows, advances `pageNo` and decides from the reply whether another page may be asked
 * for. `refreshFlag` picks what the handler does next. When it is clear (the first load),
 * `initActivity` binds the adapter and installs the listeners. When a pull-down or end-of-list
 * paging has set it, `refreshActivity` updates the list and stops the pull indicator. Tapping a
 * row opens that store's page in `WebViewActivity`.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.CheckStoreListAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.model.CheckStoreModel;
import com.garrirel.smartymall.R;
import com.garrirel.view.SwipeBackLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与的店铺列表
 *
 */
public class CheckStoreListActivity extends BaseActivity {

    private PullToRefreshListView lv_presentation;
    private List<CheckStoreModel.ListBean> couList;
    private CheckStoreListAdapter adapter;
    private UIApplication app;
    /**
     * Rows asked for per request; it never changes.
     */
    private int pageSize = 10;
    /**
     * Next page to request: it starts at 1, goes up by one after each non-empty reply and is reset
     * to 1 by a pull-down.
     */
    private int pageNo = 1;
    /**
     * Set by the handler when the reply shows more pages; end-of-list paging runs only while it is
     * true.
     */
    private boolean downloadMoreFlag = false;
    /**
     * True while a pull-down or next-page request is pending, so its reply goes through
     * `refreshActivity` instead of `initActivity`.
     */
    private boolean refreshFlag = false;
    /**
     * Coupon id read from the intent extra "coupon_id" and sent with every store request.
     */
    private String repastId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `setContentView`, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_repast);
        app = (UIApplication) getApplication();


        SwipeBackLayout swipeBackLayoutTwo = (SwipeBackLayout) findViewById(R.id.swipe_layout_two);
        swipeBackLayoutTwo.setCallBack(new SwipeBackLayout.CallBack() {
            @Override
            public void onFinish() {
                finish();
            }
        });


        lv_presentation = (PullToRefreshListView)findViewById(R.id.repast_list);
        couList = new ArrayList<>();
        // The adapter is built over `couList` itself, so the handler only adds to that list and
        // then notifies the adapter.
        adapter = new CheckStoreListAdapter(this, R.layout.item_coupon_listview, couList);

        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("参与店铺");


        RelativeLayout title_right_bt = (RelativeLayout) findViewById(R.id.title_right_bt);
        title_right_bt.setVisibility(View.INVISIBLE);

        RelativeLayout title_left_bt = (RelativeLayout) findViewById(R.id.title_left_bt);
        title_left_bt.setVisibility(View.VISIBLE);

        // Read before the first request, because every request sends this id.
        repastId = this.getIntent().getStringExtra("coupon_id");
        // Sent with `refreshFlag` still false, so this reply binds the list through
        // `initActivity`.
        sendStoreListRequest(pageSize, pageNo);

    }

    /**
     * 获取店铺列表
     * @param pageSize
     * @param pageNo
     */
    private void sendStoreListRequest(int pageSize, int pageNo) {
        // The base address is read from settings on each call, so a changed server address applies
        // to the next request.
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/shops";
        // The reply comes back as a `Message` to `handler`, on the UI thread.
        app.getRequestBuilder().sendCouponShopsRequest(0, handler, url, pageSize, pageNo, repastId, app);
    }

    /**
     * 初始化参与的店铺列表
     */
    private void initActivity() {
        // The adapter is bound only when the first reply brought rows. The listeners below are
        // installed either way, so pull-down and paging still work on an empty list.
        if (couList != null && couList.size() > 0) {
            ListView actualListView = lv_presentation.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(adapter);
        }

        lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The next page is fetched only when more remain, and once: the flag stays clear
                // until its reply. refreshFlag makes the handler append the page and stop the
                // indicator rather than re-bind the list.
                if (downloadMoreFlag) {
                    downloadMoreFlag = false;
                    refreshFlag=true;
                    sendStoreListRequest(pageSize, pageNo);
                }
            }
        });
        lv_presentation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the pull header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new GetDataTask().execute();
            }
        });

        lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CheckStoreModel.ListBean store = (CheckStoreModel.ListBean) parent.getItemAtPosition(position);

                Intent intent = new Intent(CheckStoreListActivity.this, WebViewActivity.class);
                // The store's detail address is built from the member base address and the row's
                // store id.
                intent.putExtra("url", app.getSettingsModel().member_Url+"/smartMall/store/storeInfo"+"?id="+store.getId());
                startActivityForResult(intent, 8);
            }

        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // The raw reply bytes travel in the message bundle under "resp".
                CheckStoreModel model = app.getParseResponce().CheckStoreModelResponce(msg.getData().getByteArray("resp"));
                if (model != null) {
                    List<CheckStoreModel.ListBean> list=model.getList();
                    if (list != null && list.size() > 0) {
                        // Worked example: if `getPageNumber()` returns 3, the replies for pages 1
                        // and 2 leave paging on. The page 3 reply finds 3 < 3 false and turns it
                        // off; `pageNo` then ends at 4.
                        if (pageNo < model.getPageNumber()) {
                            downloadMoreFlag = true;
                        } else {
                            downloadMoreFlag = false;
                        }
                        couList.addAll(list);
                        pageNo++;
                    } else if (refreshFlag) {
                        couList.clear();
                        pageNo = 1;
                    }

                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(CheckStoreListActivity.this,
                        getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
            // The first load binds the list. Later loads, whether refresh or next page, notify
            // the adapter (binding it if the first load had no rows).
            if(refreshFlag){
                refreshActivity();
            }else{
                initActivity();
            }
        }
    };
    private void refreshActivity() {
        // A first page with no rows left the list without its adapter.
        if (lv_presentation.getRefreshableView().getAdapter() == null) {
            lv_presentation.getRefreshableView().setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        lv_presentation.onRefreshComplete();
        // Cleared last, so the next reply uses this path only if another pull-down or page request
        // sets the flag again.
        refreshFlag = false;
    }

    /**
     * The left title button closes the screen, the same as swiping back.
     */
    public void btnClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
        }
    }
    /**
     * Triggered by a pull-down. It waits 2 s, then on the UI thread empties the list, restarts at
     * page 1 and sends the request. The rows arrive later through the handler.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Simulates a background job.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            couList.clear();
            // Notifying right away blanks the visible rows before the new first page arrives.
            adapter.notifyDataSetChanged();
            // Set so that the reply for the restarted page 1 is handled by `refreshActivity`.
            refreshFlag = true;
            pageNo = 1;
            sendStoreListRequest(pageSize, pageNo);
        }


    }
}
