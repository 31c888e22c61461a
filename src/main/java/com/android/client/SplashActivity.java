/*
 * Shows a full-screen splash ad and then starts the app's main activity, whose class name comes
 * from the manifest meta-data key APP_STARTUP_PROPERTY. With no "splashad" id configured, onCreate
 * goes straight to the main activity. Otherwise it checks runtime permissions on API 23 and up,
 * then initializes the ad SDK, which on success fills the container after a 500 ms delay. A
 * 4-second delayed message leaves for the main activity unless the ad has reported success by
 * then. After the ad closes, the canJump and isBackGround flags, set by the lifecycle callbacks
 * and by next(), hold the jump until the activity is in the foreground.
 */
package com.android.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.common.WeakHandler;
import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;
import com.sdk.SdkConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements WeakHandler.IHandler {
    /**
     * AndroidManifest.xml配置启动类的key
     */
    public static final String APP_STARTUP_PROPERTY = "com.ivy.startup";

    // 设置开屏广告最大加载时间，4s后强制跳转
    private static final int AD_TIME_OUT = 4000;
    /**
     * Message code handled in handleMsg; onCreate posts it with the AD_TIME_OUT delay and
     * onDestroy removes it.
     */
    private static final int MSG_GO_MAIN = 1;
    // 是否可以跳转至主页面
    public boolean canJump = false;
    // 开屏在后台时是否跳转
    public boolean isBackGround = false;
    // 开屏广告是否已经加载
    private boolean mHasLoaded = false;
    // 用来展示开屏广告的容器
    private FrameLayout container;
    /**
     * Ad seat id read from SdkConfig; getSplashScreenView parses it as an int.
     */
    private String splashId;
    /**
     * Delivers messages to handleMsg through the IHandler interface this activity implements.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    private String mainClass;// 主Activity

    /**
     * 初始化默认的跳转界面
     *
     * @param context
     */
    private void loadDefaultsFromMetadata(Context context) {
        // Returns without setting mainClass when there is no context, the package lookup fails, or
        // the metadata is absent.
        if (context == null) {
            return;
        }

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (ai != null && ai.metaData != null) {
            // Fills mainClass only while it is still null, so a value that is already set is kept.
            if (mainClass == null) {
                Object value = ai.metaData.get(APP_STARTUP_PROPERTY);
                // Only a String value is accepted; a value of any other type leaves mainClass
                // null.
                if (value instanceof String) {
                    mainClass = (String) value;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before any goToMainActivity call, including the early exit below when no splash
        // id is configured.
        loadDefaultsFromMetadata(SplashActivity.this);
        LinearLayout rootLayout = new LinearLayout(this);

        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // 去掉标题栏并全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature above must be called before content is set, so the order of these
        // calls matters.
        this.setContentView(rootLayout);

        splashId = SdkConfig.config().getString("splashad");
        // This path skips both the permission check and the timeout message, and the container is
        // never created.
        if (splashId == null) {
            // 跳到主页面入口
            goToMainActivity();
            return;
        }


        // checkSelfPermission and requestPermissions exist only from API 23; older versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            // 校验是否已具备应用权限
            checkAndRequestPermission();
        } else {
            initSDK();
        }

        // 设置开屏的最大超时时间
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);

        // 用于容纳开屏广告的容器
        container = new FrameLayout(this);

        // Zero height with weight 1 makes the container take all the height left in the vertical
        // root layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        lp.weight = 1;
        rootLayout.addView(container, lp);
    }

    @SuppressLint("NewApi")
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Each of the three permissions is checked on its own, so only the missing ones are
        // requested.
        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            initSDK();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty results array counts as all granted and returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any single denial, opens this app's settings page and
        // finishes the splash without starting the main activity.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            initSDK();
        } else {
            Log.i("ad_", "闪屏错误 ： " + permissions);
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }


    private void initSDK() {
        DuoKuAdSDK.getInstance().init(SplashActivity.this, new InitListener() {
            @Override
            public void onBack(int code, String desc) {
                // A code of 0 is treated as success; the ad request then waits 500 ms.
                if (code == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            getSplashScreenView();
                        }
                    }, 500);

                } else {
                    Log.d("DuoKuAd", "初始化失败" + code + " desc:" + desc);
                    // Any nonzero code logs and finishes the activity; onDestroy then removes the
                    // pending timeout message.
                    finish();
                }
            }
        });
    }


    public void getSplashScreenView() {
        // 创建ViewEntity
        ViewEntity viewEntity = new ViewEntity();
        viewEntity.setType(2);

        JSONObject obj = SdkConfig.config().getConf("data");

        // The direction follows the "landscape" flag in the "data" config, which counts as false
        // when absent.
        if (obj.optBoolean("landscape", false)) {
            viewEntity.setDirection(2);
        } else {
            viewEntity.setDirection(1);
        }

        // A non-numeric splash id throws NumberFormatException here, and nothing in this method
        // catches it.
        viewEntity.setSeatId(Integer.parseInt(splashId));

        DuoKuAdSDK.getInstance().showSplashScreenView(this, viewEntity, container, new TimeOutListener() {
            @Override
            public void onSuccess(String msg) {
                // Once this is set, the timeout in handleMsg no longer leaves, and the close
                // callback drives the jump.
                mHasLoaded = true;
            }

            @Override
            public void onFailed(int code) {
                Log.i("ad_", "闪屏错误 ： " + code);
                try {
                    goToMainActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(int type) {
                Log.i("ad_", "闪屏关闭回调 ： " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only close type 1 calls next(); it runs on the UI thread, where the
                            // lifecycle callbacks also change the same flags.
                            if (type == 1) {
                                next();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        });
    }


    /**
     * Example: the ad closes in the foreground after onResume set canJump to true, so this goes to
     * the main activity. If it closes while paused, canJump is false, so this only sets it to true
     * and the next onResume calls back in.
     */
    private void next() {
        Log.i("ad_", "闪屏关闭回调是否跳转 ： " + canJump);
        if (canJump) {
            if (!isBackGround) {
                goToMainActivity();
            }
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting this after onPause cleared it means any return from onStop makes onResume call
        // next(), which then jumps to the main activity.
        canJump = true;
        isBackGround = true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        isBackGround = false;
        if (canJump) {
            next();
        }
        canJump = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout from starting the main activity after this activity has gone.
        mHandler.removeMessages(MSG_GO_MAIN);
        DuoKuAdSDK.getInstance().onDestorySplash();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on the splash until the ad or the timeout moves
        // on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 开屏页面屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 跳转到主页面
    private void goToMainActivity() {
        // 跳转到入口类
        try {
            // Any exception, such as a null or unknown class name, is only printed, and the splash
            // stays open.
            Intent intent = new Intent(this,
                    Class.forName(mainClass));
            startActivity(intent);
            // Finishing removes the splash from the back stack.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // The timeout leaves only if the ad never reported success.
                if (!mHasLoaded) {
                    goToMainActivity();
                }
                break;
        }
    }
}
