/*
 * Shows a paged, pull-to-refresh list of stores in one category, and a popup for dialing a store's
 * phone numbers. onCreate asks for page 1, and each reply comes back as a Message to handler.
 * handler appends the parsed stores to couList, the list the adapter shows, and advances pageNo.
 * The first reply sets up the list through initActivity. Later replies come from load-more at the
 * list end or from pull-to-refresh through GetDataTask; both set refreshFlag first and end in
 * refreshActivity. Tapping a store opens its page in WebViewActivity, and a phone button opens the
 * popup built by showDialogResult.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MallListAdapter;
import com.garrirel.adapter.TelAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MallModel;
import com.garrirel.smartymall.R;
import com.garrirel.view.LoadingView;
import com.garrirel.view.SwipeBackLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 餐饮内页
 */
public class RepastActivity extends BaseActivity {
    private UIApplication app;
    private PullToRefreshListView lv_presentation;
    private MallListAdapter adapter;
    private List<MallModel> couList;
    private ListView tel_listview;
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * Rows per page, sent with every list request.
     */
    private int pageSize = 10;
    /**
     * Next page to request. It starts at 1, handler raises it after each non-empty reply, and
     * GetDataTask puts it back to 1.
     */
    private int pageNo = 1;
    /**
     * True only while more pages are known to exist, so that reaching the list end may ask for the
     * next page.
     */
    private boolean downloadMoreFlag = false;
    /**
     * Set just before a load-more or refresh request, so that handler routes that reply to
     * refreshActivity instead of setting the list up again.
     */
    private boolean refreshFlag = false;

    /**
     * Category sent with each list request made here.
     */
    private String repastId="477";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        lv_presentation = (PullToRefreshListView) findViewById(R.id.repast_list);
        couList = new ArrayList<MallModel>();

        // The adapter holds couList itself, so rows added to or cleared from couList show after
        // notifyDataSetChanged.
        adapter = new MallListAdapter(RepastActivity.this, R.layout.item_coupon_listview, couList, "repast");

        ((TextView)findViewById(R.id.title_name)).setText("餐饮");
        RelativeLayout rRlt = (RelativeLayout) findViewById(R.id.title_right_bt);
        rRlt.setVisibility(View.INVISIBLE);

        RelativeLayout lRlt = (RelativeLayout) findViewById(R.id.title_left_bt);
        lRlt.setVisibility(View.VISIBLE);

