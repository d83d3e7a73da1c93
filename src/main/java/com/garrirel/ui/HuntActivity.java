/*
 * Searches stores by a typed keyword and shows the results as a paged pull-to-refresh list. A
 * search comes from the keyboard's search action or the tv_hunt button. It clears the list, resets
 * pageNo to 1 and sends a store-list request, whose reply comes back to handler on the main
 * thread. handler appends each non-empty page, advances pageNo, and sets downloadMoreFlag while
 * pageNo is below HttpMsg.totalPage, so reaching the last row asks for the next page with
 * refreshFlag set. refreshFlag then decides whether a reply rebuilds the list (initActivity) or
 * only redraws it (refreshActivity).
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MallListAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MallModel;
import com.garrirel.smartymall.R;
import com.garrirel.view.ClearEditText;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HuntActivity extends BaseActivity
{
    private UIApplication app;
    private PullToRefreshListView mall_listview;
    private MallListAdapter mallAdapter;
    /**
     * Rows shown by the list; the adapter is built on this same list object, so pages are added
     * here and the adapter is then notified.
     */
    private List<MallModel> stroList;
    /**
     * pageSize is the number of stores asked for per request; pageNo is the next page to fetch,
     * starting at 1 and raised by one after each non-empty page.
     */
    private int pageSize = 10;
    private int pageNo = 1;
    private LinearLayout no;
    private ClearEditText search_txt;
    /**
     * downloadMoreFlag permits one load-more request when the last row becomes visible;
     * refreshFlag marks a reply as belonging to a load-more, so it only redraws the existing list.
     */
    private boolean downloadMoreFlag = false, refreshFlag = false;
    /**
     * Keyword of the latest search, reused for every later page so that paging stays on the same
     * query.
     */
    private String store_name = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunt);
        app = (UIApplication) getApplication();
        mall_listview = (PullToRefreshListView)findViewById(R.id.hunt_list); 
        stroList = new ArrayList<MallModel>();
        no = (LinearLayout)findViewById(R.id.no_data);
        // The empty-state view starts hidden until the first reply decides whether there are rows.
        no.setVisibility(View.GONE);
        initView();
    }
    
    private void initView(){
        search_txt = (ClearEditText)findViewById(R.id.ett_search);
        search_txt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
    			KeyEvent event) {
    			boolean value = false;
    				// Only the keyboard's search action is handled and consumed by returning true;
    				// other actions return false and get default handling.
    				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				// 隐藏软键盘
    				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
    				if (imm.isActive()) {
    					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    				}
    				store_name = search_txt.getText().toString();
    				// An empty keyword sends nothing and only shows a toast, so the previous
    				// results stay on screen.
    				if(!TextUtils.isEmpty(store_name)){
    				    if(stroList != null && stroList.size()>0)
    	                    stroList.clear();
    				    if(mallAdapter != null)
    				        mallAdapter.notifyDataSetChanged();
    	                // Clearing the rows and restarting at page 1 makes the reply begin a fresh
    	                // result list instead of appending to the old one.
    	                pageNo = 1;
    	                sendStoreListRequest(pageSize, pageNo, store_name, "", "");
    				}else{
    				    Toast.makeText(HuntActivity.this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
    				}
    				value = true;
    			}
    			return value;
    		}
        });
    }
    
    /**
     * Builds the store-list endpoint from the service base URL and passes the query to the shared
     * request builder with handler as the reply target; both callers here send empty category and
     * area filters.
     */
    private void sendStoreListRequest(int pageSize, int pageNumber, String name, String category, String area_id){
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/store/storeList";
        app.getRequestBuilder().sendStoreListRequest(0, handler, url, pageSize, pageNumber, name, category, area_id, app);
    }
    
    /**
     * Runs for replies outside load-more: it makes a new adapter over stroList and attaches it
     * only when there are rows, otherwise it shows the empty view; it also sets the last-row and
     * row-click listeners.
     */
    private void initActivity(){
        mallAdapter = new MallListAdapter(this, R.layout.item_myintegral_listview, stroList, "mall");
        if(stroList != null && stroList.size()>0){
            ListView actualListView = mall_listview.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(mallAdapter);
            no.setVisibility(View.GONE);
        }else{
            no.setVisibility(View.VISIBLE);
        }
        mall_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(downloadMoreFlag){
                    // Cleared until the page's reply, so that the page is asked for once.
                    downloadMoreFlag = false;
                    refreshFlag = true;
                    sendStoreListRequest(pageSize,pageNo,store_name,"","");
                }
            }
        });
        
        mall_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's MallModel supplies the store id for the store-info URL, and its name
                // and logo travel as extras to the web view.
                MallModel store = (MallModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(HuntActivity.this, WebViewActivity.class);
                intent.putExtra("url", app.getSettingsModel().member_Url+"/smartMall/store/storeInfo?id="+store.getStore_id());
                intent.putExtra("store_name", store.getStore_name());
                intent.putExtra("logo", store.getLogo());
                startActivityForResult(intent, 8);
            }
        });
    }
    /**
     * Runs after load-more replies: it redraws the existing adapter and ends the refresh
     * indicator. refreshFlag is cleared only when rows exist, so with an empty list it stays set
     * and the empty view is shown.
     */
    private void refreshActivity(){
        if(stroList != null && stroList.size()>0){
            mallAdapter.notifyDataSetChanged();
            mall_listview.onRefreshComplete();
            refreshFlag = false;
            no.setVisibility(View.GONE);
        }else{
            no.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Click handler chosen by view id; the coupon and phone cases read their MallModel from the
     * clicked view's tag.
     */
    public void btnClick(View v){
        switch(v.getId()){
            case R.id.btn_hunt_cancel:
                finish();
                break;
            case R.id.category_coupon_text:
                MallModel couponStore = (MallModel) v.getTag();
                Intent intent = new Intent(HuntActivity.this, GetCouponDetailActivity.class);
                intent.putExtra("code", couponStore.getCoupon_code());
                intent.putExtra("channelCode", couponStore.getChannel_code());
                startActivity(intent);
                break;
            case R.id.tel_tv:
                MallModel telStore = (MallModel) v.getTag();
                showDialogResult(telStore.getTel());
                break;
            // Unlike the keyboard path, the button searches even when the keyword is empty.
            case R.id.tv_hunt:
                store_name = search_txt.getText().toString();
                if(stroList != null && stroList.size()>0)
                    stroList.clear();
                if(mallAdapter != null)
                    mallAdapter.notifyDataSetChanged();
                pageNo = 1;
                sendStoreListRequest(pageSize, pageNo, store_name, "", "");
                break;
        }
    }
    
    /**
     * Shows the phone number with confirm and cancel buttons; the dialog is not cancelable by back
     * or outside touch, so only a button closes it.
     */
    private void showDialogResult(final String msg){
        new AlertDialog.Builder(HuntActivity.this)
        .setTitle(getString(R.string.txt_custom_service_tel))
        .setMessage(msg)
        .setPositiveButton(getString(R.string.btn_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // ACTION_DIAL opens the dialer with the number filled in, which needs no
                        // call permission.
                        Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg));
                        startActivity(intent);
                        return;
                    }
                }).setNegativeButton(getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
    }
    
    /**
     * Runs on the main thread for every reply and stops the loading indicator first. Example: with
     * totalPage 3, the replies for pages 1 and 2 set downloadMoreFlag, the reply for page 3 leaves
     * it false, and pageNo ends at 4.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                Bundle bundle = msg.getData();
                // The "resp" bytes are parsed into a page of stores; an empty or null page means
                // there are no more results for the current query, so a load-more ends paging
                // and keeps the rows already shown.
                List<MallModel> mlist = app.getParseResponce().CategoryListtResponce(bundle.getByteArray("resp"));
                if(mlist != null && mlist.size() > 0){
                    if(pageNo < HttpMsg.totalPage){
                        downloadMoreFlag = true;
                    }else{
                        downloadMoreFlag = false;
                    }
                    stroList.addAll(mlist);
                    pageNo++;
                }else if(refreshFlag){
                    downloadMoreFlag = false;
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(HuntActivity.this,getString(R.string.msg_communication_failed),Toast.LENGTH_SHORT).show();
            }
            // After a load-more only the existing adapter is redrawn; otherwise initActivity
            // rebuilds the adapter and listeners from stroList.
            if(refreshFlag)
                refreshActivity();
            else
                initActivity();
        }
    };
}
