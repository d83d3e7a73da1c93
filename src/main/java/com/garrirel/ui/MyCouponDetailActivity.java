/*
 * Shows one coupon's details along with a QR code and a barcode built from its coupon code.
 * onCreate chooses one of two requests from the launching intent. With a ticketId extra it queries
 * the coupon itself; otherwise it asks for immediate-use data by ticket number, and both requests
 * also send the couponCode and channelCode extras. Each request has its own handler, but both
 * parse the reply into the same model and call initActivity to fill the views. The title bar opens
 * a scanner, and its result goes either to a browser or to the points capture screen.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.model.MyMyCouponInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;
import com.garrirel.zxing.BitmapUtil;

public class MyCouponDetailActivity extends BaseActivity {
    private UIApplication app;
    private MyMyCouponInfoModel model;
    private String code;
    private String ticketId;
    private String ticketNo;
    private String channelCode;
    /**
     * Both bitmaps are built in initActivity. isQRCode is true while the QR code fills the large
     * image and the barcode fills the small one.
     */
    private Bitmap QRCodeBitmap = null;
    private Bitmap barCodeBitmap = null;
    private boolean isQRCode = true;

    @BindView(R.id.title_right_bt)
    RelativeLayout mTitleRightBt;
    @BindView(R.id.title_left_bt)
    RelativeLayout titleLeftBt;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.txt_shop_name)
    TextView txtShopName;
    @BindView(R.id.txt_type)
    TextView txtType;
    @BindView(R.id.txt_price)
    TextView txtPrice;
    @BindView(R.id.txt_desc)
    TextView txtDesc;
    @BindView(R.id.txt_time)
    TextView txtTime;
    @BindView(R.id.img_code_primary)
    ImageView imgCodePrimary;
    @BindView(R.id.img_code_small)
    ImageView imgCodeSmall;
    @BindView(R.id.title_right_btn)
    ImageView mTitleRightBtn;
    @BindView(R.id.wview_tips)
    WebView wviewTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_detail);
        app = (UIApplication) getApplication();
        ButterKnife.bind(this);
        titleName.setText("我的优惠券详情");
        code = getIntent().getStringExtra("couponCode");
        channelCode = getIntent().getStringExtra("channelCode");
        // hasExtra decides the route, so an intent carrying a ticketId is never looked up by
        // ticket number, even if it also has one.
        if (getIntent().hasExtra("ticketId")) {
            ticketId = getIntent().getStringExtra("ticketId");
            sendcoupon_mycouponRequest();
        }else { //查询立即消费信息
            ticketNo = getIntent().getStringExtra("ticketno");
            sendcoupon_mycouponNoByticketNoRequest();
        }
    }
    /**
     * 查询立即消费码信息
     */
    private void sendcoupon_mycouponNoByticketNoRequest(){
        LoadingView.startLoading(this, Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/useimmediately";
        // Replies go to handlerByNo, which treats them the same way handler treats coupon replies.
        app.getRequestBuilder().sendcoupon_mycouponByTicketNoRequest(0, handlerByNo, url,
                code,channelCode,ticketNo,app);
    }

    private void sendcoupon_mycouponRequest() {
        LoadingView.startLoading(this, Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/mycoupon";

        app.getRequestBuilder().sendcoupon_mycouponRequest(0, handler, url,
                code,channelCode,ticketId,app);
    }

    /**
     * A null model leaves the screen unfilled and shows no message; only a connection error
     * produces a toast.
     */
    private Handler handlerByNo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                model = app.getParseResponce().MyMyCouponInfoResponce(
                        msg.getData().getByteArray("resp"));

                if (model != null) {
                    initActivity();
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // 连接错误，其他信息
                Toast.makeText(
                        MyCouponDetailActivity.this,
                        getString(R.string.msg_communication_failed),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            {
                LoadingView.stopLoading();
                if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {

                    model = app.getParseResponce().MyMyCouponInfoResponce(
                            msg.getData().getByteArray("resp"));

                    if (model != null) {
                        initActivity();
                    }

                } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                    // 连接错误，其他信息
                    Toast.makeText(
                            MyCouponDetailActivity.this,
                            getString(R.string.msg_communication_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Needs a non-null model, and both handlers check for one before calling. Glide loads the logo
     * and falls back to the default coupon picture if loading fails.
     */
    private void initActivity() {
        Glide.with(this).load(model.getLogo()).error(R.drawable.bg_pic_youhui).into(imgLogo);

        txtShopName.setText(model.getStore_name());
        txtType.setText(model.getCoupon_name());
        // Category 1002 shows the denomination as a rate, so 8.5 shows 8.5折, and txtDesc keeps its
        // layout text. Any other category shows a yuan amount with a threshold, so denomination 20
        // and condition 100 show ￥ 20 and 消费满100元可使用.
        if (model.getCategory().equals("1002")) {//商家折扣
            txtPrice.setText(model.getDenomination() + "折");
        } else {
            txtPrice.setText("￥ " + model.getDenomination());
            txtDesc.setText("消费满" + model.getUse_condition() + "元可使用");
        }
        txtTime.setText(
                "可用有效期至 " + Utils
                        .timeStamp2DateWithoutTime(model.getEnd_time())
        );
        //条形码和二维码
        isQRCode = true;
        // Resetting isQRCode and building both bitmaps again puts the QR code back in the large
        // view every time the data loads.
        barCodeBitmap = BitmapUtil.createBarCode(model.getCoupon_code(),this);
        QRCodeBitmap = BitmapUtil.createQRCode(model.getCoupon_code());

        imgCodePrimary.setImageBitmap(QRCodeBitmap);
        imgCodeSmall.setImageBitmap(barCodeBitmap);

        WebSettings settings = wviewTips.getSettings();
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // The notice is an HTML string rendered as UTF-8 text/html with a null base URL.
        wviewTips.loadDataWithBaseURL(null, model.getNotice_to_operation(), "text/html",
                "utf-8", null);
    }


    /**
     * Bound to img_code_small; the title bar's back and scan buttons reach it through
     * android:onClick in the layout. The switch dispatches on the clicked view's id.
     */
    @OnClick(R.id.img_code_small)
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.title_right_bt:
                Intent intent = new Intent(MyCouponDetailActivity.this, CaptureActivity.class);
                startActivityForResult(intent,Resources.CAPTURE_ACTIVITY_TO);
                break;
            case R.id.img_code_small://切换二维码
                toggleCode();
                break;
        }
    }

    //扫描二维码跳转到对应界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan under the capture request code is handled. Scan text that
        // contains "http" anywhere is opened with the VIEW action; any other text goes to
        // IntegralCaptureActivity as the scanResult extra.
        if (requestCode == Resources.CAPTURE_ACTIVITY_TO&&resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            if(scanResult.contains("http")){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(scanResult);
                intent.setData(content_url);
                startActivity(intent);
            }else{
                Intent intent4 = new Intent(this, IntegralCaptureActivity.class);
                intent4.putExtra("scanResult", scanResult);
                startActivity(intent4);
            }
        }
    }

    /**
     * Swaps which code fills the large image and which the small one, then flips isQRCode. A
     * bitmap that is still null is built again from the coupon code before it is shown.
     */
    private  void toggleCode() {
        if (isQRCode) {
            if (barCodeBitmap == null){
                barCodeBitmap = BitmapUtil.createBarCode(model.getCoupon_code(),this);
            }
            imgCodePrimary.setImageBitmap(barCodeBitmap);
            imgCodeSmall.setImageBitmap(QRCodeBitmap);
            isQRCode = false;
        } else {
            if (QRCodeBitmap == null){
                QRCodeBitmap = BitmapUtil.createQRCode(model.getCoupon_code());
            }
            imgCodePrimary.setImageBitmap(QRCodeBitmap);
            imgCodeSmall.setImageBitmap(barCodeBitmap);
            isQRCode = true;
        }
    }

}
