/*
 * Shows a store detail screen. It sets the title bar, lets a finished swipe on the swipe-back
 * layout close the activity, and requests store information for the id passed in the intent. The
 * reply handler stops the loading view and hands the response bytes to the shared parser, or shows
 * a toast on error.
 */
package com.garrirel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;
import com.garrirel.view.SwipeBackLayout;

public class ShopInfoActivity extends BaseActivity {
    private UIApplication app;

    /**
     * The handler runs on the main thread and stops the loading view from sendorderInfoRequest
     * first, whatever the message type.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT){
                Bundle bd = msg.getData();
                //处理数据
                app.getParseResponce().loginResponce(bd.getByteArray("resp"));
            }else if(msg.what == HttpEngine.HTTP_RECEIVE_ERROR){
                Toast.makeText(ShopInfoActivity.this, R.string.msg_communication_failed , Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_detaile);
        app = (UIApplication) getApplication();

        SwipeBackLayout swipeBackLayoutTwo = (SwipeBackLayout) findViewById(R.id.swipe_layout_two);
        //传进来一个callback
        swipeBackLayoutTwo.setCallBack(new SwipeBackLayout.CallBack() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        initActivity();
    }

    private void initActivity(){
        ((TextView)findViewById(R.id.title_name)).setText("商户详情");
        ((RelativeLayout)findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
        ((RelativeLayout)findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
        // The store id is read from the extra named "gift_id"; when the extra is absent it is null
        // and is still passed to the request.
        String store_id = getIntent().getStringExtra("gift_id");

        sendorderInfoRequest(store_id);
    }

    /**
     * Only the left title button is handled here; clicks from other ids do nothing.
     */
    public void btnClick(View v){
        switch (v.getId()){
            case R.id.title_left_bt:
                finish();
                break;

        }
    }
    /**
     * 发送商户详情请求
     */
    private void sendorderInfoRequest(String store_id){
        LoadingView.startLoading(this,Resources.LOADING4);
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/store/storeInfo";
        // The reply arrives at handler, which stops the loading view started above.
        app.getRequestBuilder().sendMemberInfoRequest(0, handler, methodUrl, store_id, app);
    }
}
