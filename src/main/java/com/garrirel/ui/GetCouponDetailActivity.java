/*
 * Shows one coupon or gift fetched from the server and lets a logged-in user pick it. onCreate
 * reads the coupon and channel codes from the launching intent and requests the detail. A single
 * handler parses each reply according to sendType, which each request method sets just before
 * sending. A parsed detail fills the views through initActivity. A successful pick stores the
 * ticket number and share link, opens the success layer and briefly blocks further picks through
 * GetCouponActivity's shared flag and timer.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CouponDetailModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;

import java.util.List;

/**
 * 优惠券、礼品详情
 */
public class GetCouponDetailActivity extends BaseActivity {

    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.img_pic)
    ImageView imgPic;
    @BindView(R.id.diver)
    View diver;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_desc)
    TextView txtDesc;
    @BindView(R.id.txt_time)
    TextView txtTime;
    @BindView(R.id.img_shop_pic)
    ImageView imgShopPic;
    @BindView(R.id.diver_shop)
    View diverShop;
    @BindView(R.id.txt_shop_title)
    TextView txtShopTitle;
    @BindView(R.id.img_location)
    ImageView imgLocation;
    @BindView(R.id.txt_shop_location)
    TextView txtShopLocation;
    @BindView(R.id.txt_more)
    TextView txtMore;
    @BindView(R.id.txt_get_btn)
    TextView txtGetBtn;
    @BindView(R.id.tv_service_regulations)
    WebView tvServiceRegulations;
    @BindView(R.id.img_bg)
    ImageView imgBg;
    @BindView(R.id.txt_share_btn)
    TextView txtShareBtn;
    @BindView(R.id.layout_get_coupon_success)
    LinearLayout layoutGetCouponSuccess;
    private UIApplication app;
    private CouponDetailModel model;
    /**
     * The coupon code and channel code both come from the intent extras and are sent with both the
     * detail request and the pick request.
     */
    private String code;
    private String channelCode;
    /**
     * Set only by a successful pick, so ticketNo and share_url stay null until then.
     */
    private String ticketNo;
    private String share_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon_detail);
        ButterKnife.bind(this);
        titleName.setText("优惠券详情");
        app = (UIApplication) getApplication();
        // The success layer starts hidden and is shown only after a pick succeeds.
        layoutGetCouponSuccess.setVisibility(View.GONE);
        code = getIntent().getStringExtra("code");
        channelCode = getIntent().getStringExtra("channelCode");
        // Requests the detail at once; the views keep their layout defaults until the reply is
        // parsed.
        couponInfo(code, channelCode);
    }

    private void couponInfo(String couponCode, String channelCode) {
        LoadingView.startLoading(this, Resources.LOADING4);
        // sendType must be set before sending, because the handler uses it to choose the parser
        // for the reply.
        sendType = "coupon";
        String url = app.getSettingsModel().service_Url
                + "/cep/appapi/merchant/coupon";
        app.getRequestBuilder().sendmerchantCouponRequest(0, handler,
                url, couponCode,channelCode,app);
    }

    /**
     * Records which request is outstanding, "coupon" or "coupon_pick"; each request overwrites it,
     * so the handler treats any reply as the answer to the latest request.
     */
    private String sendType;

    /**
     * Built without a looper argument, so it is tied to the thread that constructs the activity,
     * the main thread, and can update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, success or error, ends the loading view that the request methods
            // started.
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                if (sendType.equals("coupon")) {
                    model = app.getParseResponce().CouponDetailResponce(
                            msg.getData().getByteArray("resp"));
                    // A null parse result leaves model null and the screen unfilled, which keeps
                    // the get button inert.
                    if (model != null) {
                        initActivity();
                    }
                } else if (sendType.equals("coupon_pick")) {
                    String rspMsg = app.getParseResponce().
                            couponpickResponce(msg.getData().getByteArray("resp"));
                    if (HttpMsg.result) {
                        // The pick reply holds the ticket number and the share link separated by
                        // "#"; for example, "A#B" gives ticketNo "A" and share_url "B".
                        ticketNo = rspMsg.split("#")[0];
                        share_url = rspMsg.split("#")[1];
                        // An allowShare value of "0" hides the share button in the success layer.
                        if (model.getAllowShare().equals("0")) {
                            txtShareBtn.setVisibility(View.GONE);
                        }
                        // Clears the shared flag that btnClick checks and schedules
                        // GetCouponActivity.MyTimerTask to run 10000 ms later; until then, tapping
                        // get only shows the "too frequent" toast.
                        GetCouponActivity.canGetCoupon = false;
                        GetCouponActivity.timer.schedule(new GetCouponActivity.MyTimerTask(), 10000);
                        layoutGetCouponSuccess.setVisibility(View.VISIBLE);
                        // Category "1004" marks a gift, as in initActivity and the use button, so
                        // it gets the gift success picture.
                        if (model.getCategory().equals("1004")) {
                            imgBg.setImageResource(R.drawable.icon_get_gift_success);
                        } else {
                            imgBg.setImageResource(R.drawable.icon_get_coupon_success);
                        }
                    } else {
                        // On failure, only result code "998" shows the server message in a dialog;
                        // "1" and every other code show nothing.
                        if (!HttpMsg.result_code.equals("1")) {
                            if (HttpMsg.result_code.equals("998")) {
                                productMsgs(HttpMsg.result_msg);
                            }
                        }
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // A network error only shows a toast; model and sendType keep their values.
                Toast.makeText(GetCouponDetailActivity.this,
                        getString(R.string.msg_communication_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fills the views from model, which must be non-null when this runs.
     */
    private void initActivity() {
        Glide.with(this).load(model.getCoupon_cover()).error(R.drawable.bg_pic_youhui).into(imgPic);
        // The headline depends on the category: for "1002" a denomination of 8 reads "8折", for
        // "1004" the coupon description is shown in the title colour, and otherwise a denomination
        // of 20 reads "￥20".
        if (model.getCategory().equals("1002")) {
            txtTitle.setText(model.getDenomination() + "折");
        } else if (model.getCategory().equals("1004")) {
            txtTitle.setText(model.getCoupon_desc());
            txtTitle.setTextColor(getResources().getColor(R.color.normal_title_bg));
        } else {
            txtTitle.setText("￥" + model.getDenomination());
        }
        txtDesc.setText(model.getCoupon_name());
        // The start and end timestamps are formatted as dates without time of day and joined into
        // one validity range.
        txtTime.setText("使用有效期：" + Utils.timeStamp2DateWithoutTime(model.getStartTime()) + " 至 " +
                Utils.timeStamp2DateWithoutTime(model.getEndTime()));
        WebSettings settings = tvServiceRegulations.getSettings();
        settings.setSupportZoom(true); // 设置可以支持缩放
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // The usage notice is server HTML, loaded as UTF-8 text/html with a null base URL.
        tvServiceRegulations.loadDataWithBaseURL(null, model.getNotice_to_operation(), "text/html", "utf-8", null);
        List<CouponDetailModel.ListBean> list = model.getList();
        // Only the first merchant in the list is shown; a null or empty list leaves the shop views
        // at their defaults.
        if (list != null && list.size() > 0) {
            Glide.with(this).load(list.get(0).getLogo()).error(R.drawable.bg_pic_youhui).into(imgShopPic);
            txtShopTitle.setText(list.get(0).getMerchant_name());
            txtShopLocation.setText(list.get(0).getAddress());
        }
        // The "more" link appears only when size exceeds 1; for example, size 3 shows it and size
        // 1 hides it.
        if (model.getSize()<=1){
            txtMore.setVisibility(View.GONE);
        }else{
            txtMore.setVisibility(View.VISIBLE);
        }
        // A stock of 0 greys out the get button, relabels it and makes it unclickable, so no pick
        // request can start from it.
        if (model.getStock() == 0) {
            txtGetBtn.setText("已领完");
            txtGetBtn.setBackgroundColor(getResources().getColor(R.color.gray9));
            txtGetBtn.setClickable(false);
        }
    }

    @OnClick({R.id.txt_get_btn, R.id.img_close})
    public void btnClick(View view) {
        // Dispatches on the clicked view's id; an id with no case falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.img_close:
                layoutGetCouponSuccess.setVisibility(View.GONE);
                break;
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.txt_get_btn:
                // Nothing happens until the coupon's detail has arrived.
                if (model == null) {
                    return;
                }
                // A logged-out user is sent to the login screen instead of picking.
                if (!app.getUserModel().loginStatus) {
                    noLogin();
                } else {
                    // canGetCoupon is shared with GetCouponActivity and is cleared for a while
                    // after each successful pick.
                    if (GetCouponActivity.canGetCoupon) {
                        coupon_pick();
                    } else {
                        Toast.makeText(this, "领取过于频繁，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.mall_rl:
                if (model == null) {
                    return;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens the first merchant's store page in a web view and passes its name and
                // logo, with request code 8.
                intent.putExtra("url", app.getSettingsModel().member_Url
                        + "/smartMall/store/storeInfo?id=" + model.getList().get(0).getStore_id());
                intent.putExtra("store_name", model.getList().get(0).getMerchant_name());
                intent.putExtra("logo", model.getList().get(0).getLogo());
                intent.putExtra("activity", "MallListActivity");
                startActivityForResult(intent, 8);
                break;
            case R.id.txt_share_btn:
                showShare();
                break;
            case R.id.txt_use_btn:
                Intent intent1;
                // A gift (category "1004") opens the gift screen and any other coupon opens the
                // coupon screen, each given both codes and the ticket number from the pick.
                if (model.getCategory().equals("1004")) {
                    intent1 = new Intent(this, MyGiftInfoActivity.class);
                }else{
                    intent1 = new Intent(this, MyCouponDetailActivity.class);
                }
                intent1.putExtra("couponCode", code);
                intent1.putExtra("channelCode", channelCode);
                intent1.putExtra("ticketno", ticketNo);
                startActivity(intent1);
                break;
            case R.id.txt_more:
                // Opens the list of stores for this coupon, identified by coupon_id.
                if (model != null) {
                    Intent intentDetail = new Intent(GetCouponDetailActivity.this, CheckStoreListActivity.class);
                    intentDetail.putExtra("coupon_id", model.getCoupon_id());
                    startActivity(intentDetail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets sendType before sending so the handler uses the pick parser; the channel code is passed
     * before the coupon code, the reverse of the detail request.
     */
    private void coupon_pick() {
        LoadingView.startLoading(this, Resources.LOADING4);
        sendType = "coupon_pick";
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/pick";
        app.getRequestBuilder().sendcouponPickRequest(0, handler,
                url, channelCode, code, app);
    }

    /**
     * Shows a server message in a dialog that closes only through its confirm button, which does
     * nothing else.
     */
    private void productMsgs(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.simpledialog_title))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Opens the login screen for a result under Resources.LOGIN_REQUESTCODE.
     */
    private void noLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, Resources.LOGIN_REQUESTCODE);
    }

    /**
     * Closes the success layer, then builds a one-key share whose title, text and image come from
     * model and whose links all use share_url from the last successful pick.
     */
    private void showShare() {
        layoutGetCouponSuccess.setVisibility(View.GONE);
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // titleUrl是标题的网络链接
        oks.setTitleUrl(share_url);
        // text是分享文本
        // imagePath是图片的本地路径
        if (Utils.notBlank(model.getCoupon_cover())) {
            // A non-blank cover URL is shared as a network image; otherwise a fixed local file
            // path is shared, with the same title and text.
            oks.setImageUrl(model.getCoupon_cover());
            oks.setTitle(getString(R.string.app_name) + "-" + model.getShare_title());
            oks.setText(model.getShare_desc());
        } else {
            oks.setImagePath("/sdcard/appcimen.png");
            oks.setTitle(getString(R.string.app_name) + "-" + model.getShare_title());
            oks.setText(model.getShare_desc());
        }
        oks.setUrl(share_url);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(share_url);
        // Presents the share choices as a dialog.
        oks.setDialogMode();
        // 启动分享GUI
        oks.show(this);
    }
}
