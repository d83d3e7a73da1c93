/*
 * Shows a paged, pull-to-refresh list of coupons and gifts the user can claim, and runs the claim
 * itself. A list request goes out through the app's request builder. Its reply reaches `handler`,
 * which appends the page to `dataList`, moves `pageNo` and `downloadMoreFlag`, then calls
 * `initActivity` for a first load or `refreshActivity` for a next page. `setUserVisibleHint`
 * starts loading when the host flags it, or defers it to `onCreateView` when no activity is
 * attached yet. A claim tap runs `clickListener`, then `coupon_pick`, then `pickhandler`, which
 * shows the success panel and reloads from page one.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garrirel.UIApplication;
import com.garrirel.adapter.GetCouponListAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.GetCouponListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取红包
 */
public class GetCouponFragment extends Fragment implements GetCouponListAdapter.MyClickListener{

    /**
     * Set in onCreateView; getDataList, getRestrictDataList and coupon_pick read it for the
     * service URL, the request builder and the response parser, so they need onCreateView to have
     * run first.
     */
    private UIApplication app;
    private String TAG = "MyCouponFragment";

    /**
     * Passed to the adapter when onCreateView builds it; being an int, later changes to this field
     * do not reach an adapter that already exists.
     */
    private int positionType;
    /**
     * The same list object the adapter displays, so reloads clear it and pages are appended to it
     * in place rather than replacing it; a new one is made on each onCreateView.
     */
    private List<GetCouponListModel.ListBean> dataList;
    //分页
    private int pageSize = 10;
    /**
     * Number of the next page to request: it is 1 for a fresh load and goes up by one after each
     * non-empty page.
     */
    private int pageNo = 1;
    /**
     * Set by the list handler only when a page came back non-empty and pageNo was below the
     * server's page count, or when that next page failed, so scrolling to the end fetches the
     * next page only then.
     */
    private boolean downloadMoreFlag = false;
    /**
     * True while a next-page request from scrolling is pending; the list handler then uses
     * refreshActivity instead of initActivity, and an empty page clears the list.
     */
    private boolean refreshFlag = false;
    private GetCouponListAdapter getCouponListAdapter;
    /**
     * Set when the fragment became visible before it had an activity; onCreateView then runs that
     * first load itself.
     */
    private boolean loadDeferred=false;
    /**
     * channelCode and couponCode hold the last claimed item, for the use button's detail screen.
     */
    private String channelCode;
    private String couponCode;
    private String type;
    private String classification;
    private String restrict;
    private boolean isCoupon;
    /**
     * The row last tapped for claiming; pickhandler reads its share flag and category, and
     * showShare reads its cover and share text.
     */
    private GetCouponListModel.ListBean objmodel;
    /**
     * share_url and ticketNo are the two parts of a successful claim reply.
     */
    private String share_url;
    private String ticketNo;

    /**
     * Bound in onCreateView and set back to null by unbind in onDestroyView, which is why both
     * handlers check for null before touching views.
     */
    @BindView(R.id.list_view_coupon)
    PullToRefreshListView listViewCoupon;
    @BindView(R.id.layoutcoupon_success)
    LinearLayout layoutCouponSuccess;
    @BindView(R.id.layout_no_data)
    LinearLayout layoutNoData;

