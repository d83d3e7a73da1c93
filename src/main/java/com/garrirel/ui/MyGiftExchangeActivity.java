/*
 * Lists the user's exchanged gifts in a paged list with two tabs, selected by the status codes
 * "1001" and "1002" and loaded from the coupon mygifts service. initView asks for page 1 of the
 * first tab. Each reply passes through a per-request guard and then myHandler, which appends the
 * page to modelList and updates the screen through initActivity or refreshActivity depending on
 * refreshFlag. Scrolling to the last item fetches the next page while downloadMoreFlag allows it,
 * and btnClick switches tabs by clearing the list and starting again at page 1.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MyGiftAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MyGiftModel;
import com.garrirel.smartymall.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftExchangeActivity extends Activity {



    private PullToRefreshListView gifi_list;
    private MyGiftAdapter adapter;
    /**
     * The next page number to ask for, starting at 1, not a row offset. It is compared with
     * HttpMsg.totalPage and moves on only after a non-empty page.
     */
    private int offset = 1;
    /**
     * Page length sent with each request.
     */
    private int maxResults = 10;
    private List<MyGiftModel> modelList;
    /**
     * Lets the last-item listener send one next-page request. It is set from the page count of the
     * last non-empty reply.
     */
    private boolean downloadMoreFlag = false;
    /**
     * Chooses the reply's view update: true goes to refreshActivity, which only notifies the
     * adapter; false goes to initActivity, which attaches the adapter.
     */
    private boolean refreshFlag = false;
    private UIApplication app;
    private LinearLayout no;
    /**
     * Tab code sent with each request and handed to the adapter through setType. The reply guard
     * compares against it.
     */
    private String status = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mygiftexchange);
        app = (UIApplication) getApplication();
        initView();

    }



    private void initView() {
        gifi_list = (PullToRefreshListView) findViewById(R.id.gifi_list);
        no = (LinearLayout) findViewById(R.id.no_data);
        // Hidden until the first reply decides whether there is anything to show.
        no.setVisibility(View.GONE);
        modelList = new ArrayList<>();
        adapter = new MyGiftAdapter(this,R.layout.item_mygiftexchange_listview,modelList);
        adapter.setType(status);

        sendIntegralMallRequest(offset, maxResults, status);
    }

    /**
     * Wraps myHandler in a one-off Handler that remembers this request's status and offset.
     * Example: page 1 of "1001" is in flight and the user taps btn_history, which sets status to
     * "1002"; the late "1001" reply fails the check, so its rows never mix into the new tab.
     * myHandler.handleMessage is called directly, so it runs inside the wrapper's call.
     */
    private void sendIntegralMallRequest(final int offset, int maxResults, final String status) {
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/mygifts";
        app.getRequestBuilder().sendGiftRequest(0, new Handler() {
            public void handleMessage(Message msg) {
                // A reply for a tab or page that is no longer the one awaited is dropped.
                if (status.equals(MyGiftExchangeActivity.this.status) && offset == MyGiftExchangeActivity.this.offset) {
                    myHandler.handleMessage(msg);
                }
            }
        }, url,
                status,app.getUserModel().custom_id , offset, maxResults, app);
    }

    private void initActivity() {

        if (modelList != null && modelList.size() > 0) {

            ListView actualListView = gifi_list.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(adapter);
            no.setVisibility(View.GONE);
        } else {
            no.setVisibility(View.VISIBLE);
        }
        // Pull-down is turned off, so the only ways to load again are scrolling to the end and the
        // tab buttons.
        gifi_list.setPullToRefreshEnabled(false);
        gifi_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (downloadMoreFlag) {
                    // Cleared until the page's reply, so that the page is asked for once.
                    downloadMoreFlag = false;
                    refreshFlag = true;
                    sendIntegralMallRequest(offset, maxResults, status);
                }
            }
        });

        gifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Passes the gift's coupon code, channel code and ticket code under the extra keys
                // MyGiftInfoActivity reads in onCreate.
                MyGiftModel obj = (MyGiftModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(MyGiftExchangeActivity.this,MyGiftInfoActivity.class);
                intent.putExtra("couponCode", obj.getCoupon_code());
                intent.putExtra("channelCode",obj.getChannel_code());
                intent.putExtra("ticketno",obj.getTicket_code());
                startActivity(intent);
            }
        });
    }



    private Handler myHandler = new Handler() {
        // 创建Handler实例
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                List<MyGiftModel> resultList = app.getParseResponce()
                        .GiftResponce(msg.getData().getByteArray("resp"));

                if (resultList != null && resultList.size() > 0) {
                    // HttpMsg.totalPage is a shared value read right after parsing. Example with
                    // totalPage 2: page 1 sets the flag and offset becomes 2, then page 2 clears
                    // it (2 < 2 is false) and offset becomes 3.
                    if (offset < HttpMsg.totalPage) {
                        downloadMoreFlag = true;
                    } else {
                        downloadMoreFlag = false;
                    }
                    modelList.addAll(resultList);
                    offset++;
                } else {
                    if (refreshFlag) {
                        // An empty page ends paging; the gifts shown stay and offset stays on a
                        // valid page (a tab switch has already cleared the list and set it to 1).
                        downloadMoreFlag = false;
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(MyGiftExchangeActivity.this,
                        R.string.msg_communication_failed,
                        Toast.LENGTH_LONG).show();
            }
            // The update is chosen by refreshFlag as it stands when the reply arrives.
            if (refreshFlag) {
                refreshActivity();
            } else {
                initActivity();
            }

        }
    };



    /**
     * Relies on the adapter already being attached. Resetting refreshFlag sends the next reply to
     * initActivity unless a scroll or the gift tab sets the flag again.
     */
    private void refreshActivity() {
        if (modelList != null && modelList.size() > 0) {
            adapter.notifyDataSetChanged();
            no.setVisibility(View.GONE);
        } else {
            no.setVisibility(View.VISIBLE);
        }
        refreshFlag = false;
    }

    /**
     * Public and taking a View so a layout's android:onClick can name it. Both tabs reset offset
     * to 1, then clear the list and notify the adapter at once so the old rows go before the
     * request is sent. Because of the refreshFlag each one sets, the gift tab's reply goes through
     * refreshActivity and the history tab's through initActivity.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_gift:
                offset = 1;
                status = "1001";
                modelList.clear();
                adapter.notifyDataSetChanged();
                refreshFlag = true;
                adapter.setType(status);
                sendIntegralMallRequest(offset, maxResults, status);
                break;
            case R.id.btn_history:
                offset = 1;
                status = "1002";
                modelList.clear();
                adapter.notifyDataSetChanged();
                refreshFlag = false;
                adapter.setType(status);
                sendIntegralMallRequest(offset, maxResults, status);
                break;
            case R.id.location_back:
                finish();
                break;
        }
    }


}