        // The first request goes out with refreshFlag false, so its reply runs initActivity.
        sendStoreListRequest(pageSize,pageNo,repastId);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading indicator is stopped for every reply, whether it succeeded or failed.
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                Bundle b = msg.getData();
                // The raw reply bytes travel in the message bundle under "resp" and are parsed
                // into store models here.
                List<MallModel> stores = app.getParseResponce().CategoryListtResponce(b.getByteArray("resp"));
                if (stores != null && stores.size() > 0) {
                    // pageNo is still the page just received. With totalPage 3, page 1 gives 1 <
                    // 3, so more is allowed and pageNo becomes 2; page 3 gives 3 < 3 false, so
                    // paging stops.
                    if (pageNo < HttpMsg.totalPage) {
                        downloadMoreFlag = true;
                    } else {
                        downloadMoreFlag = false;
                    }
                    couList.addAll(stores);
                    pageNo++;
                }else{
                    // A refresh has already emptied the list and restarted at page 1; an empty
                    // page after a load-more ends paging and keeps the loaded rows.
                    if(refreshFlag){
                        downloadMoreFlag = false;
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(RepastActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
            // Only the first load reaches initActivity. Load-more and refresh set refreshFlag
            // before sending, so they only redraw.
            if (refreshFlag) {
                refreshActivity();
            } else {
                initActivity();
            }
        }
    };

    /**
     * Builds the store-list URL from the configured service address. The request builder reports
     * back by sending its reply to handler.
     */
    private void sendStoreListRequest(int pageSize, int pageNo, String category) {
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/store/storeList";
        app.getRequestBuilder().sendRepastListRequest(0,handler,url,pageSize,pageNo,category,app);
    }

    private void initActivity() {
        // The adapter is attached even when the first reply is empty or failed, so the stores a
        // later refresh loads are shown.
        ListView actualListView = lv_presentation.getRefreshableView();
        // Listeners and the adapter are attached here, on the first reply, not in onCreate.
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);

        lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reaching the end does nothing until a reply has allowed another page, which
                // stops repeated requests while one is pending or after the last page.
                if(downloadMoreFlag){
                    // Cleared until the page's reply, so that the page is asked for once.
                    downloadMoreFlag = false;
                    refreshFlag = true;
                    sendStoreListRequest(pageSize, pageNo, repastId);
                }
            }
        });

        lv_presentation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the pull header with the current date and time, both abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The reload runs in GetDataTask after its delay, not here.
                new GetDataTask().execute();
            }
        });
        lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's model gives the store id, which is appended to the member site's
                // store-info address.
                MallModel model = (MallModel) parent.getItemAtPosition(position);

                Intent intent = new Intent(RepastActivity.this,WebViewActivity.class);
                intent.putExtra("url",app.getSettingsModel().member_Url+"/smartMall/store/storeInfo?id="+model.getStore_id());
                startActivityForResult(intent, 8);
            }
        });
    }

    private void refreshActivity() {
        // Redraws with whatever couList now holds, ends the pull animation, and clears refreshFlag
        // so that the next request must set it again.
        adapter.notifyDataSetChanged();
        lv_presentation.onRefreshComplete();
        refreshFlag = false;
    }

    /**
     * Handles clicks by view id. The phone button expects its tag to hold that row's MallModel.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt: {
                finish();
                break;
            }
            case R.id.btn_cancel: {
                popupWindow.dismiss();
                break;
            }
            case R.id.tel_tv: {
                MallModel model = (MallModel) v.getTag();
                showDialogResult(model.getTel());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a new full-screen, focusable popup on each call, fills its phone list, shows it at
     * the bottom of the window holding the title view, then slides its content in.
     */
    private void showDialogResult(String tel) {
        popupWindow = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.head_pic_menu_dialog, null);
        contentView = mMenuView.findViewById(R.id.pop_layout);
        tel_listview = (ListView) mMenuView.findViewById(R.id.tel_listview);

        // Runs before the popup is shown, so the list already has its numbers.
        showPop(tel);

        // 设置弹出窗体的View
        popupWindow.setContentView(mMenuView);
        // 设置弹出窗体的宽
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获得焦点
        popupWindow.setFocusable(true);
        // Dismissing, for example by the back key, plays the slide-out animation through close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }
        });
        // 显示窗口 设置layout在PopupWindow中显示的位置
        popupWindow.showAtLocation((View) findViewById(R.id.title_name), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setStartAnim();
    }

    /**
     * Splits a comma-separated string into one row per number: "123,456" gives two rows, one
     * number gives one row, and null or "" gives an empty list.
     */
    private void showPop(String telArr) {
        List<String> telStrList = new ArrayList<String>();
        if (telArr != null && !telArr.equals("")) {
            if (telArr.contains(",")) {
                String[] tels = telArr.split(",");
                for (int k = 0; k < tels.length; k++) {
                    telStrList.add(tels[k]);
                }
            } else {
                telStrList.add(telArr);
            }
        }
        TelAdapter tela = new TelAdapter(RepastActivity.this, R.layout.item_tel, telStrList);
        tel_listview.setAdapter(tela);
        tel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tel = (String) parent.getItemAtPosition(position);
                // Opens the dialer with the number filled in rather than calling it, then
                // dismisses the popup.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示popupWindow动画
     */
    public void setStartAnim() {
        // Needs contentView, which showDialogResult sets before calling this.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_in_buttom);
        contentView.startAnimation(animation);
    }

    /**
     * 关闭popupWindow动画
     */
    public void close() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_out_buttom);
        // The popup is dismissed only after the slide-out ends, so the animation stays visible.
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Waits 2 seconds off the main thread, then, on the main thread, resets the list and paging
     * and requests page 1; the result arrives through handler, so doInBackground returns nothing.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // The delay keeps the pull header visible for about two seconds before the reload
                // starts.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Ignore
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Clearing first makes the page-1 reply replace the rows instead of being appended to
            // them.
            couList.clear();
            adapter.notifyDataSetChanged();
            refreshFlag = true;
            // Restarting at page 1 also restarts handler's comparison with the total page count.
            pageNo = 1;
            sendStoreListRequest(pageSize, pageNo, repastId);
        }

    }
}