    @BindView(R.id.txt_share_btn)
    TextView txtShareBtn;

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.img_bg)
    ImageView imgBg;
    @BindView(R.id.txt_use_btn)
    TextView mTxtUseBtn;

    /**
     * Kept so onDestroyView can release the bound view fields.
     */
    Unbinder unbinder;

    public GetCouponFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("tag","onCreateView()方法执行");
        app=(UIApplication) getActivity().getApplication();
        //绑定ButterKnife
        View view= inflater.inflate(R.layout.fragment_get_coupon, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Both overlays start hidden; the list handler decides later whether to show the no-data
        // panel.
        layoutCouponSuccess.setVisibility(View.GONE);
        layoutNoData.setVisibility(View.GONE);
        // All three buttons share one listener type that picks its action from the view id.
        txtShareBtn.setOnClickListener(new MyClickListener());
        mTxtUseBtn.setOnClickListener(new MyClickListener());
        imgClose.setOnClickListener(new MyClickListener());
        dataList = new ArrayList<>();
        // Passes this fragment as the click callback, so claim taps in a row reach clickListener
        // with the row index in the view's tag.
        getCouponListAdapter = new GetCouponListAdapter(getContext(),positionType,dataList,this);
        // Runs the load that setUserVisibleHint could not start, with classification "1";
        // getDataList then reads type and restrict from the host again.
        if(loadDeferred==true){
            loadDeferred = false;
            pageNo = 1;
            classification = "1";
            type = "";
            restrict = "";
            if (dataList != null && dataList.size() > 0) {
                dataList.clear();
            }
            getDataList();//请求任务数
        }
        return view;
    }
    //删选按钮获取数据
    public void getRestrictDataList() {
        // Reloads from page one with the host's current filters and keeps classification;
        // refreshFlag is left as it is, so a pending next-page state decides which view update the
        // reply gets.
        pageNo = 1;
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        type = ((GetCouponActivity) getActivity()).getType();
        restrict = ((GetCouponActivity) getActivity()).getRestrict();
        //启动加载框
        LoadingView.startLoading(getActivity(), Resources.LOADING4);
        // 请求任务数据
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/list";
        // The reply, success or error, arrives in handler.
        app.getRequestBuilder().sendCouponRequest(0,handler, url, pageSize, pageNo, classification, type, restrict, app);
    }
    /**
     * 请求获取列表信息数据
     */
    public void getDataList() {
        //获取红包type,restrict
        type = ((GetCouponActivity) getActivity()).getType();
        // Requests page pageNo and lets the reply append to the list; callers that want a fresh
        // list must reset pageNo and clear dataList first.
        restrict = ((GetCouponActivity) getActivity()).getRestrict();
        //启动加载框
        LoadingView.startLoading(getActivity(), Resources.LOADING4);
        // 请求任务数据
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/list";
        app.getRequestBuilder().sendCouponRequest(0,handler, url, pageSize, pageNo, classification, type, restrict, app);
    }

    /**
     * 加载数据刷新)
     */
    private void refreshActivity() {
        // Only notifies the adapter, which initActivity already attached; on an empty list it
        // shows the no-data panel but leaves the list as it was.
        if (dataList != null && dataList.size() > 0) {
            listViewCoupon.setVisibility(View.VISIBLE);
            getCouponListAdapter.notifyDataSetChanged();
            listViewCoupon.onRefreshComplete();
            layoutNoData.setVisibility(View.GONE);
        } else {
            layoutNoData.setVisibility(View.VISIBLE);
        }
        // Cleared so the next reply goes through initActivity unless another next-page load sets
        // it again.
        refreshFlag = false;
    }
    /**
     * 加载数据(初始化adapter)
     */
    private void initActivity() {
        // The adapter is attached only when data exists; every call also installs the three
        // listeners below again, replacing the previous ones.
        if (dataList != null && dataList.size() > 0) {
            listViewCoupon.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);
            ListView actualListView = listViewCoupon.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(getCouponListAdapter);
        } else {
            layoutNoData.setVisibility(View.VISIBLE);
        }
        // Called in both branches so a pull-down indicator always stops once a reply has arrived.
        listViewCoupon.onRefreshComplete();
        listViewCoupon.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Loads the next page only if the last response reported more pages, and once:
                // the flag stays clear until its reply.
                if (downloadMoreFlag == true) {
                    downloadMoreFlag = false;
                    // Makes the reply append through refreshActivity instead of re-attaching the
                    // adapter.
                    refreshFlag = true;
                    //下载更多任务
                    getDataList();
                }
            }
        });
        //下拉刷新监听
        listViewCoupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
                // Clearing and resetting pageNo to 1 with refreshFlag false makes the reply go
                // through initActivity, which sets the adapter again on the new data.
                dataList.clear();
                getCouponListAdapter.notifyDataSetChanged();
                refreshFlag = false;
                //初始化下载页码
                pageNo = 1;
                //下载任务
                getDataList();
                Log.e("+++请求任务数据 ++++", "setOnRefreshListener");
            }
        });
        // 注册项目点击事件
        listViewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions start at 1
                int i = position - 1;
                // For example, tapping the first coupon row gives position 1 and reads
                // dataList.get(0).
                Intent intent = new Intent(getContext(), GetCouponDetailActivity.class);
                intent.putExtra("code", dataList.get(i).getCouponCode());
                intent.putExtra("channelCode", dataList.get(i).getChannelCode());
                startActivity(intent);
            }
        });

    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment; the
     * loading overlay is stopped first for every reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            // The user has left: the views are unbound.
            if (getActivity() == null || listViewCoupon == null) {
                return;
            }
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                //json数据转模型
                GetCouponListModel model = app.getParseResponce().CouponListResponce(msg.getData().getByteArray("resp"));
                // HttpMsg.result is a static flag that the parse call above sets, so it must be
                // read right after parsing.
                if (HttpMsg.result == false) {
                    //请求失败
                    listViewCoupon.setVisibility(View.GONE);
                    // The early return skips the refresh/init choice below, so a failed request
                    // always ends in initActivity with the list hidden.
                    initActivity();
                    return;
                } else {
                    //请求任务参数
                    List<GetCouponListModel.ListBean> list = model.getList();
                    if (list != null && list.size() > 0) {
                        // Checked before pageNo++; for example with 3 pages, replies for pages 1
                        // and 2 set the flag and the reply for page 3 (3 < 3 fails) clears it.
                        if (pageNo < model.getPageNumber()) {
                            downloadMoreFlag = true;
                        } else {
                            downloadMoreFlag = false;
                        }
                        dataList.addAll(list);  //--增加数据
                        pageNo++;
                    } else {
                        //没有任务，进行数据清理
                        if (refreshFlag == true) {
                            dataList.clear();
                            pageNo = 1;
                        }
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(getActivity(), getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
            //如果是刷新，刷新adapter,否则初始化
            if (refreshFlag) {
                refreshActivity();
            } else {
                initActivity();
            }
        }
    };
    /**
     * 触发刷新数据的异步加载
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sleeps about three seconds on a background thread and returns null.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            return null;
        }
    }

    //获取页面显示类型
    public int getPositionType() {
        return positionType;
    }

    /**
     * Reaches the adapter only if set before onCreateView creates it.
     */
    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; replies that come in after this see the null views and
        // return early.
        unbinder.unbind();
    }
    //重写Fragment中的setUserVisibleHint()方法
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            //加载数据
            Log.e("+++请求任务数据 ++++", "setUserVisibleHint");
            GetCouponActivity activity = (GetCouponActivity) getActivity();
            if (activity != null) {
                boolean getDataFlag =((GetCouponActivity) getActivity()).isGetDataFlag();
                if (getDataFlag == true) {
                    //显示选中状态
                    positionType =((GetCouponActivity) getActivity()).getPositionType();
                    classification = ((GetCouponActivity) getActivity()).getClassification();
                    pageNo = 1;
                    refreshFlag = false;
                    if (dataList != null && dataList.size() > 0) {
                        dataList.clear();
                    }
                    //请求获取任务数据
                    getDataList();
                    ((GetCouponActivity) getActivity()).setGetDataFlag(false);
                }
            } else {
                loadDeferred=true;
            }
        }
    }

    @Override
    public void clickListener(View v) {
        // canGetCoupon is the host's static claim throttle, set false after each successful claim;
        // the view tag is the row's index in dataList.
        if(GetCouponActivity.canGetCoupon==true){
            objmodel=dataList.get((Integer)v.getTag());
            coupon_pick(dataList.get((Integer)v.getTag()).getChannelCode(),dataList.get((Integer)v.getTag()).getCouponCode());
        }else{
            Toast.makeText(getContext(),"领取过于频繁，请稍后再试！",Toast.LENGTH_SHORT).show();
        }
    }

    //领取奖品
    private void coupon_pick(String channelCode,String couponCode) {
        // Kept for the use button, which passes both codes to the detail screen.
        this.couponCode=couponCode;
        this.channelCode=channelCode;
        LoadingView.startLoading(getActivity(), Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/pick";
        // The reply arrives in pickhandler, not in the list handler.
        app.getRequestBuilder().sendcouponPickRequest(0,pickhandler, url, channelCode, couponCode, app);
    }
    private Handler pickhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            // The user has left: the views are unbound.
            if (getActivity() == null || layoutCouponSuccess == null) {
                return;
            }
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                String resp = app.getParseResponce().couponpickResponce(msg.getData().getByteArray("resp"));
                if (HttpMsg.result == false) {
                    // Only result code "998" shows the server's message in a dialog; other failure
                    // codes show nothing.
                    if(!HttpMsg.result_code.equals("1")){
                        if(HttpMsg.result_code.equals("998")){
                            productMsgs(HttpMsg.result_msg);
                        }
                    }
                } else {
                    // Blocks further claims and schedules the host's MyTimerTask to run 10000 ms
                    // (10 s) later.
                    GetCouponActivity.canGetCoupon=false;
                    GetCouponActivity.timer.schedule(new GetCouponActivity.MyTimerTask(), 10000);
                    // The reply is split on '#': for example "A#B" gives ticketNo "A" and
                    // share_url "B", so it needs at least one '#'.
                    ticketNo = resp.split("#")[0];
                    share_url = resp.split("#")[1];
                    layoutCouponSuccess.setVisibility(View.VISIBLE);
                    mTxtUseBtn.setVisibility(View.VISIBLE);
                    // Only hides the share button; nothing in this class makes it visible again
                    // for later claims.
                    if(objmodel.getAllowShare().equals("0")){//0--不允分享1--允许分享
                        txtShareBtn.setVisibility(View.GONE);
                    }
                    // Category "1004" counts as a gift and every other category as a coupon;
                    // isCoupon then picks the screen the use button opens.
                    if(objmodel.getCategory().equals("1004")){
                        isCoupon = false;
                        imgBg.setImageResource(R.drawable.icon_get_gift_success);
                    } else{
                        isCoupon = true;
                        imgBg.setImageResource(R.drawable.icon_get_coupon_success);
                    }
                    // Reloads from page one, as a pull-down does, to show the new stock.
                    // (PullToRefresh 2.1.1's setRefreshing() does not call onRefresh: it would
                    // leave the list refreshing, taking every touch, with the old stock.)
                    dataList.clear();
                    getCouponListAdapter.notifyDataSetChanged();
                    pageNo = 1;
                    getDataList();
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(getActivity(), getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void productMsgs( String msg){
        // A dialog that cannot be cancelled by back or outside taps; its only button just closes
        // it.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.simpledialog_title))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    private void showShare() {
        // Hides the success panel, then builds a one-tap share whose link, title link and site
        // link are all share_url.
        layoutCouponSuccess.setVisibility(View.GONE);
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // titleUrl是标题的网络链接
        oks.setTitleUrl(share_url);
        // With a cover image the share uses its URL; otherwise it points at a fixed local image
        // file; both use the app name plus "-" and the share title.
        if(Utils.notBlank(objmodel.getCouponCover())){
            oks.setImageUrl(objmodel.getCouponCover());//图片地址
            oks.setTitle(getString(R.string.app_name)+"-"+objmodel.getShareTitle());  //标题
            oks.setText(objmodel.getShare_desc());
        } else {
            oks.setImagePath("/sdcard/appcimen.png");//确保SDcard下面存在此张图片
            // title标题
            oks.setTitle(getString(R.string.app_name)+"-"+objmodel.getShareTitle());
            oks.setText(objmodel.getShare_desc());
        }
        oks.setUrl(share_url);

        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(share_url);

        // 启动分享GUI
        oks.setDialogMode();
        oks.show(getActivity());
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Calls setUserVisibleHint(true) when the fragment is shown again.
        if (!hidden) {
            // Covers show/hide transactions, which otherwise would not trigger the reload logic in
            // setUserVisibleHint.
            setUserVisibleHint(true);
        }
    }

    /**
     * Switches on the view id: close hides the success panel, share runs showShare, and use opens
     * the coupon or gift detail screen with the claimed codes and ticket.
     */
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.img_close:
                    layoutCouponSuccess.setVisibility(View.GONE);
                    break;
                case R.id.txt_share_btn:
                    showShare();
                    break;
                case R.id.txt_use_btn:
                    if(isCoupon){
                        intent =new Intent(getContext(),MyCouponDetailActivity.class);
                    } else {
                        intent =new Intent(getContext(),MyGiftInfoActivity.class);
                    }
                    intent.putExtra("couponCode",couponCode);
                    intent.putExtra("channelCode",channelCode);
                    intent.putExtra("ticketno",ticketNo);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
