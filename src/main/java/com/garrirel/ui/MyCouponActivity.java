/*
 * Shows how many gift-exchange and discount coupons the user holds and opens each coupon list.
 * onCreate sends one count request with the loading view shown. The handler stops the loading view
 * and then either fills the two count labels or handles a login or token failure according to the
 * response code.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;

public class MyCouponActivity extends BaseActivity {

    private UIApplication app;

    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.store_manager_count)
    TextView storeManager;
    @BindView(R.id.my_gift_exchange_count)
    TextView myGiftExchange;
    @BindView(R.id.discount_count)
    TextView discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        // Binding has to follow setContentView and come before titleName is used, because the
        // annotated fields stay null until ButterKnife fills them.
        ButterKnife.bind(this);
        app = (UIApplication) getApplication();
        titleName.setText("我的卡券");
        //数据初始化
        mycoupons_count();
    }
    /**
     * 卡券计数
     */
    private void mycoupons_count(){
        LoadingView.startLoading(this, Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/counts";

        app.getRequestBuilder().sendticketCountRequest(0, handler, url,
                app);
    }
    /**
     * 卡券计数结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            {
                LoadingView.stopLoading();
                if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                    // The counts come back as one string joined by '#': the first part is the
                    // gift-exchange count and the second the discount count, so "3#5" shows 礼品兑换券
                    // (3) and 优惠券 (5).
                    String model = app.getParseResponce().mycouponsCountResponce(msg.getData().getByteArray("resp"));
                    if (HttpMsg.result) {

                        myGiftExchange.setText("礼品兑换券 ("+model.split("#")[0]+")");
                        discount.setText("优惠券 ("+model.split("#")[1]+")");

                    } else if (!HttpMsg.result && HttpMsg.result_code.equals("999")) {//未登录||token过期
                        // Code 999 logs the user out on the device: loginStatus is cleared, user
                        // and settings are saved, and the login screen replaces this one.
                        app.getUserModel().loginStatus = false;
                        app.getUserService().saveUser();
                        app.getSettingsService().saveSettings();
                        startActivity(new Intent(MyCouponActivity.this, LoginActivity.class));
                        finish();
                    } else if (!HttpMsg.result && HttpMsg.result_code.equals("1")) {//token过期
                        // Any failure code other than 999 and 1 leaves the labels unchanged and
                        // shows no message.
                        getToken();
                    }
                } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                    // 连接错误，其他信息
                    Toast.makeText(MyCouponActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * Reached through the layout's click handlers; an id with no case does nothing.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt:
                finish();
                break;
            case R.id.store_manager://门店优惠券
                // Store coupons do not open a screen here. A broadcast with the "beelade" action
                // and a goto extra naming MemberCardActivity is sent, and this screen closes.
                Intent intent = new Intent("beelade");
                intent.putExtra("goto", "MemberCardActivity");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.my_gift_exchange://礼品兑换券
                startActivity(new Intent(this,MyGiftExchangeActivity.class));
                break;
            case R.id.discount://优惠券
                startActivity(new Intent(this, MyDiscountCouponActivity.class));
                break;
        }
    }

}
