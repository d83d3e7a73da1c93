/*
 * Shows a web page in a WebView and decides, link by link, where navigation goes. The start URL
 * comes from the launching intent, or from the "code" field of an extraMap JSON.
 * Authorization-ticket links get the user's token and auth_code added or substituted, or send the
 * user to log in. tel: links open a popup for choosing a number to dial, http links to
 * unrecognised hosts open in the system browser, and other links load in place. Page scripts call
 * callAndroid and addAndroid to request login or token registration, or to open coupon and gift
 * screens; the registration reply comes back through shandler, which reloads the start page.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garrirel.UIApplication;
import com.garrirel.adapter.TelAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WebViewActivity extends Activity {
    private WebView wv_activity;
    private TextView title_name;
    private  String cookie;
    /**
     * Written by the background thread started in initActivity and read on the UI thread by
     * showShare, so volatile makes that write visible. It stays "" until the fetch finds the
     * operation_text element, and showShare then falls back to store_name as share text.
     */
    private volatile String store = "";//商店介绍
    private String store_name;//商店名称
    private String logo;//商店图片
    /**
     * The starting page. It is also the share link, and its host counts as an in-app host in
     * isMallUrl.
     */
    private String urlStr;//url
    private UIApplication app;
    /**
     * 拨打电话
     */
    private View contentView;
    private ListView tel_listview;
    /**
     * Created afresh by each showDialogResult call; the list click, the cancel button and close
     * all dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * The title-bar share button: shown only when store_name is non-blank, and hidden again when
     * the slot-machine page is reached.
     */
    private RelativeLayout sureBtn;

    /**
     * Built during construction on the main thread, so messages are handled on the UI looper. A
     * successful register reply is first handed to the app's parser, then urlStr is reloaded so
     * the page sees the new login state; error replies are dropped.
     */
    private Handler shandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpEngine.HTTP_RECEIVE_OBJECT:
                    app.getParseResponce().RegisterResponce(msg.getData()
                            .getByteArray("resp"));
                    // Queued through the view rather than called inline, so the load runs after
                    // the current message finishes.
                    wv_activity.post(new Runnable() {
                        @Override
                        public void run() {
                            wv_activity.loadUrl(urlStr);
                        }
                    });
                    break;
                case HttpEngine.HTTP_RECEIVE_ERROR:

                    break;
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // lines cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        // Must be set before initActivity, whose URL handlers and JavaScript entry points read the
        // user and settings models through it.
        app = (UIApplication) getApplication();
        // Logs disk and network access made on the UI thread. The VM policy below kills the
        // process when a leaked SQLite or closable object is detected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy newPolicy = new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(newPolicy);

        // The no-network overlay starts hidden, and nothing in this class makes it visible again.
        final RelativeLayout rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
        rl_no_wifi.setVisibility(View.GONE);
        initActivity();
    }
    private void initActivity() {
        Intent intent = getIntent();
        urlStr = intent.getStringExtra("url");
        store_name = intent.getStringExtra("store_name");
        logo = intent.getStringExtra("logo");
        String forward_class_name = intent.getStringExtra("activity");
        intent.getStringExtra("title");
        intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if(extraMap!=null){
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject(extraMap);
                 urlStr = jsonObject.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        title_name = (TextView) findViewById(R.id.title_name);
        sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        if (Utils.notBlank(store_name)) {
            sureBtn.setVisibility(View.VISIBLE);
            ImageView titleRight = (ImageView) findViewById(R.id.title_right_btn);
            titleRight.setImageResource(R.drawable.icon_fengxiang);
        }
        else{
            sureBtn.setVisibility(View.INVISIBLE);
        }
        // Despite the variable name, this is the title-bar back button; btnClick routes it to
        // goBack.
        final RelativeLayout rl_no_wifi = (RelativeLayout) findViewById(R.id.title_left_bt);

        rl_no_wifi.setVisibility(View.VISIBLE);
        wv_activity = (WebView) findViewById(R.id.web);
        // JavaScript must be on for page scripts and for the interface registered below to be
        // callable.
        wv_activity.getSettings().setJavaScriptEnabled(true);
        wv_activity.getSettings().setBlockNetworkImage(false);
        // Every load goes to the network, so pages always reflect the current login cookies and
        // tokens.
        wv_activity.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_activity.getSettings().setPluginState(WebSettings.PluginState.OFF);
        wv_activity.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_activity.getSettings().setDomStorageEnabled(true);
        // Exposes this activity to page scripts as window.android. From API 17, only the
        // @JavascriptInterface methods, callAndroid and addAndroid, can be reached.
        wv_activity.addJavascriptInterface(this, "android"); //设置JS接口类，别名
        wv_activity.getSettings().setPluginState(WebSettings.PluginState.ON);
        String ua = wv_activity.getSettings().getUserAgentString();
        // The whole default user-agent string is swapped for the fixed app name, letting the
        // server tell in-app requests apart.
        wv_activity.getSettings().setUserAgentString(ua.replace(ua, "GARRIRELAndroidApp"));
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_activity.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and above, an https page may not load http subresources.
            wv_activity.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        wv_activity.setWebViewClient(new WebViewClient() {
            boolean isSuccess = true;

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding with the page.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:window.java_obj.getSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
                // Only a non-empty title replaces the header text; onReceivedTitle below sets it
                // unconditionally.
                String title = view.getTitle();
                if (title != null && !title.equals(""))
                    title_name.setText(title);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isSuccess = false;
            }

            // Returning true tells the WebView not to load the URL itself. Ticket links, tel:
            // links with a number, login:false and external http links all return true. For other
            // URLs this method calls loadUrl itself and then returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverride = true;
                Log.e("2222222222", url + "");
                if (url.contains("https://member.mall.example/maap/activity/award/slotMachine")) {
                    sureBtn.setVisibility(View.GONE);
                }
                // Logged in: an existing token= value is replaced, else an existing auth_code=
                // value, else both are appended. Only one of the two is replaced when the URL
                // already carries either. For example, "…/ticket?a=1&token=old&b=2" becomes
                // "…/ticket?a=1&token=NEW&b=2".
                if (isTicketUrl(url)) {
                    if (!app.getUserModel().loginStatus) {
                        noLogin();
                    } else {
                        if(url.contains("token=")) {
                            url = replaceAccessToken(url, "token", app.getUserModel().token);
                        } else if(url.contains("auth_code=")){
                            url = replaceAccessToken(url, "auth_code", app.getUserModel().auth_code);
                        } else {
                            url = url + "&token=" + app.getUserModel().token + "&auth_code=" + app.getUserModel().auth_code;
                        }
                        view.loadUrl(url);
                    }
                } else {
                    if (Utils.notBlank(url)) {
                        // "tel:123" splits to ["tel","123"] and opens the picker. "tel:" splits to
                        // just ["tel"] because Java drops trailing empty parts, so it skips the
                        // picker and the method returns false.
                        final String urlStrs[] = url.split(":");
                        if (urlStrs.length > 0) {
                            if (urlStrs[0].equals("tel")) {
                                if (urlStrs.length > 1 && Utils.notBlank(urlStrs[1])) {
                                    showDialogResult(urlStrs[1]);
                                    return isOverride;
                                }
                            } else {
                                // The pseudo-link "login:false" is swallowed without any load.
                                if (urlStrs[0].equals("login") && urlStrs[1].equals("false")) {
                                    return isOverride;
                                }
                                // 其他网站用浏览器打开，不带JS接口
                                if (url.startsWith("http") && !isMallUrl(url)) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    return isOverride;
                                }
                                // Ticket paths on hosts that isTicketUrl does not recognise are
                                // not loaded here; the false return lets the WebView load them
                                // unchanged.
                                if (!url.contains("/maap/authorize/client/ticket")) {
                                    wv_activity.loadUrl(url);
                                }
                            }
                        }
                    }
                    isOverride = false;
                }
                return isOverride;
            }
        });
        wv_activity.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs whenever the page reports a title, so script-driven title changes also
                // reach the header.
                title_name.setText(title);
            }
        });

        wv_activity.loadUrl(urlStr);
        // Only for MallListActivity launches: fetches the same page a second time, off the UI
        // thread because geturl blocks on the network. The Jsoup-parsed operation_text text is
        // kept as the store introduction for sharing, and only when a store name was given.
        if (Utils.notBlank(forward_class_name)
                && forward_class_name.equals("MallListActivity")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String re=geturl(urlStr);//获取页面信息
                    if(Utils.notBlank(re)) {
                        Document doc = Jsoup.parse(re);
                        Element eles = doc.getElementById("operation_text");
                        if (eles!=null&&Utils.notBlank(store_name)&&Utils.notBlank(eles.toString())){
                            store=eles.text();
                        }
                    }
                }
            }).start();
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        // The null checks cover lifecycle calls that arrive when initActivity has not assigned the
        // WebView.
        if(wv_activity!=null){
            wv_activity.onResume();
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        if(wv_activity!=null){
            wv_activity.onPause();
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the WebView's resources; it must not be used after this.
        if(wv_activity!=null){
            wv_activity.destroy();
        }
    }
    private void syncCookies(String urlStr) {
        String cookie = CookieManager.getInstance().getCookie(urlStr);
        if(cookie!=null){

            Log.e("Cooklie2222222222", "cookie present");
        }
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(urlStr, cookie);
        // Logged out, empty token and auth_code cookies are written; logged in, the current values
        // are written, so the site sees the same login state as the app.
        if (!app.getUserModel().isLoginStatus()) {
            cookieManager.setCookie(urlStr, " token=;");
            cookieManager.setCookie(urlStr, " auth_code=");
        } else {
            cookieManager.setCookie(urlStr, " token=" + app.getUserModel().token + ";");
            cookieManager.setCookie(urlStr, " auth_code=" + app.getUserModel().auth_code);
        }
        CookieSyncManager.getInstance().sync();
    }



    // 点击事件
    public void btnClick(View v) {
        // Back goes through goBack so WebView history is used first, cancel closes the phone
        // popup, and the share button opens the share dialog.
        switch (v.getId()) {

            case R.id.title_left_bt:
                goBack();
                break;
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;

            case R.id.title_right_bt:
                showShare();
                break;


            default:
                break;
        }
    }

    /**
     * 获取页面内容
     */
    private static String geturl(String path) {
        // Reads the whole response body in 1 KB chunks and decodes it as UTF-8 whatever charset
        // the server declares. Any failure, such as a bad URL, a 5-second read timeout or an HTTP
        // error, is printed and gives null, and the connection is always disconnected.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5 * 1000);
            InputStream inStream = conn.getInputStream();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inStream.close();
            return new String(outStream.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Runs on the WebView's JavaScript thread, not the UI thread. "login" only forces the login
     * screen when logged out. "token" logs in first, or, if already logged in, sends the register
     * request; any other argument is ignored.
     */
    @JavascriptInterface//仍然必不可少
    public void callAndroid(String arg) {
        if (arg != null && arg.equals("login")) {
            if (!app.getUserModel().loginStatus) {
                noLogin();
            }
        }else if(arg !=null && arg.equals("token")){
            if (!app.getUserModel().loginStatus) {
                noLogin();
            } else {
                sendGettokenRequest();
            }
        }
    }

    /**
     * 会员注册
     */
    private void sendGettokenRequest() {
        // The device's Android ID is the client code. The reply goes to shandler, which parses it
        // and reloads urlStr.
        String client_code = Utils.getAndroidId(this);
        String methodUrl = app.getSettingsModel().service_Url+
                "/appapi/authorize/register?app_code=YOUR_APP_CODE";
        app.getRequestBuilder().sendRegisterRequest(0,
                shandler, methodUrl, client_code);
    }


    /**
     * JS 调用 Android
     */
    @JavascriptInterface//仍然必不可少
    public void addAndroid(String arg) {
        if(arg != null) {
            if (arg.contains("funcity://coupon/get/")) {//点击兑换页面 跳转判断 funcity://coupon/get/{channelCode}/{code}
                Intent intent = new Intent(WebViewActivity.this, GetCouponDetailActivity.class);
                String[] codes = arg.split("/");
                intent.putExtra("code", codes[codes.length - 1]);
                intent.putExtra("channelCode", codes[codes.length - 2]);
                startActivity(intent);
            }else{
                    // Otherwise the argument must be JSON. A "coupon" object opens the coupon
                    // detail screen; a "drawGame" object opens the gift or coupon screen with its
                    // ticket number. Parse errors and missing keys are logged, and no screen
                    // opens.
                    try {
                        JSONObject jsonObj = new JSONObject(arg);
                        if (jsonObj.optJSONObject("coupon") != null) {
                            Intent intent = new Intent(WebViewActivity.this, GetCouponDetailActivity.class);
                            intent.putExtra("code", jsonObj.getJSONObject("coupon").getString("couponCode"));
                            intent.putExtra("channelCode", jsonObj.getJSONObject("coupon").getString("channelCode"));
                            startActivity(intent);

                        } else if (jsonObj.optJSONObject("drawGame") != null) {
                            Intent intent = null;
                            // Category "1004" means a gift record; every other category opens the
                            // coupon detail screen.
                            if (jsonObj.getJSONObject("drawGame").getString("category").equals("1004")) {
                                intent = new Intent(WebViewActivity.this, MyGiftInfoActivity.class);
                            } else {
                                intent = new Intent(WebViewActivity.this, MyCouponDetailActivity.class);
                            }
                            intent.putExtra("couponCode", jsonObj.getJSONObject("drawGame").getString("couponCode"));
                            intent.putExtra("channelCode", jsonObj.getJSONObject("drawGame").getString("channelCode"));
                            intent.putExtra("ticketno", jsonObj.getJSONObject("drawGame").getString("ticketCode"));
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        Log.e("loginByPasswordResponce",
                                e.getMessage(), e);
                    }
                }
        }
    }
    private boolean isTicketUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null
                || !path.contains("/maap/authorize/client/ticket")) {
            return false;
        }
        if ("https".equalsIgnoreCase(scheme) && host.equalsIgnoreCase("member.mall.example")) {
            return true;
        }
        String serviceUrl = app.getSettingsModel().service_Url;
        if (serviceUrl == null) {
            return false;
        }
        Uri serviceUri = Uri.parse(serviceUrl);
        return scheme.equalsIgnoreCase(serviceUri.getScheme())
                && host.equalsIgnoreCase(serviceUri.getHost());
    }

    /**
     * 商城或本页所在网站的链接
     */
    private boolean isMallUrl(String url) {
        // Hosts compare case-insensitively against the start page, the fixed member host,
        // member_Url and service_Url. A URL with no host, such as "mailto:x", is never a mall URL.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(urlStr).getHost())
                || host.equalsIgnoreCase("member.mall.example")
                || host.equalsIgnoreCase(Uri.parse(app.getSettingsModel().member_Url).getHost())
                || host.equalsIgnoreCase(Uri.parse(app.getSettingsModel().service_Url).getHost()));
    }

    /**
     * The login result comes back in onActivityResult under the same request code.
     */
    private void noLogin() {
        Intent intent = new Intent(WebViewActivity.this,
                LoginActivity.class);
        intent.putExtra("goto", "WebViewActivity");
        startActivityForResult(intent, Resources.LOGIN_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page is reloaded only when login both returned OK and actually left the user logged
        // in; cancelling leaves the page as it is.
        if (requestCode == Resources.LOGIN_REQUESTCODE) {
            if (resultCode == RESULT_OK
                    && app.getUserModel().loginStatus) {
                wv_activity.reload();
            }

        }
    }

    /**
     * 集成分享
     */
    private void showShare() {
        // The SDK is initialised before the share object is built. With a logo, the title pairs
        // the app name with store_name and the text is the fetched introduction, or store_name if
        // none arrived. Without a logo, a local image file is used and the title takes the current
        // header text.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(urlStr); // 标题的超链接
        if (Utils.notBlank(logo)) {
            oks.setImageUrl(logo);
            if (Utils.notBlank(store)) {
                oks.setTitle(getString(R.string.app_name) + "-" + store_name); // 分享标题
                oks.setText(store);
            } else {
                oks.setTitle(getString(R.string.app_name) + "-" + store_name); // 分享标题
                oks.setText(store_name);
            }
        } else {
            oks.setImagePath("/sdcard/appcimen.png");
            oks.setTitle(getString(R.string.app_name) + "-" + title_name.getText()); // 分享标题

            oks.setText(store_name);
        }
        oks.setUrl(urlStr);
        oks.setComment("");// 我对这条分享的评论
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(urlStr);
        oks.setDialogMode();

        oks.show(WebViewActivity.this);
    }

    private void goBack() {
        // The WebView's own history comes first, so the activity closes only from the first page.
        if (wv_activity.canGoBack()) {
            wv_activity.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming Back here stops Activity's default handling, which would close the screen even
        // with WebView history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 显示拔打窗口
     */
    private void showDialogResult(final String telArr) {
        // contentView must be assigned, as it is below, before setStartAnim and close animate it.
        // The full-screen focusable popup takes all touches until dismissed, and dismissing it
        // runs close for the slide-out animation.
        popupWindow = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View mMenuView = inflater.inflate(R.layout.head_pic_menu_dialog, null);
        contentView = mMenuView.findViewById(R.id.pop_layout);

        tel_listview = (ListView) mMenuView.findViewById(R.id.tel_listview);
        showPop(telArr);
        // 设置弹出窗体的View
        popupWindow.setContentView(mMenuView);
        // 设置弹出窗体的宽
        popupWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        popupWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }
        });

        popupWindow.showAtLocation((View) findViewById(R.id.title_name), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setStartAnim();
    }

    private void showPop(String telArr) {
        List<String> telStrList= new ArrayList<String>();
        // A comma list gives one row per number: "123,456" gives two rows, "123" gives one, and
        // null or "" gives an empty list.
        if (telArr != null && !telArr.equals("")) {
            String[] tels = null;
            if (telArr.contains(",")) {
                tels = telArr.split(",");
                for (int k = 0; k < tels.length; k++) {
                    telStrList.add(tels[k]);
                }
            } else {
                telStrList.add(telArr);
            }
        }

        TelAdapter tela = new TelAdapter(this,R.layout.item_tel, telStrList);
        tel_listview.setAdapter(tela);

        // 注册ItemClick
        tel_listview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String item = (String) parent.getItemAtPosition(position);
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to press call.
                        Intent my_callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item));
                        my_callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(my_callIntent);
                        // Dismissing fires the listener set in showDialogResult, which starts
                        // close.
                        popupWindow.dismiss();

                    }
                });
    }


    /**
     * 打开菜单动画
     */
    public void setStartAnim() {
        Animation openAnimation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.translate_in_buttom);
        contentView.startAnimation(openAnimation);

    }

    /**
     * 关闭动画
     */
    public void close() {
        // The popup is dismissed only when the slide-out animation ends, so the animation stays
        // visible.
        Animation closeAnimation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.translate_out_buttom);
        contentView.startAnimation(closeAnimation);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 替换url中指定参数的值
     *
     * @param url
     * @param name
     * @param accessToken
     * @return
     */
    public static String replaceAccessToken(String url, String name, String accessToken) {

        // Blank url or value, or a name not found, returns url unchanged. Otherwise everything
        // from "name=" to the next "&" is replaced, or to the end if there is no "&". For example,
        // ("a?token=old&x=1", "token", "NEW") gives "a?" + "token=NEW" + "&x=1".
        if (Utils.notBlank(url) && Utils.notBlank(accessToken)) {
            int index = url.indexOf(name + "=");

            if (index != -1) {
                StringBuilder sb = new StringBuilder();

                sb.append(url.substring(0, index)).append(name + "=").append(accessToken);

                index = url.indexOf("&", index);

                if (index != -1) {
                    sb.append(url.substring(index));
                }

                return sb.toString();
            }
        }

        return url;
    }
}
