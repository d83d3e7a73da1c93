/*
 * Shows a paged, pull-to-refresh list of mall stores that can be filtered by floor and by a
 * two-level category tree, each picked from a drop-down popup under the filter bar. Each of the
 * three request methods goes through replyAs, which tags the reply with its kind and passes it to
 * the shared handler. That handler parses store pages into mallList, or parses floor and category
 * lists into areaList and categoryList and builds their popups. Picking a filter or pulling to
 * refresh clears mallList and restarts at page 1 through reDownloadData, while reaching the last
 * row asks for pageNo when downloadMoreFlag allows. refreshFlag decides whether a reply ends in
 * initActivity, which wires up the list, or in refreshActivity, which only redraws it.
 */
package com.garrirel.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.FirstClassAdapter;
import com.garrirel.adapter.MallListAdapter;
import com.garrirel.adapter.MallTypeAdapter;
import com.garrirel.adapter.SecondClassAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CategoryModel;
import com.garrirel.model.MallModel;
import com.garrirel.model.MalltypeModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MallListActivity extends BaseActivity {
    private UIApplication app;
    private ListView areaFirstListview;// 一级列表
    private ListView areaSecondListview;// 二级列表
    private PullToRefreshListView mall_listview;// 商城列表
    private MallListAdapter mallAdapter;
    private List<MallModel> mallList;// 商城list
    /**
     * Rows asked for per page; sent with every store-list request.
     */
    private int pageSize = 10;
    /**
     * Next page to ask for: starts at 1, goes up by one after each non-empty page, and is set back
     * to 1 by reDownloadData.
     */
    private int pageNo = 1;
    /**
     * Kind of the reply being handled ("areaList", "categoryList" or "storeList"), set by replyAs
     * right before handler runs.
     */
    private String sendType;
    /**
     * True while the server reports pages beyond those loaded, so reaching the last row may ask
     * for pageNo.
     */
    private boolean downloadMoreFlag = false;
    /**
     * Set before a reload or load-more request so that its reply goes to refreshActivity;
     * refreshActivity clears it only once mallList holds rows, so it stays set while the list is
     * empty.
     */
    private boolean refreshFlag = false;
    private LinearLayout no;
    private List<CategoryModel> categoryList;
    private List<CategoryModel> childList;
    /**
     * isShow1 and isShow2 record whether btnClick last opened the floor popup or the category
     * popup; opening one clears the other.
     */
    private boolean isShow1;
    private boolean isShow2;
    private PopupWindow popupWindow;
    private PopupWindow categorypopupWindow;
    private TextView txt_all_floor, te_all_type;
    /**
     * region and cate are 0 until the floor or category list has been requested and 1 after; an
     * error reply sets them back to 0 so the next open fetches again.
     */
    private int region = 0;
    private int cate = 0;
    private List<MalltypeModel> areaList;
    private ImageView area_arrow_tv, category_arrow_tv;//图标
    private View area_view, category_view;//view
    private LinearLayout lnl_parent;
    // 店铺名称
    private String store_name = "";
    // 品类id
    private String category = "";
    // 筛选id
    private String show_id = "";
    //商城选中
    private int areaposition = 0;
    // 商城——二级分类选中
    private int categoryposition = 0;
    // 商城条件筛选 只有一级
    private String leftareaCode = "";

    /**
     * One handler serves every request. Each request is sent through replyAs, which sets sendType
     * to that request's kind just before its own reply is handled, so a reply is parsed as the
     * request it answers even while another request is pending.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            // Any msg.what other than the two handled here still reaches the list update at the
            // end.
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                if (sendType.equals("areaList")) {
                    // The parsed floors replace areaList, and initFloorPop builds and shows the
                    // floor popup from them, so on a first open the popup appears only once this
                    // reply arrives.
                    areaList = app.getParseResponce().AreaListResponce(msg.getData().getByteArray("resp"));
                    initFloorPop();
                } else if (sendType.equals("categoryList")) {
                    // initAreaPop fills the list views of the category popup that
                    // showCategoryListPop has already opened.
                    categoryList = app.getParseResponce().categoryListResponce(msg.getData().getByteArray("resp"));
                    initAreaPop();
                } else if (sendType.equals("storeList")) {
                    List<MallModel> list = app.getParseResponce().CategoryListtResponce(msg.getData().getByteArray("resp"));
                    // 判断当前页和相应总页数 大于时将downloadFlag true否则false
                    if (list != null && list.size() > 0) {
                        // Example: with HttpMsg.totalPage at 3, the reply to page 1 leaves
                        // downloadMoreFlag true and pageNo at 2; the reply to page 3 finds 3 < 3
                        // false, so paging stops and pageNo becomes 4.
                        if (pageNo < HttpMsg.totalPage) {
                            downloadMoreFlag = true;
                        } else {
                            downloadMoreFlag = false;
                        }
                        // Rows are appended, not replaced; a fresh start depends on reDownloadData
                        // having cleared mallList first.
                        mallList.addAll(list);
                        pageNo++;
                    } else {
                        // A refresh or filter change has already emptied the list and restarted
                        // at page 1, so an empty reply there means the filter matched nothing; an
                        // empty page after a load-more ends paging and keeps the loaded rows.
                        if(refreshFlag){
                            downloadMoreFlag = false;
                        }
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A failed floor or category list is asked for again at the next open; the floor
                // popup was never built, so the floor filter counts as closed.
                if (sendType.equals("areaList")) {
                    region = 0;
                    isShow1 = false;
                    // closePopup puts both filter arrows back to their closed look, since
                    // changeLeftImage already showed the floor arrow as open.
                    closePopup();
                } else if (sendType.equals("categoryList")) {
                    cate = 0;
                } else if (refreshFlag) {
                    // A page that failed can be asked for again by scrolling to the end.
                    downloadMoreFlag = true;
                }
                Toast.makeText(MallListActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
            //刷新数据
            if (refreshFlag) {
                // Every reply, including floor and category lists, ends here, so the store list
                // and the no-data view are brought up to date with mallList whichever request
                // answered.
                refreshActivity();
            } else {
                // With refreshFlag clear (the first load, or a floor or category reply outside a
                // reload), initActivity sets the adapter and the listeners again.
                initActivity();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 这句话必须在setContentView之前调用
        setContentView(R.layout.activity_mall_list);

        app = (UIApplication) getApplication();
        // The first page goes out with the starting filters, all empty strings, and pageNo 1;
        // initView then finds the views and creates mallList, areaList, categoryList and the
        // adapter that the reply handling uses.
        sendStoreListRequest(pageSize, pageNo, store_name, category, show_id);
        initView();
    }

    private void initView() {
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.mall_list));
        RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        sureBtn.setVisibility(View.VISIBLE);
        ImageView title_right_btn = (ImageView) findViewById(R.id.title_right_btn);
        title_right_btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_sousuo));
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title_left_bt);
        back.setVisibility(View.VISIBLE);
        area_arrow_tv = (ImageView) findViewById(R.id.area_arrow_tv);
        area_view = findViewById(R.id.area_view);
        category_arrow_tv = (ImageView) findViewById(R.id.category_arrow_tv);
        category_view = findViewById(R.id.category_view);
        no = (LinearLayout) findViewById(R.id.no_data);
        no.setVisibility(View.GONE);
        // 下拉刷新
        mall_listview = (PullToRefreshListView) findViewById(R.id.mall_list);
        mallList = new ArrayList<MallModel>();
        // mallList is handed to the adapter, and later code changes the shown rows by changing
        // mallList and calling notifyDataSetChanged.
        mallAdapter = new MallListAdapter(this, R.layout.item_myintegral_listview, mallList, "mall");
        areaList =  new ArrayList<MalltypeModel>();
        categoryList = new ArrayList<CategoryModel>();
        lnl_parent = (LinearLayout) findViewById(R.id.lnl_parent);
        txt_all_floor = (TextView) findViewById(R.id.txt_all_floor);
        te_all_type = (TextView) findViewById(R.id.te_all_type);
    }

    // 商城楼层
    private void sendAreaListRequest() {
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/mall/areashow/list";
        app.getRequestBuilder().sendAreaListRequest(0, replyAs("areaList"), url, app);
    }

    // 品类
    private void sendCategoryListRequest() {
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/mall/category/categoryList";
        // Reuses sendAreaListRequest with the category URL; only the "categoryList" tag from
        // replyAs makes handler parse the reply as categories.
        app.getRequestBuilder().sendAreaListRequest(0, replyAs("categoryList"), url, app);
    }
    // 商城列表
    private void sendStoreListRequest(int pageSize, int pageNo, String store_name, String category, String area_id) {
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/store/storeList";
        // Callers pass show_id as area_id, the floor filter; an empty string is the unfiltered
        // state that the first request uses.
        app.getRequestBuilder().sendStoreListRequest(0, replyAs("storeList"), url, pageSize, pageNo, store_name, category, area_id, app);
    }

    /** A handler that passes its reply on to handler as the reply to a request of this kind. */
    private Handler replyAs(final String type) {
        // A new Handler per request ties the kind to that request; it calls handler.handleMessage
        // directly rather than posting, so sendType is set and the reply parsed in one step.
        return new Handler() {
            public void handleMessage(Message msg) {
                sendType = type;
                handler.handleMessage(msg);
            }
        };
    }

    private void initActivity() {
        // The adapter is attached only when there are rows; with none, only the no-data view
        // shows, yet the listeners below are still set.
        if (mallList != null && mallList.size() > 0) {
            ListView actualListView = mall_listview.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(mallAdapter);
            mall_listview.setVisibility(View.VISIBLE);
            no.setVisibility(View.GONE);
        } else {
            mall_listview.setVisibility(View.GONE);
            no.setVisibility(View.VISIBLE);
        }
        // initActivity runs after every reply while refreshFlag is clear, and each run replaces
        // these listeners with new ones.
        mall_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // GetDataTask waits and then calls reDownloadData, which restarts from page 1 with
                // the current filters; the pull indicator stays up until refreshActivity calls
                // onRefreshComplete after the reply.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
        mall_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // 休眠50毫秒
                try {
                    // Pauses the main thread for 50 ms before checking whether another page may be
                    // loaded.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //判断是否还有数据
                if (downloadMoreFlag) {
                    // Cleared until the page's reply, so that the page is asked for once.
                    downloadMoreFlag = false;
                    // refreshFlag routes the reply to refreshActivity, which only notifies the
                    // adapter of the appended rows; pageNo already points at the next page because
                    // the previous reply advanced it.
                    refreshFlag = true;
                    sendStoreListRequest(pageSize, pageNo, store_name, category, show_id);
                }
            }
        });
        mall_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MallModel obj = (MallModel) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(MallListActivity.this, WebViewActivity.class);
                // Example: store id 42 and mall_id 7 give member_Url +
                // "/smartMall/store/storeInfo?id=42&mall_id=7".
                intent.putExtra("url", app.getSettingsModel().member_Url
                        + "/smartMall/store/storeInfo"
                        + "?id=" + obj.getStore_id() + "&mall_id=" + app.getSettingsModel().mall_id);
                intent.putExtra("store_name", obj.getStore_name());
                intent.putExtra("logo", obj.getLogo());
                intent.putExtra("activity", "MallListActivity");
                startActivityForResult(intent, 8);
            }
        });
    }

    private void refreshActivity() {
        if (mallList != null && mallList.size() > 0) {
            // Only a non-empty list ends the refresh here: onRefreshComplete runs and refreshFlag
            // is cleared, so after an empty result refreshFlag stays set and the next reply comes
            // here too.
            mallAdapter.notifyDataSetChanged();
            mall_listview.onRefreshComplete();
            refreshFlag = false;
            mall_listview.setVisibility(View.VISIBLE);
            no.setVisibility(View.GONE);
        } else {
            mall_listview.setVisibility(View.GONE);
            no.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click entry point for the title bar, the two filter bars and views inside list rows, chosen
     * by view id; other ids are ignored.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.all_floor:// 顶部半屏框楼层筛选
                // Tapping the floor bar while isShow1 is set closes the floor popup; otherwise any
                // open category popup is closed first, then the floor popup is opened.
                if(isShow1){
                    popupWindow.dismiss();
                    isShow1 = false;
                } else {
                    if(isShow2){
                        categorypopupWindow.dismiss();
                        isShow2 = false;
                    }
                    isShow1 = true;
                    // The floor list is fetched from the server only on the first open, because
                    // region counts opens (a failed fetch sets it back to 0). Later opens rebuild
                    // the popup from the areaList already held.
                    if (region == 0) {
                        // 发送楼层请求
                        sendAreaListRequest();
                        region++;
                    } else {
                        initFloorPop();
                    }
                    // The arrows switch at once, even when the popup itself waits for the server
                    // reply.
                    changeLeftImage();
                }
                break;
            case R.id.rl_all_type:// 顶部半屏框品类筛选
                if(isShow2){
                    categorypopupWindow.dismiss();
                    isShow2 = false;
                } else {
                    if(isShow1){
                        popupWindow.dismiss();
                        isShow1 = false;
                    }
                    // showCategoryListPop must run before initAreaPop because it inflates the list
                    // views that initAreaPop fills; each open makes new ones, so the adapters are
                    // set again on every open.
                    isShow2 = true;
                    // 弹出菜单屏
                    showCategoryListPop();
                    // Categories are fetched only once (again after a failed fetch), in the same
                    // way as the floor list. When the reply arrives, the handler calls initAreaPop.
                    if (cate == 0) {
                        // 品类列表请求
                        sendCategoryListRequest();
                        cate++;
                    } else {
                        initAreaPop();
                    }
                    changeRightImage();
                }
                break;
            case R.id.tel_tv:
                // tel_tv and category_coupon_text views are expected to carry their row's
                // MallModel as the view tag.
                MallModel obj = (MallModel) v.getTag();
                showDialogResult(obj.getTel());
                break;
            case R.id.category_coupon_text:
                MallModel couponObj = (MallModel) v.getTag();
                Intent couponIntent = new Intent(this, GetCouponDetailActivity.class);
                couponIntent.putExtra("code", couponObj.getCoupon_code());
                couponIntent.putExtra("channelCode", couponObj.getChannel_code());
                startActivity(couponIntent);
                break;
            case R.id.title_right_bt:
                Intent intent = new Intent(this, HuntActivity.class);
                startActivityForResult(intent, Resources.SEARCH_REQUESTCODE);
                break;
            default:
                break;
        }
    }

    private void showDialogResult(final String msg) {
        // setCancelable(false) means the dialog closes only through its two buttons; Cancel just
        // closes it, and Confirm passes the number to the dialer.
        new AlertDialog.Builder(this).setTitle(getString(R.string.txt_custom_service_tel)).setMessage(msg)
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in, which needs no
                        // call permission.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg));
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).show();
    }

    private void initFloorPop() {
        // Each call inflates a new view and a new PopupWindow and stores it in popupWindow, so
        // btnClick dismisses the latest one.
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_recomment_filter, null);
        ListView filter_listview = (ListView) view.findViewById(R.id.filter_listview);
        // areaposition is passed in so that the rebuilt list marks the floor chosen last time.
        MallTypeAdapter filterAdapter = new MallTypeAdapter(this, R.layout.mall_list_item, areaposition,areaList);
        filter_listview.setAdapter(filterAdapter);
        filter_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MalltypeModel obj = (MalltypeModel) parent.getItemAtPosition(position);
                areaposition = position;

                // The "-999" entry maps to an empty show_id, the same unfiltered value the first
                // request uses; any other entry filters by its area id.
                if (obj.getArea_id().equals("-999")) {
                    show_id = "";
                } else {
                    show_id = obj.getArea_id();
                }

                // The bar shows the chosen floor's name; reDownloadData then clears the rows and
                // asks for page 1 with the new show_id, and dismissing the popup resets the arrows
                // through its dismiss listener.
                txt_all_floor.setText(obj.getArea_name());
                // 重新下載数据
                reDownloadData();
                //将popu关闭
                popupWindow.dismiss();
            }
        });
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(view, Utils.getScreenWidth(this), Utils.getScreenHeight(this));
        // The popup starts at full screen size; on API 24 and later its height is cut to the space
        // below lnl_parent.
        popupWindow.setFocusable(true);
        // outside表示点击范围之外是否可用
        popupWindow.setOutsideTouchable(false);
        // 在API 24及以上修改popuwindow高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            lnl_parent.getGlobalVisibleRect(visibleFrame);
            // Example: a display 1920 pixels high with lnl_parent's visible bottom at 400 gives a
            // popup 1520 pixels high, ending at the bottom of the screen.
            int height = lnl_parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        // 显示位置
        popupWindow.showAsDropDown(lnl_parent, 0, 0);
        // The dismiss listener runs however the popup closes, such as by an item click or a back
        // press, and puts both filter arrows back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //将箭头还原
                closePopup();
            }
        });
    }

    private void showCategoryListPop() {
        // 设置显示内容
        if (categorypopupWindow != null && categorypopupWindow.isShowing()) {
            // An open category popup is closed before the field points at a new one, so the old
            // one does not stay showing.
            categorypopupWindow.dismiss();
        }
        // 弹出菜单项
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.popup_filter_layout, null);
        areaFirstListview = (ListView) view.findViewById(R.id.area_first_listview);
        areaSecondListview = (ListView) view.findViewById(R.id.area_second_listview);
        // The second-level list stays INVISIBLE, keeping its space, until a first-level entry with
        // children is picked.
        areaSecondListview.setVisibility(View.INVISIBLE);
        // 创建PopupWindow对象
        categorypopupWindow = new PopupWindow(view, Utils.getScreenWidth(this), Utils.getScreenHeight(this));
        categorypopupWindow.setFocusable(true);
        // outside表示点击范围之外是否可用
        categorypopupWindow.setOutsideTouchable(false);
        // 在API 24及以上修改popuwindow高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            lnl_parent.getGlobalVisibleRect(visibleFrame);
            int height = lnl_parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            categorypopupWindow.setHeight(height);
        }
        // 显示位置
        categorypopupWindow.showAsDropDown(lnl_parent, 0, 0);
        categorypopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //将箭头还原
                closePopup();
            }
        });
    }

    /**
     * 初始化品类筛选列表
     */
    private void initAreaPop() {
        // Precondition: categoryList holds at least one entry whose child list is not null; get(0)
        // on an empty list throws IndexOutOfBoundsException, and addAll of null throws
        // NullPointerException.
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this, categoryList);
        areaFirstListview.setAdapter(firstAdapter);
        // childList is a fresh list on each call, first filled with the first category's children;
        // updateSecondListView later refills this same list in place for secondAdapter.
        childList = new ArrayList<CategoryModel>();
        childList.addAll(categoryList.get(0).getChild());
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this, childList);
        areaSecondListview.setAdapter(secondAdapter);

        areaFirstListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                areaSecondListview.setVisibility(View.VISIBLE);
                // children may be null; updateSecondListView then leaves the second list empty,
                // and it is hidden below.
                List<CategoryModel> children = categoryList.get(position).getChild();
                updateSecondListView(children, secondAdapter);
                // 若当前没有二级列表，将二级列表隐藏
                if (children != null && children.size() > 0) {
                    areaSecondListview.setVisibility(View.VISIBLE);
                } else {
                    areaSecondListview.setVisibility(View.INVISIBLE);
                }
                // 获取当前选中的一级分类编号
                leftareaCode = categoryList.get(position).getId() + "";
                te_all_type.setText(categoryList.get(position).getName());
                // 设置当前选中项
                FirstClassAdapter adapter = (FirstClassAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                // 刷新布局
                adapter.notifyDataSetChanged();
                // 点击其他一级分类时将二级分类选中状态重新设定、刷新；没有二级分类时关闭弹窗
                if (children != null && children.size() != 0) {
                    // With children, the second-level selection goes back to 0 unless its index
                    // already equals this first-level index.
                    if (secondAdapter.getSelectedPosition() != position) {
                        secondAdapter.setSelectedPosition(0);
                        secondAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With no children, the popup closes and the bar keeps the first-level name;
                    // no store request is sent here.
                    categorypopupWindow.dismiss();
                    if (!leftareaCode.equals("-999999")) {

                        categoryList.get(position).getName();
                    }
                }
            }
        });
        areaSecondListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SecondClassAdapter secondClickAdapter = (SecondClassAdapter) parent.getAdapter();
                // 修改二级列表点击状态
                secondClickAdapter.setSelectedPosition(position);
                // 刷新界面
                secondClickAdapter.notifyDataSetChanged();
                refreshFlag = true;
                //发送请求
                int firstPosition = firstAdapter.getSelectedPosition();
                // The child is read from categoryList at the first-level position the first
                // adapter has marked, which is the entry whose children secondAdapter shows after
                // a first-level click.
                String secondId = categoryList.get(firstPosition).getChild().get(position).getId() + "";
                te_all_type.setText(categoryList.get(firstPosition).getChild().get(position).getName());
                // "-999" clears the category filter, "-9999" uses the first-level id (leftareaCode
                // "12" gives category "12"), and any other id is used as it is.
                if (secondId != null && secondId.equals("-999")) {
                    category = "";
                } else if (secondId != null && secondId.equals("-9999")) {
                    // 若选的是一级编号，则查询二级编号不为一级编号的情况
                    category = leftareaCode;
                } else {
                    category = secondId;
                }
                // reDownloadData sets refreshFlag again and restarts at page 1 with the new
                // category.
                reDownloadData();
                categorypopupWindow.dismiss();
            }
        });
    }

    /**
     * 更新二级listview内容
     *
     * @param children 二级list
     * @param adapter  二级列表的adapter
     */
    private void updateSecondListView(List<CategoryModel> children, SecondClassAdapter adapter) {
        // The list is cleared and refilled rather than replaced, so secondAdapter, built on
        // childList, sees the new entries when notified.
        childList.clear();
        if (children != null)
            childList.addAll(children);
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新下载数据
     */
    private void reDownloadData() {
        // 先删除数据
        mallList.clear();
        // Clearing and notifying first keeps old rows from showing beside the new results; with
        // pageNo back at 1, the handler's pageNo++ counts again from the start.
        mallAdapter.notifyDataSetChanged();
        //改变请求标志
        refreshFlag = true;
        //重置页码
        pageNo = 1;
        // 重新下载数据
        sendStoreListRequest(pageSize, pageNo, store_name, category, show_id);
    }

    /**
     * 向下滑动刷新
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<MallModel>> {

        @Override
        protected List<MallModel> doInBackground(Void... params) {
            // 模拟一个加载动画
            try {
                // The two-second pause runs off the main thread; an interrupt just ends it early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {

            }
            return mallList;
        }

        @Override
        protected void onPostExecute(List<MallModel> result) {
            // The list is emptied and the request sent on the main thread, where the adapter reads
            // the list.
            reDownloadData();
        }

    }

    /**
     * 关闭popwindow
     */
    private void closePopup() {
        // Resets both filters at once, whichever popup was closed.
        category_arrow_tv.setImageDrawable(getResources().getDrawable(R.drawable.icon_liebiao_shouqi));
        area_arrow_tv.setImageDrawable(getResources().getDrawable(R.drawable.icon_liebiao_shouqi));
        category_view.setVisibility(View.VISIBLE);
        area_view.setVisibility(View.VISIBLE);
    }

    /**
     * 改变楼层筛选图标
     */
    private void changeLeftImage() {
        // The floor arrow opens and its divider hides, while the category side is set to closed,
        // matching btnClick closing the category popup before it opens the floor one.
        area_arrow_tv.setImageDrawable(getResources().getDrawable(R.drawable.icon_liebiao_lakai));
        category_arrow_tv.setImageDrawable(getResources().getDrawable(R.drawable.icon_liebiao_shouqi));
        area_view.setVisibility(View.GONE);
        category_view.setVisibility(View.VISIBLE);
    }
    /**
     * 改变品类筛选图标
     */
    private void changeRightImage() {
        // Mirror of changeLeftImage for the category side.
        category_arrow_tv.setImageDrawable(getResources().getDrawable(R.drawable.icon_liebiao_lakai));
        area_arrow_tv.setImageDrawable(getResources().getDrawable(R.drawable.icon_liebiao_shouqi));
        category_view.setVisibility(View.GONE);
        area_view.setVisibility(View.VISIBLE);
    }
}
