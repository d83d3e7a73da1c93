/*
 * Shows the detail of one gift, identified by the couponCode and channelCode extras from the
 * launching intent, and lets the user exchange it. initView reads those extras and requests the
 * detail. The handler parses each reply by sendonType: a detail reply fills the views through
 * initActivity, and a successful exchange swaps the info area for the success panel. Returning
 * from MyGiftInfoActivity, or tapping go_exchange_btn, finishes with RESULT_OK, which
 * IntegralMallActivity takes as a signal to hide its own success panel.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.GiftInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;

public class IntegralMallInfoActivity extends BaseActivity {

    private UIApplication app;
    private String couponCode;
    private String channelCode;
    /**
     * Stays null until a detail reply parses. The exchange button does nothing while it is null.
     */
    private GiftInfoModel result;
    /**
     * Empty for a detail request, "giftExchange" for an exchange. The handler branches on it.
     */
    private String sendonType;
    private RelativeLayout gift_info;

    private TextView title_name;
    private LinearLayout gift_exchange_successfu;
    /**
     * Set from the exchange reply. Only its part before the first '#' is passed on.
     */
    private String ticketno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_integral_mallinfo);
        app = (UIApplication) getApplication();
        initView();
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("积分兑换");
        ((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
        RelativeLayout back = ((RelativeLayout) findViewById(R.id.title_left_bt));
        back.setVisibility(View.VISIBLE);
        //成功画面
        gift_exchange_successfu = (LinearLayout) findViewById(R.id.gift_exchange_successfu);
        // The screen starts with the detail area visible and the success panel hidden.
        gift_exchange_successfu.setVisibility(View.GONE);
        gift_info = (RelativeLayout) findViewById(R.id.gift_info);
        gift_info.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        couponCode = intent.getStringExtra("couponCode");
        channelCode = intent.getStringExtra("channelCode");
        // The request reads the couponCode and channelCode fields rather than its argument, so
        // both must be set before this call.
        sendorderInfoRequest(couponCode);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.go_exchange_btn:

                // RESULT_OK makes IntegralMallActivity hide its success panel.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_immediately_change_btn:

                if (!app.getUserModel().loginStatus) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, Resources.LOGIN_REQUESTCODE);
                } else {
                    //判断库存
                    // Nothing to exchange until the gift's detail has arrived.
                    if (result == null) {
                        return;
                    }
                    // Stock comes from the loaded detail. Zero shows a message instead of the
                    // dialog.
                    if (result.getStock() == 0) {
                        productMsgs("礼品已兑换完");
                    } else {
                        showdialog();
                    }
                }
                break;
            // Only meaningful after a successful exchange, which sets ticketno.
            case R.id.tv_mmediately_get:
                //立即领取.领取到我的礼品
                Intent intent = new Intent( this,MyGiftInfoActivity.class );
                //couponCode
                intent.putExtra( "couponCode",couponCode );
                //ticketno
                intent.putExtra( "ticketno",ticketno.split( "#" )[0] );
                //channelCode
                intent.putExtra( "channelCode",channelCode );
                startActivityForResult( intent,Resources.MY_GIFT_INFO_ACTIVITY );
                break;
            default:
                break;
        }
    }

    private void showdialog() {

        // The text uses the loaded detail. Confirming exchanges by the codes received in the
        // intent.
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您正在使用" + result.getPay_amount() + "积分兑换" + result.getCoupon_name() + "商品，您是否要兑换")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        sendgiftExchangeRequest(couponCode, channelCode);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
    }


    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Stops the overlay for both detail and exchange replies.
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT)
            {
                // Replies of this type are ignored.
                if (sendonType.equals("validExchange")) {

                } else if (sendonType.equals("giftExchange")) {
                    // Parsing also sets HttpMsg.result and result_msg, which are read next.
                    ticketno = app.getParseResponce().IntegralResponce(msg.getData().getByteArray("resp"));
                    if (!HttpMsg.result) {
                        productMsgs(HttpMsg.result_msg);

                    } else {
                        //兑换成功
                        gift_exchange_successfu.setVisibility(View.VISIBLE);
                        gift_info.setVisibility(View.GONE);
                        title_name.setText("兑换成功");
                    }
                } else {
                    // Views are filled only when parsing returns a model and HttpMsg.result is
                    // true. Otherwise the layout stays unfilled and no message is shown.
                    result = app.getParseResponce().GiftInfoResponce(msg.getData().getByteArray("resp"));
                    if (result != null && HttpMsg.result) {
                        initActivity();
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(IntegralMallInfoActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
            }

        }
    };


    /**
     * 查询礼品详情
     */
    private void sendorderInfoRequest(String goods_id) {
        LoadingView.startLoading(this, Resources.LOADING4);
        // An empty type routes the reply to the detail branch of the handler.
        sendonType = "";
        String methodUrl = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon";
        app.getRequestBuilder().sendGiftInfoRequest(0, handler, methodUrl, couponCode, channelCode, app);
    }

    /**
     * 兑换礼品
     */
    private void sendgiftExchangeRequest(String couponCode, String channelCode) {
        LoadingView.startLoading(this, Resources.LOADING4);
        sendonType = "giftExchange";
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/pick";
        app.getRequestBuilder().sendvalidExchangelRequest(0, handler, url, app.getUserModel().custom_id, couponCode, channelCode, app);

    }

    private void initActivity() {
        ImageView item_gift_image = (ImageView) findViewById(R.id.item_integral_image);
        Glide.with(IntegralMallInfoActivity.this)
                .load(result.getCoupon_cover())
                .error(R.drawable.icon_shop_logo_bg)
                .into(item_gift_image);
        /**礼品名**/
        TextView gift_name_txt = (TextView) findViewById(R.id.integral_name_txt);
        gift_name_txt.setText(result.getCoupon_name());
        /**兑换所需积分**/
        TextView pay_amount_txt = (TextView) findViewById(R.id.integral_price_text);
        pay_amount_txt.setText(result.getPay_amount() + "积分");
        /**市场价**/
        TextView market_price_txt = (TextView) findViewById(R.id.integral_time_txt);
        // The denomination must parse as a float. Float.parseFloat throws on null or non-numeric
        // text, which would stop this method before the views below are filled.
        market_price_txt.setText("市场价:" + Utils.DecimalFormat2((Float.parseFloat(result.getDenomination()))));

        /*库存*/
        TextView stock_tv = (TextView) findViewById(R.id.integral_total_qty_tv);
        stock_tv.setText("剩余：" + result.getStock());
        /*是否可以兑换按键*/
        TextView tv_immediately_change_btn = (TextView) findViewById(R.id.tv_immediately_change_btn);
        // Only the button color reflects stock. btnClick checks stock again on tap.
        if (result.getStock() == 0) {
            tv_immediately_change_btn.setBackgroundResource(R.drawable.circle_gray_color5);
        } else {
            tv_immediately_change_btn.setBackgroundResource(R.drawable.circle_pink_color);
        }

        /*礼品的介绍*/
        WebView webView = (WebView) findViewById(R.id.webview1);
        // JavaScript is enabled for the description HTML.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Utils.notBlank(result.getCoupon_desc())) {
            // Loaded only when the text is not blank, with an empty base URL and UTF-8 encoding.
            webView.loadDataWithBaseURL("", result.getCoupon_desc(), "text/html", "utf-8", null);
        }

        /*使用规则*/
        WebView webView2 = (WebView) findViewById(R.id.webview2);
        WebSettings settings2 = webView2.getSettings();
        // The usage rules view allows zoom and uses larger text.
        settings2.setSupportZoom(true);
        settings2.setTextSize(WebSettings.TextSize.LARGER);
        if (Utils.notBlank(result.getNotice_to_operation())) {
            webView2.loadDataWithBaseURL("", result.getNotice_to_operation(), "text/html", "utf-8", null);
        }

    }

    private void productMsgs(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.simpledialog_title)).setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从礼品领取返回
        if (requestCode == Resources.MY_GIFT_INFO_ACTIVITY) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
