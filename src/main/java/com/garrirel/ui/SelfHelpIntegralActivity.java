/*
 * Shows a titled screen whose title view ButterKnife binds, and closes when the title's left
 * button is clicked.
 */
package com.garrirel.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;

public class SelfHelpIntegralActivity extends FragmentActivity {
    @BindView(R.id.title_name) TextView mTitleName;
    private UIApplication app;
    private PopupWindow popupWindow;
    private Bitmap mQrCodeBitmap;
    private String qcode;
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_help_integral);
        // Must come after setContentView, since the binding looks up views in the window's layout.
        ButterKnife.bind(this);

        app = (UIApplication) getApplication();

        initView();
    }

    private void initView() {
        mTitleName.setText("自助二维码");

    }

    /**
     * Finishes on the title's left button; any other id does nothing.
     */
    @OnClick({})
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt: {
                finish();
                break;
            }

            default:
                break;
        }
    }

}
