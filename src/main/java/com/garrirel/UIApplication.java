/*
 * Starts the app's shared state when the process starts. onCreate fills new settings and user
 * models through their services and builds the response parser and request builder. It then starts
 * Alibaba analytics and push, sets the image and database paths in Resources, and opens the SQLite
 * database. settingsModel, userModel and dbHelper are static, so each onCreate replaces what other
 * code reads through them. The remaining methods are byte-level file and asset helpers, accessors,
 * lazy access to the database helper, and lookup of manifest meta-data.
 */
package com.garrirel;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.garrirel.db.DBHelper;
import com.garrirel.http.ParseResponce;
import com.garrirel.http.RequestBuilder;
import com.garrirel.model.SettingsModel;
import com.garrirel.model.SettingsService;
import com.garrirel.model.UserModel;
import com.garrirel.model.UserService;
import com.garrirel.utils.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UIApplication extends Application{
    private static final String TAG = "Init";
    private SettingsService settingsService;
    private UserService userService;
    public static SettingsModel settingsModel;
    private static UserModel userModel;
    private ParseResponce parseResponce;
    private RequestBuilder requestBuilder;
    /**
     * Set only by createDB, and only while external storage is mounted, so it stays null when
     * storage was never available.
     */
    public static DBHelper dbHelper;
    @Override
    public void onCreate() {
        super.onCreate();
        settingsModel = new SettingsModel();
        userModel = new UserModel();
        settingsService = new SettingsService(UIApplication.this, settingsModel);
        userService = new UserService(UIApplication.this, userModel);

        // The services act on the same model objects just stored in the static fields, so both
        // fields already point at the objects these loads work on.
        settingsService.loadSettings();
        userService.loadUser();

        parseResponce = new ParseResponce(UIApplication.this);
        requestBuilder = new RequestBuilder(UIApplication.this);


        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().init(this, getApplicationContext());
        // 阿里百川推送功能
        initCloudChannel(this);

        // createPath runs here, and createDB runs it again before it reads DBPATH.
        createAppPath();

        createDB();


    }

    /**
     * 注册推送通道
     *
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // The factory is initialised before getCloudPushService fetches the service from it.
        // onCreate does not wait for registration, and its outcome is only logged under TAG.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void createAppPath() {
        // The package name becomes the folder name under external storage.
        Resources.APPPATH = getPackageName();
        // Images go under the external storage root in a folder named after the package, for
        // example "/storage/emulated/0/com.garrirel/images/" when that root is "/storage/emulated/0".
        Resources.IMAGEBASEPATH = Environment.getExternalStorageDirectory()
                .getPath() + "/" + Resources.APPPATH + "/images/";
        File takeImage_Path = new File(Resources.IMAGEBASEPATH);
        if (!takeImage_Path.exists()) {
            // mkdirs also creates any missing parent folders. It runs only when the folder is not
            // already there.
            takeImage_Path.mkdirs();
        }
        // getExternalFilesDir returns null when external storage is unavailable; DBPATH then keeps
        // its default (createDB opens the database only while storage is mounted).
        File f1 = getExternalFilesDir("/db/");
        if (f1 != null) {
            Resources.DBPATH=f1.getPath()+"/";
        }
    }

    // 获取Assets目录下的文件内容
    public byte[] getStringFromAssets(String fileName) {
        // The buffer is sized from available() and filled by one read. Any exception is swallowed,
        // so the method returns null when the asset cannot be opened.
        byte[] buffer = null;
        try {
            InputStream is = getAssets().open(fileName);
            buffer = new byte[is.available()];
            is.read(buffer);
            String result = new String(buffer, "utf-8");
            is.close();
        } catch (Exception e) {
        }

        return buffer;
    }

    public byte[] getBytesFromFile(String filename)
    {
        byte[] content = null;
        try
        {
            // A missing file throws FileNotFoundException, which is an IOException, so the method
            // prints it and returns null.
            FileInputStream input = new FileInputStream(filename);
            BufferedInputStream bis = new BufferedInputStream(input, 1024);

            byte []bytes = new byte[1024];
            int len;
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The file is copied in chunks of up to 1024 bytes until read returns -1. A 2500-byte
            // file, for example, may arrive as reads of 1024, 1024 and 452 bytes.
            while ((len = bis.read(bytes)) > 0)
            {
                out.write(bytes, 0, len);
            }
            bis.close();;

            content = out.toByteArray();

            if (bis != null)
            {
                bis.close();
            }
            if (out != null)
            {
                out.close();
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return content;
    }

    public void saveBytesToFile(byte[] bytes, String filename)
    {
        try
        {
            // FileOutputStream replaces any existing file at this path. Failures are printed and
            // never reach the caller.
            FileOutputStream fs = new FileOutputStream(filename);

            fs.write(bytes);

            fs.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setSettingsService(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public void setSettingsModel(SettingsModel settingsModel) {
        this.settingsModel = settingsModel;
    }

    public SettingsService getSettingsService() {
        return settingsService;
    }

    public UserService getUserService() {
        return userService;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public SettingsModel getSettingsModel() {
        return settingsModel;
    }

    public ParseResponce getParseResponce() {
        return parseResponce;
    }

    public void setParseResponce(ParseResponce parseResponce) {
        this.parseResponce = parseResponce;
    }

    public RequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    public void setRequestBuilder(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    //创建数据库
    public void createDB(){
        // The paths are recomputed first, so DBPATH is current even when getDBHelper is the
        // caller.
        createAppPath();
        String sdCardStatus= Environment.getExternalStorageState();
        // When storage is not mounted, nothing is opened and dbHelper keeps its previous value.
        if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
            // DB_NAME is static and is set before the helper is built. A DBPATH of ".../files/db/"
            // gives ".../files/db/smartymall.sqlite".
            dbHelper.DB_NAME = Resources.DBPATH+"smartymall.sqlite";
            dbHelper = new DBHelper(this);
            // Tables are initialised before updateTable runs on them.
            dbHelper.initTable();
            dbHelper.updateTable();

        }
    }
    public DBHelper getDBHelper(){
        // Creation is retried lazily, but the result can still be null if storage is unmounted.
        if(dbHelper == null){
            createDB();
        }
        return dbHelper;
    }

    public String getMetaDataValueFromAppByKey(String key) {
        String value = null;
        // A null key returns null without querying the package manager.
        if (key == null)
            return null;

        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. The resulting exception is
            // logged and null is returned, and a key that is absent also yields null.
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {
            Log.d("UIApplication", "getMetaDataValueFromAppByKey failed:" + key, e);
        }
        return value;

    }
}
