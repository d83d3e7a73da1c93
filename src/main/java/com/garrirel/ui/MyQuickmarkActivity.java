/*
 * Shows a code from the intent extra "code" as text and as a QR bitmap, and lets two radio buttons
 * switch between that QR panel and a SelfHelpIntegralFragment. ButterKnife fills the @BindView
 * fields after setContentView, and btnClick toggles which of the two containers is visible. The
 * fragment is built on first selection; after that it is only told through setUserVisibleHint
 * whether it is showing.
 */
package com.garrirel.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrirel.smartymall.R;
import com.garrirel.zxing.BitmapUtil;

public class MyQuickmarkActivity extends BaseActivity {
    private ImageView img_quickmark;

    private SelfHelpIntegralFragment mSelfHelpIntegralFragment;
    @BindView(R.id.btn_self_help_qr)
    RadioButton mBtnSelfHelpQr;
    @BindView(R.id.btn_vip_qr)
    RadioButton mBtnVipQr;
    @BindView(R.id.layout_fragment)
    FrameLayout mLayoutFragment;
    @BindView(R.id.layout_my_quickark)
    LinearLayout mLayoutMyQuickark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_quickark);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);
        initActivity();

    }

    private void initActivity() {
        img_quickmark = (ImageView) findViewById(R.id.img_quickmark);
        String code = getIntent().getStringExtra("code");
        TextView tv_code = (TextView)findViewById(R.id.tv_code);
        // A missing extra makes code null, which shows as "NO:null" and is passed on to the QR
        // builder.
        tv_code.setText("NO:"+code);
        create2QR(code);
    }

    //生成二维码
    public void create2QR(String input) {

        Bitmap bitmap = BitmapUtil.createQRCode(input);
        // With no bitmap, the image view keeps whatever the layout gave it.
        if (bitmap != null) {

            img_quickmark.setImageBitmap(bitmap);

        }
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.location_back:
                finish();
                break;
            case R.id.btn_vip_qr:
                mLayoutMyQuickark.setVisibility(View.VISIBLE);
                mLayoutFragment.setVisibility(View.GONE);
                // The fragment stays attached while its container is gone; only its visibility
                // hint changes.
                if (mSelfHelpIntegralFragment != null)
                mSelfHelpIntegralFragment.setUserVisibleHint(false);
                break;
            case R.id.btn_self_help_qr:
                mLayoutMyQuickark.setVisibility(View.GONE);
                mLayoutFragment.setVisibility(View.VISIBLE);
                // Created once and placed into layout_fragment with replace; later selections
                // reuse the same instance.
                if (mSelfHelpIntegralFragment == null) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    mSelfHelpIntegralFragment = new SelfHelpIntegralFragment();
                    transaction.replace(R.id.layout_fragment, mSelfHelpIntegralFragment);
                    transaction.commit();
                } else {
                    mSelfHelpIntegralFragment.setUserVisibleHint(true);
                }
                break;
        }
    }
}
