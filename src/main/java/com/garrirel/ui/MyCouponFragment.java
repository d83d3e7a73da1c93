/*
 * Shows the user's coupons in a pull-to-refresh list, fed page by page from the coupon mylist
 * service. A load starts from setUserVisibleHint when the hosting MyDiscountCouponActivity's
 * get-data flag is set, or from onCreateView when the hint came before an activity was attached.
 * Each load takes status from that activity and asks for page 1. Replies arrive on handler, which
 * appends the page to dataList, the list the adapter reads, and then updates the screen through
 * initActivity or refreshActivity depending on refreshFlag. Scrolling to the last item asks for
 * the next page while downloadMoreFlag allows it, and pulling down starts again at page 1.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MyCouponListAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MyCouponListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCouponFragment extends Fragment {

    private String TAG = "MyCouponFragment";
    private UIApplication app;
    /**
     * Backing list shared with myCouponListAdapter. It is cleared and appended in place and only
     * replaced in onCreateView, so the adapter keeps reading the same list.
     */
    private List<MyCouponListModel.ListBean> dataList;
    private MyCouponListAdapter myCouponListAdapter;
    /**
     * Set by setUserVisibleHint when no activity is attached yet, and read and cleared in
     * onCreateView.
     */
    private boolean loadDeferred = false;
    private MyCouponListModel myCouponListModel;
    /**
     * Page length sent with every request.
     */
    private int pageSize = 10;
    /**
     * The next page to ask for, counted from 1. It moves on only after a non-empty page arrives.
     */
    private int pageNo = 1;//页码
    /**
     * Filter value copied from MyDiscountCouponActivity.getStatus() before each first-page load
     * and sent unchanged with every page request.
     */
    private String status;
    /**
     * Gate for the last-item listener: while true, it lets one next-page request through.
     */
    private boolean downloadMoreFlag = false;
    /**
     * True while a next-page request made by scrolling is pending. Its reply goes to
     * refreshActivity, which only notifies the adapter; a reply with the flag false goes to
     * initActivity, which attaches the adapter and the listeners.
     */
    private boolean refreshFlag = false;

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView.
     */
    @BindView(R.id.list_view_coupon)
    PullToRefreshListView listViewCoupon;
    @BindView(R.id.txt_to_get_coupon_btn)
    TextView txtToGetCouponBtn;
    @BindView(R.id.layout_no_data)
    LinearLayout layoutNoData;

    /**
     * Kept from ButterKnife.bind so onDestroyView can clear the bound view fields.
     */
    Unbinder unbinder;
    /**
     * Handed to the adapter when it is built in onCreateView. setUserVisibleHint may later
     * overwrite it from the activity.
     */
    private int type;

    public MyCouponFragment() {
        // Required empty public constructor
    }

    /**
     * Reaches the adapter only if called before onCreateView, because the adapter receives type
     * only when it is built.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        Log.e(TAG, "onCreateView: " + type);

        // Binding has to come first, since the click listener below and every later view access
        // use the bound fields.
        unbinder = ButterKnife.bind(this, view);
        // Kept for the service URL, the request builder and the response parser used by every
        // load.
        app = (UIApplication) getActivity().getApplication();
        txtToGetCouponBtn.setOnClickListener(new MyClickListener());
        dataList = new ArrayList<>();
        myCouponListAdapter = new MyCouponListAdapter(getContext(), type, dataList);

        // loadDeferred is set when setUserVisibleHint ran before the fragment had an activity, so the
        // load it skipped is done here once the view exists.
        if (loadDeferred) {
            loadDeferred = false;
            pageNo = 1;
            // The cast expects the host to be MyDiscountCouponActivity. status must be set before
            // getDataList sends it.
            status = ((MyDiscountCouponActivity) getActivity()).getStatus();
            if (dataList != null && dataList.size() > 0) {
                dataList.clear();
            }
            getDataList();
        }

        return view;
    }

    /**
     * Only the get-coupon button is wired to this listener; any other id falls through the empty
     * default.
     */
    class MyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_to_get_coupon_btn:
                    //去领取
                    Intent intent = new Intent(getContext(), GetCouponActivity.class);
                    startActivity(intent);
                    break;

                default:
            }

        }

    }

    /**
     * Shows the loading overlay, then sends one page request with the current pageSize, pageNo and
     * status. The reply reaches handler with what set to HttpEngine's receive-object or error
     * code. Callers set pageNo and refreshFlag first, because handler reads both to decide how to
     * apply the page.
     */
    private void getDataList() {
        LoadingView.startLoading(getActivity(), Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/mylist";
        app.getRequestBuilder().sendcouponMylistRequest(0, handler, url, pageSize, pageNo, status, app);

    }

    /**
     * Runs on the main thread it was created on, so it may touch views. It stops the loading
     * overlay first, even when the views are gone.
     */
    private Handler handler = new Handler() {
        // 创建Handler实例
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            // The user has left: the views are unbound.
            if (getActivity() == null || listViewCoupon == null) {
                return;
            }
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                MyCouponListModel myCouponListModel = app.getParseResponce().MyCouponListModelResponce(msg
                        .getData().getByteArray("resp"));
                // HttpMsg.result is a shared flag set while the response is parsed. When it is
                // false the list and the views are left as they are; only the pull indicator stops.
                if (!HttpMsg.result) {
                    listViewCoupon.onRefreshComplete();
                    return;
                }

                List<MyCouponListModel.ListBean> list = myCouponListModel.getList();

                if (list != null && list.size() > 0) {
                    // Example with getPageNumber() = 3: page 1 sets the flag and pageNo becomes 2,
                    // page 2 sets it again and pageNo becomes 3, and page 3 clears it (3 < 3 is
                    // false), so no fourth request is made.
                    if (pageNo < myCouponListModel.getPageNumber()) {
                        downloadMoreFlag = true;
                    } else {
                        downloadMoreFlag = false;
                    }
                    // Pages are appended in arrival order. pageNo moves on only here, so a failed
                    // reply leaves it on the page just asked for, and the retry asks for that same
                    // page.
                    dataList.addAll(list);
                    pageNo++;

                } else {
                    if (refreshFlag) {
                        dataList.clear();
                        pageNo = 1;
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A page that failed can be asked for again by scrolling to the end.
                if (refreshFlag) {
                    downloadMoreFlag = true;
                }
                Toast.makeText(getActivity(), getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
            // The view update is chosen by refreshFlag as it stands when the reply arrives, not as
            // it stood when the request was sent.
            if (refreshFlag) {
                refreshActivity();
            } else
                initActivity();
        }
    };

    /**
     * Used for next-page replies, where the adapter is already attached, so notifying it is
     * enough. Resetting refreshFlag sends the next reply through initActivity unless another
     * scroll sets the flag again.
     */
    private void refreshActivity() {

        if (dataList != null && dataList.size() > 0) {
            layoutNoData.setVisibility(View.GONE);
            myCouponListAdapter.notifyDataSetChanged();
            listViewCoupon.onRefreshComplete();
        } else {
            layoutNoData.setVisibility(View.VISIBLE);
        }
        refreshFlag = false;
    }

    /**
     * Used for first-page replies. It attaches the adapter only when there are items, and it
     * installs the scroll, pull and item-click listeners each time it runs; each setter replaces
     * the listener set by an earlier call.
     */
    private void initActivity() {
        if (dataList != null && dataList.size() > 0) {
            layoutNoData.setVisibility(View.GONE);
            ListView actualListView = listViewCoupon.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(myCouponListAdapter);
        } else {
            layoutNoData.setVisibility(View.VISIBLE);
        }
        listViewCoupon.onRefreshComplete();
        listViewCoupon.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // downloadMoreFlag comes from the last page count. It stays false until a
                // non-empty page reports more pages, and while that page is on its way.
                if (downloadMoreFlag) {
                    downloadMoreFlag = false;
                    refreshFlag = true;
                    getDataList();
                }
            }
        });

        // Restarts from page 1. The list is emptied and the adapter notified at once so the old
        // rows vanish, and refreshFlag is false so the reply goes to initActivity. GetDataTask
        // only sleeps in the background, and the page reply does not wait on it.
        listViewCoupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                new GetDataTask().execute();
                dataList.clear();
                myCouponListAdapter.notifyDataSetChanged();
                refreshFlag = false;
                pageNo = 1;
                getDataList(); //刷新数据
                Log.e("+++请求任务数据 ++++", "setOnRefreshListener");

            }
        });

        listViewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The coupon is read through the parent's adapter, and its coupon code, ticket id
                // and channel code are passed to MyCouponDetailActivity as extras.
                MyCouponListModel.ListBean obj = (MyCouponListModel.ListBean) parent.getItemAtPosition(position);
                //选中查优惠券详情
                Intent intent = new Intent(getContext(), MyCouponDetailActivity.class);
                intent.putExtra("couponCode", obj.getCoupon_code());
                intent.putExtra("ticketId", obj.getTicket_id());
                intent.putExtra("channelCode", obj.getChannel_code());

                startActivity(intent);

            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            Log.e("+++请求任务数据 ++++", "setUserVisibleHint");
            MyDiscountCouponActivity activity = (MyDiscountCouponActivity) getActivity();
            if (activity != null) {
                boolean isGetData = ((MyDiscountCouponActivity) getActivity()).isGetDataFlag();
                if (isGetData) {
                    status = ((MyDiscountCouponActivity) getActivity()).getStatus();
                    type = ((MyDiscountCouponActivity) getActivity()).getType();
                    pageNo = 1;
                    refreshFlag = false;
                    if (dataList != null && dataList.size() > 0) {
                        dataList.clear();
                    }
                    getDataList();
                    ((MyDiscountCouponActivity) getActivity()).setGetDataFlag(false);
                }
            } else {
                // With no activity yet, onCreateView does the load instead, and it does not check
                // the activity's get-data flag.
                loadDeferred = true;
            }

        }
    }

    /**
     * Sleeps about three seconds off the main thread and returns null. It has no onPostExecute, so
     * nothing follows from it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            return null;
        }
    }

    /**
     * unbind sets listViewCoupon and the other bound views to null, which is what handler checks
     * to drop replies that arrive after the view is gone. A second unbind throws
     * IllegalStateException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }
}
