/*
 * Native ad task that, when run, builds a request through AdTaskFactory and runs a VideoRunnable
 * on the factory's executor. The result comes back through the given handler to a LoadCallback
 * wrapping this task. Exposure and click events report the exposeUrls and clickUrls lists through
 * TrackReporter. A click also opens clickUrl in WebviewActivity when clickUrl is non-empty.
 */
package com.talmetec.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.talmetec.sdk.core.AdTaskFactory;
import com.talmetec.sdk.core.TrackReporter;
import com.talmetec.sdk.core.VideoRunnable;
import com.talmetec.sdk.model.AdInfo;
import com.talmetec.sdk.view.AdLoaderService;
import com.talmetec.sdk.view.WebviewActivity;

import java.util.List;

/**
 * 原生广告加载器
 */
public class BdApiTask extends  AdLoadTask {
    Context context;
    AdInfo adInfo;
    AdLoaderService loaderService;
    Handler handler;
    List<String> exposeUrls;
    List<String> clickUrls;
    String clickUrl;  //要跳转的url

    public BdApiTask (AdLoaderService loaderService, AdInfo adInfo, Handler handler){
        this.loaderService = loaderService;
        // The context comes from the loader service; openWebview casts it to Activity, so a
        // non-Activity context throws ClassCastException on click.
        this.context = loaderService.getContext();
        this.adInfo = adInfo;
        this.handler = handler;
    }

    //加载广告
    private void loadAd(AdInfo info){
        AdTaskFactory factory =  AdTaskFactory.create(context,2,info);
        //任务是异步执行
        factory.getExecutor().execute(new VideoRunnable(handler,factory.getRequest(),new LoadCallback(this)));
    }

    //打开网页
    private void openWebview(){
        // The page's URL is passed as the "mClickUrl" extra, and the activity starts with request
        // code 2312.
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("mClickUrl", clickUrl);
        ((Activity) context).startActivityForResult(intent, 2312);
    }

    @Override
    public void onExposure( View view) {
        TrackReporter.reportUrls(exposeUrls, context,null);
    }


    @Override
    public void onClick( View view) {
        TrackReporter.reportUrls(clickUrls, context,null);
        // Click tracking is reported even when there is no page to open.
        if (clickUrl != null && clickUrl.length() > 0) {
            openWebview();
        }
    }

    @Override
    public void run() {
        loadAd(adInfo);
    }
}
