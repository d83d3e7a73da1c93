/*
 * Requests a code from the server, draws it as a QR image and polls the order status for that code
 * until a result arrives. On view creation it checks the account; a passing check requests the
 * code. That reply draws the image, stores the code in qcode and starts a repeating status poll on
 * mHandler. A poll reply that parses to a model opens the success popup and stops the loop, while
 * a refused account opens a tips popup instead. Both popups share the popupWindow field and finish
 * the activity from their button, and the loop also stops when the fragment is hidden or
 * destroyed.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.SelfHelpIntegralScanResultModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;
import com.garrirel.zxing.BitmapUtil;

public class SelfHelpIntegralFragment extends Fragment {
    private UIApplication app;
    private Activity mActivity;
    private String TAG = "SelfHelpIntegralFragment";
    @BindView(R.id.layout_root)
    LinearLayout mLayoutRoot;
    @BindView(R.id.img_qr_code)
    ImageView mImgQrCode;
    /**
     * Holds the most recently drawn bitmap; each setQrCode call replaces it.
     */
    private Bitmap mQrCodeBitmap;
    /**
     * Holds the code last received from loadCode. requestResult sends nothing while it is null or
     * blank, so timer ticks before the code arrives are no-ops that still reschedule.
     */
    private String qcode;
    private Handler mHandler;
    private Runnable mRunnable;
    private PopupWindow popupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_help_integral, container, false);
        app = (UIApplication) getActivity().getApplication();
        mActivity = getActivity();
        ButterKnife.bind(this, view);
        //判断账户等级
        requestJudgeAccount();
        // mHandler and mRunnable exist only after onCreateView, which is why setUserVisibleHint
        // and onDestroy check both for null.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                //循环查询支付状态
                requestResult();
                // The runnable reposts itself, so once started it fires every 5000 ms until
                // removeCallbacks is called; a poll request goes out on each tick whether or not
                // the previous reply has arrived.
                mHandler.postDelayed(this, 5000);
            }
        };
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the fragment restarts polling 5 s later, and hiding it removes the pending run.
        // Before onCreateView both fields are null, so the call only records the hint.
        if (isVisibleToUser) {
            if (mHandler != null && mRunnable != null) {
                // A pending run is removed first, so that one loop runs.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000);
            }
        } else {
            if (mHandler != null && mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        }
    }

    private void setQrCode(String qrCode) {
        // BitmapUtil.createQRCode turns the code string into the image that the user's screen
        // shows.
        mQrCodeBitmap = BitmapUtil.createQRCode(qrCode);
        mImgQrCode.setImageBitmap(mQrCodeBitmap);
    }

    public void requestJudgeAccount() {
        // The loading view started here is stopped in handlerJudgeAccount for both success and
        // error replies.
        LoadingView.startLoading(mActivity, Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/account/judgeAccount";
        app.getRequestBuilder().sendJudgeAccountRequest(0, handlerJudgeAccount, url, app);
    }

    public void requestQrCode() {
        LoadingView.startLoading(mActivity, Resources.LOADING4);
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/account/loadCode";
        // The reply goes to handlerQrCode, which stops this loading view.
        app.getRequestBuilder().sendLoadCodeRequest(0, handlerQrCode, url, app);
    }

    public void requestResult() {
        // Polling is skipped until handlerQrCode has stored a non-blank code.
        if (Utils.notBlank(qcode)) {
            String url = app.getSettingsModel().service_Url + "/smartMall/appapi/account/orderResposeStatus";
            // Status replies go to handlerResult. No loading view is started for polls, though
            // handlerResult still calls stopLoading.
            app.getRequestBuilder().sendOrderResposeStatusRequest(0, handlerResult, url, qcode, app);
        }
    }

    private Handler handlerJudgeAccount = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                Bundle bd = msg.getData();
                //处理数据
                String[] result = app.getParseResponce().JudgeAccountResponce(bd.getByteArray("resp"));
                // result[0] is parsed with Boolean.parseBoolean, so any text other than "true"
                // (ignoring case) gives false. result[1] and result[2] become the popup title and
                // message.
                boolean flag = Boolean.parseBoolean(result[0]);
                // A result code of "998" in the shared HttpMsg state takes precedence over the
                // flag and shows the server's result message under a fixed title.
                if (HttpMsg.result_code != null && HttpMsg.result_code.equals("998")) {
                    showVipLevelWin("提示", HttpMsg.result_msg);
                } else {
                    if (flag) {
                        //请求二维码
                        requestQrCode();
                    } else {
                        showVipLevelWin(result[1], result[2]);
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // On error no popup appears and no code is requested, so the screen stays without
                // a QR image or polling.
                Toast.makeText(mActivity, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler handlerQrCode = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            // The user has left: no loop is started.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                Bundle bd = msg.getData();
                //处理数据
                String qrcode = app.getParseResponce().LoadCodeResponce(bd.getByteArray("resp"));
                setQrCode(qrcode);
                //标记二维码
                qcode = qrcode;
                //开启循环
                mHandler.removeCallbacks(mRunnable);
                // The first poll waits 8000 ms and each later run waits 5000 ms. Example: a code
                // arriving at t=0 is polled at 8 s, 13 s and 18 s. Removing first leaves one
                // pending run even if setUserVisibleHint already posted one.
                mHandler.postDelayed(mRunnable, 8000);
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(mActivity, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler handlerResult = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingView.stopLoading();
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                Bundle bd = msg.getData();
                //处理数据
                SelfHelpIntegralScanResultModel selfHelpIntegralScanResultModel = app.getParseResponce().OrderStatusResponce(bd.getByteArray("resp"));
                // A null model is treated as no result yet, and the loop keeps running.
                if (selfHelpIntegralScanResultModel != null) {
                    showSuccessPopwin(selfHelpIntegralScanResultModel);
                    //清除循环任务
                    if (mHandler != null && mRunnable != null) {
                        // Both the run that sent this request and this reply run on the main
                        // looper, so the run has already queued its next repost; removing
                        // callbacks here cancels that repost.
                        mHandler.removeCallbacks(mRunnable);
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(mActivity, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fills the result layout from the model, with orderTime formatted by Utils.timeStamp3, and
     * shows it full screen over mLayoutRoot.
     */
    private void showSuccessPopwin(SelfHelpIntegralScanResultModel mResult) {
        View contentView = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_self_help_integral_result, null);
        SuccessViewHolder mSuccessViewHolder = new SuccessViewHolder(contentView);
        mSuccessViewHolder.mTxtAmount.setText(mResult.amount);
        mSuccessViewHolder.mTxtCreateTime.setText(Utils.timeStamp3(mResult.orderTime));
        mSuccessViewHolder.mTxtIntegral.setText(mResult.integral);
        mSuccessViewHolder.mTxtOrderNum.setText(mResult.orderNo);
        mSuccessViewHolder.mTxtShopName.setText(mResult.storeName);
        mSuccessViewHolder.mTxtBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the popup and then finishes the hosting activity.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    mActivity.finish();
                }
            }
        });
        // Assigning here replaces any earlier popup reference. The true flag makes the popup
        // focusable, so it takes touches and the back key.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_crystal_clear));
        popupWindow.showAtLocation(mLayoutRoot, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the given title and message in a full-screen tips popup; its button dismisses the
     * popup and finishes the activity, so a refused account leaves this screen.
     */
    private void showVipLevelWin(String title, String msg) {
        View contentView = LayoutInflater.from(mActivity).
                inflate(R.layout.layout_alert_dialog_tips, null);
        TipsViewHolder mTipsViewHolder = new TipsViewHolder(contentView);
        mTipsViewHolder.mTxtTitle.setText(title);
        mTipsViewHolder.mTxtMsg.setText(msg);
        mTipsViewHolder.mTxtCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mActivity.finish();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(mLayoutRoot, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDestroy() {
        //清除循环任务
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    /**
     * Holds the tips popup views; the constructor binds them from the inflated layout, so the
     * fields are set as soon as it returns.
     */
    static class TipsViewHolder {
        @BindView(R.id.txt_title)
        TextView mTxtTitle;
        @BindView(R.id.txt_msg)
        TextView mTxtMsg;
        @BindView(R.id.txt_commit_btn)
        TextView mTxtCommitBtn;

        TipsViewHolder(View contentView) {
            ButterKnife.bind(this, contentView);
        }
    }

    /**
     * Holds the success popup views, which the constructor binds from the inflated result layout
     * before showSuccessPopwin fills them.
     */
    static class SuccessViewHolder {
        @BindView(R.id.img_shop_pic)
        ImageView mImgShopPic;
        @BindView(R.id.txt_shop_name)
        TextView mTxtShopName;
        @BindView(R.id.txt_integral)
        TextView mTxtIntegral;
        @BindView(R.id.txt_amount)
        TextView mTxtAmount;
        @BindView(R.id.txt_create_time)
        TextView mTxtCreateTime;
        @BindView(R.id.txt_order_num)
        TextView mTxtOrderNum;
        @BindView(R.id.txt_back_btn)
        TextView mTxtBackBtn;

        SuccessViewHolder(View contentView) {
            ButterKnife.bind(this, contentView);
        }
    }
}
