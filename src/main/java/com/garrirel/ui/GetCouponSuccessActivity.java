/*
 * Shows a claim-success screen whose picture depends on the "type" extra: "coupon" shows the
 * coupon image, and any other value or no extra shows the gift image. The close button finishes
 * the activity without a transition animation.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrirel.smartymall.R;

public class GetCouponSuccessActivity extends BaseActivity {
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_ID = "id";

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.img_bg)
    ImageView imgBg;
    @BindView(R.id.txt_success)
    TextView txtSuccess;
    @BindView(R.id.txt_share_btn)
    TextView txtShareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon_success);
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        String type;
        Intent intent = getIntent();
        // Without the extra the type defaults to "gift", which gives the gift image.
        if(intent.hasExtra(INTENT_TYPE)){
            type = intent.getStringExtra(INTENT_TYPE);
        } else {
            type = "gift";
        }
        // Calling equals on the literal also handles an extra that is present but null, which
        // falls to the gift image.
        if ("coupon".equals(type)) {
            imgBg.setImageResource(R.drawable.icon_get_coupon_success);
        } else {
            imgBg.setImageResource(R.drawable.icon_get_gift_success);
        }

    }

    /**
     * Both the close and share views are routed here; share falls to default and does nothing.
     */
    @OnClick({R.id.img_close, R.id.txt_share_btn})
    public void btnClick(View v){
        switch (v.getId()){
            case R.id.img_close:
                finish();
                break;
            default:
                break;
        }
    }
    //屏蔽掉切换动画
    @Override
    public void finish() {
        super.finish();
        // Has to come right after super.finish() to replace the exit animation.
        this.overridePendingTransition(0, 0);
    }
}
