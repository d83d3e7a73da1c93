/*
 * Builds the mall home screen: a looping banner carousel, a pull-to-refresh promotion list and a
 * grid of buttons that open other screens. When offline it shows promotions cached in SQLite. When
 * online, the calls run as a chain: the version-check reply triggers the banner request, and the
 * banner reply triggers the first promotion page request. Both promotion requests share one
 * Handler, and the sendType field tells that handler which reply it is parsing; this works because
 * the list request is sent only after the banner reply arrives. A successful login fetches member
 * info into the shared user model, and a new intent sends a registration request.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrirel.UIApplication;
import com.garrirel.adapter.HomepageCouponAdapter;
import com.garrirel.adapter.ViewPagerAdapter;
import com.garrirel.db.service.SQLiteService;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CouponItemModel;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.IListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.xym.softupdate.SoftUpdateManager;
import com.xym.softupdate.model.SoftUpdateItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomePageActivity extends BaseActivity {


    private Intent intent;
    private UIApplication app;
    private ViewPager advs_viewpage;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    private List<CouponItemModel> bannerList;
    private List<CouponItemModel> activityList;
    private LinearLayout ly_isperfect;
    /**
     * Page size used by both the banner request and the promotion list request.
     */
    private int pageSize = 4;
    /**
     * Next list page to request. It starts at 1, grows by one after each non-empty page, is reset
     * to 1 by pull-to-refresh and is set to 0 when a refresh returns an empty page.
     */
    private int pageNo = 1;

    /**
     * Index of the banner being shown. Manual swipes, the ScrollTask background thread and
     * myTaskHandler all read or write it.
     */
    private int advCurrentItem;

    /**
     * One indicator per banner, built by initDots; the selected dot is the disabled one.
     */
    private ImageView[] dots;
    private boolean downloadMoreFlag = false;
    /**
     * True from a pull-to-refresh until its list reply is handled. It makes the reply update the
     * existing adapter instead of building a new one.
     */
    private boolean refreshFlag = false;
    private IListView activity_listview;
    private HomepageCouponAdapter adapter;
    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Back-key presses seen by onKeyDown; it is never reset.
     */
    private int count;
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_homepage);
        app = (UIApplication) getApplication();

        initView();

        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.msg_is_network_available), Toast.LENGTH_SHORT).show();
            // Reads the promotions that the list handler saved with savePromotiomList on an
            // earlier online run.
            activityList = SQLiteService.getHomePromotionList("1");
            initActivity();
        } else {
            // Online, the version check is sent first, and its handler sends the banner request
            // whatever the reply was.
            appAndroidUpdate();

        }
    }

    /**
     * 获取服务器版本
     */
    private void appAndroidUpdate() {
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/version/loadUpToDateVersion";
        app.getRequestBuilder().sendAndroidUpdateRequest(0, myHandler, methodUrl, Utils.getVersion(HomePageActivity.this), app);
    }


    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // The parsed version string has to hold at least three '#'-separated parts: file
                // URL, force flag and message. For example "u#f#m" gives URL "u", force "f" and
                // message "m".
                String version = app.getParseResponce().parseappAndroidUpdateResponce(msg.getData().getByteArray("resp"));
                if (Utils.notBlank(version)) {
                    SoftUpdateItem suitem = new SoftUpdateItem();
                    suitem.setFileURL(version.split("#")[0]);
                    suitem.setForce(version.split("#")[1]);
                    suitem.setMsg(version.split("#")[2]);
                    SoftUpdateManager suManager = new SoftUpdateManager(HomePageActivity.this, suitem, "", receiveMsgHandler);
                    suManager.checkUpdate();
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
            }
            // Runs for every message, error included, so the home content still loads when the
            // version check fails.
            sendViewPagerRequest(pageNo, pageSize);
        }
    };
    /**
     * Receives the outcome from SoftUpdateManager. A what of -2 only logs, and any other value, -1
     * included, finishes the activity.
     */
    private Handler receiveMsgHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.what == -1) {
                finish();
                Log.e("+++++++++", "(((((((");


            } else if (msg.what == -2) {
                Log.e("+++++++++", "ddddddddddddddddddd");

            } else {
                Log.e("+++++++++", "22222222222222222222");
                finish();

            }


        }


    };


    private void initView() {
        advs_viewpage = (ViewPager) this.findViewById(R.id.advs_viewpage);
        views = new ArrayList<View>();

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        activity_listview = (IListView) findViewById(R.id.home_coupon_list);
        activityList = new ArrayList<>();
        ly_isperfect = (LinearLayout) findViewById(R.id.ly_isperfect);
        ly_isperfect.setVisibility(View.GONE);
        // Compares a fixed timestamp with the current time; when Utils.compare_date returns 1, the
        // eight grid buttons switch to the alternate drawables.
        int type = Utils.compare_date("2018-05-26 18:00:00", Utils.getCurrentDateTime());
        if (type == 1) {
            ImageView img1 = (ImageView) findViewById(R.id.img1);
            ImageView img2 = (ImageView) findViewById(R.id.img2);
            ImageView img3 = (ImageView) findViewById(R.id.img3);
            ImageView img4 = (ImageView) findViewById(R.id.img4);
            ImageView img5 = (ImageView) findViewById(R.id.img5);
            ImageView img6 = (ImageView) findViewById(R.id.img6);
            ImageView img7 = (ImageView) findViewById(R.id.img7);
            ImageView img8 = (ImageView) findViewById(R.id.img8);
            img1.setImageResource(R.drawable.aimg1);
            img2.setImageResource(R.drawable.aimg2);
            img3.setImageResource(R.drawable.aimg3);
            img4.setImageResource(R.drawable.aimg4);
            img5.setImageResource(R.drawable.aimg5);
            img6.setImageResource(R.drawable.aimg6);
            img7.setImageResource(R.drawable.aimg7);
            img8.setImageResource(R.drawable.aimg8);
        }
    }


    /**
     * Says which request the shared handler is waiting for: "ViewPager" for banners, "Coupon" for
     * the list.
     */
    private String sendType;

    /**
     * The banner and list requests call the same endpoint and differ only in their first code
     * argument.
     */
    private void sendViewPagerRequest(int pageno, int pagtsize) {
        sendType = "ViewPager";
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/promotion/promotionList";
        app.getRequestBuilder().sendPromotionListRequest(0, handler, methodUrl, "1001", "1", pageno, pagtsize, app);
    }

    private void sendPromotionListRequest(int pageno, int pagtsize) {
        sendType = "Coupon";
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/promotion/promotionList";
        app.getRequestBuilder().sendPromotionListRequest(0, handler, methodUrl, "1003", "1", pageno, pagtsize, app);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                if (sendType.equals("ViewPager")) {
                    bannerList = app.getParseResponce().HomePageBannerResponce(msg.getData().getByteArray("resp"));
                    // The list request is sent before the banners are built, so the list still
                    // loads when the banner reply is empty or null.
                    sendPromotionListRequest(pageNo, pageSize);
                    if (bannerList != null && bannerList.size() > 0) {
                        initViewPager();
                    }
                } else if (sendType.equals("Coupon")) {
                    List<CouponItemModel> list = app.getParseResponce().HomePageBannerResponce2(msg.getData().getByteArray("resp"));
                    // Every list page is stored, and this cache is what the offline path in
                    // onCreate reads.
                    SQLiteService.savePromotiomList(list);
                    if (list != null && list.size() > 0) {
                        // HttpMsg.totalPage is a static value. With pageNo 1 and totalPage 3,
                        // downloadMoreFlag becomes true and pageNo becomes 2.
                        if (pageNo < HttpMsg.totalPage) {
                            downloadMoreFlag = true;
                        } else {
                            downloadMoreFlag = false;
                        }
                        activityList.addAll(list);
                        pageNo++;
                    } else {
                        // An empty page during a refresh empties the shown list and sets pageNo to
                        // 0.
                        if (refreshFlag) {
                            activityList.clear();
                            pageNo = 0;
                        }
                    }

                }

            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
            }

            // This also runs after a banner reply or an error. Outside a refresh, initActivity
            // then rebuilds the adapter, so it runs once with the still-empty list and again when
            // the first page arrives.
            if (refreshFlag) {
                refreshActivity();
            } else {
                initActivity();
            }

        }
    };

    /**
     * Adds one square ImageView per banner, sized to the pager's current width. Images load
     * through Glide with a fallback drawable.
     */
    private void initViewPager() {
        for (int i = 0; i < bannerList.size(); i++) {
            final CouponItemModel banner = bannerList.get(i);
            int wid = advs_viewpage.getWidth();
            ViewGroup.LayoutParams mParams = new LinearLayout.LayoutParams(wid, wid);
            ImageView iv = new ImageView(HomePageActivity.this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = banner.getImage();
            Glide.with(HomePageActivity.this).load(url).error(R.drawable.bg_pic_youhui).into(iv);
            iv.setClickable(true);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (banner.getDes_type().equals("2")) {
                        if (banner.getDescription().contains("funcity://coupon/get/")) {
                            intent = new Intent(HomePageActivity.this, GetCouponDetailActivity.class);
                            String[] units = banner.getDescription().split("/");
                            intent.putExtra("code", units[units.length - 1]);
                            intent.putExtra("channelCode", units[units.length - 2]);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(HomePageActivity.this, WebViewActivity.class);
                        intent.putExtra("url", app.getSettingsModel().member_Url + "/smartMall/promotion/promotionInfo?orgType=1001&id=" + banner.getProm_id());
                        intent.putExtra("store_name", banner.getProm_name());
                        intent.putExtra("logo", "");
                        // onActivityResult has no branch for request code 8, so this screen's
                        // result is ignored.
                        startActivityForResult(intent, 8);
                    }
                }
            });
            views.add(iv);
        }

        vpAdapter = new ViewPagerAdapter(views);
        advs_viewpage.setAdapter(vpAdapter);
        advs_viewpage.setOnPageChangeListener(new myPageChangeListener(true));
        // advCurrentItem starts at 0, so the first build shows the first banner.
        advs_viewpage.setCurrentItem(advCurrentItem);
        initDots();
        setCurDot(advs_viewpage.getCurrentItem(), dots);
        // Every call to initViewPager creates a new executor. Each one adds another three-second
        // ticker that advances the same advCurrentItem; onDestroy shuts down the last one.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes three seconds after the build and then every three seconds.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);

    }

    private void initActivity() {
        // The adapter wraps the activityList object itself, so later addAll and clear calls show
        // up after notifyDataSetChanged. Each call also re-registers both listeners.
        adapter = new HomepageCouponAdapter(this, R.layout.item_homecoupon_listview, activityList);
        activity_listview.setAdapter(adapter);

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refreshing goes through GetDataTask, which waits and then re-requests page 1.
                new GetDataTask().execute();
            }
        });

        activity_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CouponItemModel promotion = (CouponItemModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(HomePageActivity.this, WebViewActivity.class);
                // List items open the promotion page with the list's org type, plus the item's
                // store name and logo.
                intent.putExtra("url", app.getSettingsModel().member_Url + "/smartMall/promotion/promotionInfo?orgType=1003&id=" + promotion.getProm_id());
                intent.putExtra("store_name", promotion.getStore_name());
                intent.putExtra("logo", promotion.getLogo());
                startActivityForResult(intent, 8);
            }
        });
    }

    private void refreshActivity() {
        // Stops the pull-to-refresh spinner and clears refreshFlag, so the next reply builds the
        // list normally again.
        adapter.notifyDataSetChanged();
        mPullRefreshScrollView.onRefreshComplete();
        refreshFlag = false;
    }

    /**
     * Picks the target screen by view id. btn2, btn7 and btn_right need a logged-in user; without
     * one they open login and stop.
     */
    public void btnClick(View view) {
        switch (view.getId()) {

            case R.id.btn1:
                intent = new Intent(HomePageActivity.this, MallListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn2:
                if (!app.getUserModel().isLoginStatus()) {
                    noLogin();
                    return;
                }
                intent = new Intent(HomePageActivity.this, SelfHelpIntegralActivity.class);
                // Request code 5 returns a scan result, which onActivityResult opens as a link or
                // passes on for points.
                startActivityForResult(intent, 5);
                break;
            case R.id.btn3:
                intent = new Intent(HomePageActivity.this, IntegralMallActivity.class);
                startActivity(intent);
                break;
            case R.id.btn4:
                intent = new Intent(HomePageActivity.this, CouponActivity.class);
                startActivity(intent);
                break;
            case R.id.btn5:
                intent = new Intent(HomePageActivity.this, MallActivityActivity.class);
                startActivity(intent);
                break;
            case R.id.btn6:
                intent = new Intent(HomePageActivity.this, OneKeyWifiActivity.class);
                startActivity(intent);
                break;
            case R.id.btn7:
                if (!app.getUserModel().isLoginStatus()) {
                    noLogin();
                    return;
                }
                intent = new Intent(HomePageActivity.this, MyCarActivity.class);
                startActivity(intent);
                break;
            case R.id.btn8:
                intent = new Intent(HomePageActivity.this, RepastActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_right:
                if (!app.getUserModel().isLoginStatus()) {
                    noLogin();
                    return;
                }
                intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.home_chek://CouponActivity 代金券
                Intent homeintent = new Intent(HomePageActivity.this, CouponActivity.class);
                startActivity(homeintent);
                break;
            case R.id.tv_chek:
                // Asks a broadcast receiver, through the "goto" extra, to show the member card
                // screen instead of starting it here.
                Intent intent = new Intent("beelade");
                intent.putExtra("goto", "MemberCardActivity");
                sendBroadcast(intent);
                break;
            case R.id.tv_close:
                ly_isperfect.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The login result comes back under Resources.LOGIN_REQUESTCODE, and a successful login
     * triggers sendMemberInfoRequest.
     */
    private void noLogin() {
        intent = new Intent(HomePageActivity.this, LoginActivity.class);
        startActivityForResult(intent, Resources.LOGIN_REQUESTCODE);
    }

    /**
     * Clears the old dots and inflates one per banner, tagging each with its index.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll_init_dots);
        ll.removeAllViews();
        ll.setVisibility(View.VISIBLE);
        LayoutInflater lif = LayoutInflater.from(this);
        dots = new ImageView[bannerList.size()];
        // 循环取得小点图片
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView dot_iv = (ImageView) lif.inflate(R.layout.item_banner_dot, null);
            dots[i] = dot_iv;
            dots[i].setTag(Integer.valueOf(i));
            ll.addView(dot_iv);
        }
    }

    /**
     * Marks the selection by enabled state: only the dot at position is disabled. position has to
     * be below dots.length.
     */
    private void setCurDot(int position, ImageView[] dots) {
        dots[position].setEnabled(false);// 选中状态
        for (int i = 0; i < dots.length; i++) {
            if (i != position)
                dots[i].setEnabled(true);//取消选中状态
        }
    }

    /**
     * With isAdv false, page changes are ignored; this class creates it only with true.
     */
    class myPageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean isAdv = true;

        public myPageChangeListener() {
        }

        public myPageChangeListener(boolean isAdv) {
            this.isAdv = isAdv;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (isAdv) {
                // Keeps advCurrentItem in step with manual swipes, so auto-scroll goes on from the
                // page the user picked.
                advCurrentItem = position;
                setCurDot(position, dots);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 only logs the scanned value.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            Log.e("@@@@@@@@@@@@@@@@@@@@@", scanResult);

        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            // A result that contains "http" opens with ACTION_VIEW in an outside app; any other
            // result goes to IntegralCaptureActivity as "scanResult".
            if (scanResult.contains("http")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(scanResult);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, IntegralCaptureActivity.class);
                intent.putExtra("scanResult", scanResult);
                startActivity(intent);
            }

        } else if (requestCode == Resources.LOGIN_REQUESTCODE && resultCode == RESULT_OK) {
            //登录成功
            sendMemberInfoRequest();
        }
    }


    /**
     * 获取用户相关信息
     */
    private void sendMemberInfoRequest() {
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/memberInfo";
        app.getRequestBuilder().sendMemberInfoRequest(0, infohandler, methodUrl, app.getUserModel().custom_id, app);
    }

    /**
     * Handles the member-info reply after login and passes a non-null parsed model to the
     * initActivity overload.
     */
    public Handler infohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                MemberInfoModel result = app.getParseResponce().MemberInfoResponce(msg.getData().getByteArray("resp"));
                if (result != null && !result.equals("")) {
                    initActivity(result);
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
            }
        }
    };

    /**
     * Copies the member's fields into the shared user model, marks the user logged in, then saves
     * both the user and the settings. custom_id is turned into a String by concatenation.
     */
    private void initActivity(MemberInfoModel result) {
        app.getUserModel().type_name = result.getType_name();
        app.getUserModel().member_name = result.getMember_name();
        app.getUserModel().balance = result.getBalance();
        app.getUserModel().custom_id = result.getCustom_id() + "";
        app.getUserModel().loginStatus = true;
        app.getUserService().saveUser();
        app.getSettingsService().saveSettings();
        // A flag of "1" shows the panel once and resets the flag to "0", so the panel stays hidden
        // until the flag is set to "1" again.
        if (HttpMsg.isperfect.equals("1")) {
            ly_isperfect.setVisibility(View.VISIBLE);
            HttpMsg.isperfect = "0";
        }
    }


    /**
     * Runs on an executor thread, so it only moves the index and posts to myTaskHandler, which
     * changes the pager on the main thread.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Locks on the pager object so ticks from several executors never update the index at
            // the same time.
            synchronized (advs_viewpage) {
                // Wraps around the banner count; with 3 banners, index 2 moves to 0.
                advCurrentItem = (advCurrentItem + 1) % bannerList.size();
                myTaskHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Made in a field initializer on the main thread, so setCurrentItem runs where views may be
     * changed.
     */
    private Handler myTaskHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            advs_viewpage.setCurrentItem(advCurrentItem);
        }
    };

    /**
     * Only waits two seconds in the background; its null result is not used.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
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
            // The list the adapter is showing and the paging fields are reset on the UI thread,
            // after the two-second delay.
            activityList.clear();
            adapter.notifyDataSetChanged();
            refreshFlag = true;
            pageNo = 1;
            sendPromotionListRequest(pageNo, pageSize);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any further ticks from the most recent executor.
        super.onDestroy();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The first back press shows a toast and the second finishes the activity, however far
        // apart they are. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            count++;
            if (count == 2) {
                finish();
            } else {
                Toast.makeText(this, R.string.msg_confirm_logout, Toast.LENGTH_LONG).show();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendGettokenRequest();
    }


    private void sendGettokenRequest() {
        // Sends the device's Android ID as the client code.
        String client_code = Utils.getAndroidId(HomePageActivity.this);
        String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
        app.getRequestBuilder().sendRegisterRequest(0, shandler, methodUrl, client_code);
    }

    private Handler shandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {

                // Passes the registration reply to the shared parser, and errors are dropped.
                app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));

            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
            }
        }
    };


}
