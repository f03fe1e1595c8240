/*
 * Runs a queue of APK downloads that a web page asks for. A page script calls downloadUrls, which
 * keeps only the addresses containing ".apk" and starts download. download fetches one file at a
 * time through DownloadUtil, and each success or failure callback starts the next file. The
 * IWebViewJs listener is shown a message before each file, gets progress updates, and is told the
 * success and failure counts once the queue is empty.
 */
package com.talrotia.gameclubandroid.tool;

import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class WebviewJs {
    /**
     * Addresses not yet started; the head is removed just before its download begins.
     */
    ArrayList<String> pendingUrls = new ArrayList<>();
    /**
     * Success count, failure count and total queued, reset on every downloadUrls call and used for
     * the progress text and the final summary.
     */
    int finishApk = 0;
    int failedApk = 0;
    int maxSize = 0;
    AppCompatActivity context;
    public WebviewJs(AppCompatActivity _context,IWebViewJs listener)
    {
        context = _context;
        mListener = listener;
    }
    private IWebViewJs mListener;
    public interface IWebViewJs
    {
        void showProgressHUD(String message);
        void hideProgressHUD(int currentFinishNum, int failedNum);
        void setProgressHUD(int progress);
    }
    /**
     * Callable from page JavaScript; a new call drops any queue left from an earlier call.
     */
    @JavascriptInterface
    public void downloadUrls(String[] msgs){
        System.out.println("JS调用了Android的hello方法");
        pendingUrls = new ArrayList<>();
        finishApk = 0;
        failedApk = 0;
        maxSize = 0;
        for (String msg:msgs
                ) {
            // For example, ["a.apk", "b.zip", "c.apk"] queues two addresses, so maxSize becomes 2;
            // with no match nothing starts and the listener is never called.
            if(msg.contains(".apk"))
            {
                pendingUrls.add(msg);
                maxSize+=1;
            }
        }
        if(pendingUrls.size() > 0)
        {
            download();
        }
    }
    public void download() {
        if(pendingUrls.size() > 0)
        {
            String msg = pendingUrls.get(0);
            // With finishApk 1 and maxSize 3 this reads "正在下載2/3".
            String message = "正在下載" + (finishApk + 1) + "/" + maxSize;
            // Removed before the download starts, so an empty queue inside the callbacks means
            // this was the last file.
            pendingUrls.remove(0);
            mListener.showProgressHUD(message);
            DownloadUtil.get().download(msg, "download", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String filePath) {
                    finishApk += 1;
                    if(pendingUrls.size() == 0)
                    {
                        mListener.hideProgressHUD(finishApk, failedApk);
                    }
                    else
                    {
                        download();
                    }
                }
                @Override
                public void onDownloading(int progress) {
                    mListener.setProgressHUD(progress);
                }

                @Override
                public void onDownloadFailed() {
                    // The failure path is run through the activity's UI thread before it touches
                    // the counters and the listener.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failedApk += 1;
                            if(pendingUrls.size() == 0)
                            {
                                mListener.hideProgressHUD(finishApk, failedApk);
                            }
                            else
                            {
                                download();
                            }
                        }
                    });
                };
            });
        }
    }
}
