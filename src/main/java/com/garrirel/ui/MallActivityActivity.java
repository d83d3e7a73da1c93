/*
 * Lists mall promotions for one status code in a pull-to-refresh list, loading them page by page
 * through the app's request builder, whose replies come back to myHandler. handleMessage parses
 * each page, appends it to couList and advances offset. It then calls refreshActivity when
 * refreshFlag is set, which happens for load more and pull refresh. Otherwise it calls
 * initActivity, which is used for the first load and for status switches and attaches the adapter
 * and listeners. The three status buttons reset paging and reload. Reaching the last item asks for
 * the next page, a pull waits two seconds and reloads page one, and tapping an item opens a coupon
 * page or a web page.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MallActivityAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CouponItemModel;
import com.garrirel.smartymall.R;
import com.garrirel.view.SwipeBackLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MallActivityActivity extends BaseActivity {
    private UIApplication app;
    private PullToRefreshListView lv_presentation;
    private MallActivityAdapter adapter;
    private LinearLayout no;
    private List<CouponItemModel> couList;
    /**
     * One-based number of the next page to request; maxResults is the page size sent with it.
     */
    private int offset = 1;
    private int maxResults = 10;
    /**
     * Status code sent with each request and also given to the adapter through setStatus.
     */
    private String status = "1001";
    /**
     * Set while offset, the page just received, is below HttpMsg.totalPage, and checked before a
     * load more request is sent; cleared while that request is on its way.
     */
    private boolean downloadMoreFlag = false;
    /**
     * Chooses how handleMessage updates the screen: true for load more and pull refresh, false for
     * the first load and the status buttons.
     */
    private boolean refreshFlag = false;

    /**
     * Built while the activity is constructed on the main thread, so replies are handled there and
     * may touch views.
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings({"unchecked", "unused"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: request succeeded, 2: request failed
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // The reply bytes stored under the key "resp" are parsed into coupon items.
                List<CouponItemModel> list = app.getParseResponce().HomePageBannerResponce(msg.getData().getByteArray("resp"));
                if (list != null && list.size() > 0) {
                    // Example: with totalPage 2, page 1 sets the flag and page 2 clears it; offset
                    // then names the next page.
                    if (offset < HttpMsg.totalPage) {
                        downloadMoreFlag = true;
                    } else {
                        downloadMoreFlag = false;
                    }
                    couList.addAll(list);
                    offset++;
                } else {
                    // With refreshFlag set, an empty or unparsed page empties couList and sets
                    // offset back to 1.
                    if (refreshFlag) {
                        couList.clear();
                        offset = 1;
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(MallActivityActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
            }
            if (refreshFlag) {
                refreshActivity();
            } else {
                // Runs after every reply without refreshFlag, so the adapter and all listeners are
                // set again on each such load.
                initActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_activity);
        app = (UIApplication) getApplication();
        SwipeBackLayout swipeBackLayoutTwo = (SwipeBackLayout) findViewById(R.id.swipe_layout_two);
        swipeBackLayoutTwo.setCallBack(new SwipeBackLayout.CallBack() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("商场活动");
        RelativeLayout title_right_bt = (RelativeLayout) findViewById(R.id.title_right_bt);
        title_right_bt.setVisibility(View.INVISIBLE);
        // The same variable is reused to show the left title button, which btnClick handles under
        // R.id.title_left_bt by finishing.
        title_right_bt = (RelativeLayout) findViewById(R.id.title_left_bt);
        title_right_bt.setVisibility(View.VISIBLE);
        no = (LinearLayout) findViewById(R.id.no_data);
        no.setVisibility(View.GONE);
        lv_presentation = (PullToRefreshListView) findViewById(R.id.activity_list);
        couList = new ArrayList<>();
        // The adapter wraps couList itself, so list changes appear after notifyDataSetChanged; it
        // is attached to the ListView only in initActivity, once data exists.
        adapter = new MallActivityAdapter(this, R.layout.item_coupon_listview, couList);
        adapter.setStatus("1001");
        // refreshFlag is still false here, so this first reply goes through initActivity.
        sendPromotionListRequest(offset, maxResults, status);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.btn_in_progress:
                // Each status button empties the list, starts again at page 1 and clears
                // refreshFlag, so the reply rebuilds the screen through initActivity with the new
                // code.
                offset = 1;
                status = "1001";
                couList.clear();
                refreshFlag = false;
                adapter.setStatus("1001");
                sendPromotionListRequest(offset, maxResults, status);
                break;
            case R.id.btn_not_at_the:
                offset = 1;
                status = "1003";
                couList.clear();
                refreshFlag = false;
                adapter.setStatus("1003");
                sendPromotionListRequest(offset, maxResults, status);
                break;
            case R.id.btn_has_ended:
                offset = 1;
                status = "1002";
                couList.clear();
                refreshFlag = false;
                adapter.setStatus("1002");
                sendPromotionListRequest(offset, maxResults, status);
                break;
        }
    }

    private void sendPromotionListRequest(int offset, int maxResults, String status) {
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/promotion/promotionList";

        // Request id 0 and the fixed "1001" and "1" are sent with the page values; the parameters
        // shadow the fields, and every caller passes the current field values.
        app.getRequestBuilder().sendPromotionListRequest(0, myHandler, methodUrl, "1001", "1", offset, maxResults, status, app);
    }

    private void initActivity() {
        if (couList != null && couList.size() > 0) {
            // The pull-to-refresh widget wraps an inner ListView, and the adapter is set on that
            // inner view.
            ListView actualListView = lv_presentation.getRefreshableView();
            no.setVisibility(View.GONE);
            registerForContextMenu(actualListView);
            actualListView.setAdapter(adapter);
        } else {
            no.setVisibility(View.VISIBLE);
        }
        lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Clearing the flag before sending lets repeated last-item callbacks send only one
                // request until a reply sets it again. For example, after page 1 of 3 offset is 2,
                // so the next request asks for page 2.
                if (downloadMoreFlag) {
                    downloadMoreFlag = false;
                    refreshFlag = true;
                    sendPromotionListRequest(offset, maxResults, status);
                }
            }
        });
        lv_presentation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
        lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouponItemModel obj = (CouponItemModel) parent.getItemAtPosition(position);
                // A des_type of "2" marks a coupon link, and such an item without the coupon
                // prefix does nothing on tap.
                if (obj.getDes_type().equals("2")) { //des类型 2领券

                    if (obj.getDescription().contains("funcity://coupon/get/")) {
                        Intent intent = new Intent(MallActivityActivity.this, GetCouponDetailActivity.class);
                        // For a description ending in "/CH01/ABC", the split makes "ABC" the last
                        // element, sent as code, and "CH01" the one before it, sent as
                        // channelCode.
                        String des[] = obj.getDescription().split("/");
                        intent.putExtra("code", des[des.length - 1]);
                        intent.putExtra("channelCode", des[des.length - 2]);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MallActivityActivity.this, WebViewActivity.class);
                    // The page address joins member_Url, a fixed orgType of 1001 and the promotion
                    // id, and the result comes back under request code 8.
                    intent.putExtra("url", app.getSettingsModel().member_Url + "/smartMall/promotion/promotionInfo?orgType=1001&id=" + obj.getProm_id());
                    intent.putExtra("store_name", obj.getProm_name());
                    intent.putExtra("logo", "");
                    startActivityForResult(intent, 8);
                }
            }
        });
    }

    private void refreshActivity() {
        // On an empty result the empty view is shown; either way the pull refresh indicator stops.
        if (couList != null && couList.size() > 0) {
            adapter.notifyDataSetChanged();
            no.setVisibility(View.GONE);
        } else {
            no.setVisibility(View.VISIBLE);
        }
        // Stops the pull indicator even after a failed request, and clearing refreshFlag sends
        // later replies through initActivity unless a new refresh sets it again.
        lv_presentation.onRefreshComplete();
        refreshFlag = false;
    }

    /**
     * Waits about two seconds off the main thread, then on the main thread clears the list and
     * requests the first page again with refreshFlag set.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * The sleep only delays the reload, and both the interruption and the null result are
         * ignored.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The list is emptied before the request. If the request fails, the error branch with
            // refreshFlag set allows load more again, and refreshActivity shows the empty view.
            couList.clear();
            adapter.notifyDataSetChanged();
            refreshFlag = true;
            offset = 1;
            sendPromotionListRequest(offset, maxResults, status);
        }
    }
}
