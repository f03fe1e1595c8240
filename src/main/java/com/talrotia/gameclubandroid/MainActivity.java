/*
 * Shows the club's web page, gives it the two JavaScript bridges, and sets the game server address
 * before anything else is started. The bridge callbacks drive the rest: getToken opens the lobby,
 * and the three progress calls show a download bar. When the bar is hidden, it is replaced by a
 * dialog listing the APK files in the external download folder. loadApkFiles builds that list,
 * showApkList shows it, and a row swiped away is removed through the adapter's holder. The
 * progress dialog is a single field, created on first use and reused for every later download
 * batch.
 */
package com.talrotia.gameclubandroid;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotia.gameclubandroid.ViewModel.ApkFileItem;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;
import com.talrotia.gameclubandroid.tool.WebviewJs;
import com.talrotia.gameclubandroid.tool.WebviewJsToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The start: the club's page in a WebView with the splash over it until the page has loaded. The
 * page talks to the app through the WebviewJs and WebviewJsToken bridges.
 */
public class MainActivity extends AppCompatActivity implements WebviewJs.IWebViewJs, WebviewJsToken.IWebviewJsToken {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The game server is the page's player site, unless the domain setting points elsewhere.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Uri page = Uri.parse(BuildConfig.webUrl);
        String playerSite = page.getScheme() + "://" + page.getHost().replaceFirst("^m\\.", "player.") + "/";
        // A "domain" saved in preferences wins, and the derived site is only the default.
        // gameDataCentral.domain is static, so it is set here, before the launcher and lobby are
        // started below.
        gameDataCentral.domain = preferences.getString("domain", playerSite);

        // The permission is asked for only while it is not granted. The call returns at once, and
        // the page load below goes on without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Started before the page load so the splash covers the WebView; the broadcast in
        // onPageFinished is the signal for it to go.
        startActivity(new Intent(this, LauncherActivity.class));

        WebView webView = findViewById(R.id.webView);
        // JavaScript must be on, or the page cannot call the two bridge objects added next.
        webView.getSettings().setJavaScriptEnabled(true);
        // The name strings are the globals the page's script calls through, so renaming them
        // breaks the page.
        webView.addJavascriptInterface(new WebviewJs(this, this), "WebviewJs");
        webView.addJavascriptInterface(new WebviewJsToken(preferences, this), "WebviewJsToken");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page that finishes loading, so this broadcast goes
                // out again on later navigations, not only on the first load.
                sendBroadcast(new Intent("finish_activity"));
            }
        });
        webView.loadUrl(BuildConfig.webUrl);
    }

    /**
     * Opens the lobby once per process.
     */
    @Override
    public void getToken() {
        if (!gameDataCentral.wasOpen) {
            // The flag is set before the start, so any later getToken in this process, even one
            // made while the lobby is still opening, falls through.
            gameDataCentral.wasOpen = true;
            startActivity(new Intent(this, GameLobbyActivity.class));
        }
    }

    // The three progress calls come from the download threads.
    @Override
    public void showProgressHUD(final String message) {
        // Callbacks arrive off the main thread, so each touch of the dialog is posted to the UI
        // thread. Posts run in call order, so show comes before any set or hide calls made after
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    // Created once and kept; later batches reuse it with a fresh message and zero
                    // progress.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The maximum is 100 so the percentage passed to setProgressHUD fills the bar
                    // directly.
                    progressDialog.setMax(100);
                    // Not cancelable, so the bar stays up until hideProgressHUD dismisses it.
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(message);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        });
    }

    @Override
    public void setProgressHUD(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });
    }

    @Override
    public void hideProgressHUD(final int currentFinishNum, final int failedNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // The title gives the finished and failed counts; for example, 3 and 1 give
                // "已下载3个，失败1个". The list itself is rescanned from disk rather than taken from the
                // download results.
                showApkList("已下载" + currentFinishNum + "个，失败" + failedNum + "个");
            }
        });
    }

    /**
     * The downloaded APKs, newest first; a row swiped away is deleted.
     */
    private void showApkList(String title) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ApkAdapter(this, loadApkFiles()));
        // Rows can be swiped either way. The drag flags are 0 and onMove returns false, so rows
        // cannot be reordered.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ((ApkAdapter.ViewHolderApk) viewHolder).removeItem(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);
        // The RecyclerView is the dialog's whole body. The "关闭" button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setView(recyclerView).setPositiveButton("关闭", null).show();
    }

    private ArrayList<ApkFileItem> loadApkFiles() {
        ArrayList<ApkFileItem> items = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
        if (files == null) return items;
        PackageManager pm = getPackageManager();
        for (File file : files) {
            // The suffix test is case-sensitive, so a name ending in .APK is skipped.
            if (!file.getName().endsWith(".apk")) continue;
            ApkFileItem item = new ApkFileItem();
            item.path = file.getAbsolutePath();
            // The file name is the label kept when the archive cannot be parsed.
            item.name = file.getName();
            item.lastModify = file.lastModified();
            PackageInfo archive = pm.getPackageArchiveInfo(item.path, 0);
            if (archive != null && archive.applicationInfo != null) {
                ApplicationInfo info = archive.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon and loadLabel read the
                // APK's own resources instead of looking for an installed copy.
                info.sourceDir = item.path;
                info.publicSourceDir = item.path;
                item.apkicon = info.loadIcon(pm);
                item.name = info.loadLabel(pm).toString();
                try {
                    // Throws NameNotFoundException when no package of that name is installed,
                    // which leaves isInstall unchanged. Any installed version of the same package
                    // counts as installed.
                    pm.getPackageInfo(archive.packageName, 0);
                    item.isInstall = true;
                } catch (PackageManager.NameNotFoundException notInstalled) {
                }
            }
            items.add(item);
        }
        Collections.sort(items, new Comparator<ApkFileItem>() {
            @Override
            public int compare(ApkFileItem a, ApkFileItem b) {
                // The arguments are reversed for newest first: files modified at 200 and 100 sort
                // as 200, 100. Equal times keep folder order, since the sort is stable.
                return Long.compare(b.lastModify, a.lastModify);
            }
        });
        return items;
    }
}
