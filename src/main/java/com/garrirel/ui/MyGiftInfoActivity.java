/*
 * Shows one exchanged gift: its cover, name, ticket number, first merchant, expiry date and usage
 * notes. The ticket number is also drawn as a QR code and a barcode, which a tap swaps. onCreate
 * reads the coupon code, channel code and ticket number extras and sends one detail request.
 * handler stores the parsed GiftInfoModel in result, and initActivity fills the views from it.
 * btnClick also reads result to open IntegralMallInfoActivity, so that button does nothing until
 * the reply has arrived.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.garrirel.zxing.BitmapUtil;

public class MyGiftInfoActivity extends BaseActivity {

    private Bitmap QRCodeBitmap = null;
    private Bitmap barCodeBitmap = null;
    /**
     * True means the large image shows the QR code and the small one the barcode; false means the
     * two are swapped.
     */
    private boolean isQRCode = true;
    private UIApplication app;
    private ImageView iv_qr_image;
    private ImageView imgCodeSmall;


    private String mCouponCode;
    private String mChannelCode;
    private String ticketno;


    private GiftInfoModel result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gift_info);

        app = (UIApplication) getApplication();
        initView();
        // Looked up before the request is sent, since create2QR and toggleCode draw into these
        // views.
        iv_qr_image = (ImageView) findViewById(R.id.gift_code_iv);
        imgCodeSmall = (ImageView) findViewById(R.id.img_code_small);
        Intent intent = getIntent();

        // These keys match the extras MyGiftExchangeActivity puts when a gift is tapped.
        mCouponCode = intent.getStringExtra("couponCode");
        mChannelCode = intent.getStringExtra("channelCode");
        ticketno = intent.getStringExtra("ticketno");

        sendorderInfoRequest(mCouponCode,mChannelCode);
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("礼品券详情");
        ((RelativeLayout) findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);

    }

    /**
     * Shows the loading overlay and asks for the gift's details by coupon and channel code; the
     * reply goes to handler.
     */
    private void sendorderInfoRequest(String couponcode , String channelcode) {

        LoadingView.startLoading(this, Resources.LOADING4);
        String methodUrl = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon";
        app.getRequestBuilder().sendGiftInfoRequest(0, handler, methodUrl, couponcode,channelcode, app);
    }

    /**
     * The overlay stops on every reply. The views are filled only when parsing gave a model and
     * HttpMsg.result is true. Otherwise they keep their layout defaults, and a message appears
     * only when the request itself failed.
     */
    public Handler handler = new Handler() {
        // 创建Handler实例
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();

            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // Kept in a field as well, because btnClick reads it later.
                result = MyGiftInfoActivity.this.app
                            .getParseResponce()
                            .GiftInfoResponce(msg.getData().getByteArray("resp"));

                if (result != null && HttpMsg.result) {
                    initActivity();
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(
                        MyGiftInfoActivity.this, R.string.msg_communication_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    };
    private void initActivity() {

        ImageView item_gift_image = (ImageView) findViewById(R.id.item_gift_image);
        // Glide loads the cover asynchronously and shows icon_shop_logo_bg if the load fails.
        Glide.with(MyGiftInfoActivity.this).load(result.getCoupon_cover()).error(R.drawable.icon_shop_logo_bg).into(item_gift_image);

        TextView gift_name_txt = (TextView) findViewById(R.id.gift_name_txt);
        gift_name_txt.setText(result.getCoupon_name());

        TextView ticketNoText = (TextView) findViewById(R.id.ticketno);
        // The ticket number comes from the intent, not from the reply.
        ticketNoText.setText(ticketno);

        TextView txt_shop_name = (TextView) findViewById(R.id.txt_shop_name);
        // Only the first merchant is shown, when there is one.
        if (result.getList().size() > 0) {
            txt_shop_name.setText(result.getList().get(0).getMerchant_name());
        }

        TextView end_time = (TextView) findViewById(R.id.end_time);
        // getEndTime() is turned into a string by concatenation before it is formatted as a date
        // without a time.
        end_time.setText("领取礼品有效期至" + Utils.timeStamp2DateWithoutTime(""+result.getEndTime()));

        // No codes are drawn for a blank ticket number, so both images stay empty.
        if (Utils.notBlank(ticketno)) {
            create2QR(ticketno);
        }

        WebView webView = (WebView) findViewById(R.id.gift_webview2);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // The notes are HTML from the reply, loaded with no base URL, so relative links and images
        // in them have nothing to resolve against.
        webView.loadDataWithBaseURL(null, result.getNotice_to_operation(), "text/html", "utf-8", null);
    }

    /**
     * Builds both images from the same text and shows them only when both were made: the QR code
     * large and the barcode small, which matches isQRCode = true.
     */
    public void create2QR(String gigft) {
        isQRCode = true;
        barCodeBitmap = BitmapUtil.createBarCode(gigft,this);
        QRCodeBitmap = BitmapUtil.createQRCode(gigft);
        if (barCodeBitmap != null && QRCodeBitmap != null) {
            iv_qr_image.setImageBitmap(QRCodeBitmap);
            imgCodeSmall.setImageBitmap(barCodeBitmap);
        }
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.img_code_small:
                toggleCode();
                break;
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.integral_info://礼遇权益
                // Nothing to open until the details have arrived.
                if (result == null) {
                    return;
                }
                Intent intent = new Intent(MyGiftInfoActivity.this, IntegralMallInfoActivity.class);
                // The coupon code comes from the reply, while the channel code is the one this
                // screen was opened with.
                intent.putExtra("couponCode",result.getCoupon_code());
                intent.putExtra("channelCode",mChannelCode);
                startActivityForResult(intent, Resources.INTEGRAL_MALL_INFO_ACTIVITY);
                break;
            default:
                break;
        }

    }

    /**
     * Swaps the two images between the large and the small view and flips isQRCode. A bitmap not
     * made yet is built from ticketno first. Example: after create2QR, one tap puts the barcode
     * large and the QR code small, and a second tap puts them back.
     */
    private void toggleCode() {
        if (isQRCode) {
            if (barCodeBitmap == null) {
                barCodeBitmap = BitmapUtil.createBarCode(this.ticketno,this);
            }
            iv_qr_image.setImageBitmap(barCodeBitmap);
            imgCodeSmall.setImageBitmap(QRCodeBitmap);
            isQRCode = false;
        } else {
            if (QRCodeBitmap == null) {
                QRCodeBitmap = BitmapUtil.createQRCode(this.ticketno);
            }
            iv_qr_image.setImageBitmap(QRCodeBitmap);
            imgCodeSmall.setImageBitmap(barCodeBitmap);
            isQRCode = true;
        }
    }

}
